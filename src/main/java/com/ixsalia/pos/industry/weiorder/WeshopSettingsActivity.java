package com.ixsalia.pos.industry.weiorder;

import android.os.Bundle;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

/**
 * The WeChat shop's settings (the settings hub's "wei order manage" row): its payment settings page and its function
 * page (auto confirm), one above the other.
 */
public class WeshopSettingsActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_weshop_settings);
        setTitleTextViewHideRightView(R.string.wei_order_manage);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.weshop_payment_settings, new WeshopPaymentSettingsFragment())
                    .add(R.id.weshop_function, new WeshopFunctionFragment())
                    .commit();
        }
    }
}
