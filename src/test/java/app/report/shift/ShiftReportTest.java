/*
 * Checks that ReportModel lists the shifts handed over in a chosen period from JSON held in
 * StandInServer.STORE under the shop's key. The rows are newest first. A shift with no user name
 * shows the phone instead. Amounts carry the currency symbol and the number format. The totals
 * hold the count and the sum of takings. The rule sets up shop 51 around each test, which is why
 * the data sits under "report.shifts.51".
 */
package app.report.shift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportModel;
import com.ixsalia.util.helpers.NumberFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import com.ixsalia.start.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import stubs.server.StandInServer;

/** Shift hand-over: the shifts handed over in a period, newest first, with who worked them and the takings. */
@RunWith(RobolectricTestRunner.class)
public class ShiftReportTest {
    /**
     * Shop 51 matches the key that the shift data is stored under.
     */
    @Rule
    public final TestRule shop = StartProgram.standInShop("51");
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one shift in the JSON form the report reads; the user id and imprest are the same for
     * every shift here.
     */
    private static JSONObject shift(long id, long begin, long end, String name, String phone, double amount) throws Exception {
        return new JSONObject().put("_id", id).put("nShiftBeginTime", begin).put("nShiftEndTime", end).put("sUserName", name)
                .put("sUserPhone", phone).put("nUserID", 7).put("imprest", 100).put("amount", amount);
    }

    @Test
    public void theShiftsOfThePeriodAreListedNewestFirst() throws Exception {
        // day is a fixed millisecond timestamp, used only as the start of the reported period.
        long hour = 3_600_000L, day = 1_797_000_000_000L;
        // Shifts 1 and 2 fall inside the day; shift 3 runs from 48 to 40 hours before it, so it
        // lies outside the period.
        StandInServer.STORE.put("report.shifts.51", new JSONArray()
                .put(shift(1, day, day + 8 * hour, "Ann", "139", 520.5))
                .put(shift(2, day + 8 * hour, day + 16 * hour, "", "138", 300))
                .put(shift(3, day - 48 * hour, day - 40 * hour, "Bo", "137", 99)).toString());

        ReportModel report = new ReportModel(context);
        // The period runs from day to day + 24 h.
        report.setCondition(new ReportCondition(day, day + 24 * hour));
        ArrayList<HashMap<String, String>> rows = report.getDataList();

        // Two rows, because shift 3 is filtered out.
        assertEquals(2, rows.size());
        // Shift 2 begins at day + 8 h, later than shift 1, so it comes first.
        assertEquals("2", rows.get(0).get("id"));
        // Shift 2 has an empty user name, so the user-name column shows its phone, "138".
        assertEquals("138", rows.get(0).get(ReportModel.KEY_USER_NAME));
        assertEquals("Ann", rows.get(1).get(ReportModel.KEY_USER_NAME));
        // The amount is the currency symbol followed by NumberFormatter's formatting of 520.5.
        assertEquals(report.currencySymbol + NumberFormatter.INSTANCE.formatOrKeep(context, 520.5, true),
                rows.get(1).get(ReportModel.KEY_AMOUNT));
        assertFalse(report.isPartial());
        // The first two totals are the shift count, 2, and the takings, 520.5 + 300 = 820.5.
        assertArrayEquals(new double[]{2, 820.5}, java.util.Arrays.copyOf(report.getTotals(), 2), 1e-9);
    }
}
