/*
 * Checks OperateReport's daily rows, built from sale lines that StandInServer serves for shop 51.
 * Five lines spread over 14 to 16 December 2026 are stored, and the condition covers 14 December
 * 00:00 to 15 December 23:00. getDataList() must then give one row per day, with the order count,
 * turnover, spend per order, items per order and price per item.
 */
package com.ixsalia.report.models.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixsalia.report.models.ReportCondition;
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
import java.util.Calendar;
import java.util.HashMap;

import stubs.server.StandInServer;

/** Daily operating report: one row a day of the period, newest first, with its turnover, orders and averages. */
@RunWith(RobolectricTestRunner.class)
public class OperateReportTest {
    /**
     * The rule comes from StartProgram.standInShop with shop id 51, the same id that the STORE key
     * report.saleLines.51 uses.
     */
    @Rule
    public final TestRule shop = StartProgram.standInShop("51");
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * clear() zeroes every field first, so each time falls exactly on the hour, with no seconds or
     * milliseconds from the current clock.
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.DECEMBER, day, hour, 0);
        return c.getTimeInMillis();
    }

    private static JSONObject line(String order, long time, double received, int qty) throws Exception {
        return new JSONObject().put("sOrderNo", order).put("nDateTime", time).put("fReceived", received).put("nProductQty", qty);
    }

    /**
     * An expected money string is the report's currency symbol joined with the app formatter's
     * output.
     */
    private String money(OperateReport report, double amount) {
        return report.currencySymbol + NumberFormatter.INSTANCE.formatOrKeep(context, amount, true);
    }

    @Test
    public void eachDayOfThePeriodIsSummed() throws Exception {
        // On day 14, order A1 has two lines of 100 + 50 and A2 has 30, so 180 over 2 orders. The
        // quantities 2 + 1 + 3 = 6 give 3 items per order and 180 / 6 = 30 per item. C1 on the
        // 16th falls outside the condition.
        JSONArray lines = new JSONArray().put(line("A1", at(14, 10), 100, 2)).put(line("A1", at(14, 10), 50, 1))
                .put(line("A2", at(14, 18), 30, 3)).put(line("B1", at(15, 12), 80, 4)).put(line("C1", at(16, 9), 999, 9));
        StandInServer.STORE.put("report.saleLines.51", lines.toString());

        OperateReport report = new OperateReport(context);
        report.setCondition(new ReportCondition(at(14, 0), at(15, 23)));
        ArrayList<HashMap<String, String>> rows = report.getDataList();

        // The two days come newest first: the 15th, then the 14th.
        assertEquals(2, rows.size());
        assertEquals("2026-12-15", rows.get(0).get(OperateReport.KEY_DATE));
        HashMap<String, String> busy = rows.get(1);
        assertEquals("2026-12-14", busy.get(OperateReport.KEY_DATE));
        assertEquals("2", busy.get(OperateReport.KEY_ORDER_COUNT));
        assertEquals(money(report, 180), busy.get(OperateReport.KEY_AMOUNT));
        // Spend per customer is 180 / 2 orders = 90.
        assertEquals(money(report, 90), busy.get(OperateReport.KEY_CUSTOMER_PRICE));
        assertEquals(NumberFormatter.INSTANCE.formatOrKeep(context, 3.0, false), busy.get(OperateReport.KEY_CUP_COUNT_AVERAGE));
        assertEquals(money(report, 30), busy.get(OperateReport.KEY_CUP_PRICE_AVERAGE));
        assertFalse(report.isPartial());
    }
}
