/*
 * Settles one order. runSettlement builds the settlement record inside a database transaction and
 * may push it to the server. It reports each outcome by posting numbered messages to an inner
 * Handler, which shows toasts or dialogs and calls SettlementCallback. The server is contacted
 * only for chain members or when online sync is required. Otherwise, or when the network is down,
 * the record carries the 666666 code and is queued for delayed sync in the finally block. On
 * success notifyPaymentDone queues the SMS check, analytics, printing and table release, and
 * message 6 is always the last message the run queues.
 */
package com.ixsalia.main;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.DbInfoEntity;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.sync.DbSyncHelper;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.db.sync.OnlineSyncRespond;
import com.ixsalia.db.util.DbLogger;
import com.ixsalia.pos.PayTypeSpecific;
import com.ixsalia.db.util.SyncErrorHandler;
import com.ixsalia.db.util.ThreadDbPoolManager;
import com.ixsalia.diamond.R;
import com.ixsalia.member.setting.MemberSettings;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.pos.model.TableModel;
import com.ixsalia.print.util.esc.EscPrinterHelper;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger;
import com.ixsalia.util.network.model.LqkDataResponse;
import com.ixsalia.util.network.model.LqkResponse;

import app.pos.order.PromotionManager;
import app.pos.order.SettlementDocBuilder;
import app.pos.order.SettlementSettingEntity;
import app.pos.analytics.SaleAnalytics;
import app.jaldevia.TrackLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 结算在线同步
 */
public class SettlementSyncTask implements Runnable {

    /**
     * Failure dialog built for message 5. It is kept in a field so its own listener can cancel it.
     */
    private ConfirmDialog dialog;

    /**
     * Runs on the looper of the thread that creates the task and turns each message code into UI
     * work. The codes are: 1 resync of an order number, 2 SMS notice check, 3 printing and table
     * release, 4 error toast plus finish, 5 sync-failure dialog, 6 completion, 7 settlement-error
     * toast, 8 plain finish.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    // Expects a bundle holding orderNo and orderTime. The lookup and enqueue run
                    // on a new thread, off the handler's thread.
                    new OrderSyncThread(bundle.getString("orderNo"), bundle.getLong("orderTime")).start();
                    break;
                case 2: {
                    PosActivitySettementEntity settlementEntity = (PosActivitySettementEntity) msg.obj;
                    MemberSettings.getInstance().getBoolean("isOpenSMSNotice");
                    MemberSettings.getInstance().getBoolean("isMemberConsumeNoticed");
                    // An SMS goes out only when both member settings are on and either the balance
                    // changed or the member earned first-spending credits. Offline, only a failure
                    // toast is shown. Without a member entity nothing is sent.
                    if (MemberSettings.getInstance().getBoolean("isOpenSMSNotice") &&
                            MemberSettings.getInstance().getBoolean("isMemberConsumeNoticed") &&
                            (((settlementEntity.balanceChange != 0.0d)) || (settlementEntity.vipEntity != null && settlementEntity.vipEntity.firstSpendingCredits != 0.0d))) {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.INSTANCE.showResource(R.string.notice_sms_send_fail);
                        } else if (settlementEntity.vipEntity != null) {
                            new PosActivitySettlementModel.SendSmsTask(context, settlementEntity, true).forceLoad();
                        }
                    }
                    break;
                }
                case 3:
                    PosActivitySettementEntity settlementEntity = (PosActivitySettementEntity) msg.obj;
                    SettlementSyncTask.this.startPrinting(settlementEntity);
                    if (settlementEntity.tableNumbers != null) {
                        // The first run of digits in the table text becomes the table id, e.g.
                        // "T12-3" gives 12. Text with no digits only writes a log line.
                        Matcher matcher = Pattern.compile("\\d+").matcher(settlementEntity.tableNumbers);
                        if (matcher.find()) {
                            long tableId = Long.parseLong(matcher.group());
                            // Tables are released only for sale orders whose source is not 15.
                            if (settlementEntity.isSaleOrder && settlementEntity.orderSource != 15L) {
                                RootApplication.getInstance();
                                RootApplication.getDbHelper().releaseTable(tableId);
                            }
                        } else {
                            Logger.log(SettlementSyncTask.class.getSimpleName(), "table number not found: " + settlementEntity.tableNumbers, new Object[0]);
                        }
                    }

                    // arg1 carries printFlag from notifyPaymentDone, so fast is true only when
                    // printing was requested.
                    callback.onSettlementReady(settlementEntity, msg.arg1 == 1);
                    break;
                case 4:
                    ToastUtils.INSTANCE.showText(msg.obj + "");
                    callback.onFinished();
                    break;
                case 5:
                    String errorMessage = "";
                    int errorCode = 0;
                    Bundle data = msg.getData();
                    if (data != null) {
                        String respond = data.getString("respond");
                        if (respond != null) {
                            try {
                                OnlineSyncRespond onlineRespond = OnlineSyncRespond.parse(respond);
                                errorMessage = getErrorMessage(onlineRespond);
                                errorCode = onlineRespond.errorCode;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // In silent mode, a failure with no mapped message skips the dialog and goes
                    // straight to onOrderFailed with the order number.
                    if (silentOnError && StringUtils.isBlank(errorMessage)) {
                        String orderNo = data.getString("orderNo");
                        callback.onOrderFailed(orderNo, errorMessage);
                        return;
                    }
                    // -20005 maps to the already-settled-or-cleared text. It gets dialog style 3
                    // with a single OK button instead of cancel and retry.
                    boolean isWarnDialog = errorCode == -20005;
                    try {
                        final int code = errorCode;
                        dialog = new ConfirmDialog(context, isWarnDialog ? 3 : 1, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialog.cancel();
                                callback.onFinished();
                            }

                            @Override
                            public void onCancel() {
                                // For -4 (product not on the server) the right-hand button starts
                                // a product sync; any other code retries the settlement.
                                if (code == -4) {
                                    callback.onProductSync();
                                } else {
                                    callback.onRetry();
                                }
                            }

                            @Override
                            public void onExtra() {
                                dialog.cancel();
                                callback.onFinished();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.setTitle(context.getString(R.string.pos_activity_settlement_dialog_load_fail));
                        dialog.setLinkedMessage(context.getString(R.string.pos_activity_settlement_dialog_load_fail_message));
                        dialog.setLinkedMessage(errorMessage);
                        if (isWarnDialog) {
                            dialog.setPrimaryButtonText(context.getString(R.string.ok_button_string));
                        } else {
                            dialog.setButtonLabel(context.getString(com.ixsalia.vip.R.string.pos_activity_settlement_dialog_cancel));

                            if (errorCode == -4) {
                                dialog.setRightButtonText(context.getString(com.ixsalia.db.R.string.mainmenu_synchronize_sync));
                            } else {
                                dialog.setRightButtonText(context.getString(R.string.pos_activity_settlement_dialog_reload));
                            }
                        }
                        dialog.show();
                    } catch (Exception e) {
                        TrackLogger.INSTANCE.logThrowable(e);
                        callback.onFinished();
                    }
                    break;
                case 6:
                    callback.onComplete();
                    break;
                case 7:
                    ToastUtils.INSTANCE.show3(RootApplication.getInstance(), RootApplication.getInstance().getResources().getText(R.string.settlement_abnormal_fails));
                    callback.onFinished();
                    break;
                case 8:
                    callback.onFinished();
                    break;
            }
        }

        // Maps the known server error codes to local strings. Any other code falls back to the
        // server's own message.
        private String getErrorMessage(@NonNull OnlineSyncRespond onlineRespond) {
            switch (onlineRespond.errorCode) {
                case -1:
                    return context.getString(R.string.online_sync_phone_not_exist);
                case -2:
                    return context.getString(R.string.online_sync_wrong_password);
                case -3:
                    return context.getString(R.string.online_sync_insert_update_failed);
                case -4:
                    return context.getString(R.string.online_sync_product_not_exist);
                case -5:
                    return context.getString(R.string.online_sync_member_not_exist);
                case -6:
                    return context.getString(R.string.online_sync_bad_request);
                case -7:
                    return context.getString(R.string.online_sync_wrong_table);
                case -8:
                    return context.getString(R.string.online_sync_member_amount_less_than_deposit);
                case -20005:
                    return context.getString(R.string.order_has_been_settled_or_cleared);
                default:
                    return onlineRespond.message;
            }
        }

        class OrderSyncThread extends Thread {
            private String orderNo;

            OrderSyncThread(String orderNo, long orderTime) {
                this.orderNo = orderNo;
            }

            public void run() {
                super.run();
                // Reloads the order's settlement record from the local database and hands it to
                // the sync queue.
                DbInfoEntity dbInfoEntityByOrderNo = DbSyncHelper2.INSTANCE.loadSettlementInfo(orderNo, "");
                if (DbLogger.instance.isUnexpectedModel()) {
                    DbLogger.instance.logThreadDbPool("dbInfoEntityByOrderNo OnlineSyncThread", dbInfoEntityByOrderNo.toString());
                }
                DbSyncHelper.INSTANCE.enqueueDbInfo(dbInfoEntityByOrderNo, false);
            }
        }
    };

    private Context context;
    private PosActivitySettementEntity settlementEntity;
    private boolean printFlag;
    private SettlementCallback callback;
    /**
     * When true, failures without a readable message go to onOrderFailed instead of the failure
     * dialog.
     */
    private boolean silentOnError;

    /**
     * Optional pending-order detail. When set, startPrinting uses it ahead of any lookup.
     */
    PendingFullOrderDetail pendingOrderDetail = null;

    public SettlementSyncTask(Context context, PosActivitySettementEntity settlementEntity, boolean printFlag, SettlementCallback callback) {
        // Delegates with silentOnError false, so every reported sync failure shows the dialog.
        this(context, settlementEntity, printFlag, false, callback);
    }

    public SettlementSyncTask(Context context, PosActivitySettementEntity settlementEntity, boolean printFlag,
                              boolean silentOnError, SettlementCallback callback) {
        this.context = context;
        this.settlementEntity = settlementEntity;
        this.printFlag = printFlag;
        this.callback = callback;
        this.silentOnError = silentOnError;
    }

    @Override
    public void run() {
        runSettlement();
    }

    private LqkDataResponse<DbInfoEntity> syncDbInfo(DbInfoEntity dbInfoEntity,
                                                     String selfConversionOrderNo,
                                                     boolean isLocalMember,
                                                     boolean requireOnline) {
        // Starts a non-recursive query; this flag is the isRecursive argument of querySyncResult.
        final boolean syncIgnoreInternet = false;
        return querySyncResult(dbInfoEntity, selfConversionOrderNo, isLocalMember, requireOnline, syncIgnoreInternet);
    }

    private void markFirstOnlinePay(PosActivitySettementEntity settlementEntity) {
        // Only the first online pay item matters: the first-online-pay flag is cleared and
        // first_online_pay_success is broadcast at most once, and the loop stops there either way.
        for (PosActivityPayTypeItem payTypeItem : settlementEntity.payTypeList) {
            if (isOnlinePayItem(payTypeItem)) {
                if (CommonUtil.isFirstOnlinePay()) {
                    RootApplication.getDbHelper().setFirstOnlinePay(false);
                    this.context.sendBroadcast(new Intent("first_online_pay_success"));
                }
                break;
            }
        }
    }

    private void notifyPaymentDone() {
        // Message 2 (SMS check) is posted before message 3 (printing), so the handler runs them in
        // that order.
        this.handler.obtainMessage(2, this.settlementEntity).sendToTarget();
        {
            PosActivitySettementEntity settlementEntity = this.settlementEntity;
            SaleAnalytics.trackSale(settlementEntity.payTypeList, settlementEntity.receivedAmount, settlementEntity.orderSource, "pos_sale_click");
        }
        this.handler.obtainMessage(3, this.printFlag ? 1 : 0, 0, this.settlementEntity).sendToTarget();
        TrackLogger.INSTANCE.trackSettlementSuccess(this.settlementEntity.orderNo);
    }

    public void runSettlement() {

        PromotionManager.INSTANCE.sleepBeforeSync();
        SettlementSettingEntity settlementSettingEntity = SettlementDocBuilder.INSTANCE.createSettingEntity();
        // Every settlement write below goes through this database in one transaction. Any path
        // that returns before setTransactionSuccessful is rolled back by endTransaction in
        // finally.
        SQLiteDatabase db = settlementSettingEntity.getDatabase();
        // 仅在同步延后（加入队列）时才赋值，finally 中据此入队
        DbInfoEntity dbInfoEntity = null;
        // Network state read just before syncing, passed on to the delayed enqueue.
        boolean isInternetAvailable = false;
        try {

            TrackLogger.INSTANCE.trackSettlementInfo(settlementEntity);

            db.beginTransaction();

            DbInfoEntity settlementInfo = SettlementDocBuilder.INSTANCE.buildSettlementInfo(settlementEntity, settlementSettingEntity);

            markFirstOnlinePay(settlementEntity);

            // When this reports the order as already generated, the run ends with message 8
            // (onFinished). The transaction is rolled back, and message 6 still follows from
            // finally.
            if (SettlementDocBuilder.INSTANCE.updateOnlinePayTempStatus(settlementEntity, settlementSettingEntity)) {
                handler.obtainMessage(8, context.getString(R.string.order_generated)).sendToTarget();
                return;
            }

            // Orders from source 7 that carry a tOrderNo have that order deleted first.
            if (settlementEntity.orderSource == 7 && !StringUtils.isBlank(settlementEntity.tOrderNo)) {
                PromotionManager.INSTANCE.deleteOrder(settlementEntity.tOrderNo, settlementSettingEntity.getShopID(), settlementSettingEntity.getDatabase());
            }
            // isLocalMember is false only when a member is attached and the shop uses online
            // members. In that case requireOnline becomes true.
            boolean isLocalMember = !(settlementEntity.vipEntity != null && settlementSettingEntity.isOnlineMember());
            // 同步失败时不允许继续结算
            boolean requireOnline = !isLocalMember || settlementEntity.orderSource == 17;
            boolean useChainMember = RootApplication.getDbHelper().isUseChainMember();
            Pair<Boolean, LqkDataResponse<DbInfoEntity>> success;
            // Without a chain member and without required online sync, no request is made. The
            // record is wrapped in code 666666 so it takes the queue path below.
            if (useChainMember || requireOnline) {
                isInternetAvailable = ThreadDbPoolManager.getSharedInstance().isInternetAvailable();
                success = reportSyncFailure(settlementInfo, "", isLocalMember, requireOnline);
                if (DbLogger.instance.isUnexpectedModel()) {
                    DbLogger.instance.logThreadDbPool("dbInfoEntityByOrderNo OnlineSyncThread", useChainMember + " " + success.first + " " + success.second.toString());
                }
            } else {
                success = Pair.create(false, new LqkDataResponse<DbInfoEntity>(new LqkResponse(false, 666666, ""), settlementInfo));
                if (DbLogger.instance.isUnexpectedModel()) {
                    DbLogger.instance.logThreadDbPool("dbInfoEntityByOrderNo OnlineSyncThread", useChainMember + " " + success.first);
                }
            }
            // A failed required-online sync stops here with message 4 and a rollback; a blank
            // server message becomes the network-failure text. For errors other than 666666,
            // reportSyncFailure has already posted message 5 as well.
            if (requireOnline && !success.first) {
                this.handler.obtainMessage(4, StringUtils.isBlank(success.second.getLqkResponse().getMessage()) ? RootApplication.getInstance().getString(R.string.pos_sync_fail_by_network) : success.second.getLqkResponse().getMessage()).sendToTarget();
                return;
            }
            // Reached on success or when online sync was optional. With any error code other than
            // 666666, the run still commits but falls through without reporting payment, leaving
            // the outcome to the message 5 dialog.
            db.setTransactionSuccessful();
            if (success.first) {
                notifyPaymentDone();
                return;
            } else if (success.second.getLqkResponse().getErrorCode() == 666666) {
                // 666666 means the record was not sent. Keeping it in dbInfoEntity makes finally
                // queue it once the transaction has ended.
                dbInfoEntity = success.second.getPayload();
                notifyPaymentDone();
                TrackLogger.INSTANCE.trackInfoLog("加入队列", settlementEntity.orderNo);
                return;
            }
        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
            handler.obtainMessage(7).sendToTarget();
        } finally {
            db.endTransaction();
            if (dbInfoEntity != null) {
                boolean printerModel = EscPrinterHelper.INSTANCE.isPrinterModel();
                // Enqueued after endTransaction, with the printer-model flag and the network state
                // read before syncing.
                DbSyncHelper.INSTANCE.enqueueDbInfoWithDelay(dbInfoEntity, printerModel, isInternetAvailable);
            }
            // Posted on every path after all other messages, so message 6 is always the last one
            // this run queues.
            handler.obtainMessage(6).sendToTarget();
        }
    }

    /**
     * 执行 同步服务器以及错误处理模块，全程阻塞
     */
    private Pair<Boolean, LqkDataResponse<DbInfoEntity>> reportSyncFailure(DbInfoEntity dbInfoEntity,
                                                                           String selfConversionOrderNo,
                                                                           boolean isLocalMember,
                                                                           boolean requireOnline) {
        // Returns true only when the server result is true. For 666666 the entity's settlement
        // state is reset only when online sync is required. Any other error resets it, posts
        // message 5 with the response JSON and order numbers, and returns false.
        LqkDataResponse<DbInfoEntity> syncDbInfoResponse = syncDbInfo(dbInfoEntity, selfConversionOrderNo, isLocalMember, requireOnline);
        if (!syncDbInfoResponse.getLqkResponse().isResult()) {
            if (!requireOnline && syncDbInfoResponse.getLqkResponse().getErrorCode() == 666666) {
                return Pair.create(false, syncDbInfoResponse);
            }
            //有错误时，将原本的结算状态还原
            settlementEntity.reductionInfoAfterFail();
            if (requireOnline && syncDbInfoResponse.getLqkResponse().getErrorCode() == 666666) {
                return Pair.create(false, syncDbInfoResponse);
            }

            Message message = handler.obtainMessage(5);
            final Bundle bundle = new Bundle();
            //将错误数据返回
            try {
                // If the response cannot be serialized, an empty respond string is sent so the
                // message is still delivered.
                bundle.putString("respond", LqkResponse.Codec.toJson(syncDbInfoResponse.getLqkResponse()));
            } catch (Exception e) {
                TrackLogger.INSTANCE.logThrowable(e);
                bundle.putString("respond", "");
            }
            bundle.putString("orderNo", settlementEntity.orderNo);
            bundle.putString("selfConversionOrderNo", selfConversionOrderNo);
            // Stored as the string "true" or "false" taken from !isLocalMember.
            bundle.putString("isUseChainMember", "" + !isLocalMember);
            message.setData(bundle);
            message.sendToTarget();
            return Pair.create(false, syncDbInfoResponse);
        }
        return Pair.create(true, syncDbInfoResponse);
    }

    private LqkDataResponse<DbInfoEntity> querySyncResult(DbInfoEntity dbInfoEntity,
                                                          String selfConversionOrderNo,
                                                          boolean isLocalMember,
                                                          boolean requireOnline,
                                                          boolean isRecursive) {
        LqkDataResponse<DbInfoEntity> dataResponse;

        // With a record and no network, the record is returned under 666666 without a request.
        // Online, a successful response still passes the 23000 check. A -4 error resubmits the
        // same record with isRecursive true when SyncErrorHandler allows it.
        if (dbInfoEntity != null) {
            if (!ThreadDbPoolManager.getSharedInstance().isInternetAvailable()) {
                dataResponse = new LqkDataResponse<>(new LqkResponse(false, 666666, ""), dbInfoEntity);
            } else {
                // 执行请求
                dataResponse = PosActivitySettlementModel.syncDbInfo(settlementEntity.orderNo, dbInfoEntity, requireOnline, false, isRecursive);
                if (dataResponse.getLqkResponse().isSuccess()) {
                    // 处理 23000 错误
                    dataResponse = retryWithUpdatedTableId(dbInfoEntity, selfConversionOrderNo, isLocalMember, requireOnline, dataResponse);
                } else if (dataResponse.getLqkResponse().getErrorCode() == -4) {
                    SyncErrorHandler errorHandler = SyncErrorHandler.INSTANCE;
                    if (errorHandler.shouldRetryWithNewTableId(dbInfoEntity)) {
                        return querySyncResult(dbInfoEntity, selfConversionOrderNo, isLocalMember, requireOnline, true);
                    }
                }
            }
        } else {
            // Without a record, an online sync works from the order number. Offline, the record is
            // loaded from the local database and wrapped in 666666 for queuing.
            if (ThreadDbPoolManager.getSharedInstance().isInternetAvailable()) {
                dataResponse = PosActivitySettlementModel.syncOrderNo(settlementEntity.orderNo, requireOnline, false);

            } else {
                dbInfoEntity = DbSyncHelper2.INSTANCE.loadSettlementInfo(settlementEntity.orderNo, selfConversionOrderNo);
                dataResponse = new LqkDataResponse<>(new LqkResponse(false, 666666, ""), dbInfoEntity);
            }
        }
        return dataResponse;
    }

    private LqkDataResponse<DbInfoEntity> retryWithUpdatedTableId(DbInfoEntity dbInfoEntity,
                                                                  String selfConversionOrderNo,
                                                                  boolean isLocalMember,
                                                                  boolean requireOnline,
                                                                  LqkDataResponse<DbInfoEntity> dataResponse) {
        // A 23000 code on a successful response rebuilds the insert table ids and resubmits
        // through syncDbInfo. Each further 23000 response repeats this.
        if (dataResponse.getLqkResponse().getErrorCode() == 23000) {
            TrackLogger.INSTANCE.trackInfoLog("ErrorCode23000Before", dbInfoEntity.toString());
            dbInfoEntity = dbInfoEntity.updateInsertTableID();
            TrackLogger.INSTANCE.trackInfoLog("ErrorCode23000After", dbInfoEntity.toString());
            dataResponse = syncDbInfo(dbInfoEntity, selfConversionOrderNo, isLocalMember, requireOnline);
        }

        return dataResponse;
    }

    private boolean hasPendingOrderProduct(PosActivitySettementEntity settlementEntity) {
        // Returns true at the first product that came from a pending order; an empty list gives
        // false.
        for (PosActivityProductEntity product : settlementEntity.productList) {
            if (product.isFromPendingOrder()) {
                return true;
            }
        }
        return false;
    }


    public void onStatusChanged(int status) {
    }

    /**
     * 判断支付类型是否为在线支付
     */
    private boolean isOnlinePayItem(PosActivityPayTypeItem payTypeItem) {
        //判断支付类型
        return PayTypeSpecific.isKnownPayCode(payTypeItem.payTypeID) && PayTypeSpecific.isOnlinePayChannel(payTypeItem.nSpareField1);
    }

    public void startPrinting(PosActivitySettementEntity settlementEntity) {
        Thread thread;
        // Pending detail is chosen in this order: the one set through setPendingOrderDetail, then
        // one loaded from TableModel when any product came from a pending order and table numbers
        // exist, then printing without it.
        if (pendingOrderDetail != null) {
            thread = new PrintTask(context, settlementEntity, pendingOrderDetail);
        } else if (hasPendingOrderProduct(settlementEntity) && settlementEntity.tableNumbers != null) {
            TableModel tableModel = new TableModel(context);
            PendingFullOrderDetail fullOrderDetail = tableModel.getPendingOrderDetail(settlementEntity.tableNumbers);
            tableModel.close();
            thread = new PrintTask(context, settlementEntity, fullOrderDetail);
        } else {
            thread = new PrintTask(context, settlementEntity);
        }
        // Printing runs on its own thread, so the handler does not wait for it.
        thread.start();
    }

    public void setPendingOrderDetail(PendingFullOrderDetail pendingOrderDetail) {
        this.pendingOrderDetail = pendingOrderDetail;
    }

    /**
     * Called from the handler. onSettlementReady follows a successful sync or queuing, onFinished
     * ends failed, aborted or dismissed flows, and onComplete follows every run.
     */
    public interface SettlementCallback {
        void onFinished();

        void onSettlementReady(PosActivitySettementEntity settlementEntity, boolean fast);

        void onOrderFailed(String orderNo, String message);

        void onRetry();

        void onProductSync();

        void onComplete();
    }
}
