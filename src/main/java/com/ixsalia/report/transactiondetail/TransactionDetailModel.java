/*
 * Declares the data operations the transaction detail presenter needs: one server sync plus local
 * reads of an order's document, header, pay records, return state, linked order numbers and
 * associated-order check. Every shop id is a String except in getReturnState, which takes a long.
 */
package com.ixsalia.report.transactiondetail;

import android.util.Pair;

import com.ixsalia.db.entity.SplitPayRecord;
import com.ixsalia.entity.PromotionResultEntity;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.report.models.OrderSettlementReport;

import java.util.ArrayList;

public interface TransactionDetailModel {

    ReturnOrderInfoEntity getReturnState(String orderId,long shopId);
    ArrayList<SplitPayRecord> getPayTypes(String orderId, String shopId, boolean isMemberMode);
    boolean syncOrder(String orderId);
    boolean isReturned(String orderId, String shopId);
    OrderSettlementReport getOrderDoc(String orderId, String shopId, boolean isMemberMode);

    ArrayList<SplitPayRecord> getOrderPayTypes(String orderId, String shopId);

    OrderSettlementReport getReturnOrderDoc(String orderId, String shopId);

    PromotionResultEntity getOrderHead(String orderId, String shopId);

    /**
     * Implementations name the first argument returnOrderId; it is a return order's id.
     */
    Pair<String, String> getOrderNoPair(String orderNoByReturn, String shopId);

    boolean hasAssociatedOrder(String orderNo, String shopId);
}
