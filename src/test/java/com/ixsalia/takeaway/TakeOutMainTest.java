/*
 * Exercises the takeaway order flow without a server. parseOrders reads a reply whose orders
 * object groups order arrays by platform key. settleOrder hands an accepted order to a registered
 * OrderCallback together with its pay list, serial and total. The first test checks that settling
 * the same order twice reaches the callback only once and marks the order as having a generated
 * document. The second checks that opening an order already marked that way only reports a code,
 * with no busy toggling and no order callback.
 */
package com.ixsalia.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Takeaway: an order accepted on the platform is read from the reply and handed to the till with its pay split, once. */
@RunWith(RobolectricTestRunner.class)
public class TakeOutMainTest {

    @Test
    public void anAcceptedOrderIsSettledAtTheTillWithItsPaySplitOnce() throws Exception {
        // The two pay parts, 20 and 10, add up to the received 30, and the product line is 15
        // times 2, so the total, the split and the lines all agree.
        JSONObject order = new JSONObject().put("id", "m-88").put("businessType", "weixin").put("status", "confirmed_new")
                .put("serial_number", "12").put("received", 30.0).put("first_pay_type", 10009).put("first_pay_value", 20.0)
                .put("second_pay_type", 10001).put("second_pay_value", 10.0)
                .put("products", new JSONArray().put(new JSONObject().put("id", 5).put("name", "Rice").put("price", 15.0).put("quantity", 2)));
        String reply = new JSONObject().put("orders", new JSONObject().put("weixin", new JSONArray().put(order))).toString();
        TakeOutMain main = new TakeOutMain(RootApplication.getInstance2());

        ArrayList<TakeOrderEntity> orders = main.parseOrders(reply);
        assertEquals(1, orders.size());
        TakeOrderEntity accepted = orders.get(0);
        // The expected type, weixin, is both the key the order was grouped under and its
        // businessType.
        assertEquals("weixin", accepted.getType());
        assertEquals(1, accepted.productList.size());

        List<ArrayList<PosActivityPayTypeItem>> started = new ArrayList<>();
        List<String> settled = new ArrayList<>();
        main.setOrderCallback(new TakeOutMain.OrderCallback() {
            @Override
            public void onOrder(TakeOrderEntity o, int table, ArrayList<PosActivityPayTypeItem> payList, boolean print, String serial,
                                SettlementListener listener, double total, long id) {
                started.add(payList);
                assertEquals("12", serial);
                assertEquals(30.0, total, 0);
                // Calling the listener here stands in for the till finishing the sale; it feeds
                // the settled list and lets the order count as done.
                listener.onSettled(o.getId(), null);
            }

            @Override
            public void onDetail(PendingFullOrderDetail d, int t, ArrayList<PosActivityPayTypeItem> p, SettlementListener l, double a) {
            }
        });
        main.settleOrder(accepted, true, (paidOnline, id) -> settled.add(id));
        // The second call with the same entity must change nothing: the assertions expect one
        // callback start and one settled id.
        main.settleOrder(accepted, true, (paidOnline, id) -> settled.add(id));

        assertEquals(1, started.size());
        // The pay items keep the reply's order: first pay type 10009 at index 0, and the second
        // part's amount of 10 at index 1.
        assertEquals(10009, started.get(0).get(0).payTypeID);
        assertEquals(10.0, started.get(0).get(1).amount, 0);
        assertEquals("[m-88]", settled.toString());
        assertTrue(accepted.isGeneratedDoc);
        // Malformed input is expected to give an empty list rather than an exception.
        assertTrue(main.parseOrders("not json").isEmpty());
    }

    @Test
    public void anOrderAlreadySettledEndsWithACodeAndNoBusyState() throws Exception {
        JSONObject order = new JSONObject().put("id", "m-89").put("businessType", "weixin").put("status", "confirmed_new")
                .put("serial_number", "13").put("received", 12.0);
        String reply = new JSONObject().put("orders", new JSONObject().put("weixin", new JSONArray().put(order))).toString();
        TakeOutMain main = new TakeOutMain(RootApplication.getInstance2());
        TakeOrderEntity settled = main.parseOrders(reply).get(0);
        settled.isGeneratedDoc = true;

        List<String> seen = new ArrayList<>();
        main.open(settled, new TakeOrderView() {
            @Override
            public void onText(String text) {
            }

            @Override
            public void onOrder(TakeOrderEntity o) {
                seen.add("order");
            }

            @Override
            public void onOrderDetail(TakeOrderEntity o, String ext, String tag) {
            }

            @Override
            public void onToggle(boolean busy) {
                seen.add("busy:" + busy);
            }

            @Override
            public void onCode(int code) {
                seen.add("code:" + code);
            }
        });

        assertEquals("[code:0]", seen.toString());
    }
}
