package com.ixsalia.pos.settings;

import androidx.fragment.app.Fragment;

/** The shop information screen's device mode tab, which the screen marks as not used yet: nothing to show. */
public class ShopDeviceModeSettingFragment extends Fragment {

    public static ShopDeviceModeSettingFragment newInstance() {
        return new ShopDeviceModeSettingFragment();
    }
}
