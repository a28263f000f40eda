package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.takeaway.phone.setting.PhoneOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** WeChat settings page (I8, I10): its phone order row opens phone orders, whose switch is kept in the shop settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingWechatPageTest {

    @Test
    public void thePhoneOrderRowOpensPhoneOrdersWhoseSwitchIsKept() {
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ViewGroup menu = hub.findViewById(R.id.main_setting_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (hub.getString(R.string.pos_setting_page_wechat).contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        View row = hub.findViewById(R.id.pos_telephone_order_l);
        assertEquals(View.VISIBLE, row.getVisibility());

        row.performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(PhoneOrderActivity.class.getName(), opened.getComponent().getClassName());
        PhoneOrderActivity phoneOrders = Robolectric.buildActivity(PhoneOrderActivity.class, opened).setup().get();
        CompoundButton toggle = phoneOrders.findViewById(R.id.item_layout_cb_right);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(AppConfiguration.ShopSettingsHolder().isPhoneOrderEnabled());
    }
}
