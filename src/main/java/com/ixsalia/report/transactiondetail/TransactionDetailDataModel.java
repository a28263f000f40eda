/*
 * Gives the transaction detail screen its data by wrapping local database helpers and one server
 * call. Each local query method builds a fresh helper from the stored Context, runs one query,
 * closes the helper and returns the result, so no helper lives between calls. syncOrder posts a
 * related-records request for one order and passes the server reply to OrderMessageDao, and the
 * local query methods then read order documents, headers and pay records by order id and shop id.
 * isReturned combines a pay-record check with a return-order-number lookup to decide whether an
 * order counts as returned.
 */
package com.ixsalia.report.transactiondetail;

import android.content.Context;
import android.util.Pair;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.SplitPayRecord;
import com.ixsalia.db.util.OrderMessageDao;
import com.ixsalia.entity.PromotionResultEntity;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.models.AccountDocModel;
import com.ixsalia.models.ProductDocHeaderModel;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.model.SalesOrderDeleter;
import com.ixsalia.report.models.OrderSettlementReport;
import com.ixsalia.util.ReturnOrderUtil;
import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransactionDetailDataModel implements TransactionDetailModel {

    /**
     * Used only to construct the database helpers, one per query call.
     */
    private Context context;

    public TransactionDetailDataModel(Context context) {
        this.context = context;
    }

    @Override
    public boolean syncOrder(String orderNo) {

        // The body carries the shop id and credentials from the database helper, the list of
        // tables to fetch, and flags that ask for return records but not deletions; if a put
        // throws, the trace is printed and the partly filled object is still sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", RootApplication.getDbHelper().getShopId());
            obj.put("username", RootApplication.getDbHelper().getUserName());
            obj.put("password", RootApplication.getDbHelper().getPassword());
            obj.put("tables", "t_productdoc,t_productdoc_ext1,t_productdoc_header,t_accountdoc,t_bpartner_chargedoc");
            obj.put("orderNo", orderNo);
            obj.put("isQueryReturn", true);
            obj.put("isQueryDeletion", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The response's result flag decides both whether the reply message is processed and what
        // the method returns.
        LqkResponse response = HttpClient2.INSTANCE.postEncrypted(obj.toString(), ServerUrls.INSTANCE.getRelateRecords(), 1);
        if (response.isResult()) {
            // Called only on success, so a failed response leaves this call with no local effect.
            OrderMessageDao.INSTANCE.processData(response.getMessage());
        }

        return response.isResult();
    }


    @Override
    public OrderSettlementReport getOrderDoc(String orderId, String shopId, boolean isMemberMode) {
        // Member mode is passed through, so the same order id can yield different documents for
        // member and non-member reads.
        SalesOrderDeleter salesOrderDeleter = new SalesOrderDeleter(context);
        OrderSettlementReport orderSettlementReport = salesOrderDeleter.queryOrderItems(orderId, shopId, isMemberMode);
        salesOrderDeleter.close();
        return orderSettlementReport;
    }

    @Override
    public OrderSettlementReport getReturnOrderDoc(String orderId, String shopId) {
        SalesOrderDeleter salesOrderDeleter = new SalesOrderDeleter(context);
        // The document comes from queryDeletedOrder.
        OrderSettlementReport deletedDoc = salesOrderDeleter.queryDeletedOrder(orderId, shopId);
        salesOrderDeleter.close();
        return deletedDoc;
    }

    @Override
    public PromotionResultEntity getOrderHead(String orderId, String shopId) {
        ProductDocHeaderModel docHeaderModel = new ProductDocHeaderModel(context);
        PromotionResultEntity orderHead = docHeaderModel.loadHeaderDetail(orderId, shopId);
        docHeaderModel.close();

        return orderHead;
    }

    @Override
    public Pair<String, String> getOrderNoPair(String returnOrderId, String shopId) {
        SalesOrderDeleter salesOrderDeleter = new SalesOrderDeleter(context);
        // Keyed by the return order id; the pair is whatever queryOrderPair builds, and null
        // passes straight through to the caller.
        Pair<String, String> orderNoPair = salesOrderDeleter.queryOrderPair(returnOrderId, shopId);
        salesOrderDeleter.close();
        return orderNoPair;
    }

    @Override
    public boolean hasAssociatedOrder(String orderNo, String shopId) {
        SalesOrderDeleter salesOrderDeleter = new SalesOrderDeleter(context);
        // The associated-order answer is the helper's hasOutgoingStock check for this order
        // number.
        boolean hasAssociatedOrder = salesOrderDeleter.hasOutgoingStock(orderNo, shopId);
        salesOrderDeleter.close();
        return hasAssociatedOrder;
    }

    @Override
    public ArrayList<SplitPayRecord> getOrderPayTypes(String orderId, String shopId) {
        AccountDocModel bdbHelper = new AccountDocModel(context);
        // getOrderPayTypes reads without a member flag, while getPayTypes below passes
        // isMemberMode through.
        ArrayList<SplitPayRecord> orderPayTypes = bdbHelper.getOrderPayTypes(orderId, shopId);
        bdbHelper.close();
        return orderPayTypes;
    }

    @Override
    public ArrayList<SplitPayRecord> getPayTypes(String orderId, String shopId, boolean isMemberMode) {
        AccountDocModel bdbHelper = new AccountDocModel(context);
        ArrayList<SplitPayRecord> payTypes = bdbHelper.getPayTypes(orderId, shopId, isMemberMode);
        bdbHelper.close();
        return payTypes;
    }

    @Override
    public boolean isReturned(String orderId, String shopId) {
        AccountDocModel accountDoc = new AccountDocModel(context);
        SalesOrderDeleter salesOrderDeleter = new SalesOrderDeleter(context);
        try {
            // Pay types are read in non-member mode and scanned for a record whose isPositive is
            // false. For example, records positive, positive, negative give a match, and the
            // method returns true without querying return order numbers.
            ArrayList<SplitPayRecord> returnPayTypes = accountDoc.getPayTypes(orderId, shopId, false);
            SplitPayRecord returnType = CollectionUtils.find(returnPayTypes, payType -> !payType.isPositive);
            // the return order query only runs when no negative pay record was found
            if (returnType != null || !salesOrderDeleter.queryOrderNos(orderId,
                    StringUtils.toLong(shopId)).isEmpty()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any error is logged and counts as returned; both helpers are still closed in finally.
            e.printStackTrace();
            return true;
        } finally {
            accountDoc.close();
            salesOrderDeleter.close();
        }
    }

    @Override
    public ReturnOrderInfoEntity getReturnState(String orderNo, long shopId) {
        // Needs no helper instance and takes the shop id as a long, unlike the other methods.
        return ReturnOrderUtil.INSTANCE.queryReturnTempOrder(orderNo, shopId);
    }
}
