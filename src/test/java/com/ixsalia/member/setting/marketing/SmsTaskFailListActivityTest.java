/*
 * Checks the screen that lists the recipients an SMS campaign failed to reach. It seeds two
 * failures under the store key for task 12 and opens the screen with a task entity in the
 * smsSendTaskListEntity extra. It then waits for the adapter to hold both failures. The campaign
 * text must come from the passed entity. The second row must show the second failure's phone and
 * reason, so rows keep the stored order.
 */
package com.ixsalia.member.setting.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.member.setting.marketing.entity.SmsSendTaskListEntity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** SMS marketing: a campaign's record shows its text and the recipients its SMS failed to reach. */
@RunWith(RobolectricTestRunner.class)
public class SmsTaskFailListActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aCampaignsFailedRecipientsAreListed() throws Exception {
        StartProgram.useStandInServer();
        // The key ends in 12, the entity's fourth argument below, so the screen finds these
        // failures only if it loads them by that value.
        StandInServer.STORE.put("member.smsFailures.12", "[{\"createdAt\":1000,\"phone\":\"13000000001\",\"id\":1,"
                + "\"reason\":\"blocked\"},{\"createdAt\":2000,\"phone\":\"13000000002\",\"id\":2,\"reason\":\"empty number\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsTaskFailListActivity.class)
                .putExtra("smsSendTaskListEntity", new SmsSendTaskListEntity(1000, 1000, 2, 12, "Sale today", "1", 1, 10));
        SmsTaskFailListActivity screen = Robolectric.buildActivity(SmsTaskFailListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvSmsSendList);
        SmsSendFailListAdapter adapter = (SmsSendFailListAdapter) list.getAdapter();
        // Loading is asynchronous, and waiting for two items avoids reading an adapter that is
        // still empty.
        StartProgram.waitFor(() -> adapter.getData().size() >= 2);

        assertEquals("Sale today", ((TextView) screen.findViewById(R.id.send_content)).getText().toString());
        assertEquals(2, adapter.getData().size());
        // getChildAt below needs rows that are already laid out, so this waits for them first.
        StartProgram.waitForRows(list);
        TextView phone = list.getChildAt(1).findViewById(R.id.send_phone);
        assertEquals("13000000002", phone.getText().toString());
        // Only part of the reason is matched, so wording around the stored "empty number" still
        // passes.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.send_reason)).getText().toString().contains("empty"));
    }
}
