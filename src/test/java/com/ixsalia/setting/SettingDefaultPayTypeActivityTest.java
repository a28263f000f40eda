/*
 * Robolectric test of SettingDefaultPayTypeActivity. The flag is reset to false before the screen
 * is built, so pressing the member-recharge default-payment row must flip its toggle on. The press
 * must also write the online-payment default through RootApplication's db helper and broadcast the
 * change to the app.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import org.robolectric.RuntimeEnvironment;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Member recharge's default pay type: its row switches online payment on as the default, stores it and tells the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingDefaultPayTypeActivityTest {

    @Test
    public void theRowMakesOnlinePaymentTheRechargeDefault() {
        // The default is forced off before setup, so the toggle must start unchecked and the click
        // has a known change to make.
        RootApplication.getDbHelper().setMemberRechargeDefaultOnlinePayment(false);
        SettingDefaultPayTypeActivity screen = Robolectric.buildActivity(SettingDefaultPayTypeActivity.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.ic_member_recharge_default_payment);
        assertFalse(toggle.isChecked());

        // The row is clicked, not the toggle itself, so the row must forward the press to the
        // toggle.
        screen.findViewById(R.id.ll_member_recharge_default_payment).performClick();

        assertTrue(toggle.isChecked());
        assertTrue(RootApplication.getDbHelper().isMemberRechargeDefaultOnlinePayment());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast intent is compared, so it must be the one the click sent.
        assertEquals("change_member_recharge_default_online_payment", sent.get(sent.size() - 1).getAction());
    }
}
