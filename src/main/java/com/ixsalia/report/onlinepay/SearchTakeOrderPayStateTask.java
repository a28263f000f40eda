package com.ixsalia.report.onlinepay;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.entity.OrderFlagConfig;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.takeaway.TakeOrderNotifier;
import com.ixsalia.takeaway.TakeOrderView;
import com.ixsalia.takeaway.TakeOutMain;
import com.ixsalia.util.helpers.StringUtils;

import app.jaldevia.TrackLogger;

import java.util.ArrayList;

/**
 * Uses SearchReturnOrderPayStateTask's query, for type "2" takeaway records. Synced
 * order numbers are kept in a list, so each contains check scans the whole list.
 */
public class SearchTakeOrderPayStateTask {
    private ArrayList<String> syncedOrderNos = new ArrayList<>();
    private Context context;

    public SearchTakeOrderPayStateTask(Context context) {
        this.context = context;
    }

    private ArrayList<TradeRecord> queryPendingTakeawayOrders() throws Exception {
        // Filters against a copy taken at the start. Numbers marked during this pass apply from
        // the next query.
        ArrayList<String> synced = (ArrayList<String>) getSyncedOrderNos().clone();
        return SearchReturnOrderPayStateTask.queryPendingRecords(context, synced, buildTakeawayQuery(), 2, TakeOrderEntity.class);
    }

    @NonNull
    private OrderFlagConfig buildTakeawayQuery() {
        OrderFlagConfig config = new OrderFlagConfig();
        config.withDineInTypes(new Integer[]{2, 3, 4, 5});
        // Unlike the online-pay query, this window ends at now with no two-minute delay and covers
        // the last 24 hours.
        long endTime = System.currentTimeMillis();
        config.setNames(new String[]{String.valueOf(endTime - 24 * 60 * 60 * 1000L), String.valueOf(endTime)});
        return config;
    }

    /**
     * Blank order numbers are ignored. The list keeps duplicates, so marking the same number twice
     * stores it twice until clearIgnoreOrderNo.
     */
    public void addIgnoreOrderNo(String orderNo) {
        synchronized (syncedOrderNos) {
            if (!StringUtils.isBlank(orderNo)) {
                this.syncedOrderNos.add(orderNo);
                // Takeaway marks are tracked with tag "2", while online-pay marks use "0".
                TrackLogger.INSTANCE.trackFilterOrderNumber(orderNo, "2");
            }
        }
    }

    public void execute() throws Exception {
        ArrayList<TradeRecord> notSyncedTakeaways = queryPendingTakeawayOrders();
        if (notSyncedTakeaways == null || notSyncedTakeaways.isEmpty()) return;
        // Nothing here marks the opened order synced. Whether it is opened again depends on
        // addIgnoreOrderNo being called elsewhere.
        try {
            // Only the first pending order is handled per call
            new TakeOutMain(RootApplication.getInstance2()).open((TakeOrderEntity) notSyncedTakeaways.get(0).getValue(), new TakeOrderView() {
                @Override
                public void onOrder(TakeOrderEntity entity) {
                    // Each order the view receives is forwarded to TakeOrderNotifier. The other
                    // view callbacks are ignored.
                    TakeOrderNotifier.notifyOrder(this, entity);
                }

                @Override
                public void onCode(int orderType) {
                }

                @Override
                public void onToggle(boolean open) {
                }

                @Override
                public void onOrderDetail(TakeOrderEntity entity, String message, String orederNo) {
                }

                @Override
                public void onText(String s) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the live list, not a copy. The lock covers only the return.
     */
    public ArrayList<String> getSyncedOrderNos() {
        synchronized (syncedOrderNos) {
            return syncedOrderNos;
        }
    }


    public void clearIgnoreOrderNo() {
        synchronized (syncedOrderNos) {
            syncedOrderNos.clear();
        }
    }
}
