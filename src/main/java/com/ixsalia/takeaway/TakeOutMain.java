package com.ixsalia.takeaway;

import android.content.Context;

import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Takeaway orders as the platforms' server sends them: reads the orders of a reply, and hands an
 * order paid on the platform to the till for settlement (through the OrderCallback that starts
 * the till's order), with the order's own pay split. A settled order is marked as having its
 * document.
 */
public class TakeOutMain {

    /** Starts the till's order for a takeaway order (or a held order) with its pay list. */
    public interface OrderCallback {
        void onOrder(TakeOrderEntity order, int table, ArrayList<PosActivityPayTypeItem> payList, boolean printType, String serialNumber,
                     SettlementListener listener, double totalAmount, long takeoutOrderId);

        void onDetail(PendingFullOrderDetail detail, int table, ArrayList<PosActivityPayTypeItem> payList, SettlementListener listener,
                      double totalAmount);
    }

    /** Told when an order handed over by settleOrder has been settled: whether it was paid online and its id. */
    public interface SettleCallback {
        void onSettled(boolean paidOnline, String takeoutId);
    }

    private final Context context;
    private OrderCallback orderCallback;

    public TakeOutMain(Context context) {
        this.context = context;
    }

    public void setOrderCallback(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    /**
     * The orders of a reply {"orders": {group: [order, ...]}}; each order names its platform in
     * "businessType". A reply without orders, or one that is not JSON, gives an empty list.
     */
    public ArrayList<TakeOrderEntity> parseOrders(String result) {
        ArrayList<TakeOrderEntity> orders = new ArrayList<>();
        try {
            JSONObject groups = new JSONObject(result).optJSONObject("orders");
            if (groups == null) {
                return orders;
            }
            for (Iterator<String> keys = groups.keys(); keys.hasNext(); ) {
                JSONArray array = groups.optJSONArray(keys.next());
                for (int i = 0; array != null && i < array.length(); i++) {
                    orders.add(parseOrder(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orders;
    }

    private static TakeOrderEntity parseOrder(JSONObject o) {
        ArrayList<PosActivityProductEntity> products = new ArrayList<>();
        JSONArray lines = o.optJSONArray("products");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject p = lines.optJSONObject(i);
            double price = p.optDouble("price", 0);
            ProductEntity product = new ProductEntity(p.optLong("id"), p.optString("name"), "", price, 0, "", price);
            products.add(new PosActivityProductEntity(product, p.optDouble("quantity", 1)));
        }
        String type = o.optString("businessType");
        TakeOrderEntity order = new TakeOrderEntity(type, o.optString("shop_id"), o.optString("id"), o.optString("number"),
                o.optString("address"), o.optString("name"), o.optString("mobile"), products, o.optString("create_time"),
                o.optLong("timestamp"), o.optString("timestamp_ms"), o.optString("shop_name"), o.optString("start_delivery_time"),
                o.optString("end_delivery_time"), o.optString("serial_number"), o.optString("status"), type,
                o.optString("pay_status"), o.optDouble("amount", 0), o.optString("pay_type"), o.optDouble("received", 0),
                o.optDouble("rebates", 0), o.optString("discount"), o.optString("tax"), o.optLong("delivery"),
                o.optString("deliver_name"), o.optLong("first_pay_type"), o.optDouble("first_pay_value", 0),
                o.optLong("second_pay_type"), o.optDouble("second_pay_value", 0), o.optLong("customer_id"), null,
                o.optString("order_no", null));
        order.isGeneratedDoc = o.optBoolean("generated_doc");
        return order;
    }

    /**
     * Hands an order paid on the platform to the till: its pay list is the order's first and
     * second pay type with their amounts. An order that already has its document is not settled
     * again.
     */
    public void settleOrder(TakeOrderEntity order, boolean print, SettleCallback callback) {
        if (order.isGeneratedDoc || orderCallback == null) {
            return;
        }
        ArrayList<PosActivityPayTypeItem> payList = new ArrayList<>();
        if (order.firstPayValue != null && order.firstPayValue != 0) {
            payList.add(new PosActivityPayTypeItem((int) order.getFirstPayType(), order.getFirstPayValue(), order.getPayType(), 0));
        }
        if (order.secondPayValue != null && order.secondPayValue != 0) {
            payList.add(new PosActivityPayTypeItem((int) order.getSecondPayType(), order.getSecondPayValue(), order.getPayType(), 0));
        }
        SettlementListener listener = (orderId, entity) -> {
            order.isGeneratedDoc = true;
            if (callback != null) {
                callback.onSettled(!payList.isEmpty(), orderId);
            }
        };
        orderCallback.onOrder(order, 0, payList, print, order.getSerialNumber(), listener, order.getReceived(), 0L);
    }

    /**
     * Settles a takeaway order from a report: the till's order is started as the phone-order
     * screen starts it (PhoneOrders, found by name); the view follows the work and gets the order
     * once settled.
     */
    public void handleOrder(TakeOrderEntity order, TakeOrderView view) {
        open(order, view);
    }

    /** As handleOrder: the name the pay-state task calls it by. */
    public void open(TakeOrderEntity order, TakeOrderView view) {
        if (order == null || order.isGeneratedDoc) {
            view.onCode(0);
            return;
        }
        view.onToggle(true);
        setOrderCallback(new OrderCallback() {
            @Override
            public void onOrder(TakeOrderEntity o, int table, ArrayList<PosActivityPayTypeItem> payList, boolean printType, String serialNumber,
                                SettlementListener listener, double totalAmount, long takeoutOrderId) {
                try {
                    Class<?> clazz = Class.forName("com.ixsalia.main.PhoneOrders");
                    Object phoneOrders = clazz.getConstructor(Context.class, TakeOrderEntity.class, int.class, ArrayList.class, boolean.class,
                            String.class, SettlementListener.class).newInstance(context, o, table, payList, printType, serialNumber, listener);
                    phoneOrders = clazz.getMethod("setTotalAmount", double.class).invoke(phoneOrders, totalAmount);
                    clazz.getMethod("startOrderAsyncTask").invoke(phoneOrders);
                } catch (Exception e) {
                    e.printStackTrace();
                    view.onToggle(false);
                    view.onCode(0);
                }
            }

            @Override
            public void onDetail(PendingFullOrderDetail detail, int table, ArrayList<PosActivityPayTypeItem> payList, SettlementListener listener,
                                 double totalAmount) {
            }
        });
        settleOrder(order, false, (paidOnline, takeoutId) -> {
            view.onToggle(false);
            view.onOrder(order);
            view.onCode(1);
        });
    }

    /** An order settled through one of the listeners of the takeaway screen. */
    void onOrderSettled(String orderId, DeliveryCallback callback, int requestCode) {
        if (callback != null) {
            callback.onStatus(requestCode);
            callback.onFinish();
        }
    }
}
