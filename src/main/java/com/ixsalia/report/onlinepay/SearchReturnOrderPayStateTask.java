/*
 * Finds return-order pay records from about the last day whose order numbers are not in the synced
 * set, and starts an online refund for each one. If the refund reports an error, the return is
 * submitted as a failed transaction return. execute drives the flow: queryPendingPayRecords takes
 * a copy of the synced set, queryPendingRecords turns the rows matched by buildPayQuery into
 * TradeRecords, and uploadPayment handles each record. The synced set is shared with callers
 * through addIgnoreOrderNo, clearIgnoreOrderNo and getSyncedOrderNos, which all lock on the set
 * itself. queryPendingRecords is static and package-private, and SearchTakeOrderPayStateTask calls
 * it with type 2.
 */
package com.ixsalia.report.onlinepay;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.jaldevia.TrackLogger;
import app.pay.refund.CombinedResponseCallback;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.SqlQuery;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.entity.OrderFlagConfig;
import com.ixsalia.entity.ReturnOrderDetailEntity;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.milestone.CustomerInfoUploader;
import com.ixsalia.models.PayStatusRequest;
import com.ixsalia.models.TempProductDocModel;
import com.ixsalia.report.transactiondetail.TransactionReturnCallback;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ReturnOrderUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network.model.LqkResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class SearchReturnOrderPayStateTask {
    /**
     * Order numbers that queries skip. Only addIgnoreOrderNo adds to it, and execute never does.
     * The set also serves as the lock object for its accessors.
     */
    private HashSet<String> syncedOrderNos = new HashSet<>();
    private Context context;

    public SearchReturnOrderPayStateTask(Context context) {
        this.context = context;
    }

    private ArrayList<TradeRecord> queryPendingPayRecords() throws Exception {
        // The copy is shallow and taken once per execute. Numbers added after this point are not
        // filtered until the next call.
        HashSet<String> synced = (HashSet<String>) getSyncedOrderNos().clone();
        return queryPendingRecords(context, synced, buildPayQuery(), 4, ReturnOrderDetailEntity.class);
    }

    /**
     * The pay records of one record type (4 returns here, 2 takeaway orders for
     * SearchTakeOrderPayStateTask) in the query's window whose order number is not in synced, each
     * with its sOrder JSON read as orderClass.
     */
    static <T> ArrayList<TradeRecord> queryPendingRecords(Context context, Collection<String> synced, OrderFlagConfig config,
                                                         int type, Class<T> orderClass) throws Exception {
        SqlQuery sqlQuery = new PayStatusRequest().buildQuery(config, String.valueOf(type));
        CustomerInfoUploader tempCustomerInfoV3 = new CustomerInfoUploader(context);
        // The query args come back as one comma-joined string and are split here, so a single arg
        // must not contain a comma.
        Cursor query = tempCustomerInfoV3.query(sqlQuery.sql, sqlQuery.args.split(","));

        ArrayList<TradeRecord> records = new ArrayList<>();
        GsonBuilder jsonParserFactory = new GsonBuilder();
        jsonParserFactory.serializeNulls();
        Gson jsonDataConverter = jsonParserFactory.create();
        try {
            while (query != null && query.moveToNext()) {
                String sOrderNo = query.getString(query.getColumnIndex("sOrderNo"));
                // Synced rows are skipped before any JSON parsing.
                if (synced.contains(sOrderNo)) continue;
                T orderEntity = null;
                try {
                    orderEntity = jsonDataConverter.fromJson(query.getString(query.getColumnIndex("sOrder")), orderClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A row whose sOrder fails to parse, or parses to null (for example a null
                // column), is skipped without ending the loop.
                if (orderEntity == null) continue;
                TradeRecord.Builder<T> record = new TradeRecord.Builder<>();
                // TradeRecord fields are reused here: updateTime holds nDateTime, remark holds the
                // amount as text, and createTime holds the nPayType code. execute reads only
                // title and updateTime.
                record.setUpdateTime(query.getLong(query.getColumnIndex("nDateTime")));
                record.setTitle(sOrderNo);
                record.setType(type);
                //turnover
                record.setRemark(query.getString(query.getColumnIndex("fAmount")));
                record.setCreateTime((long) CommonUtil.parseInt(query.getString(query.getColumnIndex("nPayType"))));
                record.setValue(orderEntity);
                records.add(record.build());
            }
        } catch (Exception e) {
            // Any other exception ends the loop, and the records collected up to that point are
            // still returned.
            e.printStackTrace();
        } finally {
            // The cursor and the uploader are closed on every path, including when the query
            // returned no cursor.
            if (query != null) query.close();
            tempCustomerInfoV3.close();
        }
        return records;
    }

    @NonNull
    private OrderFlagConfig buildPayQuery() {
        OrderFlagConfig config = new OrderFlagConfig();
        config.withTakeAwayTypes(new Integer[]{4, -8});
        config.withDineInTypes(new Integer[]{8, 5, 0, 1, 9, 10, 11, 14, 15, 18, 19});
        // The window ends two minutes before now and spans 24 hours. For example, now =
        // 1,000,000,000 gives an end of 999,880,000 and a start of 913,480,000.
        long endTime = System.currentTimeMillis() - 2 * 60 * 1000;
        config.setNames(new String[]{String.valueOf(endTime - 24 * 60 * 60 * 1000L), String.valueOf(endTime)});
        return config;
    }

    public void execute() throws Exception {
        ArrayList<TradeRecord> notSyncedPayRecords = queryPendingPayRecords();
        // The null check and the empty check both return without doing any work.
        if (notSyncedPayRecords == null || notSyncedPayRecords.isEmpty()) return;

        // One record's exception is printed and the loop goes on with the next record.
        for (TradeRecord pay : notSyncedPayRecords) {
            try {
                // Rebuilds the order key from the record: title holds sOrderNo and updateTime
                // holds nDateTime.
                ReturnOrderInfoEntity orderItem = new ReturnOrderInfoEntity(-8, pay.getTitle(), pay.getUpdateTime());
                uploadPayment(orderItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public HashSet<String> getSyncedOrderNos() {
        // Returns the live set, not a copy. The lock is released on return, so code that iterates
        // the set must synchronize on it separately.
        synchronized (syncedOrderNos) {
            return syncedOrderNos;
        }
    }

    public void addIgnoreOrderNo(String orderNo) {
        synchronized (syncedOrderNos) {
            // Blank numbers are ignored. A duplicate number leaves the set unchanged but is still
            // logged with type "0".
            if (!StringUtils.isBlank(orderNo)) {
                this.syncedOrderNos.add(orderNo);
                TrackLogger.INSTANCE.trackFilterOrderNumber(orderNo, "0");
            }
        }
    }

    public void clearIgnoreOrderNo() {
        synchronized (syncedOrderNos) {
            syncedOrderNos.clear();
        }
    }


    public void uploadPayment(ReturnOrderInfoEntity order) {
        TempProductDocModel tempProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
        // Loads the stored return by order number, with the order time used as both ends of the
        // time range.
        ReturnOrderDetailEntity orderDetailEntity = tempProductDocModel.getOrderObject(ReturnOrderDetailEntity.class,
                order.getOrderNo(), order.getOrderTime(), order.getOrderTime());
        tempProductDocModel.close();

        // If no order was loaded, the call fails here. When this runs from execute, the exception
        // is caught per record and the loop continues.
        TradeRecord entity = ReturnOrderUtil.INSTANCE.buildReturnPayEntity(orderDetailEntity.getMOrderNo(), orderDetailEntity, orderDetailEntity.getSelectedPayType());

        // Only onError does anything. Success, result and cancel are ignored here.
        CombinedResponseCallback callback = new CombinedResponseCallback() {
            @Override
            public void onSuccess(@NonNull LqkResponse lqkResponse) {

            }

            @Override
            public void onError(@NonNull LqkResponse lqkResponse) {
                // Submits the return as a failure, with no pay-type items and pay sequence index
                // 1.
                sendToServer(false, null, 1, order, orderDetailEntity);
            }

            @Override
            public void onResult(@NonNull LqkResponse lqkResponse, boolean isOnlineRefund) {

            }

            @Override
            public void onCancel(@NonNull LqkResponse lqkResponse) {

            }
        };
        ReturnOrderUtil.INSTANCE.startOnlineRefund(entity, true, callback);
    }

    private void sendToServer(boolean isRefundSuccess, ArrayList<PosActivityPayTypeItem> payTypeItems, int paySequenceIndex, ReturnOrderInfoEntity order, ReturnOrderDetailEntity orderDetailEntity) {
        // Every TransactionReturnCallback method is empty, so the outcome of the submission is not
        // observed here.
        ReturnOrderUtil.INSTANCE.submitTransactionReturn(isRefundSuccess, payTypeItems, paySequenceIndex, orderDetailEntity.getMSalesOrderNo(), orderDetailEntity.getMOrderNo(),
                orderDetailEntity.getProductDocEntity(), orderDetailEntity.isOnlineMember(), orderDetailEntity.getMOrderTime(), orderDetailEntity.isUserCashReturn(), orderDetailEntity.getBpartnerDocEntity(), new TransactionReturnCallback() {
                    @Override
                    public void onDeleteStart() {

                    }

                    @Override
                    public void onDeleteFinished(boolean deleteSuccess) {

                    }

                    @Override
                    public void onDeleteResult(boolean deleteResult, @NonNull String return_type) {

                    }

                    @Override
                    public void onSyncRollback() {

                    }

                }
        );
    }
}
