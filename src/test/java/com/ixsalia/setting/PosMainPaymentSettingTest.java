/*
 * Reaches the main screen pay type editor from the about page's more settings screen, toggles the
 * first row of its pay list and submits, then reads the flags back from the app's preference
 * manager. The adapter appears and the save lands only after a delay, so each is awaited with
 * StartProgram.waitFor before it is checked.
 */
package com.ixsalia.setting;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Main screen pay types (about page, more settings): WeChat pay is taken off the main screen on submit. */
@RunWith(RobolectricTestRunner.class)
public class PosMainPaymentSettingTest {

    @Test
    public void weChatPayIsTakenOffTheMainScreen() throws Exception {
        MoreSettingActivity moreScreen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_about, R.id.layout_more_use_setting, MoreSettingActivity.class);
        moreScreen.findViewById(R.id.pos_main_payment_methods_setting).performClick();
        // The started intent is only recorded, so the payment screen is built from it by hand
        // below.
        Intent next = shadowOf(moreScreen).getNextStartedActivity();
        assertEquals(PosMainPaymentActivity.class.getName(), next.getComponent().getClassName());

        PosMainPaymentActivity payments = Robolectric.buildActivity(PosMainPaymentActivity.class, next).setup().get();
        ListView list = payments.findViewById(R.id.pay_other_listview);
        // getAdapter is null until the screen has loaded its pay types, so clicking before this
        // would fail.
        waitFor(() -> list.getAdapter() != null);
        assertTrue(RootApplication.getIxsaliaPreferenceManager().isWechatPayShownOnPosMain());
        // getView builds the row with no convertView, and the row's click is fired directly
        // without the list laying it out.
        list.getAdapter().getView(0, null, list).performClick(); // the WeChat pay row
        payments.findViewById(R.id.title_right_text).performClick();
        // Waits for the WeChat flag to turn off, then checks that Alipay, which was not clicked,
        // is still shown.
        waitFor(() -> !RootApplication.getIxsaliaPreferenceManager().isWechatPayShownOnPosMain());
        assertTrue(RootApplication.getIxsaliaPreferenceManager().isAlipayShownOnPosMain());
        assertFalse(RootApplication.getIxsaliaPreferenceManager().isWechatPayShownOnPosMain());
    }
}
