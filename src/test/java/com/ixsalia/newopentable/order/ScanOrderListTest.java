package com.ixsalia.newopentable.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.entity.TableMergeOrderInfoEntity;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.util.network.model.LqkDataResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.server.StandInServer;

/** Scan to order (H): diners' orders from a table's code reach the till's list; a confirmed one leaves it. */
@RunWith(RobolectricTestRunner.class)
public class ScanOrderListTest {

    @After
    public void stopServer() {
        // Stops the server started by the test, so each test starts its own.
        StandInServer.stop();
    }

    /**
     * Each order holds one product at 12.5 with quantity 2, so each order totals 25.00.
     */
    private static JSONObject order(long id, String dish) throws Exception {
        JSONObject product = new JSONObject().put("id", 7).put("name", dish).put("price", 12.5).put("memberPrice", 12.5)
                .put("selectMealset", false).put("mealset", "").put("mealsetNames", "").put("typeid", 3)
                .put("notDishware", 0).put("weight", 0).put("status", 600001).put("takeawayProductStatus", 0)
                .put("quantity", 2).put("flag", "");
        return new JSONObject().put("shop_id", "1").put("table_no", "3").put("table_id", 3).put("nSerialNumber", "0")
                .put("create_time", 1000).put("operation_time", 1000).put("user_order_create_time", 1000)
                .put("actual_person", 2).put("order_status", 0).put("related_id", 0).put("district_name", "A")
                .put("userOrderStatus", 0).put("note", "").put("order_id", id).put("return_related_ids", "")
                .put("products", new JSONArray().put(product));
    }

    @Test
    public void dinerOrdersAreListedAndAConfirmedOneLeavesTheList() throws Exception {
        String base = StandInServer.start();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        // The last character of the address returned by start is cut off before it is saved as the
        // "order" domain.
        prefs.setDomainJson(new JSONObject().put("order", base.substring(0, base.length() - 1)).toString());
        // This runs after the domain JSON is saved, so the order domain set just above is the one
        // it applies.
        DomainManager.INSTANCE.applyRemoteDomains();
        JSONObject table = new JSONObject().put("id", 3).put("createTime", 1000).put("areaName", "A")
                .put("tableName", "3").put("nSerialNumber", "0")
                .put("orders", new JSONArray().put(order(101, "Noodles")).put(order(102, "Rice")));
        StandInServer.STORE.put("table.userOrders." + prefs.getShopId(), new JSONArray().put(table).toString());

        // Both orders are on table 3, so they form one entry. Their ids are joined by a comma in
        // stored order, and the total is 2 × 25.00 = 50.00.
        LqkDataResponse<ArrayList<TableMergeOrderInfoEntity>> listed = PendingOrderConverter.INSTANCE.loadUserOrders();
        assertTrue(listed.getLqkResponse().isResult());
        assertEquals(1, listed.getData().size());
        assertEquals("101,102", listed.getData().get(0).getOrderIds());
        assertEquals("50.00", listed.getData().get(0).getTotalAmount());

        // Confirming 101 answers with error code 0 and echoes the id. A fresh load then lists only
        // 102.
        LqkDataResponse<JSONArray> confirmed = PendingOrderConverter.INSTANCE.requestOrderCancel("101");
        assertEquals(0, confirmed.getLqkResponse().getErrorCode());
        assertEquals("101", confirmed.getData().getString(0));
        assertEquals("102", PendingOrderConverter.INSTANCE.loadUserOrders().getData().get(0).getOrderIds());
    }
}
