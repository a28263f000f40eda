package com.ixsalia.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;
import stubs.server.StandInServer;

/**
 * Takeaway: a WeChat order whose auto-confirm the server did not answer waits in TakeawayOrderStore; the timer's
 * retry queries it again, and once the server has it confirmed it leaves the store and becomes the till's sale.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeOutOrderHelperTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theTimersRetrySettlesAnOrderConfirmedMeanwhile() throws Exception {
        StartProgram.useStandInServer();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        prefs.setShopId("61");
        StandInServer.STORE.put("takeaway.order.61.1003", new JSONObject().put("id", "1003").put("businessType", "weixin")
                .put("status", "confirmed_new").put("serial_number", "8").put("name", "Wu").put("amount", 15).put("received", 15)
                .put("pay_type", "JSAPI").put("first_pay_type", 10009).put("first_pay_value", 15).put("products", new JSONArray()
                        .put(new JSONObject().put("id", 8003).put("name", "Bun").put("price", 5).put("quantity", 3))).toString());
        // Only one platform key with one id is queued, so the next poll has exactly this order to
        // return, and the final poll, after settling, should find nothing.
        TakeawayOrderStore.INSTANCE.addOrders(new JSONObject("{\"weixin\":[\"1003\"]}"));

        // what TimeIntervalSingle's auto-confirm step does on its tick
        Pair<String, JSONObject> waiting = TakeawayOrderStore.INSTANCE.pollOrder();
        TakeOutOrderHelper.queryAbnormalOrders(waiting.getFirst(), waiting.getSecond().toString(), true);

        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // The sale is written in the background, so the test polls until a header for product 8003
        // carries 15, which is 5 times 3.
        StartProgram.waitFor(() -> {
            try (Cursor c = db.rawQuery("select h.fAmount from T_PRODUCTDOC_HEADER h join T_PRODUCTDOC d on d.sOrderNo=h.sOrderNo"
                    + " where d.nProductID=8003", null)) {
                return c.moveToFirst() && c.getDouble(0) == 15;
            }
        });
        // A null poll shows that the retry removed the order from the store once it was settled,
        // so a later tick has nothing left to query.
        assertNull(TakeawayOrderStore.INSTANCE.pollOrder());
    }

    @Test
    public void theCountsReadPendingAndRefundingOrdersApart() {
        RootApplication.getIxsaliaPreferenceManager().setTakeoutOrderJson("jd",
                "{\"pending\":[\"1\",\"2\"],\"refund\":[\"3\"],\"confirmed_new\":[\"4\",\"5\",\"6\"]}");
        TakeOutItemCounter counts = TakeOutOrderHelper.loadOrderCounts();
        // Each count is the length of one status array: two pending, one refund and three
        // confirmed_new, read back through the drink, pack and dish getters as named.
        assertEquals(2, counts.getDrinkCount());
        assertEquals(1, counts.getPackCount());
        assertEquals(3, counts.getDishCount());
    }
}
