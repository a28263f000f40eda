/*
 * Backs an online-payment report screen. Filter state lives in an OrderFlagConfig and is turned
 * into an SQL query by PayStatusRequest; rows are read through TempProductDocModel, and status
 * codes are mapped to text and colours for the view. Listed orders can be re-checked one at a time
 * through StatusQueryTask or in bulk through checkOrders. Checks can write results back to the
 * local record, and settlements found paid are printed through printOrderAt. Refunds and
 * settlement cancellations go through ReturnOrderUtil, whose callbacks drive the view's progress
 * and messages. Most lookups index settings.getNames() as a start and end time, so setDateRange
 * must run before them.
 */
package com.ixsalia.report.onlinepay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.SqlQuery;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.entity.OrderFlagConfig;
import com.ixsalia.entity.ReturnOrderDetailEntity;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.PosControl;
import com.ixsalia.main.SettlementSyncTask;
import com.ixsalia.main.TimeIntervalSingle;
import com.ixsalia.models.PayStatusRequest;
import com.ixsalia.models.TempProductDocModel;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.newopentable.dialog.TableRepository;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.report.transactiondetail.TransactionDetailView;
import com.ixsalia.report.transactiondetail.TransactionReturnCallback;
import com.ixsalia.takeaway.TakeOrderNotifier;
import com.ixsalia.takeaway.TakeOrderView;
import com.ixsalia.takeaway.TakeOutMain;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ReturnOrderUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.numeral.JsonUtil;
import com.ixsalia.vip.R;

import app.pay2.PayOrderSync;
import app.pay.refund.CombinedResponseCallback;
import app.theme.ThemeHelper;
import app.jaldevia.TrackLogger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class OnlinePayManager {
    /**
     * Created once in the constructor and used both to build report queries and to request remote
     * payment status for an order number.
     */
    private PayStatusRequest payApi;
    /**
     * Shared filter state. Its code, set by setSearchText, picks the report kind and the
     * status-query path. Its names, set by setDateRange, hold the start and end times as decimal
     * strings that nearly every order lookup parses back.
     */
    public OrderFlagConfig settings;
    /**
     * Used only for resource lookups: status strings and themed colours.
     */
    Context context;
    /**
     * Receives every progress, refresh and message call; several flows show progress at their
     * start and rely on a later callback or method to hide it.
     */
    OnlinePayView2 view;

    /**
     * @param ctx        上下文
     * @param payReport1 报表view
     */
    public OnlinePayManager(Context ctx, OnlinePayView2 payReport1) {
        context = ctx;
        this.view = payReport1;
        settings = new OrderFlagConfig();
        payApi = new PayStatusRequest();
        // 仅为构造函数的副作用创建，实例不保留
        // TableDataRouter (the classic table list's dispatch, listed: its backends are not in the first commit) only
        // keeps its arguments, and this instance was dropped: the line did nothing, so it stays as a comment.
        // new TableDataRouter(ctx, new TableRepository(TableUtils.getDefaultSource()));
    }

    public Integer[] getSelectedIds() {
        return settings.getProductDocFlagsDefault();

    }

    public Integer[] getStatusIds() {
        return settings.getReverseFlagsExtended();
    }

    public Integer[] getFilterIds() {
        return settings.getDineInTypesDefault();
    }

    public Integer[] getPayIds() {
        return settings.getTakeAwayTypesDefault();
    }

    /**
     * 按当前类型生成报表查询
     */
    public SqlQuery getReportData() {
        // Codes "0", "3", "4" and "5" share one settlement query that is given all four codes as a
        // single list. Code "1" gets the pay query. Any other code, null included, falls through
        // to the take-order query with "2".
        try {
            if ("0".equals(settings.getCode()) || "3".equals(settings.getCode()) || "4".equals(settings.getCode()) || "5".equals(settings.getCode())) {
                return payApi.buildSettlementQuery(settings,"0,3,4,5 " );
            } else if ("1".equals(settings.getCode())) {
                return payApi.buildPayQuery(settings, "1");
            } else {
                return payApi.buildTakeOrderQuery(settings, "2");
            }
        } catch (Exception e) {
            // A failure while building the query is printed and replaced by a new empty SqlQuery
            // instead of being thrown to getReportRows.
            e.printStackTrace();
            return new SqlQuery();
        }
    }

    public String getDateRange() {
        return settings.getName();
    }

    public List<Map<String, String>> getReportRows() {
        // Whatever query getReportData chose is run here, so the row shape depends on the current
        // code.
        SqlQuery sqlQuery = getReportData();
        TempProductDocModel tempOrder = new TempProductDocModel(RootApplication.getInstance2());
        // The query's column list and key list are comma-separated strings split here, and the
        // names pair bounds the rows by time.
        List<Map<String, String>> lists = tempOrder.queryMapList(sqlQuery.sql, sqlQuery.columns.split(","), sqlQuery.keys.split(","),settings.getNames());
        // Each call opens its own model instance and closes it before returning, so no model is
        // kept between report loads.
        tempOrder.close();
        return lists;
    }

    public void setSelectedIds(Integer[] selectedIds) {
        settings.setFlagsInProductDoc(selectedIds);
    }

    // 支付类型为 17 时按订单号查询详细状态，其余查询简单状态
    public OnlinePayResultEntity queryStatusByPayType(TradeRecord order) {
        // For records built by buildSettlement, createTime holds the row's nPayType, not a time.
        // So a pay type of 17 takes the order-info lookup with amounts, and every other type takes
        // the simple check.
        if (order.getCreateTime() == 17L) {
            return queryPayStatus(order);
        }
        return checkSimplePayStatus(order);
    }

    /**
     * 查询某订单的支付状态
     *
     * @param order 数据
     * @param type  查询类型
     */
    public OnlinePayResultEntity dispatchPayQuery(TradeRecord order, String type) {
        // startStatusQuery and checkOrders pass settings.getCode() as type. Under code "0" the
        // pay-type split applies; any other code goes to saveQueryStatus, which also stores the
        // outcome locally.
        if ("0".equals(type)) {
            return queryStatusByPayType(order);
        }

        return saveQueryStatus(order);

    }

    public void setStatusIds(Integer[] statusIds) {
        settings.withTakeAwayTypes(statusIds);
    }

    public void setPayIds(Integer[] selectedIds) {
        settings.setReverseFlags(selectedIds);
    }

    public void setFilterText(String filterText) {
        settings.setName(filterText);
    }


    public String getStatusText(int status) {
        // Unknown codes give an empty string. For example, -11 yields the
        // customer_canceled_payment text, the same status recordCanceledPayment writes.
        switch (status) {
            case -2:
                return context.getString(com.ixsalia.db.R.string.pay_status_timeout_title);
            case -1:
                return context.getString(com.ixsalia.db.R.string.pay_status_fail);
            case 0:
                return context.getString(com.ixsalia.db.R.string.pay_status_pending_title);
            case 1:
                return context.getString(com.ixsalia.db.R.string.pay_status_success);
            case -4:
                return context.getString(com.ixsalia.db.R.string.pay_status_other_error_title);
            case -6:
                return context.getString(com.ixsalia.db.R.string.pos_alipay_TRADE_CLOSED);
            case 5:
                return context.getString(com.ixsalia.diamond.R.string.pay_status_refund_successfully);
            case 4:
                return context.getString(com.ixsalia.diamond.R.string.pay_status_query_refund);
            case 3:
                return context.getString(com.ixsalia.diamond.R.string.pay_status_refund_status);
            case 2:
                return context.getString(com.ixsalia.diamond.R.string.pay_status_rejection);
            case 6:
                return context.getString(com.ixsalia.diamond.R.string.pay_status_rejected_successfully);
            case 7:
                return context.getString(com.ixsalia.diamond.R.string.pos_takeaway_settle_success);
            case 8:
                return context.getString(com.ixsalia.diamond.R.string.payment_refund_success_message);
            case -8:
                return context.getString(com.ixsalia.eleme.R.string.pos_refund_pay_fail);
            case -11:
                return context.getString(R.string.customer_canceled_payment);
            case -10:
                return context.getString(com.ixsalia.diamond.R.string.payment_refund_fail_message);
            case -9:
                return context.getString(com.ixsalia.diamond.R.string.pos_takeaway_settle_fail);
        }
        return "";
    }

    public int getStatusColor(int status) {
        // Codes 1, 5, 6, 7 and 8 get return_text_color, and -6 gets main_text_color. All other
        // codes, unknown ones included, get caveat_text_color.
        switch (status) {
            case -2:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);
            case -1:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);
            case 0:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);

            case 1:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.return_text_color);
            case -4:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);
            case -6:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color);
            case 5:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.return_text_color);
            case 6:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.return_text_color);
            case 7:
            case 8:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.return_text_color);
            case -10:
            case -9:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);
        }

        return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);
    }

    public int getStatusTextColor(int status) {
        // Codes 1, 5, 7, 8 and -6 get main_text_color. Every other code, including 6 and unknown
        // values, falls to caveat_text_color.
        switch (status) {

            case 1:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color);
            case 7:
            case 8:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color);
            case 5:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color);
            case 0:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);
            case -1:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);
            case -2:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);
            case -6:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color);
            case -4:
            case -10:
            case -9:
                return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);

        }
        return ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color);
    }

    public void setSelectedTypes(Integer[] ints) {
        settings.setTypeIds(ints);
    }

    public Integer[] getTypeIds() {
        return settings.getDefaultTypeIds();
    }

    public void setSearchText(String text) {
        settings.setCode(text);
    }

    public void setDateRange(long[] times) {
        // times needs at least two entries, start then end. For example, {1000, 2000} is stored as
        // "1000" and "2000" and parsed back with CommonUtil.parseLong at each lookup.
        settings.setNames(new String[]{String.valueOf(times[0]), String.valueOf(times[1])});
    }

    // 按订单号查询支付状态，状态为 4 时记录顾客取消支付
    private OnlinePayResultEntity queryPayStatus(TradeRecord order) {
        // Starts as not-successful and stays so for an empty or "-1" reply, a missing or false
        // result, or any status other than 2 or 4.
        OnlinePayResultEntity mResultEntity = new OnlinePayResultEntity(false);
        String data = payApi.queryOrderInfo(order.getTitle());
        if (!"".equals(data) && !"-1".equals(data)) {
            HashMap result = JsonUtil.jsonToMap(data);

            if (result.containsKey("result")) {
                if (StringUtils.toBoolean(result.get("result").toString())) {
                    // The info value is itself JSON text, so it is parsed a second time before
                    // status is read.
                    HashMap info = JsonUtil.jsonToMap(result.get("info").toString());
                    int iStatus = StringUtils.toInt(info.get("status").toString());
                    if (iStatus == 2) {
                        // amount_real is in cents. For example, 1250 becomes 12.5, and the string
                        // "12.5" is carried as the entity's info for StatusQueryTask to read back
                        // as the paid amount.
                        long amountCents = StringUtils.toLong(info.get("amount_real").toString());
                        double mount = amountCents / 100.00;
                        mResultEntity = new OnlinePayResultEntity(true, false, mount + "");
                    } else if (iStatus == 1) {
                        mResultEntity = new OnlinePayResultEntity(false);
                    } else if (iStatus == 4) {
                        // Status 4 first writes a status -11 record for the order, then returns an
                        // entity with its second flag set and no amount.
                        recordCanceledPayment(order);
                        mResultEntity = new OnlinePayResultEntity(false, true, "");
                    } else {
                        mResultEntity = new OnlinePayResultEntity(false);
                    }
                } else {
                    mResultEntity = new OnlinePayResultEntity(false);
                }
            }
        } else {
            mResultEntity = new OnlinePayResultEntity(false);
        }
        return mResultEntity;
    }

    private OnlinePayResultEntity saveQueryStatus(TradeRecord order) {
        OnlinePayResultEntity mResultEntity = new OnlinePayResultEntity(false);
        LqkResponse response;
        // Mode 1 is used here, while checkSimplePayStatus uses mode 2. The reply is mapped to an
        // LqkResponse code and message so that something is always stored, even on timeout or
        // network error.
        String data = payApi.requestPayStatus(order.getTitle(), order.getCreateTime(), 1).getResult();
        // An empty reply is stored as code 0 with the timeout text, and "-1" as code -1 with the
        // network-error text.
        if ("".equals(data)) {
            response = new LqkResponse(false, 0, context.getString(R.string.pay_status_timeout));
        } else if ("-1".equals(data)) {
            response = new LqkResponse(false, -1, context.getString(com.ixsalia.diamond.R.string.pos_wallet_error_network));
        } else {
            HashMap result = JsonUtil.jsonToMap(data);
            if (result.containsKey("result")) {
                if (result.get("result").toString().equals("true")) {
                    //0	用户未付款，请稍候
                    //1	订单支付成功
                    //-1 订单支付失败
                    if (result.containsKey("data")) {
                        // data "0" becomes code 0 (paying), "-1" becomes code -1 (failed), and "1"
                        // becomes code 1 (success). Any other value, or a missing or false result,
                        // is stored as code 0 with the fail text.
                        if ("0".equals(String.valueOf(result.get("data")))) {
                            response = new LqkResponse(false, 0, context.getString(R.string.pay_status_paying));
                        } else if ("-1".equals(String.valueOf(result.get("data")))) {
                            response = new LqkResponse(false, -1, context.getString(com.ixsalia.db.R.string.pay_status_fail));
                        } else if ("1".equals(String.valueOf(result.get("data")))) {
                            response = new LqkResponse(true, 1, context.getString(com.ixsalia.db.R.string.pay_status_success));
                        } else {
                            response = new LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.pay_status_fail));
                        }
                    } else {
                        response = new LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.pay_status_fail));
                    }
                } else {
                    response = new LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.pay_status_fail));
                }
            } else {
                response = new LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.pay_status_fail));
            }
        }

        TempProductDocModel mTempProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
        // The search window starts one day before the order's time and ends now. For example, an
        // order at T is looked up in [T - 86,400,000 ms, current time].
        mTempProductDocModel.updateStatusRecord(
                order.getTitle(), String.valueOf(response.getErrorCode()), response.getMessage(),
                order.getUpdateTime() - DateUtils.DAY_IN_MILLIS, System.currentTimeMillis());
        mTempProductDocModel.close();
        // Only the success flag goes back to the caller; the code and message survive only in the
        // stored record.
        mResultEntity = new OnlinePayResultEntity(response.isSuccess());

        return mResultEntity;
    }

    private OnlinePayResultEntity checkSimplePayStatus(TradeRecord order) {
        boolean checkResult = false;
        // Nothing is written locally. Success needs a result of "true" and data of exactly "1";
        // every other reply, including empty or "-1", gives false.
        String data = payApi.requestPayStatus(order.getTitle(), order.getCreateTime(), 2).getResult();
        if (!"".equals(data) && !"-1".equals(data)) {
            HashMap result = JsonUtil.jsonToMap(data);
            if (result.containsKey("result")) {
                if (result.get("result").toString().equals("true")) {
                    if (result.containsKey("data")) {
                        if ("1".equals(String.valueOf(result.get("data")))) {
                            checkResult = true;
                        }
                    }
                }
            }
        }
        return new OnlinePayResultEntity(checkResult);
    }

    private void recordCanceledPayment(TradeRecord order) {
        // Loads the settlement inside the current names window and rebuilds a TradeRecord from it.
        // The first pay type's nSpareField1 fills the createTime slot that buildSettlement uses
        // for pay type. It then records status -11 with the cancel text.
        String desc = RootApplication.getInstance2().getString(R.string.customer_canceled_payment);
        Exception originException = null;
        try {
            TempProductDocModel mTempProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
            try {
                PosActivitySettementEntity result = mTempProductDocModel.getOrderObject(
                        PosActivitySettementEntity.class, order.getTitle(), CommonUtil.parseLong(settings.getNames()[0]), CommonUtil.parseLong(settings.getNames()[1]));

                //记录取消支付
                TradeRecord.Builder builder = new TradeRecord.Builder<>();
                builder.setTitle(result.orderNo);
                builder.setRemark(String.valueOf(result.receivedAmount));
                builder.setCreateTime(result.payTypeList.get(0).nSpareField1);
                builder.setValue(result);
                builder.setUpdateTime(result.getDateTime());
                mTempProductDocModel.recordStatusAt(
                        builder.build(),
                        -11,
                        mTempProductDocModel.buildInfoJson(desc),
                        result.orderCreateTime > 0 ? result.orderCreateTime : System.currentTimeMillis());
            } finally {
                //noinspection ThrowFromFinallyBlock
                mTempProductDocModel.close();
            }
        } catch (Exception e) {
            // Failures from the lookup, from recording, or from close in the finally block all end
            // here. They are only printed, so queryPayStatus still returns its result.
            originException = e;
        }
        if (originException != null) {
            originException.printStackTrace();
        }
    }


    //退款
    public void refundOnlineOrder(ReturnOrderInfoEntity tmpEntity) {//退款单实体
        // Progress shown here is hidden by onResult only when isAggregate is true, or by
        // onSuccess. onCancel does nothing with it.
        view.showProgress();
        TempProductDocModel mTempProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
        // The window's start and end are both the order time, so the lookup is pinned to that
        // exact time.
        ReturnOrderDetailEntity posActivitySettementEntity = mTempProductDocModel.getOrderObject(ReturnOrderDetailEntity.class,
                tmpEntity.getOrderNo(), tmpEntity.getOrderTime(), tmpEntity.getOrderTime());
        mTempProductDocModel.close();
        // The refund is built from the detail's own order number and its selected pay type.
        TradeRecord tradeRecord = ReturnOrderUtil.INSTANCE.buildReturnPayEntity(posActivitySettementEntity.getMOrderNo(), posActivitySettementEntity, posActivitySettementEntity.getSelectedPayType());
        CombinedResponseCallback payCallback = new CombinedResponseCallback() {
            @Override
            public void onResult(@NonNull LqkResponse response, boolean isAggregate) {
                if (isAggregate) {
                    view.hideProgress();
                }
                // Non-empty messages are shown on the view; empty ones are dropped.
                if(!TextUtils.isEmpty(response.getMessage())){
                    view.showMessage(response.getMessage());
                }
            }

            @Override
            public void onSuccess(@NonNull LqkResponse response) {
                view.hideProgress();
                if(!TextUtils.isEmpty(response.getMessage())){
                    ToastUtils.instance.showText(response.getMessage());
                }else {
                    // With no message, the pos_refund_pay_fail text is used as the toast.
                    ToastUtils.instance.showText(RootApplication.getAppResources().getString(com.ixsalia.eleme.R.string.pos_refund_pay_fail));
                }
            }

            @Override
            public void onCancel(@NonNull LqkResponse response) {
                //取消
            }

            @Override
            public void onError(@NonNull LqkResponse response) {
                // On onError the local return is still submitted, with no pay type list and type
                // 1, and the pos_refund_pay_complete toast follows.
                refundAndNotify(false, null, 1, tmpEntity, posActivitySettementEntity);
                ToastUtils.instance.showText(RootApplication.getInstance2().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete));
            }

        };
        ReturnOrderUtil.INSTANCE.startOnlineRefund(tradeRecord, true, payCallback);
    }

    private void refundAndNotify(boolean validOrderExists, ArrayList<PosActivityPayTypeItem> payTypeList, int type_p, ReturnOrderInfoEntity tmpEntity,
                                ReturnOrderDetailEntity posActivitySettementEntity) {
        // Passes the detail's sales order number, order number, product and partner data, member
        // flags and time straight to submitTransactionReturn. Every callback that touches the view
        // posts to the main thread first.
        ReturnOrderUtil.INSTANCE.submitTransactionReturn(
                validOrderExists,
                payTypeList,
                type_p,
                posActivitySettementEntity.getMSalesOrderNo(),
                posActivitySettementEntity.getMOrderNo(),
                posActivitySettementEntity.getProductDocEntity(),
                posActivitySettementEntity.isOnlineMember(),
                posActivitySettementEntity.getMOrderTime(),
                posActivitySettementEntity.isUserCashReturn(),
                posActivitySettementEntity.getBpartnerDocEntity(),
                new TransactionReturnCallback() {
                    @Override
                    public void onDeleteStart() {
                        ThreadUtil.runOnMainThread(() -> {
                            String error = RootApplication.getInstance2().getString(com.ixsalia.diamond.R.string.pos_return_online_member);
                            // In shop mode 1 the chain no-network text replaces the online-member
                            // text.
                            if (RootApplication.getDbHelper().getShopMode() == 1) {
                                error = RootApplication.getInstance2().getString(com.ixsalia.diamond.R.string.pos_report_transaction_details_delete_chain_nonetwork);
                            }
                            view.showMessage(error);
                        });
                    }

                    @Override
                    public void onDeleteResult(boolean isEnsureSync, @NonNull String message) {
                        ThreadUtil.runOnMainThread(() -> {
                            view.hideProgress();
                            view.refresh();
                            // The result message is shown only when isEnsureSync is false; refresh
                            // and hiding progress always happen.
                            if (!isEnsureSync) {
                                view.showMessage(message);
                            }
                        });
                    }

                    @Override
                    public void onSyncRollback() {

                    }

                    @Override
                    public void onDeleteFinished(boolean success) {
                        ThreadUtil.runOnMainThread(() -> {
                            // A successful delete shows progress again and a failed one hides it;
                            // this is the reverse of the other callbacks' usual pairing.
                            if (success) {
                                view.showProgress();
                            } else {
                                view.hideProgress();
                            }
                        });
                    }
                }
        );
    }

    public void cancelSettlement(ReturnOrderInfoEntity tmpEntity) {
        // Mirrors refundOnlineOrder for a settlement entity. The refund uses the first entry of
        // payTypeList, so the settlement needs at least one pay type.
        view.showProgress();
        TempProductDocModel tProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
        PosActivitySettementEntity posActivitySettementEntity = tProductDocModel.getOrderObject(PosActivitySettementEntity.class,
                tmpEntity.getOrderNo(), tmpEntity.getOrderTime(), tmpEntity.getOrderTime());
        tProductDocModel.close();
        TradeRecord tradeRecord = ReturnOrderUtil.INSTANCE.buildSettlementPayEntity(posActivitySettementEntity.orderNo, posActivitySettementEntity, posActivitySettementEntity.payTypeList.get(0));

        CombinedResponseCallback payCallback = new CombinedResponseCallback() {
            @Override
            public void onResult(@NonNull LqkResponse response, boolean isAggregate) {
                if (isAggregate) {
                    view.hideProgress();
                }
                if(!TextUtils.isEmpty(response.getMessage())){
                    view.showMessage(response.getMessage());
                }
            }

            @Override
            public void onSuccess(@NonNull LqkResponse response) {
                view.hideProgress();
                if(!TextUtils.isEmpty(response.getMessage())){
                    ToastUtils.instance.showText(response.getMessage());
                }else {
                    ToastUtils.instance.showText(RootApplication.getAppResources().getString(com.ixsalia.eleme.R.string.pos_refund_pay_fail));
                }
            }

            @Override
            public void onCancel(@NonNull LqkResponse response) {
                //取消
            }

            @Override
            public void onError(@NonNull LqkResponse response) {
                // On onError the settlement return and receipt run through printReceipt, and the
                // completion toast is shown right away.
                printReceipt(posActivitySettementEntity);
                ToastUtils.instance.showText(RootApplication.getInstance2().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete));
            }

        };
        ReturnOrderUtil.INSTANCE.startOnlineRefund(tradeRecord, true, payCallback);

    }

    private void printReceipt(PosActivitySettementEntity entity) {
        // Starts a settlement return with the stored return config. Of the view callbacks, only
        // setLoading, which posts progress changes to the main thread, and onError, which shows a
        // toast, have effects visible outside this object.
        SettlementSyncTask it = ReturnOrderUtil.INSTANCE.startSettlementReturn(entity, RootApplication.getDbHelper().getReturnConfig(), null, new TransactionDetailView() {
            @Override
            public void onLoadStart() {
                printer = null;
            }

            @Override
            public void onLoadFinished() {
            }

            @Override
            public void setPosModel(@NonNull SettlementSyncTask posModel) {
            }

            @Override
            public void setLoading(boolean show) {
                ThreadUtil.runOnMainThread(() -> {
                    if (show) {
                        view.showProgress();
                    } else {
                        view.hideProgress();
                    }
                });
            }

            @Override
            public void onError() {
                ToastUtils.instance.showText(RootApplication.getInstance2().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete));
            }

            @NonNull
            @Override
            public PosActivityPayTypeItem getPayTypeItem(double totalReturnAmount) {
                return null;
            }
        });
        // The task is handed directly to the RxJava io scheduler rather than run on the calling
        // thread.
        Schedulers.io().scheduleDirect(it);
    }

    @Nullable
    private SettlementSyncTask printer;

    /**
     * Loads the order as a TakeOrderEntity inside the current names window. A missing order only
     * hides progress, which is how callers' progress still ends. Otherwise the given update time
     * is stamped on the order and a SettlementSyncTask runs on a new thread.
     */
    public synchronized void printOrderAt(final String uuid, long updateTime) {
        TempProductDocModel tProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
        PosActivitySettementEntity mPosActivitySettementEntity = tProductDocModel.getOrderObject(TakeOrderEntity.class,
                uuid, CommonUtil.parseLong(settings.getNames()[0]), CommonUtil.parseLong(settings.getNames()[1]));

        if (null == mPosActivitySettementEntity) {
            view.hideProgress();
            return;
        }
        mPosActivitySettementEntity.setDateTime(updateTime);
        final long dateTime = updateTime;
        SettlementSyncTask mTask = new SettlementSyncTask(RootApplication.getInstance2(), mPosActivitySettementEntity, false, new SettlementSyncTask.SettlementCallback() {

            @Override
            public void onSettlementReady(PosActivitySettementEntity posActivitySettementEntity, boolean isPrint) {
                // When the settlement is ready, the order is printed, progress hidden and the list
                // refreshed.
                PosControl.print(posActivitySettementEntity);
                view.hideProgress();
                view.refresh();

            }

            @Override
            public void onRetry() {
                // A retry repeats the whole lookup with the same number and time, so it starts
                // again from the database, not from this task's entity.
                printOrderAt(uuid, dateTime);
            }

            @Override
            public void onProductSync() {
            }

            @Override
            public void onOrderFailed(String orderNo, String message) {

            }

            @Override
            public void onFinished() {
                view.hideProgress();
            }

            @Override
            public void onComplete() {

            }
        });
        new Thread(mTask).start();

    }

    /**
     * Tag 2 settles take orders through TakeOutMain and waits for every onOrder. Other tags check
     * each row on an io thread and print newly paid code "0" orders on the main thread.
     */
    @SuppressLint("CheckResult")
    public void checkOrders(final List<Map<String, String>> tmpRows, final int payTypeTag) {
        view.showProgress();
        if (payTypeTag == StringUtils.toInt("2")) {
            final ArrayList<Map<String, String>> settledOrders  = new ArrayList<>();
            for (Map<String, String> order : tmpRows){
                // Rows already at status 6 are left out of the take-order pass.
                if(CommonUtil.parseInt(order.get("nStatus"))!=6){
                    settledOrders.add(order);
                }
            }
            // With nothing to settle, progress ends and the success toast shows at once.
            if(settledOrders.isEmpty()){
                view.hideProgress();
                ToastUtils.instance.showResource(com.ixsalia.db.R.string.check_success);
                return;
            }
            // One counter is shared by every listener. Progress ends and the toast shows only when
            // the onOrder count equals the number of rows sent; a row that never reports onOrder
            // leaves progress shown.
            final AtomicInteger completePaySettlement = new AtomicInteger();
            for (Map<String, String> entity: settledOrders) {
                TradeRecord settlement =buildSettlement(entity, payTypeTag);
                settleTakeOrderWith(settlement, new TakeOrderView() {
                    @Override
                    public void onText(String text) {
                    }

                    @Override
                    public void onToggle(boolean isStart) {
                    }

                    @Override
                    public void onCode(int status) {
                    }

                    @Override
                    public void onOrderDetail(TakeOrderEntity order, String localOrderNo, String onlineOrderNo) {

                    }

                    @Override
                    public void onOrder(TakeOrderEntity order) {
                        if (completePaySettlement.incrementAndGet() == settledOrders.size()) {
                            view.refresh();
                            view.hideProgress();
                            ToastUtils.instance.showResource(com.ixsalia.db.R.string.check_success);
                        }
                    }
                });
            }
            return;
        }
        Observable.fromCallable((Callable<Pair<Boolean, ArrayList<TradeRecord>>>) () -> {
            final ArrayList<TradeRecord> settledOrders  = new ArrayList<>();
            for (Map<String, String> tempNote : tmpRows) {
                // Rows with tempType "3" not yet at status 7 go through queryPayResult, the
                // upload-status check. Other rows not at status 1 or 8 go through dispatchPayQuery
                // with the current code.
                if (tempNote.containsKey("tempType") && (tempNote.get("tempType").equals("3"))) {
                    if (CommonUtil.parseInt(tempNote.get("nStatus")) != 7) {
                        queryPayResult(buildSettlement(tempNote, payTypeTag));
                    }
                } else {
                    if (CommonUtil.parseInt(tempNote.get("nStatus")) != 1 && CommonUtil.parseInt(tempNote.get("nStatus")) != 8) {
                        TradeRecord orderNo = buildSettlement(tempNote, payTypeTag);
                        OnlinePayResultEntity result = dispatchPayQuery(buildSettlement(tempNote, payTypeTag), settings.getCode());
                        // Only under code "0" are successful rows collected for printing; other
                        // codes just rely on the refresh.
                        if("0".equals(settings.getCode()) && result.isSuccess()){
                            settledOrders.add(orderNo);
                        }
                    }
                }
            }
            // The first element is always true, so the subscriber always refreshes the list.
            return Pair.create(true, settledOrders);
        }).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Pair<Boolean, ArrayList<TradeRecord>>>) result->{
                    boolean isRefresh = result.first;
                    if(isRefresh){
                        view.refresh();
                    }
                    // For code "0", each collected order is printed, and printOrderAt hides
                    // progress itself. Otherwise, progress is hidden here.
                    if("0".equals(settings.getCode()) && !result.second.isEmpty()) {
                        // Orders print one after another on the main thread; printOrderAt is
                        // synchronized, so each lookup and task start finishes before the next
                        // begins.
                        for (TradeRecord orderNo : result.second) {
                            printOrderAt(orderNo.getTitle(), orderNo.getUpdateTime());
                        }
                    }else {
                        view.hideProgress();
                    }
                    // The success toast appears on both branches, after any printing has been
                    // started.
                    ToastUtils.instance.showResource(com.ixsalia.db.R.string.check_success);
                }
                ,(Consumer<Throwable>) TrackLogger::logThrowable);
    }

    public TradeRecord buildSettlement(Map<String, String> tempNote, int payTypeTag) {
        // Maps a report row to a TradeRecord. For example, {sOrderNo "A1", fAmount "9.90",
        // nDateTime "5000", nPayType "17"} gives title A1, remark 9.90, updateTime 5000 and
        // createTime 17, which routes to queryPayStatus.
        final String sOrderNo = tempNote.get("sOrderNo");
        TradeRecord.Builder settlementBuilder;
        // Tag 0 adds the order number to TimeIntervalSingle's settlement ignore list, tag 1 adds
        // nothing, and any other tag adds it to the take-order ignore list.
        if (payTypeTag == StringUtils.toInt("0")) {
            TimeIntervalSingle.INSTANCE.addIgnoreSettlementOrderNo(sOrderNo);
            settlementBuilder = new TradeRecord.Builder<>();
        } else if (payTypeTag == StringUtils.toInt("1")) {
            settlementBuilder = new TradeRecord.Builder<>();
        } else {
            TimeIntervalSingle.INSTANCE.addIgnoreTakeOrderNo(sOrderNo);
            settlementBuilder = new TradeRecord.Builder<>();

        }
        settlementBuilder.setTitle(sOrderNo);
        settlementBuilder.setRemark(tempNote.get("fAmount"));
        settlementBuilder.setUpdateTime(CommonUtil.parseLong(tempNote.get("nDateTime")));
        settlementBuilder.setCreateTime((long) CommonUtil.parseInt(tempNote.get("nPayType")));
        return settlementBuilder.build();
    }

    /**
     * startStatusQuery fills order and payType before execute. The query runs in doInBackground,
     * and onPostExecute handles the result on the main thread.
     */
    public class StatusQueryTask extends AsyncTask<Void, Void, OnlinePayResultEntity> {
        TradeRecord order;
        String payType = "0";

        @Override
        protected OnlinePayResultEntity doInBackground(Void... params) {
            return dispatchPayQuery(order, payType);
        }

        @Override
        protected void onPreExecute() {
            view.showProgress();
        }

        @Override
        protected void onPostExecute(final OnlinePayResultEntity statusQueryResult) {
            // The success toast is shown first, whatever the query found.
            ToastUtils.instance.showResource(com.ixsalia.db.R.string.check_success);
            boolean hasRecordSuccess = statusQueryResult.isSuccess();
            if("0".equals(settings.getCode())) {
                if (hasRecordSuccess){
                    TempProductDocModel tempProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
                    PosActivitySettementEntity posActivitySettementEntity = tempProductDocModel.getOrderObject(PosActivitySettementEntity.class, order.getTitle(), CommonUtil.parseLong(settings.getNames()[0]), CommonUtil.parseLong(settings.getNames()[1]));
                    // Only pay type 17 carries a paid amount in info, so only that path rewrites
                    // the stored settlement.
                    if (order.getCreateTime() == 17L) {
                        double mount = StringUtils.instance.toDouble(statusQueryResult.getInfo());
                        // The discount is the paid share of the original amount as a percentage.
                        // For example, 18.0 paid on 20.0 received gives 90.0; then receivedAmount
                        // and the first pay type's amount both become 18.0.
                        double discount = mount / posActivitySettementEntity.receivedAmount * 100;
                        posActivitySettementEntity.discount = discount;
                        posActivitySettementEntity.receivedAmount = mount;
                        posActivitySettementEntity.payTypeList.get(0).amount = mount;
                        // printOrderAt reads the order back from its row, so the paid amounts are stored there.
                        tempProductDocModel.putValue("sOrder", new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(posActivitySettementEntity));
                        tempProductDocModel.setWhereOrderNo(order.getTitle());
                        tempProductDocModel.update();
                    }
                    tempProductDocModel.close();
                    // The model is closed before printing, and printOrderAt opens its own; that
                    // method is also what hides progress on this path.
                    printOrderAt(order.getTitle(), order.getUpdateTime());
                }else{
                    // A not-successful result refreshes the list only when its second flag is set,
                    // as set by queryPayStatus for status 4.
                    if(statusQueryResult.isNeedRefresh()){
                        view.refresh();
                    }
                    view.hideProgress();
                }
            }else{
                // For other codes the record was already updated by saveQueryStatus, so a success
                // only needs a refresh.
                if (hasRecordSuccess) {
                    view.refresh();
                }
                view.hideProgress();
            }
        }
    }

    public void startStatusQuery(TradeRecord order){
        StatusQueryTask mStatusQueryTask = new StatusQueryTask();
        mStatusQueryTask.order = order;
        // The task's payType is the current report code, so code "0" uses the pay-type split in
        // dispatchPayQuery and other codes use saveQueryStatus.
        mStatusQueryTask.payType = settings.getCode();
        mStatusQueryTask.execute();
    }

    public void queryPayStatusAsync(TradeRecord tradeRecord) {
        view.showProgress();
        // queryPayResult runs on an io thread. The list is refreshed only when the response
        // succeeds, and progress is hidden on both the success and error paths.
        Observable.fromCallable((Callable<Pair<LqkResponse, Boolean>>) () -> queryPayResult(tradeRecord))
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Pair<LqkResponse, Boolean>>)  result -> {
                    LqkResponse response = result.first;
                    if(response.isSuccess()){
                        view.refresh();
                    }
                    view.hideProgress();
                }, (Consumer<Throwable>) throwable -> {
                    TrackLogger.logThrowable(throwable);
                    view.hideProgress();
                });
    }

    public Pair<LqkResponse, Boolean> queryPayResult(TradeRecord entity) {
        // Both callers invoke this from io threads, so showing progress is posted to the main
        // thread.
        ThreadUtil.runOnMainThread(() -> view.showProgress());
        String sOrderNo = entity.getTitle();
        long dateTime = entity.getUpdateTime();
        // "{}" stays as the data when reading the stored field or closing the model fails.
        String data = "{}";
        try {
            TempProductDocModel mTempProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
            try {
                data = mTempProductDocModel.getSpareField2(sOrderNo, dateTime);
            } finally {
                //noinspection ThrowFromFinallyBlock
                mTempProductDocModel.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored field, the order time and number go to PayOrderSync.checkUploadStatus, whose
        // pair is returned unchanged.
        return PayOrderSync.INSTANCE.checkUploadStatus(dateTime, sOrderNo, data);
    }

    public void release() {
    }

    public void settleTakeOrder(TradeRecord order) {
        // Loads the take order inside the current names window and hands it to TakeOutMain. The
        // listener maps its callbacks onto the view: codes refresh and hide progress, texts become
        // messages, and toggles show or hide progress.
        view.showProgress();
        TempProductDocModel mTempProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
        TakeOrderEntity tTakeOrderEntity = mTempProductDocModel.getOrderObject(TakeOrderEntity.class, order.getTitle(), CommonUtil.parseLong(settings.getNames()[0]), CommonUtil.parseLong(settings.getNames()[1]));
        mTempProductDocModel.close();
        TakeOutMain takeOutMain = new TakeOutMain(RootApplication.getInstance2());
        takeOutMain.handleOrder(tTakeOrderEntity, new TakeOrderView() {
            @Override
            public void onCode(int status) {
                view.refresh();
                view.hideProgress();
            }

            @Override
            public void onText(String text) {
                view.showMessage(text);
            }

            @Override
            public void onToggle(boolean isStart) {
                if (isStart) {
                    view.showProgress();
                } else {
                    view.hideProgress();
                }
            }

            @Override
            public void onOrderDetail(TakeOrderEntity order, String localOrderNo, String onlineOrderNo) {
                // The online order number is shown as the message, and progress ends.
                view.showMessage(onlineOrderNo);
                view.hideProgress();
            }

            @Override
            public void onOrder(TakeOrderEntity order) {
                // Finished orders are passed on to TakeOrderNotifier along with this listener.
                TakeOrderNotifier.notifyOrder(this, order);
            }
        });
    }

    public void settleTakeOrderWith(TradeRecord order, TakeOrderView listener) {
        // Same lookup as settleTakeOrder, but the caller supplies the listener and progress is not
        // touched here; checkOrders uses it for the bulk pass.
        TempProductDocModel mTempProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
        TakeOrderEntity tTakeOrderEntity = mTempProductDocModel.getOrderObject(TakeOrderEntity.class, order.getTitle(), CommonUtil.parseLong(settings.getNames()[0]), CommonUtil.parseLong(settings.getNames()[1]));
        mTempProductDocModel.close();

        TakeOutMain takeOutMain = new TakeOutMain(RootApplication.getInstance2());
        takeOutMain.handleOrder(tTakeOrderEntity, listener);
    }
}
