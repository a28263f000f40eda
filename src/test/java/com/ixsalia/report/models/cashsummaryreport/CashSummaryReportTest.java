/*
 * Checks CashSummaryReport against StandInServer for shop 72 in two cases. In the first, three
 * payment rows stored under report.payments.72 are loaded by reload() and passed to the
 * CashSummaryView callback, which puts them into a CashSummaryAdapter on a GridView. They are then
 * checked tile by tile, in the report's totals, and in the breakdown dialog that a tile click
 * opens. In the second, an encrypted reply for /new/client/report/reconciliation carries an info
 * object with no pay type list, and the order of the callback calls shows that the report ends on
 * showData.
 */
package com.ixsalia.report.models.cashsummaryreport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.report.models.PayTypeItem;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.ui.CashSummaryAdapter;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.base64.Encryptor;
import com.ixsalia.util.helpers.NumberFormatter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/**
 * The cash summary: the period's settled sales come back from the server summed by pay type, one tile each,
 * and a tile opens its breakdown by order source into sales and returns. No screen of the first commit hosts the
 * report, so the test puts its pay type grid (CashSummaryAdapter) in a plain screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CashSummaryReportTest {

    /**
     * Gives Robolectric.buildActivity a concrete class with ActivityRoot's behaviour and nothing
     * added.
     */
    public static class Host extends ActivityRoot {
    }

    /**
     * Runs after each test even on failure, so the server is stopped between the two tests.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void settledSalesShowByPayTypeWithTheirSalesAndReturns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartProgram.useStandInServer();
        new PreferenceManager2(app).setShopId("72");
        // Both sales and the return are stamped with this time, inside the window of one hour
        // either side that the condition below uses.
        long now = System.currentTimeMillis();
        // a cash sale of 12, a WeChat sale of 8, a return of 2 paid back in cash
        StandInServer.STORE.put("report.payments.72", "["
                + pay("S1", now, 10001, "Cash", 12) + "," + pay("S2", now, 10009, "WeChat", 8) + ","
                + pay("R1", now, 10001, "Cash", -2) + "]");

        // A GridView is set as the whole content and the adapter is bound to it, so getView and
        // clicks have a real parent and context.
        Host screen = Robolectric.buildActivity(Host.class).setup().get();
        GridView grid = new GridView(screen);
        screen.setContentView(grid);
        CashSummaryAdapter adapter = new CashSummaryAdapter(screen, grid);
        grid.setAdapter(adapter);
        CashSummaryReport report = new CashSummaryReport(screen);
        // The callback only hands the pay type items to the adapter; the totals are read from the
        // report afterwards.
        report.setView(new CashSummaryView() {
            @Override
            public void showLoading() {
            }

            @Override
            public void showData(ArrayList<PayTypeItem> items, double[] totals, CashSummaryReport source) {
                adapter.setItems(items);
            }
        });
        // The window runs from one hour before now to one hour after, 3600_000 ms each way.
        report.setCondition(new ReportCondition(now - 3600_000L, now + 3600_000L));
        report.reload();
        // The test waits for two tiles, because the cash sale and the cash return share account
        // 10001 and fold into one item beside WeChat.
        StartProgram.waitFor(() -> adapter.getCount() == 2);

        View cash = adapter.getView(0, null, grid);
        // The cash tile's label is the app's own cash string, not the account name the server
        // sent.
        assertEquals(app.getString(R.string.pos_report_cashsummary_cash), text(cash, R.id.type));
        // Cash nets 12 + (-2) = 10 and WeChat is 8. money() formats with the same NumberFormatter
        // call for every expected value.
        assertEquals(money(10), text(cash, R.id.amount));
        assertEquals(money(8), text(adapter.getView(1, null, grid), R.id.amount));
        // Three rows came back, so three orders; totals[2] is 10 + 8 = 18.
        assertEquals(3, report.getTotalOrders(), 0.001);
        assertEquals(18, report.getTotals()[2], 0.001);

        // The tile click opens the breakdown as the latest dialog, and its sum repeats the cash
        // net of 10.
        cash.performClick();
        Dialog breakdown = ShadowDialog.getLatestDialog();
        assertEquals(money(10), ((TextView) breakdown.findViewById(R.id.amount_sum)).getText().toString());
        ViewGroup lines = breakdown.findViewById(R.id.amount_viewgroup);
        // the group title, then the in-store line with its sale and return
        assertEquals(2, lines.getChildCount());
        // Index 1 skips the group title at index 0.
        View inStore = lines.getChildAt(1);
        assertEquals("In store", text(inStore, R.id.amount_lab));
        assertEquals(money(10), text(inStore, R.id.amount_value));
        ViewGroup parts = inStore.findViewById(R.id.child_list);
        // The in-store line splits its 10 into the sale of 12 and then the return of -2.
        assertEquals(money(12), text(parts.getChildAt(0), R.id.amount_value));
        assertEquals(money(-2), text(parts.getChildAt(1), R.id.amount_value));
    }

    /** A summary the app can't read (no pay type list) ends with the empty data shown, not with the loading state. */
    @Test
    public void anUnreadableSummaryEndsShowingTheEmptyData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartProgram.useStandInServer();
        new PreferenceManager2(app).setShopId("72");
        // The reply is encrypted with encryptAlt. Result true and code 0 mark success, while info
        // is an empty object.
        StandInServer.register("/new/client/report/reconciliation", r -> Encryptor.SignatureHelper.encryptAlt(
                new JSONObject().put("result", true).put("code", 0).put("info", "{}").toString()));

        Host screen = Robolectric.buildActivity(Host.class).setup().get();
        // calls records the callbacks in order, so the test can tell which one came last.
        List<String> calls = new ArrayList<>();
        CashSummaryReport report = new CashSummaryReport(screen);
        report.setView(new CashSummaryView() {
            @Override
            public void showLoading() {
                calls.add("loading");
            }

            @Override
            public void showData(ArrayList<PayTypeItem> items, double[] totals, CashSummaryReport source) {
                calls.add("data");
            }
        });
        long now = System.currentTimeMillis();
        report.setCondition(new ReportCondition(now - 3600_000L, now + 3600_000L));
        report.reload();
        StartProgram.waitFor(() -> calls.contains("data"));
        // Idling the main looper after the first showData lets anything already posted, such as a
        // late showLoading, reach calls before the last entry is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("data", calls.get(calls.size() - 1));
    }

    /**
     * Builds one payment row as JSON text. Every row uses user 1, order type 0 named In store and
     * quantity 1, so only the order number, time, account, name and amount vary.
     */
    private static String pay(String order, long time, long account, String name, double amount) {
        return "{\"sOrderNo\":\"" + order + "\",\"nDateTime\":" + time + ",\"nUserID\":1,\"accountId\":" + account
                + ",\"accountName\":\"" + name + "\",\"orderType\":0,\"orderTypeName\":\"In store\",\"amount\":" + amount
                + ",\"nProductQty\":1}";
    }

    /**
     * Expected amounts go through formatValueGrouped(amount, true, false), so the assertions
     * follow the formatter rather than a hand-written format.
     */
    private static String money(double amount) {
        return NumberFormatter.instance.formatValueGrouped(amount, true, false);
    }

    /**
     * Reads the TextView with the given id inside a tile or line and returns its text as a String.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
