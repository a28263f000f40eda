/*
 * Shows one sales order's details and runs its returns, refunds and payment changes. The intent
 * extra orderVariant picks which presenter loaders fill the pay types and the product document,
 * and isTransactionDetail decides whether return controls appear. The nested ReturnProductDialog
 * handles both a single-item return and a whole-order return. It routes each return to one of
 * three paths: an original-route online refund through ReturnOrderUtil, coupon revocation on a
 * worker thread that reports back through mainHandler, or a local returnFull or settleChainMember.
 * The fields isRepeat, isPaySuccess, refundOrderNo and returnOrderInfoEntity are shared across
 * these paths to stop a second submission. A separate change-payment dialog rewrites the order's
 * accounts through SalesOrderSync, after a permission check and an optional online payment.
 */
package com.ixsalia.report.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.auth.AuthChecker;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.AccountDao;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.CertificateV2;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.SplitPayRecord;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.pos.PayTypeSpecific;
import com.ixsalia.diamond.R;
import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.entity.ProductPromotionRecordEntity;
import com.ixsalia.entity.ReturnInfo;
import com.ixsalia.entity.ReturnOrderDetailEntity;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.PosControl;
import com.ixsalia.main.SettlementSyncTask;
import com.ixsalia.main.TimeIntervalSingle;
import com.ixsalia.member.setting.notice.NoticeSmsDetailActivity;
import com.ixsalia.meituan.MeituanApi;
import com.ixsalia.models.OrderQueryModel;
import com.ixsalia.models.TempProductDocModel;
import com.ixsalia.newopentable.order.OpenTableRequestUtil;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.hardware.CustomerDisplayConfig;
import com.ixsalia.report.models.OrderSettlementReport;
import com.ixsalia.report.transactiondetail.OrderDetailsRoot;
import com.ixsalia.report.transactiondetail.TransactionDetailView;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.HintPopup;
import com.ixsalia.ui.ReturnedInfoDialog;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.LazyHolder;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.OptionalValue;
import com.ixsalia.util.PayHelper;
import com.ixsalia.util.ReturnOrderUtil;
import com.ixsalia.util.StringHelper;
import com.ixsalia.util.WorkerThread2;
import com.ixsalia.util.device.DisplayUtil;
import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.helpers.ZeroChecker;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkDataNullResponse;
import com.ixsalia.util.network.model.LqkDataResponse;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.numeral.SpanUtil;
import com.ixsalia.util.view.InputFilterUtil;

import app.core.PayDialog;
import app.pay.config.AppConfig;
import app.core.order.refund.RefundCallback;
import app.order.sync.AccountItem;
import app.order.sync.PartnerIdQuery;
import app.order.sync.PaymentTypeLoader;
import app.order.sync.ReceivableAccountQuery;
import app.order.sync.SalesOrderSync;
import app.order.sync.SettleReceiptPrinter;
import app.order.sync.VipQuery;
import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class TransactionDetails extends OrderDetailsRoot {

    /**
     * Becomes true once a full return or an online refund has been launched, and confirmReturn
     * then refuses to start another. It is reset to false when a refund fails, ends with an
     * unknown result or cannot build its request, and again at the end of onDeleteSuc.
     */
    boolean isRepeat = false;//判断是否是重复请求

    View btnFullReturn;
    private View root;
    private TextView label;
    ReturnOrderInfoEntity returnOrderInfoEntity;
    /**
     * Filled by the change-payment dialog factory with the order's receivable accounts.
     * subscribeChangePaymentConfirmBtn uses it as the baseline, comparing it position by position
     * with the accounts the user confirms.
     */
    private List<AccountItem> originPayments = new ArrayList<>();
    /**
     * Holds the subscription to the change-payment confirm stream and each changePayments request.
     * It is disposed in onDestroy so results arriving later do not touch a destroyed activity.
     */
    private io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

    /**
     * True when the screen is opened through start or startForResult, and false through
     * startByMemeber. It gates the operation view in setupReturnResettlePanel and the per-item
     * return buttons in setProductOtherInfo.
     */
    private boolean isTransactionDetail = false;

    /**
     * Created on first use by executeNetworkRunnable. Coupon revocation loops run on it rather
     * than on the main thread.
     */
    @Nullable
    private WorkerThread2 asynchronousThreadManage;
    private MessageDialog wiFiDialog;
    private ReturnedInfoDialog infoDialog;
    private AuthorityDialog authorityDialog;
    /**
     * Read from productDocEntity in setBottomButton. While it is null the delete button is not
     * wired. When the user confirms, true selects deleteOrder and false selects deleteOnlyMark.
     */
    private Boolean whetherNewRecordOnDelete;
    /**
     * Defaults to 0 when the extra is missing. 0 matches no branch in getPayTypes or
     * getProductDoc, so nothing would load, but start and startForResult reject any value other
     * than the three constants below.
     */
    private int orderVariant = 0;
    //1：正常订单，2：历史旧的退货订单，3：正常订单的退货单
    public final static int TYPE_NORMAL_ORDER = 1;
    public final static int TYPE_LEGACY_RETURN_ORDER = 2;
    public final static int TYPE_ORIGIN_ORDER = 3;

    View btnChangePayment;

    /**
     * 混合支付标志位
     */
    public final int COMBINATION_PAYMENT = 100;

    /**
     * Created on first get(). Its constructor reads groupList, the coupon list and
     * payTypeItemArrayList to decide which rows to keep, so the layout reflects whatever order
     * data exists at that moment.
     */
    private LazyHolder<ReturnProductDialog> returnProdcutDialog = new LazyHolder<ReturnProductDialog>() {
        @Override
        protected ReturnProductDialog create() {
            return new ReturnProductDialog(TransactionDetails.this);
        }
    };
    /**
     * The factory runs three queries before building the dialog: the order's receivable accounts
     * go into originPayments, the partner id decides whether member payment types are offered, and
     * the resulting payment list fills the dialog. setupReturnResettlePanel calls get() from
     * onCreate, so these queries run when the screen opens.
     */
    private LazyHolder<ChangePaymentDialog> changePaymentDialog = new LazyHolder<ChangePaymentDialog>() {
        @Override
        protected ChangePaymentDialog create() {
            originPayments.addAll(new ReceivableAccountQuery().execute(new ReceivableAccountQuery.Params(mOrderNo
                    , mOrderTime)).accounts);
            OptionalValue<Long> memberOpt = new PartnerIdQuery().execute(new PartnerIdQuery.Params(mOrderNo, mOrderTime)).value;
            boolean isMemberUsed = memberOpt != OptionalValue.<Long>empty();
            List<AccountItem> paymentItems = new PaymentTypeLoader().execute(new PaymentTypeLoader.Params(isMemberUsed)).items;

            return new ChangePaymentDialog(getActivity(), originPayments, paymentItems);
        }
    };

    /**
     * 线上退款是否已成功，用于防止重复提交退款
     */
    volatile boolean isPaySuccess = false;
    /**
     * Number of the refund document for the current whole-order refund. executeRefund sets it to
     * the existing temporary return order or to a freshly generated number, and later returnFull
     * calls after a refund or a coupon revocation pass it on.
     */
    String refundOrderNo = null;

    /**
     * Message codes handled by mainHandler. revokeFinish comes from revokeGroup and
     * revokeCouponFinish from revokeDouYinCoupon. In both, arg1 is the success count, arg2 the
     * failure count and obj the error text or null.
     */
    private final int revokeFinish = 66;
    private final int revokeCouponFinish = 67;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so orderVariant and isTransactionDetail are
        // already set if the base class calls the overridden loaders or view hooks while it
        // creates the screen.
        orderVariant = getIntent().getIntExtra("orderVariant", 0);
        isTransactionDetail = getIntent().getBooleanExtra("isTransactionDetail", false);
        super.onCreate(savedInstanceState);
        // The base class may finish the activity during its own onCreate. Returning here skips
        // title and panel setup on a screen that is closing.
        if (isFinishing()) {
            return;
        }
        // The member-record entry point gets the consumption-detail title plus a right-side link
        // that opens the SMS notice detail for this member and order date.
        if (getIntent().getBooleanExtra("bIsMemberRecord", false)) {
            setTitleTextView(com.ixsalia.vip.R.string.mc_consume_detail_title_txt);
            setTitleTextViewRight(R.string.notice_sms_detail_short_title_jump, v -> {
                TrackViewHelper.trackViewOnClick(v);
                startNoticeSmsDetail();
            });
        } else {
            setTitleTextViewHideRightView(R.string.pos_report_transaction_details_title);
        }
        setupReturnResettlePanel();
    }

    /**
     * Accepts only TYPE_NORMAL_ORDER, TYPE_LEGACY_RETURN_ORDER or TYPE_ORIGIN_ORDER. Any other
     * value, for example 0, throws IllegalArgumentException before an intent is built.
     */
    public static void start(Context context, String orderNo, String orderTime, int orderVariant) {
        if (orderVariant != TYPE_NORMAL_ORDER && orderVariant != TYPE_LEGACY_RETURN_ORDER && orderVariant != TYPE_ORIGIN_ORDER) {
            throw new IllegalArgumentException("不支持的订单类型");
        }
        Intent intent = OrderDetailsRoot.obtainIntent(context, TransactionDetails.class, orderNo, orderTime);
        intent.putExtra("bIsMemberRecord", false);
        intent.putExtra("orderVariant", orderVariant);
        intent.putExtra("isTransactionDetail", true);
        context.startActivity(intent);
    }

    /**
     * Chooses the variant by querying the local data. If the order already has a return order it
     * opens as TYPE_ORIGIN_ORDER, otherwise as TYPE_NORMAL_ORDER. The finally block closes the
     * query model even if the query or startActivity throws.
     */
    public static void startByMemeber(Context context, String orderNo, String orderTime) {
        Intent intent = OrderDetailsRoot.obtainIntent(context, TransactionDetails.class, orderNo, orderTime);
        intent.putExtra("bIsMemberRecord", true);
        intent.putExtra("isTransactionDetail", false);
        OrderQueryModel orderQueryModel = new OrderQueryModel(RootApplication.getInstance2());
        try {
            intent.putExtra("orderVariant", orderQueryModel.hasReturnOrder(orderNo, orderTime) ? TYPE_ORIGIN_ORDER : TYPE_NORMAL_ORDER);
            context.startActivity(intent);
        } finally {
            orderQueryModel.close();
        }
    }

    /**
     * Same validation and extras as start, but launched for a result. returnWholeOrder and the
     * chain-settlement onError callback set RESULT_OK, so the caller can tell that a return
     * happened.
     */
    public static void startForResult(Activity activity, String orderNo, String orderTime, int orderVariant, int requestCode) {
        if (orderVariant != TYPE_NORMAL_ORDER && orderVariant != TYPE_LEGACY_RETURN_ORDER && orderVariant != TYPE_ORIGIN_ORDER) {
            throw new IllegalArgumentException("不支持的订单类型");
        }
        Intent intent = OrderDetailsRoot.obtainIntent(activity, TransactionDetails.class, orderNo, orderTime);
        intent.putExtra("bIsMemberRecord", false);
        intent.putExtra("orderVariant", orderVariant);
        intent.putExtra("isTransactionDetail", true);
        activity.startActivityForResult(intent, requestCode);
    }

    private void startNoticeSmsDetail() {
        Intent intent = new Intent(this, NoticeSmsDetailActivity.class);
        VipEntity bpartnerDocEntity = this.bpartnerDocEntity;
        // Dashes are stripped from the member phone, so for example "12-34" becomes "1234". An
        // empty string is sent when no member entity is loaded.
        intent.putExtra("extra_member_phone", bpartnerDocEntity != null ? bpartnerDocEntity.phone.replace("-", "") : "");
        intent.putExtra("extra_send_date", StringHelper.formatDate(mOrderTime));
        startActivity(intent);
    }

    private void _getPayTypes_legacyReturnOrder(String orderNo, String orderTime) {
        mPresenter.loadPayTypes(orderNo, orderTime, true);
    }

    private void _getPayTypes_normalOrder(String orderNo, String orderTime) {
        mPresenter.loadPayTypes(orderNo, orderTime, false);
    }

    private void _getPayTypes_originOrder(String orderNo, String orderTime) {
        mPresenter.loadOrderPayTypes(orderNo, orderTime);
    }

    private void _getProductDoc_legacyReturnOrder(String orderNo, String orderTime) {
        mPresenter.loadReturnOrderDoc(orderNo, orderTime);
    }

    private void _getProductDoc_normalOrder(String orderNo, String orderTime) {
        mPresenter.loadOrderDocWithMode(orderNo, orderTime, false);
    }

    private void _getProductDoc_originOrder(String orderNo, String orderTime) {
        mPresenter.loadRelatedReturnOrder(orderNo, orderTime);
    }

    /**
     * Dispatch on orderVariant. Normal orders call loadPayTypes with false, legacy return orders
     * call loadPayTypes with true, and origin orders with returns call loadOrderPayTypes. An
     * unknown variant loads no pay types.
     */
    @Override
    public void getPayTypes(String orderNo, String orderTime) {
        if (orderVariant == TYPE_NORMAL_ORDER) {
            _getPayTypes_normalOrder(orderNo, orderTime);
        } else if (orderVariant == TYPE_LEGACY_RETURN_ORDER) {
            _getPayTypes_legacyReturnOrder(orderNo, orderTime);
        } else if (orderVariant == TYPE_ORIGIN_ORDER) {
            _getPayTypes_originOrder(orderNo, orderTime);
        }
    }

    /**
     * Dispatch on orderVariant in the same way as getPayTypes. Normal orders load their document
     * with mode false, legacy return orders load the return document, and origin orders load the
     * related return order. An unknown variant loads nothing.
     */
    @Override
    public void getProductDoc(String orderNo, String orderTime) {
        if (orderVariant == TYPE_NORMAL_ORDER) {
            _getProductDoc_normalOrder(orderNo, orderTime);
        } else if (orderVariant == TYPE_LEGACY_RETURN_ORDER) {
            _getProductDoc_legacyReturnOrder(orderNo, orderTime);
        } else if (orderVariant == TYPE_ORIGIN_ORDER) {
            _getProductDoc_originOrder(orderNo, orderTime);
        }
    }

    private void setupReturnResettlePanel() {
        if (isTransactionDetail) {
            setOperationViewVisible(true);
        }
        btnFullReturn = findViewById(R.id.btnFullReturn);
        btnChangePayment = findViewById(R.id.btnChangePayment);
        // Changing the payment is offered only when chain settlement is off and combination pay is
        // enabled. Otherwise the button is removed from the layout.
        if (AppConfig.getInstance().isChainSettlement() || !AppConfig.getInstance().isCombinationPayEnabled()) {
            btnChangePayment.setVisibility(View.GONE);
        }

        btnFullReturn.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // The full-return button does not open the dialog directly. The presenter first checks
            // the order and answers through toReturnOrder, which either resumes a pending refund
            // or opens the whole-order dialog.
            mPresenter.checkReturnOrder(mOrderNo, mOrderTime);
        });
        btnChangePayment.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            changePaymentDialog.get().show();
        });

        // Calling get() here creates the change-payment dialog, and runs its queries, during
        // onCreate. Every confirm press is then delivered to subscribeChangePaymentConfirmBtn, and
        // the subscription lives in disposable until onDestroy.
        disposable.add(changePaymentDialog.get().observeConfirm().subscribe((io.reactivex.functions.Consumer<Pair<View, List<AccountItem>>>) this::subscribeChangePaymentConfirmBtn));
    }

    /**
     * Checks run in a fixed order, and each failure returns with a toast: two online accounts
     * together, no change at all (which only closes the dialog), a member on the order who no
     * longer exists, and a required network that is absent. Only after these does it show loading
     * and run the permission-gated change.
     */
    private void subscribeChangePaymentConfirmBtn(Pair<View, List<AccountItem>> pair) {
        final View confirmBtn = pair.first;
        final List<AccountItem> paymentAccounts = pair.second;
        // Two accounts that both pass isOnlinePay are rejected, because only one online collection
        // can be run for a change.
        if(paymentAccounts.size()==2&&isOnlinePay(paymentAccounts.get(0))&&isOnlinePay(paymentAccounts.get(1))){
            ToastUtils.instance.showResource(R.string.two_online_pay_not_allow_same_time);
            return;
        }
        boolean isPaymentChanged = paymentAccounts.size() != originPayments.size();
        // A different number of accounts counts as a change. Otherwise the lists are compared
        // position by position.
        for (int i = 0; !isPaymentChanged && i < paymentAccounts.size(); i++) {
            AccountItem newItem = paymentAccounts.get(i);
            AccountItem oldItem = originPayments.get(i);
            // Accounts with id 10013 share that id, so two of them also differ by name. For
            // example, an old list of 10001 and 10013 "A" against a new list of 10001 and 10013
            // "B" counts as changed.
            if (newItem.accountId != oldItem.accountId
                    || newItem.accountId == 10013 && oldItem.accountId == 10013 && !newItem.name.equals(oldItem.name)) {
                isPaymentChanged = true;
                break;
            }
        }
        if (!isPaymentChanged) {
            changePaymentDialog.get().dismiss();
            return;
        }
        OptionalValue<Long> memberOpt = new PartnerIdQuery().execute(new PartnerIdQuery.Params(mOrderNo, mOrderTime)).value;
        // If the order has a partner id but VipQuery finds no member for it, the change stops.
        // That way a member payment is never rewritten onto a member who no longer exists.
        if (!memberOpt.isEmpty() && new VipQuery().execute(new VipQuery.VipRequest(memberOpt.get())).getVip() == null) {
            ToastUtils.instance.showResource(R.string.vip_not_exits);
            return;
        }
        if (RootApplication.getIxsaliaPreferenceManager().requiresNetwork() && !NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.instance.showResource(com.ixsalia.db.R.string.please_check_network);
            return;
        }
        changePaymentDialog.get().showLoading();

        // When the new accounts contain an online account, the first such account is collected
        // through showOnliePayDialog and the accounts are rewritten only in its success callback.
        // Otherwise changePayments runs immediately.
        Runnable changePayment = () -> {
            Runnable changePaymentMode = () -> changePayments(confirmBtn, paymentAccounts, memberOpt);
            AccountItem ws = CollectionUtils.find(paymentAccounts, (item) -> isOnlinePay(item));
            if (ws != null) {
                showOnliePayDialog(ws, changePaymentMode);
            } else {
                changePaymentMode.run();
            }
        };

        // Permission 90030 lets the change run at once. Without it, a password dialog must succeed
        // first, and a failed verification does nothing further.
        AuthChecker authChecker = new AuthChecker(getActivity());
        boolean hasPermission = authChecker.checkPermission(90030);
        authChecker.release();
        if (hasPermission) {
            changePayment.run();
        } else {
            PasswordVerifyDialog dialog = new PasswordVerifyDialog(getActivity());
            dialog.setListener(new PasswordVerifyDialog.VerifyCallback() {
                @Override
                public void onSuccess() {
                    changePayment.run();
                }

                @Override
                public void onFailure() {
                }
            });
            dialog.show();
        }
    }

    /**
     * The confirm button is made unclickable so a second tap cannot submit the same change again.
     * The SalesOrderSync work runs on the io scheduler and its result arrives on the main thread.
     */
    private void changePayments(View confirmBtn, @NonNull List<AccountItem> paymentAccounts, OptionalValue<Long> memberOpt) {
        confirmBtn.setClickable(false);
        try {
            SalesOrderSync solver = new SalesOrderSync(ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection());
            disposable.add(solver.changePayments(new SalesOrderSync.OrderRequest(mOrderNo, StringUtils.toLong(mOrderTime),
                            paymentAccounts, memberOpt))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((result) -> {
                        // On success the dialog closes, the change button is disabled, a
                        // settlement receipt is printed for the order number and time returned,
                        // the list screen is flagged for refresh, and the activity finishes.
                        changePaymentDialog.get().dismiss();
                        btnChangePayment.setClickable(false);
                        new SettleReceiptPrinter().execute(new SettleReceiptPrinter.Params(result.getOrderNo(), "" + result.getOrderTime()));
                        getIxsaliaPreferenceManager().setNeedRefresh(true);
                        finish();
                    }, (e) -> {
                        // A BalanceInsufficientException gets the member-balance toast; other
                        // errors are logged. In both cases the confirm button becomes clickable
                        // again so the user can retry.
                        if (e instanceof SalesOrderSync.BalanceInsufficientException) {
                            ToastUtils.instance.showResource(R.string.pos_member_amount_not_enough);
                        } else {
                            e.printStackTrace();
                            ToastUtils.instance.showText("Oops");
                        }
                        confirmBtn.setClickable(true);
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An account counts as online only when both its account id is in the first set and its
     * direction value is in the second set. For example, 10009 with direction 8 is online, while
     * 10009 with direction 2, or 10001 with any direction, is not.
     */
    private boolean isOnlinePay(AccountItem ws) {
        return (ws.accountId == 10007 || ws.accountId == 10023
                || ws.accountId == 10031
                || ws.accountId == 10029
                || ws.accountId == 10022
                || ws.accountId == 10009)
                && (ws.direction.get() == 0 || ws.direction.get() == 1
                    || ws.direction.get() == 4
                    || ws.direction.get() == 11
                    || ws.direction.get() == 19
                    || ws.direction.get() == 15
                    || ws.direction.get() == 16
                    || ws.direction.get() == 9
                    || ws.direction.get() == 5
                    || ws.direction.get() == 6
                    || ws.direction.get() == 8);
    }

    private void showOnliePayDialog(AccountItem ws, Runnable syncAccounts) {
        // Only 10007 maps to pay type 1 and 10009 to pay type 5. For any other account the method
        // returns at once and syncAccounts is not run.
        int payType = ws.accountId == 10007 ? 1 :
                ws.accountId == 10009 ? 5 : 0;
        if (payType == 0) {
            return;
        }

        final OnlinePayEntity.Builder builder = new OnlinePayEntity.Builder<>();
        builder.withHandler((Handler) null);
        builder.withOrderNo(mOrderNo);
        builder.withPayment((long) payType);
        builder.withSecondPayment(false);
        // The amount to collect is the account's own amount, not the order total, converted to
        // text for the pay entity.
        builder.withTotalAmount(String.valueOf(ws.amount.get()));
        builder.withTvTotalAmount((TextView) null);
        builder.withUseType(2);
        builder.withDualPresentation(false);
        OnlinePayEntity onlinePayEntity = builder.build();
        PayDialog payDialog = new PayDialog(this, onlinePayEntity, new PayDialog.PayCallback() {
            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public void onProgress(long lDuration, boolean show) {

            }

            @Override
            public void onQrCode(Bitmap qrCode) {

            }

            @Override
            public void onQrText(String qrText) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.instance.showText(errorMessage);
            }

            // The accounts are rewritten only after the online collection reports success. An
            // error only shows its message and leaves the order unchanged.
            @Override
            public void onSuccess(String cardNo) {
                syncAccounts.run();
            }
        });
        payDialog.show();
    }

    @Override
    protected void onDeleteFail(String errorMsg) {
        // Shows the server's message when there is one, and otherwise the generic delete-failure
        // text.
        ToastUtils.instance.showText(TextUtils.isEmpty(errorMsg)?
                getString(R.string.pos_report_transaction_details_delete_fail):
                errorMsg);
    }

    /**
     * Set to true when the user gives up on coupon revocation and chooses a cash return in
     * showCashReturnDialog. Each finished revocation run resets it, and onDeleteSuc reads it.
     */
    private boolean isUseCashForGroup;
    /**
     * Built on the thread that constructs the activity, which is the main thread, so the
     * revocation results posted from the worker thread are handled there. Every message first
     * hides the waiting dialog.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showWaitingDialog(false);
            switch (msg.what) {
                case revokeFinish:
                    isUseCashForGroup = false;
                    CommonUtil.log("团购券撤销的成功数量：" + msg.arg1 + "，失败的数量：" + msg.arg2);
                    // Zero failures means every coupon was revoked, so the whole order is returned
                    // with every recorded pay line at its own amount, using return mode 3 for
                    // revokeGroup and 6 for revokeDouYinCoupon. Any failure opens the cash-return
                    // dialog with a retry option for the same revocation.
                    if (msg.arg2 == 0) {
                        ArrayList<PosActivityPayTypeItem> itemArrayList = new ArrayList<>();
                        for (SplitPayRecord payTypeItem : payTypeItemArrayList) {
                            itemArrayList.add(new PosActivityPayTypeItem(payTypeItem, payTypeItem.amount));
                        }
                        returnFull(false, itemArrayList, 3, refundOrderNo);
                    } else {
                        showCashReturnDialog(msg, true, 3);
                    }
                    break;
                case revokeCouponFinish:
                    isUseCashForGroup = false;
                    CommonUtil.log("抖音团购券撤销的成功数量：" + msg.arg1 + "，失败的数量：" + msg.arg2);
                    if (msg.arg2 == 0) {
                        ArrayList<PosActivityPayTypeItem> itemArrayList = new ArrayList<>();
                        for (SplitPayRecord payTypeItem : payTypeItemArrayList) {
                            itemArrayList.add(new PosActivityPayTypeItem(payTypeItem, payTypeItem.amount));
                        }
                        returnFull(false, itemArrayList, 6, refundOrderNo);
                    } else {
                        showCashReturnDialog(msg, true, 6);
                    }
                    break;
            }
        }
    };

    /**
     * 撤销所有抖音团购券
     */
    private void revokeDouYinCoupon() {
        // Revokes the certificates one at a time from the head of certificatesV2List, removing
        // each one that succeeds, so a retry only revisits the ones left. The loop stops at the
        // first failure. For example, with 3 certificates and the second one failing, arg1 is 1,
        // arg2 is 2 and two certificates stay in the list.
        executeNetworkRunnable(() -> {
            int mTotal = certificatesV2List.size();
            int successNum = 0;
            String errorMsg = null;
            while (certificatesV2List.size() > 0) {
                CertificateV2 item = certificatesV2List.get(0);
                JSONObject jsonObject = OpenTableRequestUtil.RequestParamsFactory.create();
                try {
                    // If building the JSON fails, the error is only logged and the request is
                    // still posted with whatever the object holds.
                    jsonObject.put("certificateId", item.getCertificate_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LqkDataNullResponse data = HttpClient2.INSTANCE.postJson(jsonObject, ServerUrls.instance.dyCouponReverse());
                CommonUtil.log("撤销抖音团购券的返回值：" + data);
                LqkResponse response = data.getLqkResponse();
                if (response.isResult()) {
                    certificatesV2List.remove(item);
                    successNum++;
                } else {
                    if (StringUtils.isBlank(response.getMessage())) {
                        errorMsg = "异常，返回值错误";
                    } else {
                        errorMsg = response.getMessage();
                    }
                    break;
                }
            }
            mainHandler.obtainMessage(revokeCouponFinish, successNum, mTotal - successNum, errorMsg).sendToTarget();
        });
    }


    /**
     * 撤销所有团购券
     */
    private void revokeGroup() {
        // Same head-first loop as revokeDouYinCoupon, over groupList. A null response from
        // cancelCoupon is reported with the no-network message and ends the loop; a rejected
        // response ends it with the server message or a fixed fallback text.
        executeNetworkRunnable(new Runnable() {
            @Override
            public void run() {
                int mTotal = groupList.size();
                int revokeNumSuccess = 0;
                String errorMsg = null;
                while (groupList.size() > 0) {
                    String groupNo = (String) groupList.get(0);
                    LqkDataResponse<String> lqkDataResponse = MeituanApi.cancelCoupon(groupNo);
                    if (lqkDataResponse == null) {
                        errorMsg = getString(R.string.new_pos_no_network_title);
                        break;
                    }
                    LqkResponse response = lqkDataResponse.getLqkResponse();
                    if (response.isResult()) {
                        groupList.remove(groupNo);
                        revokeNumSuccess++;
                    } else {
                        if (StringUtils.isBlank(response.getMessage())) {
                            errorMsg = "异常，返回值错误";
                        } else {
                            errorMsg = response.getMessage();
                        }
                        break;
                    }
                }
                mainHandler.obtainMessage(revokeFinish, revokeNumSuccess, mTotal - revokeNumSuccess, errorMsg).sendToTarget();
            }
        });
    }

    /**
     * Without a network the message dialog is shown, reused if it already exists, and the runnable
     * is dropped. Otherwise the worker thread is created if needed and the waiting dialog shows
     * until mainHandler receives the result.
     */
    private void executeNetworkRunnable(Runnable runnable) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (wiFiDialog == null) {
                wiFiDialog = new MessageDialog(this);
            }
            wiFiDialog.show();
            return;
        }
        if (asynchronousThreadManage == null) {
            asynchronousThreadManage = new WorkerThread2();
        }
        showWaitingDialog(true);
        asynchronousThreadManage.post(runnable);
    }

    /**
     * 重新发起未完成的线上退款
     */
    private void extractedReturn(ReturnOrderInfoEntity returnOrderInfo) {
        // A refund that already succeeded in this screen must not be sent again, so the method
        // only confirms completion and stops.
        if (isPaySuccess) {
            showWaitingDialog(false);
            ToastUtils.instance.showText(getApplication().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete));
            return;
        }
        // Loads the saved return detail from the temporary document table, using the order time
        // for both time arguments, and closes the model right after the read.
        TempProductDocModel returnOrderModel = new TempProductDocModel(RootApplication.getInstance2());
        ReturnOrderDetailEntity detailEntity = returnOrderModel.getOrderObject(ReturnOrderDetailEntity.class,
                returnOrderInfo.getOrderNo(), returnOrderInfo.getOrderTime(), returnOrderInfo.getOrderTime());
        returnOrderModel.close();
        TradeRecord<?> refundEntity = ReturnOrderUtil.INSTANCE.buildReturnPayEntity(detailEntity.getMOrderNo(),
                detailEntity, detailEntity.getSelectedPayType());
        RefundCallback callback = new RefundCallback() {
            @Override
            public void onFail(@NonNull LqkResponse response) {
                showWaitingDialog(false);
                if (!TextUtils.isEmpty(response.getMessage())) {
                    ToastUtils.instance.showText(response.getMessage());
                }
            }

            @Override
            public void onSuccess(@NonNull LqkResponse response) {
                // isPaySuccess makes the success path run at most once. A combination-payment
                // detail returns every recorded pay line at its own amount; otherwise only the
                // stored selected pay type is returned. Both use return mode 1 and the existing
                // return order number.
                if (isPaySuccess) {
                    return;
                }
                isPaySuccess = true;
                if (detailEntity.isCombinationPayment()) {
                    ArrayList<PosActivityPayTypeItem> itemArrayList = new ArrayList<>();
                    for (SplitPayRecord payTypeItem : payTypeItemArrayList) {
                        itemArrayList.add(new PosActivityPayTypeItem(payTypeItem, payTypeItem.amount));
                    }
                    returnFull(false, itemArrayList, 1, returnOrderInfo.getOrderNo());
                } else {
                    returnFull(detailEntity.getSelectedPayType(), 1, returnOrderInfo.getOrderNo());
                }
                ToastUtils.instance.showText(getApplication().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete));
            }

            @Override
            public void onUnknownResult(@NonNull LqkResponse response, boolean finished) {
                // The waiting dialog is hidden only when the unknown result is final. An
                // unfinished one leaves it showing while the message, if any, is displayed.
                if (finished) {
                    showWaitingDialog(false);
                }
                if (!TextUtils.isEmpty(response.getMessage())) {
                    ToastUtils.instance.showText(response.getMessage());
                }
            }

            @Override
            public void onProgress(@NonNull LqkResponse response) {
            }
        };
        // The refund is started with the retry flag set to true, because a return order already
        // exists for it.
        ReturnOrderUtil.INSTANCE.startOnlineRefund(refundEntity, true, callback.asResponseCallback());
    }

    /**
     * A non-null groupList counts as having group coupons even when the list is empty.
     */
    private boolean hasGroup() {
        return groupList != null;
    }

    /**
     * Uses the same rule as ReturnProductDialog.isRefundable: a known pay code combined with an
     * online pay channel.
     */
    private boolean isOnLinePay(SplitPayRecord payTypeItem) {
        return PayTypeSpecific.isKnownPayCode(payTypeItem.payTypeID) && PayTypeSpecific.isOnlinePayChannel(payTypeItem.nSpareField1);
    }

    /**
     * True as soon as one recorded pay line is online. A null or empty list, or an exception while
     * checking, gives false.
     */
    public boolean isHasOnlinePay() {
        if (payTypeItemArrayList != null && !payTypeItemArrayList.isEmpty()) {
            try {
                for (SplitPayRecord payTypeItem : payTypeItemArrayList) {
                    if (isOnLinePay(payTypeItem)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isOnlinePayType() {
        if (payTypeItemArrayList == null) {
            return false;
        }
        for (SplitPayRecord payTypeItem : payTypeItemArrayList) {
            if (isOnlinePayType(payTypeItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks a fixed table of pay type id and channel pairs. For example, 10022 with channel 9 or
     * 10031 with channel 18 is online, while 10022 with channel 8 is not.
     */
    private static boolean isOnlinePayType(SplitPayRecord payTypeItem) {
        if (payTypeItem.payTypeID == 10007 && (payTypeItem.nSpareField1 == 0 || payTypeItem.nSpareField1 == 1 || payTypeItem.nSpareField1 == 4)) {
            return true;
        }
        if (payTypeItem.payTypeID == 10022 && (payTypeItem.nSpareField1 == 9)) {
            return true;
        }
        if (payTypeItem.payTypeID == 10009 && (payTypeItem.nSpareField1 == 8 || payTypeItem.nSpareField1 == 6 || payTypeItem.nSpareField1 == 5)) {
            return true;
        }
        if (payTypeItem.payTypeID == 10023 && (payTypeItem.nSpareField1 == 10 || payTypeItem.nSpareField1 == 11)) {
            return true;
        }
        if (payTypeItem.payTypeID == 10031 && (payTypeItem.nSpareField1 == 18 || payTypeItem.nSpareField1 == 19)) {
            return true;
        }
        if (payTypeItem.payTypeID == 10029 && (payTypeItem.nSpareField1 == 14 || payTypeItem.nSpareField1 == 15 || payTypeItem.nSpareField1 == 16)) {
            return true;
        }
        return false;
    }

    /**
     * finish() only schedules closing, so the drawer and customer-display steps below still run in
     * this call. The list screen is flagged for refresh and a product-change broadcast is sent
     * first.
     */
    @Override
    protected void onDeleteSuc() {
        IxsaliaPreferenceManager ixsaliaPreferenceManager = getIxsaliaPreferenceManager();
        ixsaliaPreferenceManager.setNeedRefresh(true);
        sendBroadcast(new Intent("pos_activity_change_data_product"));
        finish();

        boolean openBox = true;
        // Without coupons, the drawer stays closed only when combination pay is disabled and the
        // selected refund type is missing or not 10001 (cash). Every other case reaches the
        // open-box broadcast with openBox still true.
        if (!hasGroup() && !hasDouYinCoupon()) {
            PosActivityPayTypeItem payTypeItem = returnProdcutDialog.get().buildPayTypeItem(productDocEntity.getAmountReceived());
            if (!AppConfig.getInstance().isCombinationPayEnabled() && (payTypeItem == null || payTypeItem.payTypeID != 10001)) {
                openBox = false;
            }
        } else if (!isUseCashForGroup) {
            Iterator<SplitPayRecord> iterator = payTypeItemArrayList.iterator();
            while (iterator.hasNext() && iterator.next().payTypeID != 10001) {
            }
        }
        if (openBox) {
            sendBroadcast(new Intent("action_openbox"));
        }

        // Resets the customer display to a zero amount formatted with two decimals after the
        // return completes.
        CustomerDisplayConfig.INSTANCE.getInstance().showAmount(NumberFormatter.instance.formatFixed(0.0, 2));
        //初始化
        isRepeat = false;
    }

    /**
     * disposable is cleared after the base teardown. An ignored return order number registered by
     * executeRefund is removed only when a return order entity was recorded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
        if (returnOrderInfoEntity != null) {
            TimeIntervalSingle.INSTANCE.clearIgnoreReturnOrderNo();
        }
    }

    @Override
    protected void noNetworkOnUseChainMember() {
        String message = getActivity().getString(R.string.pos_return_online_member);
        // Member mode 1 shows the chain no-network text; any other mode shows the online-member
        // return text.
        String toast = RootApplication.getIxsaliaPreferenceManager().getMemberMode() == 1
                ? getActivity().getString(R.string.pos_report_transaction_details_delete_chain_nonetwork) : message;
        ToastUtils.instance.showText(toast);
    }

    /**
     * Appends one mark to the product name for each promotion record whose recordID equals the
     * item's productDocID. Type 0 adds the discount mark, type 1 the discount-price mark, and
     * types 3 and 4 the gift mark. For example, one record of type 0 and one of type 3 give the
     * name followed by the discount mark and then the gift mark.
     */
    @Override
    protected View obtainProductInfoItemView(OrderSettlementReport.OrderItem orderItem) {
        String name = orderItem.name;
        if (orderHeadEntity != null) {
            ArrayList<ProductPromotionRecordEntity> promotionRecords;
            if (orderHeadEntity.getOrderPromotionRecordEntity() == null) {
                promotionRecords = null;
            } else {
                promotionRecords = orderHeadEntity.getOrderPromotionRecordEntity().getPromotionRecordEntities();
            }
            if (promotionRecords != null && promotionRecords.size() != 0) {
                for (ProductPromotionRecordEntity record : promotionRecords) {
                    if (orderItem.productDocID == record.recordID) {
                        int promotionType = record.promotionType;
                        if (promotionType == 0) {
                            name = String.format("%s%s", name,
                                    getString(com.ixsalia.db.R.string.pos_product_promotion_mark_disount));
                        } else if (promotionType == 1) {
                            name = String.format("%s%s", name,
                                    getString(com.ixsalia.db.R.string.pos_product_promotion_mark_disount_price));
                        } else if (promotionType == 3 || promotionType == 4) {
                            name = String.format("%s%s", name,
                                    getString(com.ixsalia.db.R.string.pos_product_promotion_mark_gift));
                        }
                    }
                }
            }
        }
        View view = View.inflate(this, R.layout.pos_report_transaction_detailed_item, null);
        TextView productName = (TextView) view.findViewById(com.ixsalia.db.R.id.product_name);
        TextView productQty = (TextView) view.findViewById(com.ixsalia.db.R.id.product_qty);
        TextView productAmount = (TextView) view.findViewById(R.id.product_amount);
        productName.setText(name);
        productQty.setText(orderItem.getQuantityShow());
        productAmount.setText(RootApplication.getCurrencySymbol() + orderItem.getAmountQuantityOfOriginalShow());
        // Items with transaction type 100066 are drawn in the caveat colour. setProductOtherInfo
        // also never offers a return for them.
        if (orderItem.productTransacType == 100066) {
            productName.setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), com.ixsalia.db.R.color.caveat_text_color));
            productQty.setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), com.ixsalia.db.R.color.caveat_text_color));
            productAmount.setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), com.ixsalia.db.R.color.caveat_text_color));
        }
        view.findViewById(R.id.tv_times_info).setVisibility(View.GONE);
        setProductOtherInfo(view, orderItem);
        return view;
    }

    @Override
    protected boolean setBottomButton(View view, boolean enable) {
        // The delete button is set up only for orders that are not combination orders of the
        // isMTTGCombinationPayOrder kind and that allowDelete permits. The method returns true
        // only when it wires the click listener.
        if (!isMTTGCombinationPayOrder && allowDelete) {
            whetherNewRecordOnDelete = productDocEntity.whetherNewRecordOnDelete();
            // Requires shop type "150001", an enabled button, a known new-record flag and no
            // online pay line. The button is made visible only when the order has no associated
            // order, but the listener is set in both cases.
            if ("150001".equals(getIxsaliaPreferenceManager().getShopType()) && enable && whetherNewRecordOnDelete != null
                    && !isHasOnlinePay()) {
                if (!productDocEntity.isHasAssociatedOrder) {
                    view.setVisibility(View.VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackViewHelper.trackViewOnClick(v);
                        // The deletion runs from onCancel, after a network check for online
                        // members and with the waiting dialog shown. The dialog's onConfirm and
                        // onClose do nothing.
                        ConfirmDialog dialog = new ConfirmDialog(TransactionDetails.this, 1, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onCancel() {
                                if (!NetworkUtils.isNetworkAvailable(RootApplication.getInstance2()) && isUseOnlineMember()) {
                                    ToastUtils.instance.showResource(com.ixsalia.db.R.string.please_check_network);
                                    return;
                                }
                                showWaitingDialog(true);
                                if (whetherNewRecordOnDelete) {
                                    deleteOrder();
                                } else {
                                    deleteOnlyMark();
                                }
                            }

                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onClose() {
                            }
                        });
                        dialog.setTitle(getString(com.ixsalia.db.R.string.ol_deleteItem));
                        dialog.setLinkedMessage(getString(R.string.sales_change_deleteItemDetails));
                        dialog.setRightButtonText(getString(R.string.ol_yes));
                        dialog.setButtonLabel(getString(R.string.ol_no));
                        dialog.show();
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setNavigatingAssociatedOrderView(final String orderNo, final String orderTime, View root, TextView label) {
        // root and label are kept for the presenter callbacks getOrderNoByReturnNo and
        // getReturnNos, which arrive later and attach their click handlers to them.
        this.root = root;
        this.label = label;
        // A return order links back to its sales order. When it has an associated order the link
        // shows and the operation view hides; otherwise the full-return button is hidden. A legacy
        // return links directly with the given number, while a newer return first asks the
        // presenter for the origin order number.
        if (productDocEntity != null && productDocEntity.isReturnOrder) {
            label.setText(R.string.pos_go_associated_sales_order);

            if (productDocEntity.isHasAssociatedOrder) {
                root.setVisibility(View.VISIBLE);
                setOperationViewVisible(false);
            } else {
                findViewById(R.id.btnFullReturn).setVisibility(View.GONE);
            }
            if (orderVariant == TYPE_LEGACY_RETURN_ORDER) {
                //历史的退货订单
                root.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    start(this, orderNo, orderTime, TYPE_NORMAL_ORDER);
                });
            } else {
                //本次新产生的退货订单
                mPresenter.loadOrderNoByReturnNo(orderNo, orderTime);
            }
        } else {
            // For a sales order, the presenter checks whether it has return orders and answers
            // through getReturnNos.
            mPresenter.loadReturnNos(orderNo, orderTime);
        }
    }

    @Override
    public void getOrderNoByReturnNo(Pair<String, String> orderNoAndTime) {
        // Uses the root view stored by setNavigatingAssociatedOrderView, so it relies on that
        // method having run first. The origin order opens as a normal order.
        root.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            start(this, orderNoAndTime.first, orderNoAndTime.second, TYPE_NORMAL_ORDER);
        });
    }

    @Override
    public void getReturnNos(Boolean hasReturnNos) {
        // When return orders exist, the link text changes, return operations hide, and a tap opens
        // the return details for relationOrderNo with the order's time in milliseconds as text.
        if (hasReturnNos) {
            label.setText(R.string.pos_return_go_relation);
            setOperationViewVisible(false);
            root.setVisibility(View.VISIBLE);
            root.setOnClickListener(v -> {
                TrackViewHelper.trackViewOnClick(v);
                OrderDetailsByReturnDetails.start(this, productDocEntity.relationOrderNo,
                        "" + productDocEntity.dateTimeLong);
            });
        }
    }

    @Override
    protected void setProductOtherInfo(View view, OrderSettlementReport.OrderItem orderItem) {
        // Per-item return controls appear only when the order allows item returns and the screen
        // was opened as a transaction detail.
        if (productDocEntity.isCanReturnItem() && isTransactionDetail) {
            View returnButton = view.findViewById(R.id.return_button);
            TextView returnInfo = (TextView) view.findViewById(R.id.return_info);
            isOnlinePayType();
            // Items of type 100066 or 100015 and components of a meal set never get a return
            // button of their own. They only show the finished text when isShowReturn is true.
            if (orderItem.productTransacType != 100066 && !orderItem.isProductOfMealSet() && orderItem.productTransacType != 100015) {
                // A quantity near zero leaves nothing to return. Such an item shows the finished
                // text when isShowReturn is true, and otherwise just hides its button.
                if (ZeroChecker.instance.isNearZero(orderItem.quantity)) {
                    if (orderItem.isShowReturn()) {
                        returnInfo.setVisibility(View.VISIBLE);
                        returnButton.setVisibility(View.GONE);
                        headerReturnInfo.setVisibility(View.INVISIBLE);
                        headerReturnButton.setVisibility(View.GONE);
                        returnInfo.setText(com.ixsalia.db.R.string.pos_return_finish);
                    } else {
                        returnButton.setVisibility(View.INVISIBLE);
                        headerReturnButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // A single-item return is offered only when the order is not of the
                    // isMTTGPayOrder kind and allowReturnOneProduct is set. Type 100045 keeps its
                    // button slot but hides it.
                    if (!isMTTGPayOrder && allowReturnOneProduct) {
                        if (orderItem.productTransacType == 100045) {
                            returnButton.setVisibility(View.INVISIBLE);
                        } else {
                            returnButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        returnButton.setVisibility(View.INVISIBLE);
                    }
                    returnInfo.setVisibility(View.GONE);
                    headerReturnInfo.setVisibility(View.INVISIBLE);
                    headerReturnButton.setVisibility(View.GONE);
                    returnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackViewHelper.trackViewOnClick(v);
                            returnProdcutDialog.get().selectProduct((OrderSettlementReport.OrderItem) v.getTag());
                        }
                    });
                    // The item is stored as the button's tag, and the click handler reads it back
                    // to call selectProduct.
                    returnButton.setTag(orderItem);
                }
            } else if (orderItem.isShowReturn()) {
                returnInfo.setVisibility(View.VISIBLE);
                returnButton.setVisibility(View.GONE);
                returnInfo.setText(com.ixsalia.db.R.string.pos_return_finish);
                headerReturnInfo.setVisibility(View.INVISIBLE);
                headerReturnButton.setVisibility(View.GONE);
            } else {
                returnButton.setVisibility(View.GONE);
                headerReturnButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setReturnState(ReturnOrderInfoEntity returnOrderInfoEntity) {
        TextView tvFullReturn = (TextView) btnFullReturn.findViewById(R.id.tvFullReturn);
        this.returnOrderInfoEntity = returnOrderInfoEntity;
        // State 4 relabels the full-return button as refunding and state -8 as refund failed.
        // toReturnOrder treats both states as a pending online refund to resume. Any other state
        // keeps the current label.
        if (returnOrderInfoEntity.getOrderState() == 4) {
            tvFullReturn.setText(getString(com.ixsalia.db.R.string.takeout_refunding));
        } else if (returnOrderInfoEntity.getOrderState() == -8) {
            tvFullReturn.setText(getString(com.ixsalia.eleme.R.string.pos_refund_pay_fail));
        }
    }

    @Override
    public void toReturnOrder(boolean isJoinParent) {
        // A false isJoinParent means the order data is incomplete, so the user is asked to
        // download transaction data first.
        if (isJoinParent) {
            // A return entity in state 4 or -8 resumes the pending online refund through
            // extractedReturn instead of opening a new return dialog.
            if (returnOrderInfoEntity != null && (returnOrderInfoEntity.getOrderState() == 4 ||
                    returnOrderInfoEntity.getOrderState() == -8)) {
                showWaitingDialog(true);
                extractedReturn(returnOrderInfoEntity);
            } else
                returnProdcutDialog.get().selectOrder(productDocEntity);
        } else {
            ToastUtils.instance.showResource(com.ixsalia.vip.R.string.please_download_transaction_data_and_retry);
        }
    }

    private void showCashReturnDialog(Message msg, boolean isRetryMsg, int allMsgRevoked) {
        // onCancel gives up on revocation and returns the whole amount received as cash with mode
        // 2. onConfirm retries revokeGroup for code 3 or revokeDouYinCoupon for code 6, and does
        // so only when isRetryMsg is true.
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onCancel() {
                isUseCashForGroup = true;
                returnFull(new PosActivityPayTypeItem(10001, productDocEntity.getAmountReceived(),
                        getString(com.ixsalia.db.R.string.pos_report_transaction_pay_mode_cash), 0L), 2);
            }

            @Override
            public void onConfirm() {
                if (isRetryMsg){
                    if (allMsgRevoked == 3){
                        revokeGroup();
                    }else if (allMsgRevoked == 6){
                        revokeDouYinCoupon();
                    }
                }
            }

            @Override
            public void onClose() {
            }
        });
        // The dialog can be dismissed only when no coupon was revoked in this run. After a partial
        // revocation the user must either retry or fall back to cash.
        dialog.setCancelable(msg.arg1 == 0);
        dialog.setTitle(getString(R.string.pos_return_fail));
        if (msg.obj != null) {
            dialog.setLinkedMessage("" + msg.obj);
        } else {
            dialog.setLinkedMessage(getString(com.ixsalia.db.R.string.pos_paytype_group_return_fail));
        }
        dialog.setButtonLabel(isRetryMsg ? getString(com.ixsalia.db.R.string.pos_dialog_confirm_retry) : getString(com.ixsalia.db.R.string.pos_dialog_confirm_no));
        dialog.setRightButtonText(getString(com.ixsalia.db.R.string.pos_paytype_group_return_fail_return));
        dialog.show();
    }

    /**
     * One dialog serves both a single-item return (selectProduct) and a whole-order return
     * (selectOrder). A null returnProductDoc marks an item return. Its rows are detached and
     * re-attached between the two modes rather than rebuilt.
     */
    class ReturnProductDialog extends BaseDialog {
        @Nullable
        OrderSettlementReport returnProductDoc;
        /**
         * 退货条目
         */
        ArrayList<OrderSettlementReport.OrderItem> returnItems = new ArrayList<>();
        ViewGroup productInfoLayout;
        View amountLayout;
        EditText amountEdit;
        private ConfirmDialog fullReturnDialog;
        View quantityLayout;
        View amount2Layout;
        ViewGroup returnTypeLayout;
        EditText quantityEdit;
        HintPopup hintPopup = null;

        /**
         * Non-null while a chain settlement task is built or running. settleChainMember refuses to
         * start a second one, and cancel and onLoadStart clear it.
         */
        @Nullable
        SettlementSyncTask settlementTask;

        ReturnProductDialog(final Context context) {
            super(context, R.layout.pos_return_product_dialog);
            setPositionTop();
            View param = mView.findViewById(com.ixsalia.db.R.id.parameter);
            tvTitle = (TextView) param.findViewById(com.ixsalia.diamond.R.id.title);
            productInfoLayout = (ViewGroup) param.findViewById(com.ixsalia.vip.R.id.product_info);
            quantityLayout = productInfoLayout.findViewById(com.ixsalia.vip.R.id.quantity_l);

            View returnTypeView = productInfoLayout.findViewById(R.id.return_type_l);
            View groupView = productInfoLayout.findViewById(R.id.group_l);
            amountLayout = productInfoLayout.findViewById(com.ixsalia.vip.R.id.amount_l);
            amountEdit = (EditText) amountLayout.findViewById(R.id.amount);
            amount2Layout = productInfoLayout.findViewById(R.id.amount2_l);//部分退货的支付金额布局
            // Orders with group or coupon payments lose the quantity and return-type rows, because
            // they are refunded by revoking coupons. This is also why returnTypeLayout and
            // quantityEdit stay null in that case.
            if (hasGroup() || hasDouYinCoupon()) {
                detachView(quantityLayout);
                detachView(returnTypeView);
                TextView tv = (TextView) groupView.findViewById(R.id.group_value);
                if (hasGroup()) {

                    // Group codes are shown comma-joined, so a list of "A" and "B" displays "A,B".
                    // A coupon-only order drops the group row.
                    for (int i = 0; i < groupList.size(); i++) {
                        if (i > 0) {
                            tv.append("," + (String) groupList.get(i));
                        } else {
                            tv.setText((CharSequence) groupList.get(i));
                        }
                    }
                }else {
                    detachView(groupView);
                }
                int size = payTypeItemArrayList.size();
                for (int i = 0; i < size; i++) {
                    SplitPayRecord payTypeItem = payTypeItemArrayList.get(i);
                    String amount = NumberFormatter.instance.formatValueGrouped(Double.valueOf(payTypeItem.amount), true, true);
                    // The 10014 or 10038 line fills the main amount. With only one pay line the
                    // second amount row is dropped; otherwise the main label is relabeled. Any
                    // other line fills the second row with its name and amount, and if several do,
                    // the last one wins.
                    if (payTypeItem.payTypeID == 10014 || payTypeItem.payTypeID == 10038) {
                        setAmountText(amount);
                        if (size == 1) {
                            detachView(amount2Layout);
                        } else if (size > 1)  {
                            TextView tv2 = (TextView) amountLayout.findViewById(com.ixsalia.eleme.R.id.amount_lab);
                            tv2.setText(com.ixsalia.db.R.string.pos_paytype_group_return);
                        }
                    } else {
                        String name = payTypeItem.name;
                        TextView tv2 = (TextView) amount2Layout.findViewById(com.ixsalia.eleme.R.id.amount_lab);
                        tv2.setText(name);
                        tv2 = (TextView) amount2Layout.findViewById(R.id.amount);
                        tv2.setText(amount);
                    }
                }
            } else {
                detachView(amount2Layout);
                detachView(groupView);
                returnTypeLayout = (ViewGroup) returnTypeView.findViewById(R.id.return_type);
                for (int i = 0; i < returnTypeLayout.getChildCount(); i++) {
                    View childAt = returnTypeLayout.getChildAt(i);
                    // Each return-type button shows the original-route hint when its tagged pay
                    // type is refundable, hides the hint otherwise, and becomes the only selected
                    // button. buildPayTypeItem later reads that selection.
                    childAt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackViewHelper.trackViewOnClick(v);
                            PosActivityPayTypeItem payTypeItem =
                                    (PosActivityPayTypeItem) v.getTag();
                            if (isRefundable(payTypeItem)) {
                                showHintPopup(v);
                            } else {
                                dismissHintPopup();
                            }
                            if (payTypeItem.payTypeID == 10001) {
                                selectPayTypeButton(v);
                            } else {
                                selectPayTypeButton(v);
                            }
                        }
                    });
                }
                quantityEdit = (EditText) quantityLayout.findViewById(R.id.quantity);//退货的数量
                quantityEdit.setFilters(InputFilterUtil.decimalFilter(99, 3));
                quantityEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The quantity only drives the amount during an item return. During a
                        // whole-order return the listener does nothing.
                        if (returnProductDoc != null) {
                            return;
                        }
                        if (s.length() > 0) {
                            OrderSettlementReport.OrderItem item = returnItems.get(0);
                            double quantity = NumberParser.instance.parseLooseDouble(s);
                            // Typed quantities are capped at the item's quantity. For example,
                            // with an item quantity of 2 and 5 typed, the text is reset to "2.0"
                            // and selected; typing 1 recomputes the amount for one unit.
                            if (quantity > item.quantity) {
                                quantityEdit.setText(String.valueOf(item.quantity));
                                CommonUtil.focusAndSelect(quantityEdit);
                                return;
                            }

                            setAmountText(item.getAmountByQuantity(quantity));
                        }
                    }
                });
            }
            //底部操作按钮
            View rightBottom = mView.findViewById(com.ixsalia.vip.R.id.right_bottom);
            rightBottom.findViewById(com.ixsalia.db.R.id.canal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    cancel();
                }
            });
            rightBottom.findViewById(com.ixsalia.db.R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    // Returns that use an online member need a network. The check runs before the
                    // amount and permission checks.
                    if (!NetworkUtils.isNetworkAvailable(RootApplication.getInstance2()) && isUseOnlineMember()) {
                        ToastUtils.instance.showResource(com.ixsalia.db.R.string.please_check_network);
                        return;
                    }
                    // An enabled amount field means an item return. Its typed amount is required
                    // and is written to the first return item as the total to refund.
                    if (amountEdit.isEnabled()) {
                        // 部分退货金额不能为空
                        String refundPrice = amountEdit.getText().toString().trim();
                        if (StringHelper.isEmpty(refundPrice)) {
                            amountEdit.requestFocus();
                            CommonUtil.showToast(R.string.the_return_amount_cannot_be_empty);
                            return;
                        }
                        returnItems.get(0).setReturnProductTotalAmount(refundPrice);//置退回总额
                    }
                    // Users with return authority go straight on: chain settlement first collects
                    // return info, and otherwise confirmReturn runs. Others must pass
                    // authorityVerification, which continues the same path on success.
                    if (PosControl.hasReturnAuthority(context)) {
                        if (AppConfig.getInstance().isChainSettlement()) {
                            showReturnInfoDialog();
                        } else {
                            confirmReturn();
                        }
                    } else {
                        authorityVerification(context);
                    }

                    SoftInputUtils.instance.hideSoftInput(getActivity(), mView);
                }

            });
        }

        /**
         * The authority dialog is created once and reused. A successful verification dismisses the
         * return dialog and then follows the same chain-settlement or confirmReturn route as a
         * user who already has authority.
         */
        private void authorityVerification(Context context) {
            if (authorityDialog == null) {
                authorityDialog = new AuthorityDialog(context, new AuthorityDialog.AuthorityCallback() {
                    @Override
                    public void onVerified() {
                        returnProdcutDialog.get().dismiss();
                        if (AppConfig.getInstance().isChainSettlement()) {
                            showReturnInfoDialog();
                        } else {
                            confirmReturn();
                        }
                    }
                });
            }
            if (!authorityDialog.isShowing()) {
                authorityDialog.show();
            }
        }

        /**
         * Runs the prepared task on the io scheduler with the waiting dialog showing. It does
         * nothing when no task is set.
         */
        private void executeSettlementOfChainMember() {
            if (settlementTask != null) {
                showWaitingDialog(true);
                io.reactivex.schedulers.Schedulers.io().scheduleDirect(settlementTask);
            }
        }

        /**
         * 连锁退货
         */
        private void settleChainMember() {
            String quantity = quantityEdit != null ? quantityEdit.getText().toString() : "";
            // An item return needs a non-blank, non-zero quantity. Otherwise the waiting dialog
            // hides and the user is told to enter one.
            if (isItemReturn() && (StringUtils.isBlank(quantity) || StringUtils.instance.toDouble(quantity) == 0)) {
                ToastUtils.instance.showResource(R.string.sc_qtyinfo);
                showWaitingDialog(false);
                return;
            }
            // A task that already exists means a settlement is in progress, so a second press only
            // hides the waiting dialog.
            if (settlementTask != null) {
                showWaitingDialog(false);
                return;
            }
            // ReturnOrderUtil builds the settlement task from the order, member, return items,
            // return info and quantity. The callbacks map its events onto this screen: onError
            // closes the dialog, sets RESULT_OK and runs onDeleteSuc; onLoadStart clears
            // settlementTask; setPosModel starts execution.
            settlementTask = ReturnOrderUtil.INSTANCE.startProductReturn(productDocEntity
                    , isUseOnlineMember()
                    , isItemReturn()
                    , bpartnerDocEntity
                    , returnItems
                    , returnedInfoEntity
                    , quantity
                    , settlementTask
                    , new TransactionDetailView() {
                        @Override
                        public void setLoading(boolean isLoading) {
                            showWaitingDialog(isLoading);
                        }

                        @Override
                        public void onLoadFinished() {
                            noNetworkOnUseChainMember();
                        }

                        @Override
                        public void onError() {
                            returnProdcutDialog.get().dismiss();
                            setResult(Activity.RESULT_OK);
                            onDeleteSuc();
                        }

                        @NonNull
                        @Override
                        public PosActivityPayTypeItem getPayTypeItem(double amountReceived) {
                            return buildPayTypeItem(amountReceived);
                        }

                        @Override
                        public void onLoadStart() {
                            settlementTask = null;
                        }

                        @Override
                        public void setPosModel(@NonNull SettlementSyncTask task) {
                            executeSettlementOfChainMember();
                        }
                    });
            if (settlementTask != null) {
                executeSettlementOfChainMember();
            }
        }

        /**
         * synchronized with the isRepeat check so that a second confirm does not start a second
         * return. An item return goes to returnPartial; otherwise isNoReturn decides between
         * returnSelectedItem and returnWholeOrder.
         */
        private synchronized void confirmReturn() {
            if (isRepeat) {
                ToastUtils.instance.showResource(R.string.pos_return_goods);
                return;
            }
            Logger2.instance.log("repeat return goods=" + isRepeat);
            if (isItemReturn()) {
                returnPartial();
            } else if (!productDocEntity.isNoReturn()) {
                returnSelectedItem();
            } else {
                returnWholeOrder();
            }
        }

        /**
         * 部分退货
         */
        private void returnPartial() {
            PosActivityPayTypeItem payTypeItem = buildPayTypeItem(productDocEntity.getAmountReceived());
            double amountReceived = NumberParser.instance.parseLooseDouble(amountEdit.getText());

            // The online refund path is taken when the selected type is refundable and either the
            // quantity is zero or the amount is non-zero. A zero quantity is then rejected by the
            // check below. Every other case, such as a non-refundable type, settles through
            // settleChainMember.
            if (isRefundable(payTypeItem)
                    && (StringUtils.instance.toDouble(quantityEdit.getText().toString()) == 0
                    || amountReceived != 0)) {
                showWaitingDialog(true);
                String quantity = quantityEdit.getText().toString();
                if (StringUtils.isBlank(quantity) || StringUtils.instance.toDouble(quantity) == 0) {
                    ToastUtils.instance.showResource(R.string.sc_qtyinfo);
                    showWaitingDialog(false);
                    return;
                }
                executeRefund(payTypeItem, amountReceived, true, false);
            } else {
                showWaitingDialog(true);
                settleChainMember();
            }
        }

        /**
         * 退回整单
         */
        private void returnWholeOrder() {
            // RESULT_OK is set before any check, so the caller sees it even when the return stops
            // at a missing pay type or a blocked payment.
            setResult(Activity.RESULT_OK);
            PosActivityPayTypeItem payTypeItem = buildPayTypeItem(productDocEntity.getAmountReceived());
            if (payTypeItem == null) {
                ToastUtils.instance.showResource(R.string.pos_no_select_paytype);
                return;
            }
            // The combination button carries id COMBINATION_PAYMENT (100). For it, the first
            // refundable recorded line becomes the payment whose status is checked and refunded.
            boolean isCombinationReturn = payTypeItem.payTypeID == COMBINATION_PAYMENT;
            PosActivityPayTypeItem onlinePayType = null;
            if (isCombinationReturn) {
                for (PosActivityPayTypeItem payTypeTemp : payTypeItemArrayList) {
                    if (isRefundable(payTypeTemp)) {
                        onlinePayType = payTypeTemp;
                        break;
                    }
                }
            }
            int paymentId = onlinePayType != null ? onlinePayType.payTypeID : payTypeItem.payTypeID;
            kotlin.Pair<Boolean, Integer> payStatus = PayHelper.instance.checkPayStatus(paymentId);
            // PayHelper may block this payment id. In that case its error message is shown and
            // nothing is returned.
            if (payStatus.getFirst()) {
                ToastUtils.instance.showText(PayHelper.instance.getPayErrorMessage(payStatus.getSecond()));
                return;
            }
            if (paymentId == 10001) {
                isUserCashReturn = true;
            } else {
                isUserCashReturn = false;
            }
            // For group orders, a refundable line is refunded online first with refundAllPayTypes
            // true, and that refund's success runs revokeGroup. Without one, revocation starts
            // directly. The coupon branch below works the same way with revokeDouYinCoupon.
            if (hasGroup()) {
                PosActivityPayTypeItem groupPayType = null;
                for (PosActivityPayTypeItem payTypeTemp : payTypeItemArrayList) {
                    if (isRefundable(payTypeTemp)) {
                        groupPayType = payTypeTemp;
                        break;
                    }
                }
                if (groupPayType != null) {
                    isRepeat = true;
                    showWaitingDialog(true);
                    executeRefund(new PosActivityPayTypeItem(groupPayType, groupPayType.amount), groupPayType.amount, false, true);
                } else {
                    revokeGroup();
                    isRepeat = true;
                }
            } else if (hasDouYinCoupon()) {
                PosActivityPayTypeItem groupPayType = null;
                for (PosActivityPayTypeItem payTypeTemp : payTypeItemArrayList) {
                    if (isRefundable(payTypeTemp)) {
                        groupPayType = payTypeTemp;
                        break;
                    }
                }
                if (groupPayType != null) {
                    isRepeat = true;
                    showWaitingDialog(true);
                    executeRefund(new PosActivityPayTypeItem(groupPayType, groupPayType.amount), groupPayType.amount, false, true);
                } else {
                    revokeDouYinCoupon();
                    isRepeat = true;
                }
            } else if (isCombinationReturn) {
                if (onlinePayType == null) {
                    isRepeat = true;
                    showWaitingDialog(true);
                    boolean isMemberPayment = false;
                    ArrayList<PosActivityPayTypeItem> itemArrayList = new ArrayList<>();
                    for (SplitPayRecord payTypeItem1 : payTypeItemArrayList) {
                        if (!isMemberPayment) {
                            isMemberPayment = payTypeItem1.payTypeID == 10006;
                        }
                        itemArrayList.add(new PosActivityPayTypeItem(payTypeItem1, payTypeItem1.amount));
                    }
                    returnFull(false, itemArrayList, isMemberPayment ? 5 : 2, null);
                }else {
                    //混合支付中含线上支付时走原路退回
                    showWaitingDialog(true);
                    // The online line's pay type is refunded, but the amount passed is the whole
                    // order's amount received.
                    executeRefund(new PosActivityPayTypeItem(onlinePayType, onlinePayType.amount), productDocEntity.getAmountReceived(), false, true);
                }
            } else if (isRefundable(payTypeItem)) {
                showWaitingDialog(true);
                executeRefund(payTypeItem, productDocEntity.getAmountReceived(), false, false);
            } else {
                isRepeat = true;
                showWaitingDialog(true);
                // A single non-online pay type is returned locally, with mode 5 for 10006 and mode
                // 2 otherwise.
                returnFull(payTypeItem, isMemberPay(payTypeItem) ? 5 : 2);
            }
        }

        /**
         * 退回所选商品
         */
        private void returnSelectedItem() {
            // A non-refundable selection settles through settleChainMember. A refundable one
            // starts an online refund of the amount received, flagged as an item refund.
            PosActivityPayTypeItem payTypeItem = buildPayTypeItem(productDocEntity.getAmountReceived());
            if (!isRefundable(payTypeItem)){
                settleChainMember();
            }else {
                showWaitingDialog(true);
                executeRefund(payTypeItem, productDocEntity.getAmountReceived(), true, false);
            }
        }

        private void showReturnInfoDialog() {
            if (infoDialog == null) {
                // The info dialog is created once. Each submit stores the entered return info,
                // stamps the document's bill number on it during a whole-order return, and then
                // continues into confirmReturn.
                infoDialog = new ReturnedInfoDialog(TransactionDetails.this, new ReturnedInfoDialog.ReturnCallback() {
                    @Override
                    public void onSubmit(ReturnInfo info) {
                        returnedInfoEntity = info;
                        if (returnProductDoc != null) {
                            returnedInfoEntity.returnBillNumber = returnProductDoc.billNumber;
                        }
                        confirmReturn();
                    }
                });
            }
            if (!infoDialog.isShowing()) {
                infoDialog.show();
            }
        }

        @Override
        public void cancel() {
            // Clearing the task lets the next confirm build a new settlement instead of being
            // rejected as already in progress.
            super.cancel();
            settlementTask = null;
        }

        @Override
        public void show() {
            super.show();
            // Opening the dialog always hides the waiting dialog left from the presenter check
            // that led here.
            showWaitingDialog(false);
        }

        /**
         * Exactly one child ends up selected. Its icon switches between the colours stored as tags
         * by setPayTypeIcon or the 10013 branch; a child without those tags throws, and the
         * exception is caught and logged.
         */
        private void selectPayTypeButton(View selectButton) {
            for (int i = 0; i < returnTypeLayout.getChildCount(); i++) {
                View child = returnTypeLayout.getChildAt(i);
                boolean isSelected = child == selectButton;
                child.setSelected(isSelected);
                try {
                    TextView icon = (TextView) child.findViewById(com.ixsalia.diamond.R.id.icon);
                    if (isSelected) {
                        icon.setTextColor((Integer) icon.getTag(com.ixsalia.db.R.id.pay_select_color));
                    } else {
                        icon.setTextColor((Integer) icon.getTag(com.ixsalia.db.R.id.pay_default_color));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void showHintPopup(final View anchor) {
            Spanned friendlyMessage = SpanUtil.formatColored("%s"
                    , new String[]{getString(R.string.refund_to_the_original_payment_account)}
                    , new SpanUtil.HexColor[]{SpanUtil.HexColor.fromColor(getColorInt(com.ixsalia.db.R.color.caveat_text_color))});
            // Any earlier popup is dismissed first, so at most one hint is shown. It sits above
            // the anchor, offset by 50dp horizontally and 10dp vertically.
            dismissHintPopup();
            hintPopup = new HintPopup(TransactionDetails.this, friendlyMessage, 50, 250, R.drawable.hint_popup_backgroundbottom, true, false);
            hintPopup.setOutsideTouchable(false);
            hintPopup.setFocusable(false);
            hintPopup.setTextColor(getColorInt(com.ixsalia.db.R.color.caveat_text_color));
            hintPopup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, DisplayUtil.INSTANCE.dpToPx(TransactionDetails.this, 50), DisplayUtil.INSTANCE.dpToPx(TransactionDetails.this, 10));
            hintPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }

        private ConfirmDialog buildRetryDialog() {
            buildPayTypeItem(productDocEntity.getAmountReceived());
            // The retry dialog is created once. onCancel resumes the stored pending refund through
            // extractedReturn, and onConfirm only closes the dialog.
            if (fullReturnDialog == null) {
                fullReturnDialog = new ConfirmDialog(TransactionDetails.this, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onConfirm() {
                        fullReturnDialog.cancel();
                    }

                    @Override
                    public void onCancel() {
                        showWaitingDialog(true);
                        if (returnOrderInfoEntity != null) {
                            extractedReturn(returnOrderInfoEntity);
                        }
                    }
                });

                fullReturnDialog.setRightButtonText(getString(com.ixsalia.db.R.string.pos_dialog_confirm_retry));
                fullReturnDialog.setButtonLabel(getString(R.string.pos_activity_settlement_dialog_load_fail));
                fullReturnDialog.setLinkedMessage(getString(R.string.dialog_pay_return_confirm_message));
            }
            return fullReturnDialog;
        }

        private void dismissHintPopup() {
            if (hintPopup != null) {
                hintPopup.dismiss();
            }
        }


        private boolean isItemReturn() {
            return returnProductDoc == null;
        }

        /**
         * A pay type is refundable to its original account when its code is known and its channel
         * (nSpareField1) is an online one.
         */
        private boolean isRefundable(PosActivityPayTypeItem payTypeItem) {
            return PayTypeSpecific.isKnownPayCode(payTypeItem.payTypeID) && PayTypeSpecific.isOnlinePayChannel(payTypeItem.nSpareField1);
        }

        /**
         * Builds the return-type options from the recorded pay lines. It deduplicates them, puts
         * cash first and assigns them to the buttons in order. It returns whether the preselected
         * option is refundable, which decides the hint popup, and the view to anchor that popup
         * on.
         */
        private Pair<Boolean, View> fillPayTypeButtons(boolean isMemberOfOriginBill) {
            ArrayList<PosActivityPayTypeItem> usedPayTypeList = new ArrayList<>();
            Set<Long> exists = new HashSet<>();

            boolean isMemberOnline = false;
            int germanPayTpeNum=0;
            for (Iterator<SplitPayRecord> iterator = payTypeItemArrayList.iterator(); iterator.hasNext(); ) {
                SplitPayRecord payTypeItem = iterator.next();
                long nSpareField1 = getPayTypeSpareValue(payTypeItem);
                // After the loop this holds the value for the last line examined, or true if the
                // loop stopped at a member line, and the button loop below uses it.
                isMemberOnline = isMemberPayType(payTypeItem);
                String typeLable = getPayTypeLabel(payTypeItem.payTypeID);
                if(payTypeItem.isPositive){//假如为正支付值
                    germanPayTpeNum++;
                    // Once a second positive line is seen and the current line is a member payment
                    // (10006), the options are reduced to that member payment alone and the scan
                    // stops.
                    if(germanPayTpeNum>=2&&isMemberOnline){
                       usedPayTypeList.clear();
                       if(isMemberOnline){//假如为会员支付
                           addPayTypeItem(usedPayTypeList, exists, payTypeItem, nSpareField1, typeLable);
                       }
                       break;
                   }
                }
               // Cash lines get -1 from getPayTypeSpareValue and are skipped here, because cash is
               // always inserted at the front below.
               if (nSpareField1 != -1) {
                   addPayTypeItem(usedPayTypeList, exists, payTypeItem, nSpareField1, typeLable);
               }
            }


            // Cash is always the first option, with a zero amount, whatever the order was paid
            // with.
            usedPayTypeList.add(0, new PosActivityPayTypeItem(10001, 0.0, getString(com.ixsalia.db.R.string.pos_report_transaction_pay_mode_cash), 0L));

            int colorIndex = 0;
            int accountItemIndex = 0;
            for (int i = 0; i < returnTypeLayout.getChildCount(); i++) {
                View v = returnTypeLayout.getChildAt(i);
                // For a whole-order return of a combination bill (no group coupons) whose last
                // examined line is not a member payment, the first button becomes the
                // original-route button. The list index is not advanced, so cash moves to the
                // second button.
                if (!isMemberOnline && (isMemberOfOriginBill && isCombinationPaymentPayTypes() && !hasGroup())) {
                    setOriginalRefundButton(v);
                    isMemberOnline = true;
                    continue;
                }

                if (accountItemIndex < usedPayTypeList.size()) {
                    PosActivityPayTypeItem accountItem = usedPayTypeList.get(accountItemIndex);
                    v.setVisibility(View.VISIBLE);
                    v.setTag(accountItem);
                    ((TextView) v.findViewById(com.ixsalia.db.R.id.name)).setText(accountItem.name);
                    TextView icon = (TextView) v.findViewById(com.ixsalia.diamond.R.id.icon);
                    icon.setText("");
                    switch (accountItem.payTypeID) {
                        case 10001: {//现金
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_USD, com.ixsalia.db.R.color.cash_pay_default_color, com.ixsalia.db.R.color.cash_pay_select_color);
                            break;
                        }
                        case 10013: {
                            // Each 10013 account gets the next colour from AccountDao.pickColor
                            // and shows the first character of its name, or a space when the name
                            // is empty.
                            int defaultColor = AccountDao.pickColor(colorIndex++);
                            icon.setTextColor(defaultColor);
                            icon.setTag(com.ixsalia.db.R.id.pay_default_color, defaultColor);
                            icon.setTag(com.ixsalia.db.R.id.pay_select_color, getColorInt(com.ixsalia.db.R.color.other_pay_select_color));
                            icon.setText(accountItem.name.isEmpty() ? " " : String.valueOf(accountItem.name.charAt(0)));
                            break;
                        }
                        case 10014: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_group_buy, com.ixsalia.db.R.color.mt_group_buy_pay_default_color, com.ixsalia.db.R.color.mt_group_buy_pay_select_color);
                            break;
                        }
                        case 10022: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_sweep_code, com.ixsalia.db.R.color.scan_code_pay_default_color, com.ixsalia.db.R.color.scan_code_pay_select_color);
                            break;
                        }
                        case 10023: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_bank_card, com.ixsalia.db.R.color.union_pay_default_color, com.ixsalia.db.R.color.union_pay_select_color);
                            break;
                        }
                        case 10006: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_member, com.ixsalia.db.R.color.member_pay_default_color, com.ixsalia.db.R.color.member_pay_select_color);
                            break;
                        }
                        case 10007: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_alipay, com.ixsalia.db.R.color.ali_pay_default_color, com.ixsalia.db.R.color.ali_pay_select_color);
                            break;
                        }
                        case 10008: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_label, com.ixsalia.db.R.color.shop_voucher_pay_default_color, com.ixsalia.db.R.color.shop_voucher_pay_select_color);
                            break;
                        }
                        case 10009: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_weChatn, com.ixsalia.db.R.color.wechat_pay_default_color, com.ixsalia.db.R.color.wechat_pay_select_color);
                            break;
                        }
                        case 10010: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_meituan, com.ixsalia.db.R.color.mt_voucher_pay_default_color, com.ixsalia.db.R.color.mt_voucher_pay_select_color);
                            break;
                        }
                        case 10011: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_public_comment, com.ixsalia.db.R.color.dzdp_pay_default_color, com.ixsalia.db.R.color.dzdp_pay_select_color);
                            break;
                        }
                        case 10029: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_nong_hang, com.ixsalia.db.R.color.nonghang_pay_default_color, com.ixsalia.db.R.color.nonghang_pay_select_color);
                            break;
                        }
                        case 10030: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_wan_yue, com.ixsalia.db.R.color.wan_yue_voucher_pay_default_color, com.ixsalia.db.R.color.wan_yue_voucher_pay_select_color);
                            break;
                        }
                        case 10031: {
                            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_e_cny, com.ixsalia.db.R.color.ecny_pay_default_color, com.ixsalia.db.R.color.ecny_pay_select_color);
                            break;
                        }
                        default:
                            break;
                    }

                    // When the order used several pay types, refundable single types are hidden.
                    // Refunding them goes through the original-route button instead.
                    if (isMultiplePayTypes() && isRefundable(accountItem)) {
                        v.setVisibility(View.INVISIBLE);
                    }
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
                accountItemIndex++;
            }

            boolean isOnlineMemberRefund;
            View clickViewLater;
            // With exactly one positive line and one non-cash option, that option (the second
            // button) is preselected. In every other case the first button is. For example, a
            // single 10009 line gives the options cash and 10009, and 10009 is preselected.
            if (germanPayTpeNum == 1 && usedPayTypeList.size() == 2) {
                isOnlineMemberRefund = isRefundable(usedPayTypeList.get(1));
                clickViewLater = returnTypeLayout.getChildAt(1);
                selectPayTypeButton(returnTypeLayout.getChildAt(1));
            } else {
                isOnlineMemberRefund = isRefundable(usedPayTypeList.get(0));
                clickViewLater = returnTypeLayout.getChildAt(0);
                selectPayTypeButton(returnTypeLayout.getChildAt(0));
            }
            return new Pair<>(isOnlineMemberRefund, clickViewLater);
        }

        private void detachView(View v) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(v);
            }
        }

        /**
         * Besides showing the amount, it copies it to the first return item while the field is
         * editable and the list is non-empty.
         */
        private void setAmountText(String amount) {
            amountEdit.setText(amount);
            if (amountEdit.isEnabled() && !returnItems.isEmpty()) {
                returnItems.get(0).setReturnProductTotalAmount(amount);//置退回总额
            }
        }

        private boolean isMemberPayType(SplitPayRecord payTypeItem) {
            return payTypeItem.payTypeID == 10006;
        }

        /**
         * Only 10007 and 10009 get a fixed label. Other ids return null, and addPayTypeItem then
         * falls back to the record's own name.
         */
        private String getPayTypeLabel(int payTypeItem) {
            String typeLable = null;
                switch (payTypeItem) {
                    case 10007: {
                        typeLable = getString(com.ixsalia.db.R.string.pos_pay_type_alipay);//【支付宝】
                        break;
                    }
                    case 10009: {
                        typeLable = getString(com.ixsalia.vip.R.string.pos_paytype_wechat);//【微信】
                        break;
                    }
                }
            return typeLable;
        }

        /**
         * 发起线上原路退款
         */
        private void executeRefund(PosActivityPayTypeItem payTypeItem, double amount, boolean isItemRefund, boolean refundAllPayTypes) {
            // After a successful refund in this screen, a new one is refused and only the
            // completion toast is shown.
            if (isPaySuccess) {
                showWaitingDialog(false);
                ToastUtils.instance.showText(getApplication().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete));
                return;
            }
            ReturnOrderInfoEntity returnOrderInfo = ReturnOrderUtil.INSTANCE.queryReturnTempOrder(mOrderNo, StringUtils.toLong(mOrderTime));
            // An existing temporary return order (state other than -100) is reused for a
            // whole-order refund. Item refunds, or state -100, get a new order number built from
            // the current date.
            if (returnOrderInfo.getOrderState() != -100 && !isItemRefund) {
                refundOrderNo = returnOrderInfo.getOrderNo();
            } else {
                refundOrderNo = CommonUtil.generateOrderNo(false, new Date());
            }
            returnOrderInfoEntity = returnOrderInfo;
            // The return order number is registered with TimeIntervalSingle while the refund is in
            // flight. onDestroy clears it when a return entity was recorded.
            TimeIntervalSingle.INSTANCE.addIgnoreReturnOrderNo(returnOrderInfoEntity.getOrderNo());
            TradeRecord<?> refundEntity = createRefundRequest(isItemRefund, refundOrderNo, refundAllPayTypes);
            if (refundEntity == null) {
                isRepeat = false;
                showWaitingDialog(false);
                return;
            }
            // 已存在的整单退款单据按重试处理
            boolean isRetry = false;
            // A whole-order refund on an existing return document is sent as a retry.
            if (!isItemRefund) {
                if (returnOrderInfoEntity != null && returnOrderInfoEntity.getOrderState() != -100) {
                    isRetry = true;
                }
            }
            ReturnOrderUtil.INSTANCE.startOnlineRefund(refundEntity, isRetry, new RefundCallback() {
                @Override
                public void onFail(@NonNull LqkResponse response) {
                    isRepeat = false;
                    showWaitingDialog(false);
                    if (!TextUtils.isEmpty(response.getMessage())) {
                        ToastUtils.instance.showText(response.getMessage());
                    } else {
                        ToastUtils.instance.showText(RootApplication.getAppContext()
                                .getString(com.ixsalia.eleme.R.string.pos_refund_pay_fail));
                    }
                }

                @Override
                public void onSuccess(@NonNull LqkResponse response) {
                    // Runs at most once. Item returns and partial returns continue to
                    // settleChainMember. A whole-order refund revokes coupons when there are any
                    // (their completion calls returnFull); otherwise it returns either every pay
                    // line or the single pay type, with mode 1 and refundOrderNo.
                    if (isPaySuccess) {
                        return;
                    }
                    isPaySuccess = true;
                    if (isItemReturn()) {
                        settleChainMember();
                    } else if (!productDocEntity.isNoReturn()) {
                        settleChainMember();
                    } else {
                        if (hasGroup()) {
                            revokeGroup();
                            return;
                        }
                        if (hasDouYinCoupon()) {
                            revokeDouYinCoupon();
                            return;
                        }
                        if (refundAllPayTypes) {
                            ArrayList<PosActivityPayTypeItem> itemArrayList = new ArrayList<>();
                            for (SplitPayRecord payTypeItem1 : payTypeItemArrayList) {
                                itemArrayList.add(new PosActivityPayTypeItem(payTypeItem1, payTypeItem1.amount));
                            }
                            returnFull(false, itemArrayList, 1, refundOrderNo);
                        } else {
                            returnFull(payTypeItem, 1, refundOrderNo);
                        }
                    }
                    ToastUtils.instance.showText(getApplication().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete));
                }

                @Override
                public void onUnknownResult(@NonNull LqkResponse response, boolean finished) {
                    // A final unknown result offers the retry dialog, which resumes through
                    // extractedReturn. isRepeat is cleared so a new attempt is allowed.
                    if (finished) {
                        showWaitingDialog(false);
                        buildRetryDialog().show();
                    }
                    if (!TextUtils.isEmpty(response.getMessage())) {
                        ToastUtils.instance.showText(response.getMessage());
                    }
                    isRepeat = false;
                }

                @Override
                public void onProgress(@NonNull LqkResponse response) {
                }
            }.asResponseCallback());
            // isRepeat is set after the refund request has been started.
            isRepeat = true;
        }

        private TradeRecord<?> createRefundRequest(boolean isItemRefund, String refundNo, boolean refundAllPayTypes) {
            PosActivityPayTypeItem payTypeItem = null;
            TradeRecord<?> refundEntity;
            if (isItemRefund) {
                // buildReturnProducts returns the refund amount and the product list, or null, and
                // null makes the caller abort. The refund pay type is rebuilt at that amount
                // before the settlement entity is created.
                Pair pair = ReturnOrderUtil.INSTANCE.buildReturnProducts(returnItems, isItemReturn(), quantityEdit.getText().toString());
                if (pair == null) {
                    return null;
                }
                PosActivityPayTypeItem refundPayType = buildPayTypeItem(((Double) pair.first).doubleValue());
                PosActivitySettementEntity settlementEntity = ReturnOrderUtil.INSTANCE.createReturnSettlement(productDocEntity,
                        bpartnerDocEntity, returnedInfoEntity,
                        (ArrayList) pair.second, ((Double) pair.first).doubleValue(), refundPayType);
                refundEntity = ReturnOrderUtil.INSTANCE.buildSettlementPayEntity(refundNo, settlementEntity, refundPayType);
            } else {
                PosActivityPayTypeItem refundPayType;
                // When refunding all pay types, the first refundable recorded line becomes both
                // the pay item and the refund type, at its own amount.
                if (refundAllPayTypes) {
                    refundPayType = null;
                    for (PosActivityPayTypeItem payTypeTemp : payTypeItemArrayList) {
                        if (isRefundable(payTypeTemp)) {
                            payTypeItem = new PosActivityPayTypeItem(payTypeTemp, payTypeTemp.amount);
                            refundPayType = new PosActivityPayTypeItem(payTypeTemp, payTypeTemp.amount);
                            break;
                        }
                    }
                } else {
                    payTypeItem = buildPayTypeItem(productDocEntity.getAmountReceived());
                    // A single pay type that matches the first recorded line needs no separate
                    // refund type. For example, an order paid only by 10009 with 10009 selected
                    // passes a null refund type.
                    if (payTypeItemArrayList.get(0).equals(payTypeItem) && !isMultiplePayTypes()) {
                        refundPayType = null;
                    } else {
                        refundPayType = payTypeItem;
                        payTypeItem = refundPayType;
                    }
                }
                refundEntity = ReturnOrderUtil.INSTANCE.buildReturnPayEntity(refundNo,
                        new ReturnOrderDetailEntity(false, refundPayType, payTypeItem, isMemberPay(payTypeItem) ? 5 : 2,
                                payTypeItem.payTypeID, mOrderNo, refundNo, productDocEntity, isUseOnlineMember(),
                                mOrderTime, isUserCashReturn, bpartnerDocEntity, refundAllPayTypes), payTypeItem);
            }
            return refundEntity;
        }

        /**
         * The dedupe key is the spare value for 10013 accounts and the pay type id otherwise. So
         * two 10009 lines give one option, while 10013 lines with spare values 3 and 4 give two.
         */
        private void addPayTypeItem(ArrayList<PosActivityPayTypeItem> usedPayTypeList, Set<Long> exists, SplitPayRecord payTypeItem, long nSpareField1, String typeLable) {
            long payType;
            if (payTypeItem.payTypeID == 10013) {
                payType = nSpareField1;
            } else {
                payType = payTypeItem.payTypeID;
            }
            if (!exists.contains(payType)) {
                exists.add(payType);
                PosActivityPayTypeItem itemItem;
                itemItem = new PosActivityPayTypeItem(payTypeItem.payTypeID,0.0,(typeLable == null ? payTypeItem.name : typeLable),nSpareField1);
                usedPayTypeList.add(itemItem);
            }
        }

        private boolean isMemberPay(PosActivityPayTypeItem payTypeItem) {
            return payTypeItem.payTypeID == 10006;
        }

        /**
         * Switches the dialog to an item return. The amount becomes editable and empty, the
         * quantity row returns to the top, and the second amount row moves to the end. A meal set
         * also collects the component rows that directly follow it.
         */
        public void selectProduct(OrderSettlementReport.OrderItem orderItem) {
            amountEdit.setEnabled(true);
            amountEdit.setText("");
            amountEdit.setFilters(InputFilterUtil.maxLengthFilter(99));
            returnItems.clear();
            returnItems.add(orderItem);
            if (orderItem.isMealSet()) {
                final ArrayList<OrderSettlementReport.OrderItem> itemList = productDocEntity.itemList;
                int i = itemList.indexOf(orderItem);
                // Collects the consecutive component rows after the set. For example, in the list
                // set, component, component, other item, selecting the set returns three items.
                for (i += 1; i < itemList.size(); i++) {
                    OrderSettlementReport.OrderItem subItem = itemList.get(i);
                    if (subItem.isProductOfMealSet()) {
                        returnItems.add(subItem);
                    } else {
                        break;
                    }
                }
            }

            returnProductDoc = null;
            tvTitle.setText(orderItem.name);

            if (quantityLayout.getParent() == null) {
                productInfoLayout.addView(quantityLayout, 0);
            }

            if (productInfoLayout.getChildAt(productInfoLayout.getChildCount() - 1) != amount2Layout) {
                if (amount2Layout.getParent() != null) {
                    productInfoLayout.removeView(amount2Layout);
                }
                productInfoLayout.addView(amount2Layout);
            }
            // The quantity is preset to the item's full quantity and selected, so typing replaces
            // it and the watcher recomputes the amount.
            quantityEdit.setText(NumberFormatter.instance.formatValueGrouped(Double.valueOf(orderItem.quantity), false, false));
            // 全选所有数据
            CommonUtil.focusAndSelect(quantityEdit);
            Pair<Boolean, View> enableFirstSelected = fillPayTypeButtons(false);

            show();
            if (enableFirstSelected.first) {
                // The hint is posted 500 ms later on the preselected button, so it appears after
                // the dialog is laid out.
                enableFirstSelected.second.postDelayed(() -> {
                    showHintPopup(enableFirstSelected.second);
                }, 500L);
            } else {
                dismissHintPopup();
            }

        }

        /**
         * Switches the dialog to a whole-order return. Setting returnProductDoc makes isItemReturn
         * false, and every item is returned. For orders without coupons, the amount is fixed to
         * the truncated amount received, the quantity row is removed, the second amount row moves
         * to the top, and the buttons are filled with the member flag set.
         */
        public void selectOrder(OrderSettlementReport productDocEntity) {
            this.returnProductDoc = productDocEntity;
            returnItems.clear();
            returnItems.addAll(productDocEntity.itemList);
            tvTitle.setText(R.string.pos_return_all);

            Pair<Boolean, View> enableFirstSelected = new Pair<>(false, null);
            if (!hasGroup() && !hasDouYinCoupon()) {
                amountEdit.setEnabled(false);
                amountEdit.setText("");
                amountEdit.setFilters(InputFilterUtil.decimalFilter(99, productDocEntity.numDecimal));
                amountEdit.setText(""+NumberFormatter.instance.truncateDecimals(productDocEntity.getAmountReceived(), productDocEntity.numDecimal));
                setAmountText(""+NumberFormatter.instance.truncateDecimals(productDocEntity.getAmountReceived(), productDocEntity.numDecimal));
                if (quantityLayout.getParent() != null) {
                    productInfoLayout.removeView(quantityLayout);
                }

                if (productInfoLayout.getChildAt(0) != amount2Layout) {
                    if (amount2Layout.getParent() != null) {
                        productInfoLayout.removeView(amount2Layout);
                    }
                    productInfoLayout.addView(amount2Layout, 0);
                }
                ViewGroup viewGroup = (ViewGroup) quantityLayout.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(quantityLayout);
                }
                enableFirstSelected = fillPayTypeButtons(true);
            } else {
                amountEdit.setEnabled(false);
            }

            show();
            if (enableFirstSelected.first) {
                Pair<Boolean, View> firstSelected = enableFirstSelected;
                enableFirstSelected.second.postDelayed(() -> {
                    showHintPopup(firstSelected.second);
                }, 500L);
            } else {
                dismissHintPopup();
            }
        }

        private void setOriginalRefundButton(View v) {
            // The original-route button is tagged with id COMBINATION_PAYMENT and the amount
            // currently in amountEdit. returnWholeOrder treats that id as a combination return.
            PosActivityPayTypeItem itemItem = new PosActivityPayTypeItem(COMBINATION_PAYMENT,
                    StringUtils.instance.toDouble(amountEdit.getText().toString()),
                    "原路退回", 0L);
            v.setVisibility(View.VISIBLE);
            v.setTag(itemItem);
            ((TextView) v.findViewById(com.ixsalia.db.R.id.name)).setText(itemItem.name);
            TextView icon = (TextView) v.findViewById(com.ixsalia.diamond.R.id.icon);
            icon.setText("");
            setPayTypeIcon(icon, com.ixsalia.db.R.string.iconfont_cancel_order, com.ixsalia.db.R.color.union_pay_default_color, com.ixsalia.db.R.color.union_pay_select_color);
        }

        private void setPayTypeIcon(TextView icon, int codeFont, int defaultColor, int selectColor) {
            // Uses the application's icon typeface and stores the default and selected colours as
            // tags, which selectPayTypeButton reads when the selection changes.
            icon.setTypeface(RootApplication.getIconTypeface(TransactionDetails.this.getApplicationContext()));
            icon.setText(codeFont);
            icon.setTag(com.ixsalia.db.R.id.pay_default_color, getColorInt(defaultColor));
            icon.setTag(com.ixsalia.db.R.id.pay_select_color, getColorInt(selectColor));
        }

        @Nullable
        private PosActivityPayTypeItem buildPayTypeItem(double amount) {
            // For coupon orders the 10014 or 10038 line is used at the given amount, whatever
            // button is selected.
            if (hasGroup() || hasDouYinCoupon()) {
                for (SplitPayRecord payTypeItem : payTypeItemArrayList) {
                    if (payTypeItem.payTypeID == 10014 || payTypeItem.payTypeID == 10038) {
                        return new PosActivityPayTypeItem(payTypeItem.payTypeID, amount, payTypeItem.name, 0L);
                    }
                }
            }
            PosActivityPayTypeItem payTypeItem = null;
            for (int i = 0; i < returnTypeLayout.getChildCount(); i++) {
                View child = returnTypeLayout.getChildAt(i);
                if (child.isSelected()) {
                    payTypeItem = (PosActivityPayTypeItem) child.getTag();
                    break;
                }
            }
            // Returns a copy of the selected button's pay type at the requested amount, or null
            // when no button is selected.
            if (payTypeItem != null) {
                return new PosActivityPayTypeItem(payTypeItem, amount);
            }
            return null;
        }

        private long getPayTypeSpareValue(SplitPayRecord payTypeItem) {
            long nSpareField1 = 0;
            // Cash yields -1, which makes fillPayTypeButtons skip it. The listed ids yield their
            // channel value and all others 0.
            switch (payTypeItem.payTypeID) {
                case 10009://微信
                case 10013:
                case 10007://支付宝
                case 10022://扫码支付
                case 10031://数字货币
                case 10029://农行
                case 10023: {
                    nSpareField1 = payTypeItem.nSpareField1;
                    break;
                }
                case 10001: {
                    nSpareField1 = -1;
                    break;
                }
                default:
                    break;
            }
            return nSpareField1;
        }

        /**
         * Resolves a colour resource through the app theme, using the application context.
         */
        private int getColorInt(int resId) {
            return ThemeHelper.getThemedColor(getApplicationContext(), resId);
        }
    }

}
