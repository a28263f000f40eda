/*
 * Callbacks the presenter invokes on the main thread with loaded results and loading-state
 * changes. getProductDoc and getPayTypes are requests the presenter makes of the view on a first
 * load, not results.
 */
package com.ixsalia.report.transactiondetail;

import android.util.Pair;

import com.ixsalia.db.entity.SplitPayRecord;
import com.ixsalia.entity.PromotionResultEntity;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.report.models.OrderSettlementReport;

import java.util.ArrayList;

public interface TransactionDetailView2 {
    void setReturnState(ReturnOrderInfoEntity returnState);
    void setOrderDoc(OrderSettlementReport orderDoc);
    /**
     * The presenter always passes 3 as requestCount and its incremented request counter as the
     * second argument.
     */
    void onComplete(int requestCount, int isSuccess);
    void setOrderHeadDoc(PromotionResultEntity orderHead);
    void getOrderNoByReturnNo(Pair<String, String> orderNoTable);
    void setOrderPayTypes(ArrayList<SplitPayRecord> productPayTypes);
    void setFirstLoadViewVisibility(int visibility);
    void toReturnOrder(boolean isReturn);
    void getProductDoc(String orderNo, String tableName);
    void getPayTypes(String orderNo, String tableName);
    void getReturnNos(Boolean hasReturnNo);
    void setRefreshVisibility(int visibility);
}
