/*
 * Offers one switch for whether member recharge defaults to online payment. The switch starts from
 * the database helper; each toggle saves the new state there and then broadcasts an intent so
 * listening screens can react.
 */
package com.ixsalia.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;

public class SettingDefaultPayTypeActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_setting_pay_type);
        setTitleTextViewHideRightView(R.string.payment_method_settings);

        LinearLayout ll_member_recharge_default_payment = (LinearLayout) findViewById(R.id.ll_member_recharge_default_payment);
        IconFontToggleButton ic_member_recharge_default_payment = (IconFontToggleButton) findViewById(R.id.ic_member_recharge_default_payment);
        ic_member_recharge_default_payment.setChecked(RootApplication.getDbHelper().isMemberRechargeDefaultOnlinePayment());
        // The instanceof check skips both the save and the broadcast for any other kind of view;
        // the value is saved before the broadcast, so receivers read the new state.
        ll_member_recharge_default_payment.setOnClickListener(new ToggleClickListener(getActivity(), ic_member_recharge_default_payment) {
            @Override
            protected void onAfterToggle(View v, View btn) {
                if (btn instanceof IconFontToggleButton) {
                    RootApplication.getDbHelper().setMemberRechargeDefaultOnlinePayment(((IconFontToggleButton) btn).isChecked());
                    sendBroadcast(new Intent("change_member_recharge_default_online_payment"));
                }
            }
        });
    }
}
