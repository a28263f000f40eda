/*
 * Binds shop 21 to a JD station on StandInServer, opens the JD screen through the settings page's
 * takeaway row and waits for the station name. It then checks the bound status, the visible
 * open-hours row and the hidden unbind pane. Finally it toggles the auto-confirm switch and checks
 * that the stored setting flipped.
 */
package com.ixsalia.jd;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.LQKConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** JD takeaway: the takeaway page's JD row opens JD, which shows the bound JD station; its auto-confirm switch is kept. */
@RunWith(RobolectricTestRunner.class)
public class JDActivityTest {

    @After
    public void stopServer() {
        // Runs even when an assertion fails, so the next test can start its own server.
        StandInServer.stop();
    }

    /** The shop's JD state on the stand-in server: bound to one station, open all day every day. */
    public static void bindJd(boolean renewable) throws Exception {
        // Builds seven entries, weekDay 1 through 7, each with one service period from 00:00 to
        // 23:59.
        JSONArray days = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            days.put(new JSONObject().put("weekDay", day).put("serviceTimePartList",
                    new JSONArray().put(new JSONObject().put("startTime", "00:00").put("endTime", "23:59"))));
        }
        // The renewal and payment flags are stored as the strings "true" or "false". The key's 21
        // is the shop id the test sets in preferences.
        StandInServer.STORE.put("takeaway.platform.jd.21", new JSONObject().put("isBind", true).put("bindUrl", "").put("payUrl", "")
                .put("showRenewalButton", String.valueOf(renewable)).put("isNeedPay", "false").put("expireTime", 0)
                .put("bindInfo", new JSONObject().put("stationName", "North Gate").put("serviceTimeDays", days)).toString());
    }


    @Test
    public void theJdRowOpensTheBoundStationAndItsAutoConfirmSwitchIsKept() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("21");
        bindJd(false);

        // Reaches JD through the takeaway row of the settings page, the way a clerk does, rather
        // than by building the activity directly.
        JDActivity jd = StartProgram.openFromSettingsPage(R.string.pos_setting_page_takeout, R.id.pos_takeout_jd_l, JDActivity.class);
        View setting = jd.findViewById(R.id.setting_layout);
        // contentEquals compares the CharSequence as it is, so the poll works whatever text type
        // the view holds.
        waitFor(() -> "North Gate".contentEquals(((TextView) setting.findViewById(R.id.tv_name)).getText()));
        assertEquals(jd.getString(R.string.takeaway_binded), ((TextView) jd.findViewById(R.id.tv_bind_status)).getText().toString());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.rl_open).getVisibility());
        assertEquals(View.GONE, jd.findViewById(R.id.ll_unbind).getVisibility());

        // The setting is read before the click, so the test holds whatever the default is and
        // asserts only that it flips.
        boolean before = LQKConfiguration.getInstance().isAutoConfirmEnabled();
        jd.findViewById(R.id.auto_confirm_layout).findViewById(R.id.item_layout_cb_right).performClick();
        assertNotEquals(before, LQKConfiguration.getInstance().isAutoConfirmEnabled());
    }
}
