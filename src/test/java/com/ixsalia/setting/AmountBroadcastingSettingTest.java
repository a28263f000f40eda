package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Payment arrival voice (D11): settings, payment page, amount broadcast; the switch is stored on save. */
@RunWith(RobolectricTestRunner.class)
public class AmountBroadcastingSettingTest {

    @Test
    public void theBroadcastSwitchIsStoredOnSave() {
        RuntimeEnvironment.getApplication().getSharedPreferences(IxsaliaPreferenceManager.FILE, Context.MODE_PRIVATE)
                .edit().putString("productVersion", "150001").commit();
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_payment);
        hub.findViewById(R.id.amount_broadcast_setting).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(AmountBroadcastingSettingActivity.class.getName(), next.getComponent().getClassName());

        AmountBroadcastingSettingActivity screen =
                Robolectric.buildActivity(AmountBroadcastingSettingActivity.class, next).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_account_amount_broadcast_switch).getVisibility());
        screen.findViewById(R.id.ll_amount_broadcast_switch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_account_amount_broadcast_switch).getVisibility());
        assertFalse(AppConfiguration.getInstance().isAmountBroadcastEnabled());

        screen.findViewById(R.id.title_right_text).performClick();
        assertTrue(AppConfiguration.getInstance().isAmountBroadcastEnabled());
        assertFalse(AppConfiguration.getInstance().isAccountAmountBroadcastEnabled());
    }
}
