package com.ixsalia.takeaway.phone.setting;

import android.os.Bundle;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

/**
 * Phone orders (the settings hub's phone order row): hosts the phone order settings page PhoneOrderSettingFragment
 * (the switch, kept in the shop settings, and the callers' list row).
 */
public class PhoneOrderActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_phone_order);
        setTitleTextViewHideRightView(R.string.pos_telephone_order);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.phone_order_page, new PhoneOrderSettingFragment()).commitNow();
        }
    }
}
