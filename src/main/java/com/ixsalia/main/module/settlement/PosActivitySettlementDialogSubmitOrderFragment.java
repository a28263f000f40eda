/*
 * Runs the submit and settle step of a settlement dialog, wiring click streams on views borrowed
 * from the parent dialog's ViewHolder to pay-type streams held in SettlementVM. The main button
 * runs a chain of guards in which any guard returning true stops the chain; when none stops it,
 * submitOrder calls submitSettlement. submitSettlement checks the amounts, builds a
 * PosActivitySettementEntity with its pay-type list, and then either prints it or hands it to a
 * SettlementSyncTask on the io scheduler. Online pay types open a ScanPayDialog whose callbacks
 * push PayDetails into payTypeClickSubject, and a successful scan submits again with the paid
 * order number. setViewModel and setDialogViews must be called before the view is created, because
 * onCreateView and every subscription read those fields directly.
 */
package com.ixsalia.main.module.settlement;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.PosSettlementHelper;
import com.ixsalia.main.PrintTask;
import com.ixsalia.main.SettlementSyncTask;
import com.ixsalia.main.VoucherDialog;
import com.ixsalia.main.module.settlement.pay.PayConfig;
import com.ixsalia.main.module.settlement.pay.PayDetails;
import com.ixsalia.main.module.settlement.pay.PaySelection;
import com.ixsalia.main.paytype.ExtendedPayTypeItem;
import com.ixsalia.main.paytype.PayTypeInfo;
import com.ixsalia.main.settlement.SettlementHelper;
import com.ixsalia.member.verify.VipPasswordVerifyDialog;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.pos.AliPayPreorderDetail;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.pos.model.TableModel;
import com.ixsalia.print.dualscreen.DualScreenPresentation;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintModel;
import com.ixsalia.report.ui.PasswordVerifyDialog;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ScreenUtil;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;

import pay.scan.ScanPayDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 后付款&结算界面的相关事件
 */

public class PosActivitySettlementDialogSubmitOrderFragment extends FragmentRoot {
    /**
     * Injected through setViewModel. Handlers read its subjects synchronously with getValue, so
     * each subject they touch needs a current value by the time a click or emission arrives.
     */
    SettlementVM viewModel;
    /**
     * Kept in step by the currentPayType subscription and starts at DEFAULT. submitOrder does
     * nothing while PayTypeInfo.isEmpty reports this as empty.
     */
    PayTypeInfo payType = PayTypeInfo.DEFAULT;

    /**
     * Created in onViewCreated and cleared in onDestroyView, so every stream binding lives only as
     * long as the view does.
     */
    private CompositeDisposable disposables;
    /**
     * Holds the order number passed to the scan dialog's onPaySuccess. While it is non-empty,
     * handleOnlinePay returns false, so the main button falls through to submitOrder instead of
     * opening another scan dialog.
     */
    private String pendingOrderNo;
    @Nullable
    private VoucherDialog voucherDialog;
    /**
     * The scan dialog currently in use. startScanPay dismisses a showing one before creating a
     * replacement.
     */
    private ScanPayDialog payDialog;
    /**
     * Non-null while a settlement sync is in flight. submitSettlement returns null while it is
     * set, which blocks double submission from repeated clicks; onSettlementReady and onFinished
     * clear it.
     */
    private SettlementSyncTask syncTask;
    /**
     * Supplied by setDialogViews and wrapped into SubmitViews in onCreateView, so it must be set
     * first.
     */
    PosActivitySettlementDialogFragment.ViewHolder dialogViews;

    /**
     * Returns true only when the current PayConfig is enabled. When it is disabled and not empty,
     * a discount warning shows its code and limit. Both disabled cases return false, which callers
     * treat as "stop".
     */
    private boolean checkPaySettings() {
        PayConfig payConfig = viewModel.payTypeVM.paySettlementChecker.payTypeDecision.getValue();
        boolean paySwitch = payConfig.isEnabled();
        if (paySwitch) {
            return true;
        } else {
            if (!PayConfig.isEmpty(payConfig)) {
                PosSettlementHelper.showDiscountWarning(getActivity(), payConfig.getCode(), payConfig.getLimit());
            }
            return false;
        }
    }

    /**
     * Runs the task directly on RxJava's io scheduler. Both the first run and onRetry go through
     * here, so a retry reruns the same task object.
     */
    private void runSyncTask() {
        Schedulers.io().scheduleDirect(syncTask);
    }

    /**
     * Handles only pay type 10014 and returns true for every case of it, so later guards never run
     * for that type. With the overlay visible, meaning a voucher amount was applied, it needs an
     * order number and compares the voucher total to the payable total. With the overlay hidden,
     * it only prepares the voucher dialog.
     */
    private boolean handleVoucher() {
        if (payType.payTypeID == 10014) {
            if (isVoucherViewVisible()) {
                String orderNo = voucherDialog.getOrderNo();
                if (TextUtils.isEmpty(orderNo)) {
                    ToastUtils.instance.showText("团购验证券对应的单号为空");
                    return true;
                }
                double totalVoucherPrice = voucherDialog.getVoucherAmount();
                // Example: vouchers worth 120 against a payable total of 100 open the confirmation
                // dialog, and confirming there submits with the same order number; vouchers worth
                // 80 submit at once.
                if (totalVoucherPrice > viewModel.payableSummary.getValue().getTotalAmount()) {
                    showPriceTooBigDialog();
                } else {
                    submitOrder(orderNo);
                }
            } else {
                getVoucherDialog();
            }
            return true;
        }
        return false;
    }

    /**
     * Applies when either the first or the second payment is online. If a paid order number is
     * already held, it returns false and the caller submits with a null order number. The two
     * scan-error states only show a toast.
     */
    private boolean handleOnlinePay() {
        if (viewModel.payTypeVM.isFirstPayOnline.getValue() || viewModel.payTypeVM.isSecondPayOnline.getValue()) {
            if (hasPendingOrder()) {
                return false;
            }
            SettlementErrorMessageWrapper error = viewModel.payTypeVM.paySettlementChecker.settleStatus.getValue();
            // 组合支付两种支付均为扫码错误
            if (error.isPaidSecondTypeItemBothScanError()) {
                ToastUtils.instance.showText(error.getReceptionScanNotMessage(getActivity()));
                return true;
            }
            if (error.isPaidSecondTypeItemScanWithGroupError()) {
                ToastUtils.instance.showText(error.getScanCodeGroupName(getActivity()));
                return true;
            }
            // The first payment being online sends actualReceivedAmount; otherwise only the second
            // one is online and payTypeDiscountRate is sent, the same value submitSettlement books
            // as the second payment amount.
            String totalPrice = (viewModel.payTypeVM.isFirstPayOnline.getValue() ?
                    viewModel.actualReceivedAmount : viewModel.payTypeVM.payTypeDiscountRate).getValue().toString();
            startScanPay(totalPrice, viewModel.payTypeVM.selectedSecondPayType.getValue(),
                    viewModel.isDiscountAllowed.getValue(), payType);
            return true;
        }
        return false;
    }

    /**
     * Acts only when discounts are not allowed, and then always returns true, so the pay-settings,
     * voucher and online-pay guards are skipped in that case. The submit then happens here: at
     * once if the account already verifies, or from the password dialog's success callback. Each
     * path first gives the VIP password check a chance to take over.
     */
    private boolean handleAccountVerify() {
        // 当不允许打折时，执行主账号验证
        if (!viewModel.isDiscountAllowed.getValue()) {
            SettlementHelper settlementHelper = new SettlementHelper(getContext());
            if (settlementHelper.verifyAccount()) {
                if (!handleVipPassword()) {
                    submitOrder(null);
                }
            } else {
                settlementHelper.showDialog(new PasswordVerifyDialog.VerifyCallback() {
                    @Override
                    public void onSuccess() {
                        // 验证会员卡密码
                        if (handleVipPassword()) {
                            return;
                        }
                        submitOrder(null);
                    }

                    // A failed verification leaves the order unsubmitted, and the user must click
                    // again.
                    @Override
                    public void onFailure() {

                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Intercepts only pay type 10006 with a non-placeholder VIP whose password switch is open. It
     * shows the verify dialog, and only a positive result submits. Returning true keeps the caller
     * from submitting a second time before the password is entered.
     */
    private boolean handleVipPassword() {
        VipEntity vipEntity = viewModel.vipEntity.getValue();
        if (payType.payTypeID == 10006 && !VipEntity.isNull(vipEntity)) {
            if (vipEntity.vipPasswordEntity.isOpen) {
                VipPasswordVerifyDialog vipPasswordVerifyDialog = new VipPasswordVerifyDialog(getActivity(), vipEntity,
                        new VipPasswordVerifyDialog.VerifyCallback() {
                            @Override
                            public void onVerified(boolean b) {
                                if (b) {
                                    submitOrder(null);
                                }
                            }
                        });
                vipPasswordVerifyDialog.showForVip(vipEntity);
                return true;
            }
        }
        return false;
    }

    /**
     * The overlay's visibility doubles as the "voucher applied" state, and setVoucherPanelVisible
     * toggles it. A layout without the overlay counts as not visible.
     */
    private boolean isVoucherViewVisible() {
        return views.overlayView != null && views.overlayView.getVisibility() == View.VISIBLE;
    }

    /**
     * As a side effect, it writes the current second-payment amount into the selected second item
     * before testing it. The block applies when pay type 10001 is used, either as a second item
     * with a non-zero amount or as the primary type, and the preferences turn cash pay off with
     * control mode and cashier mode both equal to 1. Example: primary 10005 with a second 10001 of
     * amount 0 is not blocked.
     */
    private boolean checkCashPermission() {
        PaySelection paySelection = viewModel.payTypeVM.selectedSecondPayType.getValue();
        ExtendedPayTypeItem secondPayType = paySelection.getPayment();
        if (!ExtendedPayTypeItem.isNull(secondPayType)) {
            secondPayType.amount = viewModel.payTypeVM.payTypeDiscountRate.getValue();
        }
        if (((!ExtendedPayTypeItem.isNull(secondPayType) && secondPayType.amount != 0 && secondPayType.payTypeID == 10001)
                                  || payType.payTypeID == 10001)
                && !RootApplication.getPreferenceManager().isCashPayEnabled()
                && RootApplication.getPreferenceManager().getCashControlMode() == 1
                && RootApplication.getPreferenceManager().getCashierMode() == 1
                ) {
            ToastUtils.instance.showResource(com.ixsalia.db.R.string.not_allow_cash_pay);
            return true;
        }
        return false;
    }

    /**
     * Creates a bare instance; the caller must then call setViewModel and setDialogViews.
     */
    public static PosActivitySettlementDialogSubmitOrderFragment newInstance() {
        return new PosActivitySettlementDialogSubmitOrderFragment();
    }

    /**
     * Confirming reads the voucher order number again at that moment and submits with it, or shows
     * a toast when it is null. Cancel and the extra button leave the order unsubmitted.
     */
    private void showPriceTooBigDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                String orderNo = voucherDialog.getOrderNo();
                if (orderNo == null) {
                    ToastUtils.instance.showText("未知异常");
                    return;
                }
                submitOrder(orderNo);
            }

            @Override
            public void onCancel() {

            }
            @Override
            public void onExtra() {
            }
        });
        dialog.setTitleText(getActivity().getString(com.ixsalia.db.R.string.pos_dialog_title_prompt));
        dialog.setLinkedMessage((CharSequence) getActivity().getString(com.ixsalia.db.R.string.pos_paytype_group_settlement_buyprice_toobig));
        dialog.setButtonLabel(getActivity().getString(com.ixsalia.db.R.string.pos_paytype_group_settlement_buyprice_toobig_settlement));
        dialog.setRightButtonText((CharSequence) getActivity().getString(com.ixsalia.db.R.string.pos_dialog_confirm_no));
        dialog.show();
    }

    /**
     * Creates the dialog once and reuses it. Every call reapplies non-cancelable mode and the
     * latest actual received amount, so the dialog follows amount changes between calls.
     */
    private VoucherDialog getVoucherDialog() {
        if (voucherDialog == null) {
            voucherDialog = new VoucherDialog(getActivity(), new VoucherDialog.VoucherCallback() {
                @Override
                public void onAmountChanged(double coupons) {
                    // The 1e-6 threshold keeps floating-point noise from counting as a voucher.
                    // Each positive callback adds to the pending discount rather than replacing
                    // it: from 0, callbacks of 30 and then 20 leave 50. onCleared resets it to 0.
                    if (coupons > 1e-6) {
                        setVoucherPanelVisible(true);
                        viewModel.pendingDiscountAmount.accept(viewModel.pendingDiscountAmount.getValue() + coupons);
                        views.confirmView.setVisibility(View.VISIBLE);
                    } else {
                        setVoucherPanelVisible(false);
                    }
                }

                @Override
                public void onCleared() {
                    viewModel.pendingDiscountAmount.accept(0.0);
                    views.statusText.setText(com.ixsalia.db.R.string.pos_paytype_group_verification_click);
                }
            });
        }
        voucherDialog.setCancelable(false);
        voucherDialog.setAmount(viewModel.actualReceivedAmount.getValue());
        return voucherDialog;
    }

    private void submitOrder(String orderNo) {
        if (PayTypeInfo.isEmpty(payType)) {
            return;
        }
        submitSettlement(orderNo, false);
    }

    /**
     * Publishes the state to isVoucherPanelShown, then shows or hides the overlay and the confirm
     * button to match. On show, the overlay takes focus and swallows key events so hardware keys
     * cannot reach the inputs behind it while a voucher is applied.
     */
    private void setVoucherPanelVisible(boolean visible) {
        viewModel.isVoucherPanelShown.accept(visible);
        if (visible) {
            if (views.overlayView != null) {
                views.overlayView.setFocusable(true);
                views.overlayView.setFocusableInTouchMode(true);
                // 遮罩显示时拦截所有按键
                views.overlayView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Returning true consumes every key, including back, while the listener is
                        // attached.
                        return true;
                    }
                });
                views.overlayView.setVisibility(View.VISIBLE);
                views.overlayView.requestFocus();
            }
            views.statusText.setText(com.ixsalia.db.R.string.pos_main_pay_finish);
            views.confirmView.setVisibility(View.VISIBLE);
        } else {
            // The confirm view is only touched when it is not already GONE; the overlay is
            // null-checked because the layout may lack it.
            if (views.confirmView.getVisibility() != View.GONE) {
                views.confirmView.setVisibility(View.GONE);
            }
            if (views.overlayView != null) {
                views.overlayView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True once a scan payment has reported an order number.
     */
    public boolean hasPendingOrder() {
        return !TextUtils.isEmpty(pendingOrderNo);
    }

    /**
     * Built in onCreateView from dialogViews; every handler below uses it.
     */
    private SubmitViews views;

    /**
     * Returns the parent's existing statusText view rather than inflating a layout, so this
     * fragment only borrows views owned by the dialog's ViewHolder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new SubmitViews(dialogViews);
        return views.statusText;
    }

    /**
     * Clearing drops every subscription made in onViewCreated, so no stream reaches these views
     * after they are torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    /**
     * A new disposable container is made on each view creation, and the voucher panel always
     * starts hidden before the streams are bound.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        disposables = new CompositeDisposable();

        setVoucherPanelVisible(false);

        // Tracks the selected pay type. For IDs that isOnlinePayTypeId accepts, with neither scan
        // error set, the scan dialog opens at once for actualReceivedAmount. Type 10014 prepares
        // the voucher dialog; any other type hides the confirm button.
        disposables.add(viewModel.payTypeVM.currentPayType.subscribe(new Consumer<PayTypeInfo>() {
            @Override
            public void accept(PayTypeInfo payTypeInfo) throws Exception {
                // 记录当前选中的支付类型
                payType = payTypeInfo;
                if (isOnlinePayTypeId(payType.payTypeID)
                        && !viewModel.payTypeVM.paySettlementChecker
                        .settleStatus.getValue().isPaidSecondTypeItemScanWithGroupError()
                        && !viewModel.payTypeVM.paySettlementChecker
                        .settleStatus.getValue().isPaidSecondTypeItemBothScanError()) {
                    // 直接开启扫码
                    String totalPrice = viewModel.actualReceivedAmount.getValue().toString();
                    startScanPay(totalPrice, viewModel.payTypeVM.selectedSecondPayType.getValue(),
                            viewModel.isDiscountAllowed.getValue(), payType);
                }
                if (payType.payTypeID != 10014) {
                    views.confirmView.setVisibility(View.GONE);
                } else {
                    getVoucherDialog();
                }
            }
        }));

        // With a voucher applied, the voucher dialog asks to confirm returning the vouchers.
        // Otherwise true is emitted on eventSubject, the same signal a finished settlement sends.
        disposables.add(RxView.clicks(views.rightPanel).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (isVoucherViewVisible() && voucherDialog != null) {
                    voucherDialog.showReturnDialog(com.ixsalia.diamond.R.string.you_return_the_vouchers,
                            com.ixsalia.diamond.R.string.still_return);
                } else {
                    viewModel.eventSubject.accept(true);
                }
            }
        }));

        // Print-only path: it bypasses the whole guard chain and runs submitSettlement with
        // justPrint true and no order number, so no sync task starts.
        disposables.add(RxView.clicks(views.leftPanel).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                submitSettlement(null, true);
            }
        }));

        // The guard order matters. The cash check runs first, so a blocked cash payment never
        // reaches verification dialogs. Account verification ends the chain whenever discounts are
        // disallowed, and the VIP password check runs before online pay so a password dialog takes
        // precedence.
        disposables.add(RxView.clicks(views.statusText).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (checkCashPermission()) return;
                // 验证主账号
                if (handleAccountVerify()) return;
                if (!checkPaySettings()) return;
                // 处理团购优惠券
                if (handleVoucher()) return;
                // 验证会员卡密码
                if (handleVipPassword()) return;
                if (handleOnlinePay()) return;
                submitOrder(null);
            }
        }));

        // Forwards to the voucher dialog. The confirm view is made visible only by the voucher
        // flow.
        disposables.add(RxView.clicks(views.confirmView).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                voucherDialog.confirm();
            }
        }));

        // When a selected second payment has an online ID and neither scan error is set, the scan
        // dialog opens for payTypeDiscountRate, the second-payment amount.
        disposables.add(viewModel.payTypeVM.selectedSecondPayType.subscribe(new Consumer<PaySelection>() {
            @Override
            public void accept(PaySelection paySelection) throws Exception {
                Double totalPrice = viewModel.payTypeVM.payTypeDiscountRate.getValue();
                PaySelection secondPaymentType = paySelection;
                SettlementErrorMessageWrapper error = viewModel.payTypeVM.paySettlementChecker
                        .settleStatus.getValue();

                boolean secondScanPay = secondPaymentType.getPayment() != null && isOnlinePayTypeId(secondPaymentType.getPayment()
                        .payTypeID) && !error.isPaidSecondTypeItemBothScanError() && !error.isPaidSecondTypeItemScanWithGroupError() ;

                if (secondScanPay && secondPaymentType.isSelected()) {
                    Logger2.instance.debug("alex orderFragment", "根据第二支付弹出扫码支付  477");
                    startScanPay(totalPrice.toString(),secondPaymentType,viewModel.isDiscountAllowed.getValue(),payType);
                }
            }
        }));

        SettlementVM.PayTypeFragmentVM payTypeVM = viewModel.payTypeVM;

        // combineLatest emits only after all four sources have emitted at least once, then on each
        // later change. A modified PayDetails carrying an image, together with a non-empty
        // preorder, gets printable QR content attached to the current scan dialog.
        disposables.add(Observable.combineLatest(payTypeVM.payTypeClickSubject, viewModel.aliPayPreorderSubject, payTypeVM.currentPayType, payTypeVM.selectedSecondPayType, new Function4<PayDetails, AliPayPreorderDetail, PayTypeInfo, PaySelection, Object>() {
            @Override
            public Object apply(PayDetails payDetails, AliPayPreorderDetail aliPayPreorderDetail, PayTypeInfo payTypeInfo, PaySelection payment) throws Exception {
                Logger2.instance.debug("@alex orderFragment", "扫码框的回调");
                if (payDetails.isModified()) {
                    // 打印二维码
                    if (payDetails.getImage() != null) {
                        Bitmap image = payDetails.getImage().getBitmap();
                        if (!AliPayPreorderDetail.isEmpty(aliPayPreorderDetail)) {
                            ArrayList<PrintContent> list = buildPrintContents(image, aliPayPreorderDetail);
                            payDialog.setPrintContents(list);
                        }
                    }
                    payDetails.getLimit();

                    if (payDetails.getReference() != null) {
                        payDetails.getReference().getText();

                    }
                    payDetails.getCode();

                }
                return true;
            }
        }).subscribe());
        // Only logs each change of the accumulated voucher discount.
        disposables.add(viewModel.pendingDiscountAmount.subscribe(new Consumer<Double>() {
            @Override
            public void accept(Double aDouble) throws Exception {
                Logger2.instance.debug("orderFragment", "------ 团购券金额=" + aDouble);
            }
        }));
    }

    /**
     * @return the settlement entity and whether cash is used, or null if a check fails
     */
    private Object[] submitSettlement(String orderNo, boolean justPrint) {
        // A running sync blocks this method, so the print button also does nothing until the sync
        // calls back.
        if (syncTask != null) {
            return null;
        }
        // reversePrice follows isDiscountAllowed and decides both the service-charge scaling and
        // the shortfall message. In intelligent discount mode a rate over 100 is rejected; outside
        // that mode the received field must be non-empty.
        boolean reversePrice = viewModel.isDiscountAllowed.getValue();
        boolean intelligentDiscountMode = viewModel.isDiscountEnabled.getValue();
        if (intelligentDiscountMode) {
            if (viewModel.discountRate.getValue() > 100) {
                ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_null_check_toast3);
                return null;
            }
        } else {
            if (TextUtils.isEmpty(views.receivedText.getText().toString())) {
                ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_null_check_toast1);
                return null;
            }
        }
        double discountRate = viewModel.discountRate.getValue();
        // The ceiling is 100 in intelligent mode and 300 otherwise. Example: a rate of 150 passes
        // outside intelligent mode but is rejected inside it; negative rates are rejected in both
        // modes.
        double mostDiscountLimit = intelligentDiscountMode ? 100 : 300;
        if (discountRate > mostDiscountLimit) {
            ToastUtils.instance.showResource(intelligentDiscountMode ?
                            com.ixsalia.db.R.string.pos_product_attribute_rule_value_error0_100
                            : com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast4

            );
            return null;
        }
        if (discountRate < 0) {
            ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast5);
            return null;
        }
        double couldPayAmount = viewModel.payableSummary.getValue().getTotalAmount();
        double receivedAmount = viewModel.actualReceivedAmount.getValue();
        // The note and amount fields must both hold text before any amounts are checked.
        if (TextUtils.isEmpty(views.noteText.getText().toString())) {
            ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_activity_settlement_receivable_no);
            return null;
        }
        if (TextUtils.isEmpty(views.amountText.getText().toString())) {
            ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast2);
            return null;
        }
        // Received amounts must lie in [0, 1e8).
        if (receivedAmount >= 1E08) {
            ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.payment_amount_too_large);
            return null;
        }
        if (receivedAmount < 0) {
            ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_activity_settlement_received_not_negative);
            return null;
        }
        // Overpayment is capped: a payable of 80 with 100 received books 80.
        if (receivedAmount > couldPayAmount) {
            receivedAmount = couldPayAmount;
        }

        // Points deduction counts only when the pay amount was edited; otherwise it is 0.
        double couldDeductPointsAmount = viewModel.couldDeductPointsAmount.getValue();
        double pointsDeduction = viewModel.isPayAmountEdited.getValue() ? couldDeductPointsAmount : 0;

        double secondPayAmount = viewModel.payTypeVM.payTypeDiscountRate.getValue();
        // Rejects a shortfall beyond the 1e-6 tolerance. Example: payable 100, received 60, second
        // payment 30, points 0 leaves 10 unpaid and is rejected; a second payment of 40 passes.
        if (couldPayAmount - receivedAmount - secondPayAmount - pointsDeduction > 1e-6) {
            if (reversePrice) {
                ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast2);
            } else {
                ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast3);
            }
            return null;
        }

        // The isNull placeholder is turned into a real null so the checks below can test for null.
        // Pay type 10006 needs a VIP.
        VipEntity vipEntity = viewModel.vipEntity.getValue();
        if (VipEntity.isNull(vipEntity)) {
            vipEntity = null;
        }
        if (payType.payTypeID == 10006 && vipEntity == null) {
            ToastUtils.instance.showResource(
                    com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast6);
            return null;
        }

        //商品集合
        List<PosActivityProductEntity> productEntities = viewModel.mainViewModel.order.products.getList();

        double totalPrice = viewModel.totalAmount.getValue();
        int orderSource = viewModel.tableNumberSubject.getValue();

        // Service charge is summed only when reversePrice is set. Each product's charge is scaled
        // by discountRate/100 unless the product is marked not discountable. Example: a charge of
        // 10 at rate 80 adds 8, while a non-discountable product adds its full 10.
        double amountServiceCharge = 0;
        //根据折扣率获取折扣后的商品服务费的总和
        if (reversePrice) {
            for (PosActivityProductEntity productEntity : productEntities) {
                amountServiceCharge += productEntity.getAmountServiceCharge() * (productEntity.isNotDiscount() ? 1 : discountRate/100);
            }
        }
        PosActivitySettementEntity settementEntity = new PosActivitySettementEntity(reversePrice, productEntities, totalPrice, discountRate);
        settementEntity.orderNo = orderNo;

        settementEntity.vipEntity = vipEntity;
        settementEntity.pointsDeduction = pointsDeduction;
        settementEntity.amountRounding = 0;
        /**
         * 该单所属于哪种场景
         */
        settementEntity.orderSource = orderSource;
        settementEntity.isPack = viewModel.isPack.getValue();
        settementEntity.isOrderReceipts = viewModel.isOrderReceipts.getValue();
        settementEntity.isKitchenReceipts = viewModel.isKitchenReceipts.getValue();

        settementEntity.setAmountServiceCharge(amountServiceCharge);

        // The table placeholder is turned into null. A real table supplies person count, drawer,
        // settlement ID and create time for actualPerson.
        TableEntity tableEntity = viewModel.selectedTable.getValue();
        if (TableEntity.isNull(tableEntity)) {
            tableEntity = null;
        }
        if (null != tableEntity) {
            settementEntity.actualPerson = TableUtils.buildActualPerson(
                    tableEntity.getRealPerson(), tableEntity.getDrawerID(),
                    tableEntity.getSettlementID(),
                    tableEntity.getCreateTime()
            );
        }

        // Set when pay type 10001 appears as the primary or the second payment, and passed to the
        // sync task.
        boolean userCash = false;

        // 应收为0、到账金额不为0或存在会员时，添加主支付方式
        if (couldPayAmount == 0 || receivedAmount != 0 || !VipEntity.isNull(vipEntity)) {
            // The primary entry is added only when the payable total is 0, something was received,
            // or a VIP is present. For 10014 with a voucher dialog, the primary entry carries the
            // voucher amount and the entity's amountGroup keeps the rest: 100 received with a 30
            // voucher gives a primary of 30 and an amountGroup of 70. Any other type takes the
            // whole received amount.
            double amountGroup = 0;
            String verificationNo = null;
            if (payType.payTypeID == 10014 && voucherDialog != null) {
                amountGroup = voucherDialog.getVoucherAmount();
                settementEntity.amountGroup = receivedAmount - amountGroup;
                verificationNo = voucherDialog.getVerificationNo();
            } else {
                amountGroup = receivedAmount;
            }
            PosActivityPayTypeItem primaryType = buildPayTypeItem(payType, amountGroup);
            // A primary entry of type 10001 records a positive payTypeDiscountRate as its change.
            if (primaryType.payTypeID == 10001) {
                double changeAmount = viewModel.payTypeVM.payTypeDiscountRate.getValue();
                if (changeAmount > 0) {
                    primaryType.change = changeAmount;
                }
                userCash = true;
            }
            // The verification number is non-null only on the voucher path.
            primaryType.sSpareField1 = verificationNo;
            settementEntity.payTypeList.add(primaryType);
            settementEntity.receivedAmount += primaryType.amount;
        }

        // A second entry is added only when a selection exists, its amount is non-zero and it is
        // marked selected. Type 10001 goes to the head of the list and other types go to the end.
        // receivedAmount includes it either way.
        PaySelection paySelection = viewModel.payTypeVM.selectedSecondPayType.getValue();
        if (!PaySelection.isEmpty(paySelection)) {
            if (secondPayAmount != 0) {
                if (paySelection.isSelected()) {
                    PosActivityPayTypeItem secondType = new PosActivityPayTypeItem(
                            paySelection.getPayment(),
                            secondPayAmount
                    );
                    if (secondType.payTypeID == 10001) {
                        settementEntity.payTypeList.add(0, secondType);
                        userCash = true;
                    } else {
                        settementEntity.payTypeList.add(secondType);
                    }
                    settementEntity.receivedAmount += secondPayAmount;

                    CommonUtil.logDebug((Object) ("添加了组合支付：" + secondPayAmount));
                }
            }
        }

        // Order sources 7 and 14 with a real table take the table's ID and name. Otherwise, if
        // table numbering is enabled, the pending table order ID is stored as text.
        if (((orderSource == 7) || (orderSource == 14))
                && tableEntity != null) {
            settementEntity.openTableNumbers = tableEntity.getID();
            settementEntity.tableNumbers = tableEntity.getID() + "";
            settementEntity.openTableName = viewModel.tableNameText.getValue();
        } else if (viewModel.isTableNumberEnabled.getValue()) {
            String tableIds = "" + String.valueOf(viewModel.pendingTableOrderId.getValue());
            if (tableIds.length() > 0) {
                settementEntity.tableNumbers = tableIds;
            }
        }

        PendingFullOrderDetail pendingFullOrderDetail = viewModel.pendingFullOrderSubject.getValue();
        // Printing needs at least one connected printer. The PrintTask uses a stored pending-order
        // detail when one exists (non-null and not NONE). Failing that, when any product came from
        // a pending order and table numbers are set, the detail is looked up by table number;
        // otherwise the entity is printed alone.
        if (justPrint) {
            if (PrinterManager.getInstance(getContext()).getConnectedPrinters().size() != 0) {
                final PrintTask printTask;
                if (pendingFullOrderDetail != null && pendingFullOrderDetail != PendingFullOrderDetail.NONE) {
                    printTask = new PrintTask(
                            getActivity(),
                            settementEntity,
                            pendingFullOrderDetail, true
                    );
                } else if (hasPendingProduct(settementEntity) && settementEntity.tableNumbers != null) {
                    // The TableModel is opened only for this lookup and closed right after it.
                    TableModel tableModel = new TableModel(getActivity());
                    PendingFullOrderDetail detail = tableModel.getPendingOrderDetail(settementEntity.tableNumbers);
                    tableModel.close();
                    printTask = new PrintTask(
                            getActivity(),
                            settementEntity,
                            detail,
                            true
                    );
                } else {
                    printTask = new PrintTask(getActivity(), settementEntity, true);
                }
                printTask.setAutoPrint(true);
                printTask.start();
                ToastUtils.instance.showResource(com.ixsalia.db.R.string.pos_print_end);
            } else {
                ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.print_preview_connect_printer);
            }
        } else {
            // onSettlementReady clears syncTask, forwards a SettlementEvent to the root view model
            // and emits on eventSubject. onFinished also clears syncTask so a later click can
            // submit again, and onRetry reruns the same task.
            syncTask = new SettlementSyncTask(
                    getActivity(),
                    settementEntity,
                    userCash,
                    new SettlementSyncTask.SettlementCallback() {
                        @Override
                        public void onSettlementReady(PosActivitySettementEntity entity, boolean hasReverse) {
                            syncTask = null;
                            viewModel.mainViewModel.uiEvents.settlementResult.accept(new PosActivityRootViewModel.SettlementEvent(entity, hasReverse));
                            viewModel.eventSubject.accept(true);
                        }

                        @Override
                        public void onRetry() {
                            runSyncTask();
                        }

                        @Override
                        public void onFinished() {
                            syncTask = null;
                        }

                        @Override
                        public void onOrderFailed(String result, String message) {

                        }

                        @Override
                        public void onProductSync() {

                        }

                        @Override
                        public void onComplete() {

                        }
                    }
            );
            // NONE is skipped, but a null pending detail is passed on.
            if (pendingFullOrderDetail != PendingFullOrderDetail.NONE) {
                syncTask.setPendingOrderDetail(pendingFullOrderDetail);
            }

            runSyncTask();
        }
        // Holds the entity, then userCash boxed as a Boolean. The method returns null instead
        // whenever a check failed or a sync was running.
        return new Object[]{settementEntity, userCash};
    }

    /**
     * Must be called before onCreateView, which wraps these views.
     */
    public void setDialogViews(PosActivitySettlementDialogFragment.ViewHolder dialogViews) {
        this.dialogViews = dialogViews;
    }

    /**
     * Must be called before the fragment's view is created.
     */
    public void setViewModel(SettlementVM viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Scales the QR bitmap to 360 by 360 with filtering and stores it on the preorder object
     * itself, then lets the receipt print model build the print content from that object.
     */
    public ArrayList<PrintContent> buildPrintContents(Bitmap qrcode, AliPayPreorderDetail prepayOrder) {
        ReceiptPrintModel model = ReceiptPrintModel.getInstance(RootApplication.getAppContext());
        prepayOrder.qrBitmap = Bitmap.createScaledBitmap(qrcode, 360, 360, true);
        return model.buildPrintContent(prepayOrder);
    }

    /**
     * 展示二维码
     */
    private void startScanPay(String originalAmount, PaySelection paySelection, boolean allowDiscount, PayTypeInfo payType) {
        // Callers include stream subscriptions that skip the main button's guard chain, so the
        // cash and pay-settings guards run again here. The selection's selected flag decides
        // whether this is a second payment.
        boolean secondPay = paySelection.isSelected();
        if (checkCashPermission()) return;

        if (!checkPaySettings()) return;

        // Only amounts from 0.01 to 1e8 are accepted; "0.005" is rejected.
        double myAmount = NumberParser.instance.parseObjectDouble((Object) originalAmount);
        if (myAmount < 0.01 || myAmount > 1E08) {
            ToastUtils.instance.showResource(com.ixsalia.db.R.string.pos_alipay_AMOUNT_IS_OUT_RANG);
            return;
        }
        // Example: exactly 100000000 passes the range check above, because it is not greater than
        // 1E08, and is caught here instead.
        if (NumberParser.instance.parseObjectDouble((Object) Double.valueOf(myAmount)) >= 1E08) {
            ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.payment_amount_too_large);
            return;
        }

        // By default a detached TextView; when amount text is present, the change field is used
        // for a second payment and the amount field otherwise.
        TextView amountView = new TextView(getActivity());
        if (!TextUtils.isEmpty(originalAmount)) {
            amountView = secondPay ? views.changeText : views.amountText;
        }

        // A fresh order number comes from the discount flag and the current time on every call, so
        // each scan dialog gets its own number.
        String orderNo = CommonUtil.generateOrderNo(allowDiscount, new Date());

        // The gateway ID comes from nSpareField1 of the second item or of the primary type. It
        // stays 0 when the item is missing or reading it throws.
        long payTypeId = 0;
        if (secondPay) {
            try {
                PosActivityPayTypeItem item = paySelection.getPayment();
                payTypeId = item == null ? 0 : item.nSpareField1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            payTypeId = payType.nSpareField1;
        }

        OnlinePayEntity.Builder builder = new OnlinePayEntity.Builder<>();
        builder.withOrderNo(orderNo);
        builder.withPayment(payTypeId);
        builder.withSecondPayment(secondPay);
        builder.withTotalAmount(originalAmount);
        builder.withTvTotalAmount(amountView);
        builder.withUseType(2);
        // Dual-screen display is requested whenever a presentation instance exists.
        builder.withDualPresentation(DualScreenPresentation.getInstance() != null);

        OnlinePayEntity entity = builder.build();

        // close pre-dialog
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        // 构建二维码
        payDialog = new ScanPayDialog((ActivityRoot) getActivity(), entity, new ScanPayDialog.Callback() {

            @Override
            public void onSwitchPayment(long oPayType, boolean isTypeFlag) {
                PayDetails payDetails = new PayDetails();
                payDetails.setLimit(oPayType, isTypeFlag);
                viewModel.payTypeVM.payTypeClickSubject.onNext(payDetails);
                Logger2.instance.debug("@alex payTypeFragment", "扫码框回调 onSwitchPayment 643");
            }

            @Override
            public void onPaySuccess(String s) {
                PayDetails payDetails = new PayDetails();
                payDetails.setReference(s);
                viewModel.payTypeVM.payTypeClickSubject.onNext(payDetails);
                Logger2.instance.debug("@alex payTypeFragment", "扫码框回调onPaySuccess 668");
                // The paid order number is stored before submitting, so handleOnlinePay stops
                // reopening the scan dialog and getPaidOrderNo reports it.
                pendingOrderNo = s;
                if (hasPendingOrder()) {
                    submitOrder(s);
                }
            }

            @Override
            public void onCreateQrcode(Bitmap bitmap) {
                PayDetails payDetails = new PayDetails();
                payDetails.setImage(bitmap);
                viewModel.payTypeVM.payTypeClickSubject.onNext(payDetails);
                Logger2.instance.debug("@alex payTypeFragment", "扫码框回调onCreateQrcode 651");
            }

            @Override
            public void onSwitchOrderNo(String memo) {
                PayDetails payDetails = new PayDetails();
                payDetails.setMemo(memo);
                viewModel.payTypeVM.payTypeClickSubject.onNext(payDetails);
                Logger2.instance.debug("@alex payTypeFragment", "扫码框回调onSwitchOrderNo 659");
            }

            @Override
            public void onPayFailed(int id, String code) {
                PayDetails payDetails = new PayDetails();
                // error code
                payDetails.setCode(code);
                viewModel.payTypeVM.payTypeClickSubject.onNext(payDetails);
                Logger2.instance.debug("@alex payTypeFragment", "扫码框回调onPayFailed 676");
            }

            @Override
            public String getPaidOrderNo() {
                return pendingOrderNo;
            }
        });

        // Any dismissal, including the one in startScanPay, pushes a PayDetails marked enabled.
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PayDetails payDetails = new PayDetails();
                payDetails.setEnabled(true);
                viewModel.payTypeVM.payTypeClickSubject.onNext(payDetails);
                Logger2.instance.debug("@alex payTypeFragment", "扫码框回调onDismiss 676");
            }
        });

        // Mode 1 is used on large screens and mode 0 otherwise.
        payDialog.showDialog(ScreenUtil.isLargeScreen(getActivity()) ? 1 : 0);
    }


    /**
     * True as soon as one product came from a pending order; an empty product list gives false.
     */
    private boolean hasPendingProduct(PosActivitySettementEntity settlementEntity) {
        for (PosActivityProductEntity productEntity : settlementEntity.productList) {
            if (productEntity.isFromPendingOrder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The display name is read from the pay type's name view at build time, and nSpareField1 is
     * carried over into the new item.
     */
    private ExtendedPayTypeItem buildPayTypeItem(PayTypeInfo type, double amount) {
        CharSequence tmpText = type.nameView.getText();
        return new ExtendedPayTypeItem(
                type.payTypeID,
                amount,
                tmpText.toString(),
                type.nSpareField1
        );
    }

    /**
     * Only IDs 10007 and 10009 count as online here; every scan-pay trigger in this class depends
     * on this test.
     */
    private boolean isOnlinePayTypeId(int payType) {
        return payType == 10007 || payType == 10009;
    }

    /**
     * Copies the view references out of the parent ViewHolder once, at construction. Fields the
     * holder later reassigns are not seen here.
     */
    static class SubmitViews {

        View overlayView;
        LinearLayout leftPanel;
        LinearLayout rightPanel;
        TextView statusText;
        TextView amountText;
        TextView changeText;
        TextView receivedText;
        TextView noteText;
        View confirmView;

        public SubmitViews(PosActivitySettlementDialogFragment.ViewHolder dialogViews) {
            this.statusText = dialogViews.statusText;
            this.overlayView = dialogViews.overlayView;
            this.confirmView = dialogViews.confirmView;
            leftPanel = dialogViews.leftPanel;
            rightPanel = dialogViews.rightPanel;
            amountText = dialogViews.amountText;
            changeText = dialogViews.changeText;
            receivedText = dialogViews.receivedText;
            noteText = dialogViews.noteText;
        }
    }
}
