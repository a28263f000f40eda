package com.ixsalia.takeaway.phone.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

/**
 * Phone orders (the settings hub's phone order row): whether orders taken by phone come to the till, kept in the
 * shop settings. (PhoneOrderSettingFragment, with the caller list, stays out until its list screen exists.)
 */
public class PhoneOrderActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_phone_order);
        setTitleTextViewHideRightView(R.string.pos_telephone_order);
        CompoundButton toggle = findViewById(R.id.item_layout_cb_right);
        toggle.setChecked(AppConfiguration.ShopSettingsHolder().isPhoneOrderEnabled());
        toggle.setOnCheckedChangeListener((button, checked) -> {
            TrackViewHelper.trackViewOnCheckedChanged(button, checked);
            AppConfiguration.ShopSettingsHolder().setPhoneOrderEnabled(checked);
        });
    }
}
