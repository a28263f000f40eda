package com.ixsalia.models;

import android.util.Pair;

import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.entity.SqlQuery;
import com.ixsalia.entity.OrderFlagConfig;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.response.NetworkResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay state of online-paid orders: the queries over the orders waiting for their pay result
 * (T_TEMP_PRODUCTDOC, whose nSpareField1 is the order's kind: 0 sale, 1 member charge, 2 takeaway,
 * 3-5 other settlements) and the questions to the pay service about one order.
 */
public class PayStatusRequest {
    private static final String REPORT_COLUMNS = "_id,sOrderNo,nStatus,nPayType,nDateTime,fPayAmount fAmount,nUserID,"
            + "nSpareField1 tempType,nSpareField3 nPayParentType,sSpareField1";
    private static final String REPORT_KEYS = "sOrderNo,nStatus,nPayType,fAmount,nUserID,tempType,nPayParentType,sSpareField1";

    /**
     * The orders of the kind to ask the pay service about: of this shop, in the time range of
     * config.getNames() (start, end), whose status is one of config.getReverseFlags(). Columns:
     * sOrderNo, sOrder, nPayType, fAmount, nDateTime, sText (the note kept with the order).
     */
    public SqlQuery buildQuery(OrderFlagConfig config, String kind) {
        SqlQuery query = select("_id,sOrderNo,sOrder,nPayType,fPayAmount fAmount,nDateTime,sSpareField3 sText", config, kind, config.getReverseFlags());
        query.sql += " order by nDateTime";
        return query;
    }

    /** The report of the settlements (kinds such as "0,3,4,5"), newest first; args in columns, row names in keys. */
    public SqlQuery buildSettlementQuery(OrderFlagConfig config, String kinds) {
        return report(config, kinds, config.getReverseFlags());
    }

    /** The report of the member charges (kind "1"). */
    public SqlQuery buildPayQuery(OrderFlagConfig config, String kinds) {
        return report(config, kinds, config.getReverseFlags());
    }

    /** The report of the takeaway orders (kind "2"), whose statuses are the takeaway ones (config.getTakeAwayTypes()). */
    public SqlQuery buildTakeOrderQuery(OrderFlagConfig config, String kinds) {
        return report(config, kinds, config.getTakeAwayTypes());
    }

    private SqlQuery report(OrderFlagConfig config, String kinds, Integer[] statuses) {
        SqlQuery query = select(REPORT_COLUMNS, config, kinds, statuses);
        query.sql += " order by nDateTime desc";
        query.columns = query.args;
        query.keys = REPORT_KEYS;
        return query;
    }

    private static SqlQuery select(String columns, OrderFlagConfig config, String kinds, Integer[] statuses) {
        SqlQuery query = new SqlQuery();
        StringBuilder args = new StringBuilder(DbQueryHelper.getInstance().getShopId());
        StringBuilder sql = new StringBuilder("select ").append(columns)
                .append(" from T_TEMP_PRODUCTDOC where nShopID=? and nSpareField1 in (");
        String[] kindList = kinds.split(",");
        for (int i = 0; i < kindList.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            args.append(',').append(kindList[i].trim());
        }
        sql.append(")");
        if (statuses != null && statuses.length > 0) {
            sql.append(" and nStatus in (");
            for (int i = 0; i < statuses.length; i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.append(',').append(statuses[i]);
            }
            sql.append(")");
        }
        String[] range = config.getNames();
        if (range != null && range.length >= 2) {
            sql.append(" and nDateTime between ? and ?");
            args.append(',').append(range[0]).append(',').append(range[1]);
        }
        query.sql = sql.toString();
        query.args = args.toString();
        return query;
    }

    private static Map<String, String> params(String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", DbQueryHelper.getInstance().getShopId());
        params.put("order_no", orderNo);
        return params;
    }

    /**
     * The pay service's answer for a member charge (the charge's master id) paid from startTime:
     * {"result":true,"data":"1"} paid, "0" paying, "-1" failed; an empty body when it did not answer.
     */
    public NetworkResponse<String> getPayStatus(String masterId, long startTime, int kind) {
        Map<String, String> params = params(masterId);
        params.put("start_time", String.valueOf(startTime));
        params.put("type", String.valueOf(kind));
        return HttpClient2.INSTANCE.getWithTiming(params, DomainManager.INSTANCE.getWalletDomain() + "pay/status");
    }

    /** As getPayStatus, for an order paid with the pay type. */
    public NetworkResponse<String> requestPayStatus(String orderNo, long payType, int kind) {
        Map<String, String> params = params(orderNo);
        params.put("pay_type", String.valueOf(payType));
        params.put("type", String.valueOf(kind));
        return HttpClient2.INSTANCE.getWithTiming(params, DomainManager.INSTANCE.getWalletDomain() + "pay/status");
    }

    /** The order as the pay service has it: {"result":true,"info":{"status":2,"amount_real":1250}}; "" when it did not answer. */
    public String queryOrderInfo(String orderNo) {
        return HttpClient2.INSTANCE.get(params(orderNo), DomainManager.INSTANCE.getWalletDomain() + "pay/order-info");
    }

    /** Whether the server has the order (and took its payment): the server's reply, and true when it has. */
    public Pair<LqkResponse, Boolean> queryUploadOrderStatus(String orderNo) {
        String body = new JSONObject(params(orderNo)).toString();
        LqkResponse response = HttpClient2.INSTANCE.postEncryptedWrapped(body, DomainManager.INSTANCE.getOnlineDomain() + "pay/upload-status", 1);
        boolean uploaded = false;
        if (response.isResult()) {
            try {
                uploaded = new JSONObject(response.getMessage()).optBoolean("uploaded");
            } catch (Exception e) {
                uploaded = false;
            }
        }
        return Pair.create(response, uploaded);
    }
}
