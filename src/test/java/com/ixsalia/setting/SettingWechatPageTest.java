/*
 * Opens the WeChat page of the settings hub, checks that its phone order row is visible, follows
 * the row to the phone order screen and flips that screen's switch. The switch starts off. After
 * one click, the shop settings held by AppConfiguration report phone orders as enabled, which
 * shows the click is written through at once.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;
import com.ixsalia.takeaway.phone.setting.PhoneOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat settings page: its phone order row opens phone orders, whose switch is kept in the shop settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingWechatPageTest {

    @Test
    public void thePhoneOrderRowOpensPhoneOrdersWhoseSwitchIsKept() {
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_wechat);
        View row = hub.findViewById(R.id.pos_telephone_order_l);
        // Visibility is asserted on its own because performClick would still fire on a hidden row.
        assertEquals(View.VISIBLE, row.getVisibility());

        row.performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(PhoneOrderActivity.class.getName(), opened.getComponent().getClassName());
        PhoneOrderActivity phoneOrders = Robolectric.buildActivity(PhoneOrderActivity.class, opened).setup().get();
        CompoundButton toggle = phoneOrders.findViewById(R.id.item_layout_cb_right);
        // Starting unchecked means the single click below turns phone orders on, not off.
        assertFalse(toggle.isChecked());
        toggle.performClick();
        // Read straight after the click with no looper idling, so the setting must be stored
        // synchronously by the click.
        assertTrue(AppConfiguration.ShopSettingsHolder().isPhoneOrderEnabled());
    }
}
