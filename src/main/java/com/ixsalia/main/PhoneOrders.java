package com.ixsalia.main;

import android.content.Context;

import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.takeaway.SettlementListener;

import java.util.ArrayList;

/**
 * The till's sale of an order taken outside the till: a takeaway or phone order (TakeOrderEntity, with the pay
 * list it was paid by) or a held order's detail. startOrderAsyncTask writes the sale as the settlement does
 * (SettlementSyncTask, on its own thread) and, once written, tells the listener the order's id and the settlement.
 * The takeaway part finds this class by its name (TakeOutOrderHelper, TakeOutMain): constructors and setters keep
 * the forms they call, and the setters return this.
 */
public class PhoneOrders {

    private final Context context;
    private final PosActivitySettementEntity settlement;
    private final String orderId;
    private final boolean print;
    private final SettlementListener listener;
    private PendingFullOrderDetail detail;
    private double totalAmount;
    private long tableID;

    /** A takeaway order: sold as an online shop order (source 1) under the platform's order id. */
    public PhoneOrders(Context context, TakeOrderEntity order, int requestCode, ArrayList<PosActivityPayTypeItem> payList,
                       boolean print, String remark, SettlementListener listener) {
        this.context = context;
        this.settlement = order;
        this.orderId = order.getId();
        this.print = print;
        this.listener = listener;
        order.orderSource = 1;
        order.sRefNo = order.getId();
        order.sumAmont = order.getAmount();
        order.orderRemark = remark;
        order.payTypeList = new ArrayList<>(payList);
    }

    /** A held order: its lines (base and added) as the cart takes a held order's lines, sold as a held order (17). */
    public PhoneOrders(Context context, PendingFullOrderDetail detail, int requestCode, ArrayList<PosActivityPayTypeItem> payList,
                       SettlementListener listener) {
        this.context = context;
        this.detail = detail;
        this.orderId = detail.header.orderNo;
        this.print = false;
        this.listener = listener;
        ArrayList<PosActivityProductEntity> products = new ArrayList<>();
        for (PendingFullOrderDetail.Product product : detail.flattenProducts()) {
            products.add(PosControl.convert(product, false));
        }
        this.settlement = new PosActivitySettementEntity(true, products, 0);
        settlement.orderNo = detail.header.orderNo;
        settlement.orderSource = 17;
        settlement.payTypeList = new ArrayList<>(payList);
    }

    /** The amount received for the order. */
    public PhoneOrders setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
        return this;
    }

    /** The number the sale is filed under: the table of an eat-in order, else the order's serial number. */
    public PhoneOrders setTableID(long tableID) {
        this.tableID = tableID;
        return this;
    }

    public void startOrderAsyncTask() {
        settlement.receivedAmount = totalAmount;
        if (settlement.sumAmont == 0) {
            settlement.sumAmont = totalAmount;
        }
        if (tableID != 0) {
            settlement.tableNumbers = String.valueOf(tableID);
        }
        SettlementSyncTask task = new SettlementSyncTask(context, settlement, print, new SettlementSyncTask.SettlementCallback() {
            @Override
            public void onSettlementReady(PosActivitySettementEntity entity, boolean fast) {
                if (listener != null) {
                    listener.onSettled(orderId, entity);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onOrderFailed(String orderNo, String message) {
            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onProductSync() {
            }

            @Override
            public void onComplete() {
            }
        });
        if (detail != null) {
            task.setPendingOrderDetail(detail);
        }
        new Thread(task).start();
    }
}
