/*
 * Base screen for one order's details. onCreate reads the order number and time that obtainIntent
 * put in the extras, looks up the list views and asks TransactionDetailPresenter to load the
 * order. The view methods it implements, setOrderDoc, setOrderHeadDoc and setOrderPayTypes, store
 * the loaded data in the protected fields and redraw the product and payment lists. Subclasses
 * fill the hook methods that do nothing here. Deletes and whole-order returns all go through
 * submit, which shows a waiting dialog and hands the stored order state to
 * ReturnOrderUtil.submitTransactionReturn.
 */
package com.ixsalia.report.transactiondetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.BpartnerDocEntity;
import com.ixsalia.db.entity.CertificateV2;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.SplitPayRecord;
import com.ixsalia.diamond.R;
import com.ixsalia.entity.PromotionResultEntity;
import com.ixsalia.entity.ReturnInfo;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.report.models.OrderSettlementReport;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.util.ReturnOrderUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The order details screen (not in the first commit; written from its subclass TransactionDetails and its
 * listeners): shows the order that the extras name from the shop db (its lines, payments and totals) through
 * TransactionDetailPresenter, and does the whole-order return and the delete that the subclass asks for.
 */
public abstract class OrderDetailsRoot extends ActivityRoot implements TransactionDetailView2 {

    protected String mOrderNo;
    protected String mOrderTime;
    protected TransactionDetailPresenter mPresenter;
    /**
     * Null until setOrderDoc runs; showItems iterates it, and submit passes it on as it is.
     */
    protected OrderSettlementReport productDocEntity;
    protected PromotionResultEntity orderHeadEntity;
    protected BpartnerDocEntity bpartnerDocEntity;
    /**
     * Starts empty, so isCombinationPaymentPayTypes and isMultiplePayTypes return false until
     * setOrderPayTypes replaces it.
     */
    protected ArrayList<SplitPayRecord> payTypeItemArrayList = new ArrayList<>();
    /** group-buy coupon numbers of the order; null when it has none */
    protected List groupList;
    /** Douyin certificates of the order; null when it has none */
    protected ArrayList<CertificateV2> certificatesV2List;
    protected View headerReturnInfo;
    protected View headerReturnButton;
    protected boolean isMTTGPayOrder;
    protected boolean isMTTGCombinationPayOrder;
    protected boolean allowReturnOneProduct = true;
    protected boolean allowDelete = true;
    protected ReturnInfo returnedInfoEntity;
    protected boolean isUserCashReturn;

    private ViewGroup productList;
    private ViewGroup payTypeList;
    /**
     * Created on first show and reused after that, so repeated shows never stack dialogs.
     */
    private LoadingDialog waitingDialog;

    /**
     * Both extras must be non-null. If either is missing, onCreate finishes the screen at once.
     */
    public static Intent obtainIntent(Context context, Class<? extends OrderDetailsRoot> screen, String orderNo, String orderTime) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("orderTime", orderTime);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.report_order_details);
        mOrderNo = getIntent().getStringExtra("orderNo");
        mOrderTime = getIntent().getStringExtra("orderTime");
        // Returning before any view lookup means subclasses must check isFinishing after calling
        // super.onCreate.
        if (mOrderNo == null || mOrderTime == null) {
            finish();
            return;
        }
        // The views are looked up before the load starts, since setOrderDoc and setOrderPayTypes
        // write into productList and payTypeList.
        productList = findViewById(R.id.order_details_products);
        payTypeList = findViewById(R.id.order_details_pays);
        headerReturnInfo = findViewById(R.id.order_details_header_return_info);
        headerReturnButton = findViewById(R.id.order_details_header_return);
        // The operation area starts hidden; subclasses reveal it through setOperationViewVisible.
        setOperationViewVisible(false);
        mPresenter = new TransactionDetailPresenter(this, this);
        mPresenter.loadIfSynced(mOrderNo, mOrderTime, true);
    }

    @Override
    protected void onDestroy() {
        // mPresenter is still null when onCreate returned early on missing extras.
        if (mPresenter != null) {
            mPresenter.dispose();
        }
        // Dismissing here keeps a dialog left open by a pending submit from staying attached to a
        // destroyed activity.
        showWaitingDialog(false);
        super.onDestroy();
    }

    protected void setOperationViewVisible(boolean visible) {
        findViewById(R.id.order_details_operation).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing twice leaves one dialog on screen; hiding when none was created does nothing.
     */
    protected void showWaitingDialog(boolean show) {
        if (show) {
            if (waitingDialog == null) {
                waitingDialog = new LoadingDialog(this);
            }
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        } else if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    public void setOrderDoc(OrderSettlementReport orderDoc) {
        // Stored first because showItems and setOrderHeadDoc read it.
        productDocEntity = orderDoc;
        ((TextView) findViewById(R.id.order_details_no)).setText(orderDoc.getOrderNoForOrderDetails());
        ((TextView) findViewById(R.id.order_details_time)).setText(orderDoc.dateTimeShow);
        ((TextView) findViewById(R.id.order_details_receivable)).setText(orderDoc.getAmountReceivableByShow());
        ((TextView) findViewById(R.id.order_details_received)).setText(orderDoc.getAmountReceivedByShow());
        showItems();
        // The base setBottomButton does nothing and returns false, so the delete button only acts
        // once a subclass installs an action.
        setBottomButton(findViewById(R.id.order_details_delete), true);
        setNavigatingAssociatedOrderView(mOrderNo, mOrderTime, findViewById(R.id.order_details_associated),
                (TextView) findViewById(R.id.order_details_associated_label));
    }

    @Override
    public void setOrderHeadDoc(PromotionResultEntity orderHead) {
        orderHeadEntity = orderHead;
        // the header loads beside the lines: lines shown before it take its promotion marks now
        if (productDocEntity != null) {
            showItems();
        }
    }

    private void showItems() {
        // The list is cleared first, so the second call from setOrderHeadDoc redraws it instead of
        // adding duplicate rows.
        productList.removeAllViews();
        for (OrderSettlementReport.OrderItem item : productDocEntity.itemList) {
            productList.addView(obtainProductInfoItemView(item));
        }
    }

    @Override
    public void setOrderPayTypes(ArrayList<SplitPayRecord> productPayTypes) {
        // The new list replaces the old one and drives the payment checks below.
        payTypeItemArrayList = productPayTypes;
        payTypeList.removeAllViews();
        for (SplitPayRecord payType : productPayTypes) {
            TextView line = new TextView(this);
            // Name and amount are joined by two spaces, with the currency symbol before the
            // amount; name Cash and amount 12.5 give "Cash  " followed by the symbol and "12.5".
            line.setText(payType.name + "  " + RootApplication.getCurrencySymbol() + payType.amount);
            payTypeList.addView(line);
        }
    }

    /**
     * This callback and the next several are empty here; subclasses override the ones they use.
     */
    @Override
    public void onComplete(int requestCount, int isSuccess) {
    }

    @Override
    public void setFirstLoadViewVisibility(int visibility) {
        // Hides or shows the whole content area at once.
        findViewById(R.id.order_details_content).setVisibility(visibility);
    }

    @Override
    public void setRefreshVisibility(int visibility) {
    }

    @Override
    public void setReturnState(ReturnOrderInfoEntity returnState) {
    }

    @Override
    public void toReturnOrder(boolean isReturn) {
    }

    @Override
    public void getReturnNos(Boolean hasReturnNo) {
    }

    @Override
    public void getOrderNoByReturnNo(Pair<String, String> orderNoTable) {
    }

    /** one line of the order: name, quantity and amount */
    protected View obtainProductInfoItemView(OrderSettlementReport.OrderItem orderItem) {
        View view = View.inflate(this, R.layout.pos_report_transaction_detailed_item, null);
        ((TextView) view.findViewById(R.id.product_name)).setText(orderItem.name);
        ((TextView) view.findViewById(R.id.product_qty)).setText(orderItem.getQuantityShow());
        ((TextView) view.findViewById(R.id.product_amount)).setText(RootApplication.getCurrencySymbol() + orderItem.getAmountQuantityOfOriginalShow());
        setProductOtherInfo(view, orderItem);
        return view;
    }

    protected void setProductOtherInfo(View view, OrderSettlementReport.OrderItem orderItem) {
    }

    /** installs the delete button's action; true when it did */
    protected boolean setBottomButton(View view, boolean enable) {
        return false;
    }

    protected void setNavigatingAssociatedOrderView(String orderNo, String orderTime, View root, TextView label) {
    }

    protected void noNetworkOnUseChainMember() {
    }

    /** the screen's member line; the member data dialog's cancel turns it off */
    public void setMemberData(boolean show) {
        // Both conditions must hold: show true with no member attached still hides the line.
        findViewById(R.id.order_details_member).setVisibility(show && bpartnerDocEntity != null ? View.VISIBLE : View.GONE);
    }

    public void handleConfirmDialogCancel() {
        setMemberData(false);
    }

    protected void onDeleteSuc() {
        finish();
    }

    protected void onDeleteFail(String errorMsg) {
    }

    /** the order's member is an online (chain) member, so a return must reach the server */
    protected boolean isUseOnlineMember() {
        // A member must be attached and the member mode preference must equal 1.
        return bpartnerDocEntity != null && RootApplication.getIxsaliaPreferenceManager().getMemberMode() == 1;
    }

    protected boolean hasDouYinCoupon() {
        // A null list and an empty list both count as no certificates.
        return certificatesV2List != null && !certificatesV2List.isEmpty();
    }

    /** the order was paid with more than one payment */
    protected boolean isCombinationPaymentPayTypes() {
        // Counts positive records, not distinct types; two positive records that share payTypeID 3
        // give 2, so the result is true.
        int positive = 0;
        for (SplitPayRecord payType : payTypeItemArrayList) {
            if (payType.isPositive) {
                positive++;
            }
        }
        return positive > 1;
    }

    /** the order's payments are of more than one pay type */
    protected boolean isMultiplePayTypes() {
        // Duplicate payTypeIDs collapse in the set; positive records with IDs 3 and 3 give size 1
        // and false, while IDs 3 and 5 give true.
        Set<Integer> types = new HashSet<>();
        for (SplitPayRecord payType : payTypeItemArrayList) {
            if (payType.isPositive) {
                types.add(payType.payTypeID);
            }
        }
        return types.size() > 1;
    }

    /** deletes the order and writes its reversing record */
    protected void deleteOrder() {
        // The two deletes differ only in the first flag; both send no pay items and result code 0.
        submit(false, null, 0, null);
    }

    /** deletes the order by marking it only */
    protected void deleteOnlyMark() {
        submit(true, null, 0, null);
    }

    protected void returnFull(PosActivityPayTypeItem payTypeItem, int resultCode) {
        returnFull(payTypeItem, resultCode, null);
    }

    protected void returnFull(PosActivityPayTypeItem payTypeItem, int resultCode, String refundOrderNo) {
        // The single payment is wrapped in a one-item list, with isReturnOrder false.
        ArrayList<PosActivityPayTypeItem> items = new ArrayList<>();
        items.add(payTypeItem);
        returnFull(false, items, resultCode, refundOrderNo);
    }

    /** returns the whole order with these payments back */
    protected void returnFull(boolean isReturnOrder, ArrayList<PosActivityPayTypeItem> payTypeItems, int resultCode, String refundOrderNo) {
        submit(isReturnOrder, payTypeItems, resultCode, refundOrderNo);
    }

    private void submit(boolean isReturnOrder, ArrayList<PosActivityPayTypeItem> payTypeItems, int resultCode, String note) {
        // The dialog opens before the request and is closed again from the callback.
        showWaitingDialog(true);
        // The order number and time from the extras are sent along with the loaded order document,
        // the member flag and the member entity.
        ReturnOrderUtil.INSTANCE.submitTransactionReturn(isReturnOrder, payTypeItems, resultCode, mOrderNo, note,
                productDocEntity, isUseOnlineMember(), mOrderTime, false, bpartnerDocEntity, new TransactionReturnCallback() {
                    @Override
                    public void onDeleteStart() {
                    }

                    @Override
                    public void onDeleteFinished(boolean success) {
                        // Only a failed delete hides the dialog here; on success it stays up until
                        // onDeleteResult arrives.
                        if (!success) {
                            runOnUiThread(() -> showWaitingDialog(false));
                        }
                    }

                    @Override
                    public void onDeleteResult(boolean success, String message) {
                        // runOnUiThread keeps the dialog and activity changes on the UI thread,
                        // whatever thread the callback arrives on.
                        runOnUiThread(() -> {
                            showWaitingDialog(false);
                            if (success) {
                                // The result is set before onDeleteSuc finishes the screen, so the
                                // caller receives RESULT_OK.
                                setResult(Activity.RESULT_OK);
                                onDeleteSuc();
                            } else {
                                // The base onDeleteFail is empty, so a failure only closes the
                                // dialog unless a subclass reports the message.
                                onDeleteFail(message);
                            }
                        });
                    }

                    @Override
                    public void onSyncRollback() {
                    }
                });
    }
}
