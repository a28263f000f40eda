/*
 * Implements TransactionDetailModel by forwarding every call to a TransactionDetailDataModel.
 * createModel builds a new data model from the stored Context on each call and stores it in
 * delegate, so every forwarded call runs on a fresh instance. The presenter uses this proxy as its
 * model, so all of its reads and the sync go through here.
 */
package com.ixsalia.report.transactiondetail;

import android.content.Context;
import android.util.Pair;

import com.ixsalia.db.entity.SplitPayRecord;
import com.ixsalia.entity.PromotionResultEntity;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.report.models.OrderSettlementReport;

import java.util.ArrayList;

public class TransactionDetailModelProxy implements TransactionDetailModel {

    private Context context;

    /**
     * Overwritten by every createModel call; it holds only the most recently created model and is
     * never read by this class's own methods.
     */
    TransactionDetailModel delegate;

    public TransactionDetailModelProxy(Context context) {
        this.context = context;
    }

    /**
     * Public, so callers outside the proxy can also obtain a fresh data model; each call replaces
     * delegate.
     */
    public TransactionDetailModel createModel(){
        delegate=new TransactionDetailDataModel(context);
        return delegate;
    }

    @Override
    public OrderSettlementReport getOrderDoc(String orderId, String shopId, boolean isMemberMode) {
        // Like every method below, builds a new data model and forwards the arguments unchanged.
        return createModel().getOrderDoc(orderId, shopId, isMemberMode);
    }

    @Override
    public OrderSettlementReport getReturnOrderDoc(String orderId, String shopId) {
        return createModel().getReturnOrderDoc(orderId, shopId);
    }

    @Override
    public PromotionResultEntity getOrderHead(String orderId, String shopId) {
        return createModel().getOrderHead(orderId, shopId);
    }

    @Override
    public Pair<String, String> getOrderNoPair(String returnOrderId, String shopId) {
        return createModel().getOrderNoPair(returnOrderId, shopId);
    }

    @Override
    public boolean hasAssociatedOrder(String orderNo, String shopId) {
        return createModel().hasAssociatedOrder(orderNo, shopId);
    }

    @Override
    public ArrayList<SplitPayRecord> getOrderPayTypes(String orderId, String shopId) {
        return createModel().getOrderPayTypes(orderId, shopId);
    }

    @Override
    public boolean syncOrder(String orderId) {
        return createModel().syncOrder(orderId);
    }

    @Override
    public ArrayList<SplitPayRecord> getPayTypes(String orderId, String shopId, boolean isMemberMode) {
        return createModel().getPayTypes(orderId, shopId, isMemberMode);
    }

    @Override
    public boolean isReturned(String orderId, String shopId) {
        return createModel().isReturned(orderId, shopId);
    }

    @Override
    public ReturnOrderInfoEntity getReturnState(String orderId, long shopId) {
        // Keeps the long shop id that getReturnState requires.
        return createModel().getReturnState(orderId, shopId);
    }

}
