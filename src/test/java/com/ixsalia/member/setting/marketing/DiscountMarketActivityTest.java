/*
 * Checks the SMS marketing flow for shop 65, from the member settings page to the server. The
 * marketing tab's button must start DiscountMarketActivity, which is then built from that same
 * intent. The screen shows the recipient count seeded in the store. The pick helper chooses the
 * SMS type and the send time from list dialogs. Sending stores a task array under the shop's key,
 * and the first task's type, content, target type and time type are checked before the screen
 * finishes.
 */
package com.ixsalia.member.setting.marketing;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.member.setting.VipSettingsActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** SMS marketing: the member settings' marketing page opens the campaign screen; a campaign made there reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class DiscountMarketActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Picks the row at [position] of the list dialog shown last, as a tap does. */
    static void pick(int position) {
        // The list is taken from whichever dialog opened last, so the caller must open the dialog
        // first.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.body);
        // Runs pending main looper work so the adapter has its rows before a row view is built.
        ShadowLooper.idleMainLooper();
        // The row view is built from the adapter and passed in with its position, so the click
        // does not depend on the list having laid out children; the id passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void aHolidayCampaignToAllMembersSentAtOnceReachesTheServer() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("65");
        RootApplication.getIxsaliaPreferenceManager().setUserRole("150002");
        // Seeds 12 recipients for shop 65, and the screen's count text must show this number.
        StandInServer.STORE.put("member.smsRecipients.65.1", 12);

        VipSettingsActivity settings = StartProgram.openFromSettingsPage(R.string.pos_setting_page_member, R.id.setting_member_setting, VipSettingsActivity.class);
        settings.findViewById(R.id.vip_settings_marketing).performClick();
        // Idling the main looper lets the switch to the marketing tab finish before its button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.btn_marketting).performClick();
        // Under Robolectric a started activity is only recorded, so the intent is taken here and
        // built below.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(DiscountMarketActivity.class.getName(), opened.getComponent().getClassName());
        DiscountMarketActivity screen = Robolectric.buildActivity(DiscountMarketActivity.class, opened).setup().get();
        TextView count = screen.findViewById(R.id.tv_recipient_count);
        waitFor(() -> screen.getString(R.string.sms_campaign_recipient_count, 12).contentEquals(count.getText()));

        screen.findViewById(R.id.tv_sms_type).performClick();
        pick(0);
        assertEquals(screen.getString(R.string.vip_holiday_marketing_sms), ((TextView) screen.findViewById(R.id.tv_sms_content)).getText().toString());
        screen.findViewById(R.id.tv_send_time).performClick();
        // Row 2 of the send time list is recorded on the server as time type 3, as checked below.
        pick(2);
        screen.findViewById(R.id.btn_sms_send).performClick();

        // Sending is asynchronous, and the task array appears under member.smsTasks.65 once the
        // request has been handled.
        waitFor(() -> StandInServer.STORE.get("member.smsTasks.65") != null);
        JSONObject task = new JSONArray(StandInServer.STORE.get("member.smsTasks.65").toString()).getJSONObject(0);
        assertEquals(screen.getString(R.string.vip_holiday_marketing), task.getString("smsType"));
        assertEquals(screen.getString(R.string.vip_holiday_marketing_sms), task.getString("smsContent"));
        assertEquals(1, task.getJSONObject("targetUser").getInt("type"));
        assertEquals(3, task.getJSONObject("timeCondition").getInt("type"));
        waitFor(screen::isFinishing);
    }
}
