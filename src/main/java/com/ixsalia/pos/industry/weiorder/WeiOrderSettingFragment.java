package com.ixsalia.pos.industry.weiorder;

import androidx.fragment.app.Fragment;

import com.ixsalia.pos.core.ServerUrls;

/**
 * The WeChat order settings page (not in the first commit). Only what its built callers use is written: the address
 * of the shop binding page that WeshopBindingActivity shows.
 */
public class WeiOrderSettingFragment extends Fragment {

    /** The binding page for the shop of this access code (the binding address ends in its parameter's "="). */
    public static String getBindingUrl(String accessCode) {
        return ServerUrls.instance.introductionBinding() + accessCode;
    }
}
