/*
 * Two paths to a settlement are covered. The first puts a table order's JSON in
 * StandInServer.STORE and hands a paid-order push straight to each matching message callback. It
 * then polls the shop db for the sale rows and the store for a sync upload under the same shop.
 * The second builds a TableOrderEntity with Gson and calls
 * TableOrderSettlement.buildSettlementEntity directly, checking the fee line and the discount
 * arithmetic.
 */
package com.ixsalia.main.module.newopentable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.entity.TableOrderEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.message.request.RequestMessageManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * Auto settlement of a paid table order: the "mini-program order paid" push makes the till fetch the table's
 * order from the server and settle it as a sale in the shop db. Rule: a timed table's fee is a line of its own, the
 * activity discounts multiply (90% then 80% is 72%), and the paid amount is scaled back to the sum before them.
 */
@RunWith(RobolectricTestRunner.class)
public class TableOrderSettlementTest {

    @After
    public void stopServer() {
        // Stops the server started by useStandInServer in the test, so the next test starts its
        // own.
        StandInServer.stop();
    }

    @Test
    public void aPaidMiniProgramOrderIsSettledAsASale() throws Exception {
        StartProgram.useStandInServer();
        // the till's shop account, which the server's sync takes the sale's upload from
        StartProgram.signInShop("61");
        AppConfiguration.getInstance().setScanOrderEnabled(true);
        AppConfiguration.getInstance().setCounterEnabled(true);
        // Tea costs 13 for one piece. Bun is copied through toString() so that changing its id,
        // itemNo and name leaves tea untouched. Two lines at 13 give 26, the order's fSaleAmount
        // and fReceivedAmount.
        JSONObject tea = new JSONObject().put("id", 8001).put("itemNo", 1).put("name", "Tea").put("quantity", 1)
                .put("price", 13).put("memberPrice", 13).put("typeid", 0).put("specificationId", 0)
                .put("productDescription", "").put("productNumber", "").put("unitName", "");
        JSONObject bun = new JSONObject(tea.toString()).put("id", 8002).put("itemNo", 2).put("name", "Bun");
        // Order id 10 on table 3 matches the tableId and orderId sent in the push below.
        JSONObject order = new JSONObject().put("id", 10).put("nOrderStatus", 1).put("nPerson", "2").put("fEachFee", "0")
                .put("nFeeType", "1").put("nDateTime", "1700000000000").put("nStartTimerTime", "0").put("nExceptEndTime", "0")
                .put("nIsOpenTiming", 0).put("nSerialNumber", "0").put("sPayOrderNo", "P10").put("fSaleAmount", "26")
                .put("fTableAmount", "0").put("fRebateAmount", "0").put("sVipInfo", "").put("nMemberID", "")
                .put("fVipDiscountAmount", "0").put("fReceivedAmount", "26").put("sNote", "").put("sOrderNo", "T10")
                .put("nPayWay", "2").put("sPayName", "WeChat").put("sPayOpenID", "").put("nTableID", 3)
                .put("sAreaName", "Hall").put("sTableName", "3");
        // sOrderInfo holds the two items as a JSON string, not a nested array.
        JSONObject info = new JSONObject()
                .put("allTableOrders", new JSONArray().put(new JSONObject().put("nTableID", 3).put("id", 10)
                        .put("nSerialNumber", "0").put("nOrderStatus", 1).put("nPerson", 2).put("nBusinessType", 1)
                        .put("nOperationTime", 0).put("nExceptEndTime", 0).put("nStartTimerTime", 0).put("nIsOpenTiming", 0)
                        .put("sNote", "")))
                .put("order", order).put("totalPerson", "2")
                .put("tableInfo", new JSONObject().put("id", "3").put("nAreaID", "5").put("sName", "3").put("areaName", "Hall")
                        .put("fEachFee", "0").put("nFeeType", "1").put("nMaxPerson", "4").put("nTableStatus", "1").put("nStatus", "1"))
                .put("userOrders", new JSONArray().put(new JSONObject().put("id", 10).put("nDateTime", 1700000000000L)
                        .put("nRelatedID", 0).put("sConsumerID", "").put("sConsumerName", "").put("sNote", "")
                        .put("sOrderInfo", new JSONArray().put(tea).put(bun).toString())));
        // The key is made from shop 61 and table 3.
        StandInServer.STORE.put("table.order.61.3", info.toString());

        // Every registered callback that matches NEW_OPEN_TABLE_ORDER receives the paid-order
        // message directly, with message id m1.
        for (RequestMessageManager.MessageCallback callback : RootApplication.getInstance2().getMessageClient().callbacks()) {
            if (callback.matches("NEW_OPEN_TABLE_ORDER")) {
                callback.onMessage(new JSONObject().put("ORDER_MINI_PAYED", new JSONObject().put("tableId", 3).put("orderId", 10))
                        .toString(), "m1");
            }
        }

        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // Each detail row is joined to its header by sOrderNo and ordered by product id, so tea
        // (8001) comes before bun (8002).
        String sale = "select h.fAmount, d.nProductID, d._id from T_PRODUCTDOC_HEADER h join T_PRODUCTDOC d on d.sOrderNo=h.sOrderNo order by d.nProductID";
        // Settlement runs off the test thread and posts work to the main looper. Each round sleeps
        // 50 ms and then idles the looper, for up to 200 rounds, roughly 10 s, until both lines
        // exist.
        for (int i = 0; i < 200 && count(db, sale) < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (Cursor c = db.rawQuery(sale, null)) {
            // each line is kept, with an id of its own
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // The header's fAmount is 13 + 13 = 26, repeated on each joined row.
            assertEquals(26.0, c.getDouble(0), 0.001);
            assertEquals(8001L, c.getLong(1));
            long teaId = c.getLong(2);
            c.moveToNext();
            assertEquals(8002L, c.getLong(1));
            assertTrue(teaId != c.getLong(2));
        }
        // the sale went up with the server's sync before it was kept (a paid mini-program order settles online only)
        boolean uploaded = false;
        for (String key : StandInServer.STORE.keySet()) {
            // Any key under sync/61/ whose body names the sale header table counts; the match is
            // made on lower-cased text.
            uploaded |= key.startsWith("sync/61/") && StandInServer.STORE.get(key).toString().toLowerCase().contains("t_productdoc_header");
        }
        assertTrue(uploaded);
    }

    @Test
    public void timedTableFeeIsALineAndActivityDiscountsMultiply() throws Exception {
        // The activities are passed as a JSON string. The discounts 90 and 80 should multiply to
        // 72.
        TableOrderEntity order = new Gson().fromJson(new JSONObject().put("isOpenTimer", true).put("saleAmount", "72")
                .put("tableAmount", "20").put("receivedAmount", "72")
                .put("activities", new JSONArray().put(new JSONObject().put("discount", "90"))
                        .put(new JSONObject().put("discount", "80")).toString()).toString(), TableOrderEntity.class);
        order.baseProducts.add(new PendingFullOrderDetail.Product(2, "Tea", 26, 0));

        // The second argument is null.
        PosActivitySettementEntity settlement = TableOrderSettlement.INSTANCE.buildSettlementEntity(order, null);

        // The product line comes first, and the timed table's fee of 20 is the second line.
        assertEquals(2, settlement.productList.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tv_table_cost), settlement.productList.get(1).getName());
        assertEquals(20.0, settlement.productList.get(1).getSalesPrice(), 1e-9);
        assertEquals(72.0, settlement.discount, 1e-9);
        // The paid 72 is scaled back by the combined 72% discount: 72 / 0.72 = 100.
        assertEquals(100.0, settlement.sumAmont, 1e-9);
    }

    private static int count(SQLiteDatabase db, String sql) {
        // Try-with-resources closes the cursor after counting.
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.getCount();
        }
    }
}
