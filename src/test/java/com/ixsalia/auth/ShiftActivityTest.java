/*
 * Checks that ShiftActivity lists only today's handed-over shifts and shows the day's total. The
 * test starts StandInServer and points the online domains at it. It stores two shifts for shop 51,
 * one overlapping today and one ending the day before, and runs RxJava on trampoline so the
 * activity loads during setup. After the test the server is stopped and both sets of scheduler
 * hooks are reset.
 */
package com.ixsalia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.domain.config.DomainManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubs.server.StandInServer;

/** Shift hand-over: the main menu's shift screen lists today's handed-over shifts and the day's takings. */
@RunWith(RobolectricTestRunner.class)
public class ShiftActivityTest {

    @After
    public void stop() {
        StandInServer.stop();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void todaysShiftsAreListedWithTheirTakings() throws Exception {
        String base = StandInServer.start();
        // Drops the last character of the base address before it is used as the domain root.
        String root = base.substring(0, base.length() - 1);
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("51");
        prefs.setDomainJson(new JSONObject().put("online", root).put("onlineGA", root).toString());
        // Makes the domain manager take up the domains just stored, so requests go to the server.
        DomainManager.INSTANCE.applyRemoteDomains();
        Calendar c = Calendar.getInstance();
        // Only the hour is set to 0; minutes, seconds and milliseconds keep their current values,
        // so today is earlier on the current date, not exact midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        long today = c.getTimeInMillis(), hour = 3_600_000L;
        // Shift 1 runs from 2 hours before today to 6 hours after it; shift 2 ends 22 hours before
        // today, so only shift 1 belongs to today.
        StandInServer.STORE.put("report.shifts.51", new JSONArray()
                .put(new JSONObject().put("_id", 1).put("nShiftBeginTime", today - 2 * hour).put("nShiftEndTime", today + 6 * hour)
                        .put("sUserName", "Ann").put("nUserID", 7).put("imprest", 100).put("amount", 520.5))
                .put(new JSONObject().put("_id", 2).put("nShiftBeginTime", today - 30 * hour).put("nShiftEndTime", today - 22 * hour)
                        .put("sUserName", "Bo").put("nUserID", 8).put("imprest", 100).put("amount", 99)).toString());
        // Trampoline on both schedulers makes loading and the UI update finish inside setup(),
        // before the assertions.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());

        ShiftActivity screen = Robolectric.buildActivity(ShiftActivity.class).setup().get();

        ListView list = screen.findViewById(R.id.shift_list);
        // Only one row, as shift 2 is outside today.
        assertEquals(1, list.getAdapter().getCount());
        // The row text starts with the user name followed by two spaces.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Ann  "));
        // The total shows a count of 1 and 520.5 formatted to two places, "520.50".
        assertEquals(screen.getString(R.string.shift_report_total, 1, "520.50"),
                ((TextView) screen.findViewById(R.id.shift_total)).getText().toString());
    }
}
