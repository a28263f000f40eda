package com.ixsalia.news;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.server.StandInServer;

/** Pending orders: the server's pending scan orders reach the pending-order view; an accepted one is sent and the list reloads. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderManagerTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pendingOrdersAreShownAndAnAcceptedOneReloadsTheList() throws Exception {
        StartProgram.useStandInServer();
        // The one pending order, S1, holds 2 noodles at 12.5, so its total is 25.
        JSONObject noodles = new JSONObject().put("id", 7).put("itemNo", 1).put("name", "Noodles").put("quantity", 2)
                .put("price", 12.5).put("memberPrice", 12.5).put("typeid", 3);
        JSONObject header = new JSONObject().put("orderNo", "S1").put("tableNumber", "3").put("createTime", 1000)
                .put("payType", 10009).put("totalAmount", 25).put("tableStatus", 0);
        StandInServer.STORE.put("pos.pendingOrders.0", new JSONArray().put(new JSONObject().put("header", header)
                .put("products", new JSONArray().put(noodles)).put("modifyEntries", new JSONArray())).toString());

        List<ArrayList<PendingFullOrderDetail>> shown = new ArrayList<>();
        List<String> operated = new ArrayList<>();
        // Loading, enabling and refresh callbacks are ignored. The last constructor argument is
        // null.
        PendingOrderManager manager = new PendingOrderManager(RuntimeEnvironment.getApplication(), new PendingOrderView() {
            public void showLoading() {
            }

            public void showOrders(ArrayList<PendingFullOrderDetail> orderList) {
                shown.add(orderList);
            }

            public void hideLoading() {
            }

            public void operateOrder(int action, boolean isSettleOrder) {
                operated.add(action + " " + isSettleOrder);
            }

            public void setActionsEnabled(boolean actionIsEnable) {
            }

            public void setRefreshEnabled(boolean refreshIsEnable) {
            }
        }, null);

        // The seeded key ends in .0, the same number passed here. The list arrives asynchronously,
        // hence the wait.
        manager.loadPendingOrder(0);
        waitFor(() -> shown.size() == 1);
        PendingFullOrderDetail order = shown.get(0).get(0);
        assertEquals("S1", order.header.orderNo);
        // collectProducts turns the order's product rows into entries, and the noodles' quantity
        // of 2 becomes the sales volume.
        assertEquals(2.0, manager.collectProducts(order).get(0).getSalesVolumes(), 0.001);

        HashMap<String, Object> accept = new HashMap<>();
        accept.put("action", 1);
        accept.put("orderNo", "S1");
        // Action 1 for S1 is sent with the settle flag true.
        manager.operatePendingOrder(accept, true);
        // A second list means the manager reloaded after the operation.
        waitFor(() -> shown.size() == 2);
        // operateOrder ran once, with action 1 and the settle flag true.
        assertEquals("[1 true]", operated.toString());
        // The server stores the sent operation as a JSON string holding the order number and the
        // action.
        JSONObject sent = new JSONObject((String) StandInServer.STORE.get("pos.pendingOrderOperation"));
        assertEquals("S1", sent.getString("orderNo"));
        assertTrue(sent.getInt("action") == 1);
    }
}
