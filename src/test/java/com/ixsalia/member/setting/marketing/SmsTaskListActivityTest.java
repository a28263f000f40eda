/*
 * Checks the SMS campaign list for shop 66. A single campaign seeded in the store appears as the
 * first row, and tapping it starts DiscountMarketActivity, which loads the campaign's text.
 * Deleting it there must empty the stored array to "[]" and finish the screen. The list screen,
 * still built, must be left with an empty adapter.
 */
package com.ixsalia.member.setting.marketing;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** SMS marketing: the campaign list shows the shop's campaigns; one opened and deleted leaves the server and the list. */
@RunWith(RobolectricTestRunner.class)
public class SmsTaskListActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aListedCampaignOpensAndIsDeleted() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("66");
        // targetUser is type 1 with a null value, and it is spliced into the seeded JSON below.
        String condition = "{\"type\":1,\"value\":null}";
        // The whole task array is stored as one string, and the delete check below compares
        // against the exact string "[]".
        StandInServer.STORE.put("member.smsTasks.66", "[{\"id\":7,\"smsType\":\"Opening\",\"smsContent\":\"We open on Monday\","
                + "\"status\":1,\"createdAt\":1000,\"triggerTime\":0,\"failed\":0,\"total\":0,\"targetUser\":" + condition
                + ",\"timeCondition\":{\"type\":3,\"value\":null}}]");

        SmsTaskListActivity list = Robolectric.buildActivity(SmsTaskListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SmsTaskListActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvSmsSendList);
        StartProgram.waitForRows(rows);
        assertEquals("We open on Monday", ((TextView) rows.getChildAt(0).findViewById(R.id.sms_content)).getText().toString());

        rows.getChildAt(0).performClick();
        // The tap only records a start request, so the detail screen is built from that intent and
        // receives the campaign's extras.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DiscountMarketActivity.class.getName(), opened.getComponent().getClassName());
        DiscountMarketActivity screen = Robolectric.buildActivity(DiscountMarketActivity.class, opened).setup().get();
        TextView content = screen.findViewById(R.id.tv_sms_content);
        waitFor(() -> "We open on Monday".contentEquals(content.getText()));

        screen.findViewById(R.id.btn_sms_delete).performClick();
        waitFor(() -> "[]".equals(StandInServer.STORE.get("member.smsTasks.66")));
        waitFor(screen::isFinishing);
        // The list screen is not rebuilt, so its adapter must drop the deleted campaign by itself.
        waitFor(() -> ((SmsSendListAdapter) rows.getAdapter()).getData().isEmpty());
    }
}
