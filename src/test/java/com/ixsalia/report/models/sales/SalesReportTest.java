/*
 * Checks ReportView's category ranking, built from sale lines that StandInServer serves for shop
 * 51. The test starts the server, points the app's online domains at it through the preferences
 * and DomainManager, and stores four lines. It then asks for show type 1 over times 0 to 5000. It
 * checks the order, the quantity and amount shares, and the label of a line with no category.
 */
package com.ixsalia.report.models.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.util.helpers.NumberFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import stubs.server.StandInServer;

/** Sales ranking: the period's sales a category, ranked, with each one's share of the quantity and amount. */
@RunWith(RobolectricTestRunner.class)
public class SalesReportTest {

    /**
     * Runs after each test, so the server the test started is stopped even on failure.
     */
    @After
    public void stop() {
        StandInServer.stop();
    }

    /**
     * The order number is "A" plus the time, so every line is its own order. The product is always
     * 1; only the category, received amount and quantity vary.
     */
    private static JSONObject line(long time, long type, String typeName, double received, int qty) throws Exception {
        return new JSONObject().put("sOrderNo", "A" + time).put("nDateTime", time).put("fReceived", received)
                .put("nProductQty", qty).put("nProductID", 1).put("nTypeID", type).put("sTypeName", typeName);
    }

    @Test
    public void categoriesAreRankedWithTheirShares() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String base = StandInServer.start();
        // The server's base address minus its last character becomes the domain root for both
        // online keys.
        String root = base.substring(0, base.length() - 1);
        PreferenceManager2 prefs = new PreferenceManager2(context);
        prefs.setShopId("51");
        prefs.setDomainJson(new JSONObject().put("online", root).put("onlineGA", root).toString());
        // applyRemoteDomains() comes after setDomainJson, so it works from the domain JSON just
        // saved.
        DomainManager.INSTANCE.applyRemoteDomains();
        // The lines at 1000, 2000 and 3000 fall in the 0 to 5000 window; the Cake line at 9000
        // does not.
        StandInServer.STORE.put("report.saleLines.51", new JSONArray().put(line(1000, 3, "Tea", 30, 3))
                .put(line(2000, 0, "", 10, 1)).put(line(3000, 3, "Tea", 20, 1)).put(line(9000, 4, "Cake", 99, 9)).toString());

        ReportView report = new ReportView(context);
        report.setShowType(1);
        report.setCondition(new ReportCondition(0, 5000));
        ArrayList<HashMap<String, String>> rows = report.getDataList();

        // Two categories remain: Tea (type 3) and the unnamed type 0.
        assertEquals(2, rows.size());
        assertEquals("Tea", rows.get(0).get(report.getNameKey()));
        // Tea has 3 + 1 = 4 of 5 items, 80%, and 30 + 20 = 50 of 60 received, 83.33…%. Both shares
        // are formatted by formatGrouped with a % sign after them.
        assertEquals(NumberFormatter.formatGrouped(80.0) + "%", rows.get(0).get(ReportView.KEY_QTY_PERCENT));
        assertEquals(NumberFormatter.formatGrouped(100 * 50 / 60.0) + "%", rows.get(0).get(ReportView.KEY_AMOUNT_PERCENT));
        // The line with type 0 and an empty name is labelled with the app's pos_no_type string.
        assertEquals(context.getString(com.ixsalia.vip.R.string.pos_no_type), rows.get(1).get("name"));
        assertFalse(report.isPartial());
    }
}
