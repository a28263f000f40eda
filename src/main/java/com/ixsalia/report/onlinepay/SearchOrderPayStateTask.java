/*
 * Finds electronic-payment orders saved locally in the last 24 hours, groups them by pay type,
 * asks remote services whether each was paid, and then settles, fails or cancels them locally.
 * execute resets the paging state and calls loadOrderGroups once to fill orderGroups. It then
 * pages through the lists for type codes 1 to 4 in batches of ten via a barcode status form post,
 * and finally walks the pay type 17 list one order at a time through queryRemoteOrderState. Paid
 * orders go through settleOrder, and unpaid ones older than thirty minutes are marked failed; a
 * status of 4 from the per-order query records a customer cancellation. Order numbers passed to
 * addIgnoreOrderNo are kept in a list guarded by its own monitor and skipped both when loading and
 * when applying batch results.
 */
package com.ixsalia.report.onlinepay;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.DbInfoEntity;
import com.ixsalia.db.entity.SqlQuery;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.db.sync.DbSyncHelper;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.PayTypeSpecific;
import com.ixsalia.entity.OrderFlagConfig;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.PosActivitySettlementModel;
import com.ixsalia.main.PosControl;
import com.ixsalia.main.TimeIntervalSingle;
import com.ixsalia.milestone.CustomerInfoUploader;
import com.ixsalia.models.PayStatusRequest;
import com.ixsalia.models.TempProductDocModel;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.network.model.LqkDataResponse;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.numeral.JsonUtil;
import com.ixsalia.vip.R;

import app.pos.analytics.SaleAnalytics;
import app.jaldevia.TrackLogger;
import app.pos.order.PromotionManager;
import app.pos.order.SettlementDocBuilder;
import app.pos.order.SettlementSettingEntity;
import app.poll.labels.SearchOrderPayEntity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 获取最近一天内的电子支付订单,分批请求远程接口确认支付状态
 * <p>
 * 超过半小时仍未支付的订单标记为支付失败
 */
public class SearchOrderPayStateTask {

    /**
     * Type codes polled in batches by execute; each must be one that getOrdersByType recognises,
     * since any other code gets a null list.
     */
    private Integer[] payTypeCodes = {1, 2, 3, 4};
    /**
     * Next page to request for each type code; buildPageByType reads and advances it, and execute
     * resets all four entries to zero before each run.
     */
    private HashMap<Integer, Integer> pageIndexByType = new HashMap<>();
    private SearchOrderPayEntity orderGroups;
    /**
     * Orders per barcode status request, so 23 orders of one type take three requests of 10, 10
     * and 3.
     */
    private static final int PAGE_COUNT = 10;
    /**
     * Orders per request for the pay type 17 list; with one per page, buildNextPage never inserts
     * a comma and the request string is exactly one order number.
     */
    private static final int PAGE_MAX = 1;
    private Context context;

    /**
     * Next page of the pay type 17 list; advanced by buildNextPage and reset in execute.
     */
    private int currentPage = 0;

    /**
     * Order numbers to skip; every access synchronizes on this list, and only clearIgnoreOrderNo
     * empties it, so entries carry over between runs.
     */
    private ArrayList<String> pendingOrderNos = new ArrayList<>();

    /**
     * The context is used only by loadOrderGroups to open the local order database.
     */
    public SearchOrderPayStateTask(Context context) {
        this.context = context;
    }

    /**
     * Checks one page of the pay type 17 list and relies on the finally block to call itself for
     * the next page, so every order is visited even when an earlier one returns early or throws;
     * recursion depth grows with the list size.
     */
    private void pollPayState() {
        try {
            // The request string is a single order number, which is also the key used below to
            // fetch the record from the page map.
            Pair<HashMap<String, TradeRecord>, String> orderMap = buildNextPage(orderGroups);
            if (StringUtils.isBlank(orderMap.second)) {
                return;
            }

            Logger2.instance.log("万悦请求的订单号", orderMap.second);
            String stateJson = queryRemoteOrderState(orderMap.second);
            if (StringUtils.isBlank(stateJson)) {
                return;
            }

            // A "-1" body is treated like no answer, leaving the order for a later run.
            if ("".equals(stateJson) || "-1".equals(stateJson)) {
                return;
            }

            HashMap resultMap = JsonUtil.jsonToMap(stateJson);
            // Anything but a true result leaves the order untouched; a missing result counts as
            // false.
            if (!StringUtils.toBoolean(resultMap.getOrDefault("result", "false").toString())) {
                return;
            }
            HashMap infoMap = JsonUtil.jsonToMap(resultMap.get("info").toString());
            // Status 2 settles with the amount actually paid, 1 fails the order once it is over
            // half an hour old, and 4 records a cancellation; other values change nothing.
            switch (StringUtils.toInt(infoMap.get("status").toString())) {
                case 2:
                    // amount_real is in hundredths of the currency unit: 1250 becomes 12.5 after
                    // the division below.
                    double discount = StringUtils.toLong(infoMap.get("amount_real").toString());
                    discount = discount / 100;
                    try {
                        TradeRecord<PosActivitySettementEntity> tradeRecord = orderMap.first.get(orderMap.second);

                        PosActivitySettementEntity entity = tradeRecord.getValue();
                        // Discount must be computed before receivedAmount is overwritten: paid
                        // 12.5 against a received amount of 25 gives 50, a percentage, and then
                        // the paid amount replaces both the received amount and the first pay
                        // type's amount.
                        entity.discount = discount / entity.receivedAmount * 100;
                        entity.receivedAmount = discount;
                        entity.payTypeList.get(0).amount = discount;
                        settleOrder(tradeRecord, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    TradeRecord tradeRecord1 = orderMap.first.get(orderMap.second);
                    // 1800000 ms is thirty minutes, measured from the nDateTime value stored as
                    // the record's update time.
                    if (System.currentTimeMillis() - 1800000L > tradeRecord1.getUpdateTime()) {
                        markPayFailed(tradeRecord1);
                    }
                    break;
                case 4:
                    recordCanceledPayment(orderMap.first.get(orderMap.second));
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after every page, including early returns; currentPage is already advanced, so
            // with 3 orders the calls stop once currentPage reaches 3.
            if (currentPage * PAGE_MAX < orderGroups.getWanYueList().size()) {
                pollPayState();
            }
        }
    }

    /**
     * Reads the last day's candidate orders and sorts them into five lists; rows whose order
     * number is ignored, whose sText is non-blank or whose sOrder JSON does not parse to an entity
     * are left out.
     */
    private SearchOrderPayEntity loadOrderGroups() throws Exception {

        // The pass works on a copy, so numbers added concurrently through addIgnoreOrderNo do not
        // change this scan.
        ArrayList<String> pendingOrderNos = getPendingOrderNos();


        PayStatusRequest payStatusRequest = new PayStatusRequest();

        // The query arguments come back as one comma-joined string, split here into separate bind
        // arguments.
        SqlQuery toBeQueried = payStatusRequest.buildQuery(buildQueryParams(), "0");
        CustomerInfoUploader db = new CustomerInfoUploader(context);

        Cursor cursor = db.query(toBeQueried.sql, toBeQueried.args.split(","));

        ArrayList<TradeRecord<PosActivitySettementEntity>> alipays = new ArrayList<>();

        ArrayList<TradeRecord<PosActivitySettementEntity>> wechats = new ArrayList<>();

        ArrayList<TradeRecord<PosActivitySettementEntity>> unionpays = new ArrayList<>();

        ArrayList<TradeRecord<PosActivitySettementEntity>> eCNYs = new ArrayList<>();

        ArrayList<TradeRecord<PosActivitySettementEntity>> wanyues = new ArrayList<>();

        GsonBuilder settlement = new GsonBuilder();
        settlement.serializeNulls();

        Gson pagingStream = settlement.create();

        try {
            TradeRecord<PosActivitySettementEntity> tradeRecord;
            while (cursor != null && cursor.moveToNext()) {
                String sOrderNo = cursor.getString(cursor.getColumnIndex("sOrderNo"));

                if (pendingOrderNos.contains(sOrderNo)) {
                    continue;
                }

                if (!StringUtils.isBlank(cursor.getString(cursor.getColumnIndex("sText")))) {
                    continue;
                }

                PosActivitySettementEntity entity = null;

                try {
                    entity = pagingStream.fromJson(cursor.getString(cursor.getColumnIndex("sOrder")), PosActivitySettementEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (entity == null)
                    continue;
                // TradeRecord fields carry order data: update time holds nDateTime, title the
                // order number, remark the amount text and create time the numeric pay type, which
                // the grouping below and the later type checks read.
                TradeRecord.Builder<PosActivitySettementEntity> builder = new TradeRecord.Builder<>();

                builder.setUpdateTime(cursor.getLong(cursor.getColumnIndex("nDateTime")));
                builder.setTitle(sOrderNo);
                builder.setStatus(0);
                builder.setRemark(cursor.getString(cursor.getColumnIndex("fAmount")));
                builder.setCreateTime((long) CommonUtil.parseNumber(cursor.getString(cursor.getColumnIndex("nPayType"))));

                builder.setValue(entity);

                tradeRecord = builder.build();
                long payType = tradeRecord.getCreateTime();

                // The first matching branch wins, so a record lands in one list only: 0 and 1 go
                // to the list for code 1, pay code 10009 to code 2, union types to 3, eCNY types
                // to 4, 17 to the per-order list, and any other type is dropped.
                if (payType == 1 || payType == 0) {
                    alipays.add(tradeRecord);
                } else if (PayTypeSpecific.isUnionPayType(payType)) {
                    unionpays.add(tradeRecord);
                } else if (PayTypeSpecific.isEcnyPayType(payType)) {
                    eCNYs.add(tradeRecord);
                } else if (PayTypeSpecific.getPayCodeForType(payType) == 10009) {
                    wechats.add(tradeRecord);
                } else if (17 == payType) {
                    wanyues.add(tradeRecord);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor and the database helper are closed on every exit from the loop, including
            // after a row throws.
            cursor.close();

            db.close();
        }

        return new SearchOrderPayEntity(alipays, wechats, unionpays, eCNYs, wanyues);
    }

    @NonNull
    private OrderFlagConfig buildQueryParams() {
        // Builds the filter for the local query: flags 0, -4 and -2, and a time window from 24
        // hours before now up to now, both as millisecond strings.
        OrderFlagConfig searchConfig = new OrderFlagConfig();
        searchConfig.setReverseFlags(new Integer[]{0, -4, -2});

        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int, so the product does not
        // overflow before it is subtracted from the long.
        searchConfig.setNames(new String[]{String.valueOf(now - 24 * 60 * 60 * 1000), String.valueOf(now)});
        return searchConfig;
    }

    /**
     * Blank numbers are ignored; duplicates are allowed and harmless, since the list is only read
     * through contains.
     */
    public void addIgnoreOrderNo(String orderNo) {
        synchronized (pendingOrderNos) {
            if (!StringUtils.isBlank(orderNo)) {
                pendingOrderNos.add(orderNo);
                TrackLogger.INSTANCE.trackFilterOrderNumber(orderNo, "0");
            }
        }
    }

    /**
     * Runs one full polling pass and returns a fixed success message; a failure while polling one
     * type is logged and does not stop the other types, but an exception from loadOrderGroups
     * reaches the caller.
     */
    public String execute() throws Exception {
        // Paging state must be reset before the polling calls, since buildPageByType unboxes these
        // entries and a missing key would fail.
        pageIndexByType = new HashMap<>();
        pageIndexByType.put(1, 0);
        pageIndexByType.put(2, 0);
        pageIndexByType.put(3, 0);
        pageIndexByType.put(4, 0);
        currentPage = 0;
        Logger2.instance.log("SearchOrderPayStateTask", "电子支付轮询开始");
        orderGroups = loadOrderGroups();
        if (TimeIntervalSingle.INSTANCE.getTimeIntervalDebug()) {
            TrackLogger.INSTANCE.trackInfoLog(
                    "TimeIntervalSingle",
                    "电子支付轮询开始" + orderGroups.getAliList().size() +
                            " | " + orderGroups.getWechatList().size() +
                            " | " + orderGroups.getUnionList().size() +
                            " | " + orderGroups.getEcnyList().size() +
                            " | " + orderGroups.getWanYueList().size()
            );
        }

        // Batched types are polled first, then the per-order pay type 17 list.
        for (Integer payTypeCode : payTypeCodes) {
            try {
                pollPayStateByType(payTypeCode);
            } catch (Exception e) {
                TrackLogger.INSTANCE.logThrowable(e);
            }
        }
        pollPayState();
        Logger2.instance.log("SearchOrderPayStateTask", "电子支付轮询结束");
        return "执行成功";
    }

    /**
     * Returns a snapshot so callers can iterate without holding the lock.
     */
    public ArrayList<String> getPendingOrderNos() {
        synchronized (pendingOrderNos) {
            return new ArrayList<>(pendingOrderNos);
        }
    }

    /**
     * After clearing, previously ignored orders are picked up again by the next load.
     */
    public void clearIgnoreOrderNo() {
        synchronized (pendingOrderNos) {
            pendingOrderNos.clear();
        }
    }

    /**
     * Sends one page of up to ten order numbers for a type and applies the reply; the finally
     * block recurses while the page index times ten is below the list size, so 23 orders take
     * three calls and stop when the index reaches 3.
     */
    private void pollPayStateByType(Integer payTypeCode) {
        try {
            Pair<HashMap<String, TradeRecord>, String> orderMap = buildPageByType(orderGroups, payTypeCode, pageIndexByType);
            if (StringUtils.isBlank(orderMap.second)) {
                return;
            }
            Logger2.instance.log("在线支付请求的订单号" + payTypeCode, orderMap.second);


            String stateJson = queryBarcodePayState(orderMap.second, payTypeCode);
            if ("".equals(stateJson) || "-1".equals(stateJson)) {
                return;
            }

            HashMap resultMap = JsonUtil.jsonToMap(stateJson);
            // The reply's data is a JSON object keyed by order number whose values are themselves
            // JSON strings holding result and info.
            if (resultMap.containsKey("result") && resultMap.get("result").toString().equals("true") && resultMap.containsKey("data")) {
                String resultStr = resultMap.get("data").toString();
                if (StringUtils.isBlank(resultStr)) {
                    return;
                }

                JSONObject resultJson = new JSONObject(resultStr);
                Iterator<String> sIterator = resultJson.keys();
                while (sIterator.hasNext()) {
                    String orderNo = sIterator.next();
                    String payState = resultJson.getString(orderNo);
                    if ("".equals(payState) || "-1".equals(payState)) {
                        continue;
                    }
                    if (orderMap.first.isEmpty()) {
                        continue;
                    }
                    if (!orderMap.first.containsKey(orderNo)) {
                        continue;
                    }
                    // Read fresh for each order, so numbers ignored after the load still stop
                    // settlement here.
                    if (getPendingOrderNos().contains(orderNo)) {
                        continue;
                    }
                    // The type checks below repeat the grouping rules of loadOrderGroups, so a
                    // reply key can only act on an order of the requested type.
                    TradeRecord<PosActivitySettementEntity> tradeRecord = orderMap.first.get(orderNo);
                    //检查删选出的订单类型是否是正确的
                    if (payTypeCode == 1 && tradeRecord.getCreateTime() != 1L && tradeRecord.getCreateTime() != 0L) {
                        continue;
                    }
                    if (payTypeCode == 3 && !PayTypeSpecific.isUnionPayType(tradeRecord.getCreateTime())) {
                        continue;
                    }

                    if (payTypeCode == 4 && !PayTypeSpecific.isEcnyPayType(tradeRecord.getCreateTime())) {
                        continue;
                    }
                    if (payTypeCode == 2 && PayTypeSpecific.getPayCodeForType(tradeRecord.getCreateTime()) != 10009) {
                        continue;
                    }

                    HashMap payStateMap = JsonUtil.jsonToMap(payState);
                    // Only a true result with info 1 counts as paid; every other reply falls to
                    // the unpaid branch.
                    if (payStateMap.containsKey("result") && payStateMap.get("result").toString().equals("true") && payStateMap.containsKey("info") && "1".equals(String.valueOf(payStateMap.get("info")))) {
                        settleOrder(tradeRecord, tradeRecord.getValue());
                    } else {//小于当前时间的半小时支付失败
                        if (System.currentTimeMillis() - 1800000L > tradeRecord.getUpdateTime()) {
                            markPayFailed(tradeRecord);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pageIndexByType.get(payTypeCode) * PAGE_COUNT < getOrdersByType(payTypeCode, orderGroups).size()) {
                pollPayStateByType(payTypeCode);
            }
        }
    }

    /**
     * Passes status -6 for the order number with a window from one day before its update time up
     * to that time.
     */
    private void markPayFailed(TradeRecord tradeRecord) {
        TempProductDocModel tempProductDocModel = new TempProductDocModel(RootApplication.getInstance2());
        tempProductDocModel.updateStatusSql(tradeRecord.getTitle(), "-6", tradeRecord.getUpdateTime() - 86400 * 1000, tradeRecord.getUpdateTime());
        tempProductDocModel.close();
    }


    /**
     * Posts the order number to the per-order query service and logs the exchange; on any
     * exception it returns an empty string, which pollPayState treats as no answer.
     */
    public String queryRemoteOrderState(String orderNo) {
        String resultString = "";
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("orderNo", orderNo);
        String url = ServerUrls.instance.wanyueQuery();
        NetworkClient postRequest = new NetworkClient();
        try {
            resultString = postRequest.post(stringMap, url, 1);
            TrackLogger.INSTANCE.trackInfoLog("WanYuePay", "请求地址 " + ServerUrls.instance.wanyueQuery() + "请求参数 "
                    + orderNo + " 返回结果 " + resultString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * Collects the slice from pageIndex*10 up to the smaller of the list size and
     * (pageIndex+1)*10; each slice starts at a multiple of ten, so only the first number gets no
     * comma. With index 2 and 23 orders it returns orders 20 to 22 joined as a,b,c and stores 3 as
     * the next index. The index advances even when the slice is empty.
     */
    private Pair<HashMap<String, TradeRecord>, String> buildPageByType(SearchOrderPayEntity orderGroups, int payTypeCode, HashMap<Integer, Integer> pageIndexByType) {
        int pageIndex = pageIndexByType.get(payTypeCode);
        int nextIndex = pageIndex + 1;

        int pageRight = nextIndex * PAGE_COUNT;
        ArrayList<TradeRecord<PosActivitySettementEntity>> orders = getOrdersByType(payTypeCode, orderGroups);
        int totalCount = orders.size();
        StringBuilder toBeQueried = new StringBuilder();
        HashMap<String, TradeRecord> orderHashMap = new HashMap<>();
        for (int i = pageIndex * PAGE_COUNT; i < (totalCount > pageRight ? pageRight : totalCount); i++) {
            TradeRecord<PosActivitySettementEntity> order = orders.get(i);
            orderHashMap.put(order.getTitle(), order);
            if (i % PAGE_COUNT != 0) {
                toBeQueried.append(",");
            }
            toBeQueried.append(order.getTitle());
        }
        pageIndexByType.put(payTypeCode, nextIndex);
        return new Pair<>(orderHashMap, toBeQueried.toString());
    }

    /**
     * Maps type codes 1 to 4 to their lists and returns null for anything else, including 17,
     * whose list is read directly.
     */
    public ArrayList<TradeRecord<PosActivitySettementEntity>> getOrdersByType(int payTypeCode, SearchOrderPayEntity orderGroups) {
        if (payTypeCode == 1)
            return orderGroups.getAliList();
        if (payTypeCode == 2)
            return orderGroups.getWechatList();
        if (payTypeCode == 3)
            return orderGroups.getUnionList();
        if (payTypeCode == 4)
            return orderGroups.getEcnyList();
        return null;
    }

    /**
     * Reloads the stored order by number and update time, rebuilds a record with the same field
     * mapping as loadOrderGroups and records status -11 with the customer-canceled message; the
     * time used is orderCreateTime when positive, otherwise now. Any failure, such as no stored
     * order, is printed and swallowed.
     */
    private void recordCanceledPayment(TradeRecord<PosActivitySettementEntity> poll) {
        try {
            TempProductDocModel model = new TempProductDocModel(RootApplication.getInstance2());
            try {
                PosActivitySettementEntity tempData = model.getOrderObject(
                        PosActivitySettementEntity.class,
                        poll.getTitle(),
                        poll.getUpdateTime(),
                        poll.getUpdateTime()
                );

                TradeRecord.Builder<PosActivitySettementEntity> builder = new TradeRecord.Builder<>();
                builder.setTitle(tempData.orderNo);
                builder.setRemark(String.valueOf(tempData.receivedAmount));
                builder.setCreateTime(tempData.payTypeList.get(0).nSpareField1);
                builder.setValue(tempData);
                builder.setUpdateTime(tempData.getDateTime());

                model.recordStatusAt(
                        builder.build(),
                        -11,
                        model.buildInfoJson(RootApplication.getInstance2().getString(R.string.customer_canceled_payment)),
                        tempData.orderCreateTime > 0 ?
                                tempData.orderCreateTime :
                                System.currentTimeMillis()
                );
            } finally {
                // The model is closed even if loading or recording throws.
                model.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same slicing as buildPageByType, but over the pay type 17 list with PAGE_MAX per page; since
     * i % 1 is always 0, the string never contains a comma.
     */
    private Pair<HashMap<String, TradeRecord>, String> buildNextPage(SearchOrderPayEntity orderGroups) {
        int pageCount = PAGE_MAX;
        int pageRight = (currentPage + 1) * pageCount;
        int totalCount = orderGroups.getWanYueList().size();
        StringBuilder toBeQueried = new StringBuilder();
        HashMap<String, TradeRecord> orderHashMap = new HashMap<>();
        for (int i = currentPage * pageCount; i < (totalCount > pageRight ? pageRight : totalCount); i++) {
            TradeRecord<PosActivitySettementEntity> order = orderGroups.getWanYueList().get(i);
            orderHashMap.put(order.getTitle(), order);
            if (i % pageCount != 0) {
                toBeQueried.append(",");
            }
            toBeQueried.append(order.getTitle());
        }
        currentPage++;
        return new Pair<>(orderHashMap, toBeQueried.toString());
    }

    /**
     * Posts the comma-joined order numbers in one form request with the shop id, fixed pay_type
     * and business_type values and pay info built for the type code, and returns the response
     * body.
     */
    public String queryBarcodePayState(String orderNo, int type) {
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("out_trade_no", orderNo);
        // The preference store is closed right after the shop id is read.
        PreferenceManager2 sp = new PreferenceManager2(RootApplication.getInstance2());
        stringMap.put("shop_id", sp.getShopId());
        stringMap.put("pay_type", "bar_code");
        sp.close();
        stringMap.put("business_type", "reception");
        stringMap.put("pay_info", RootApplication.getDbHelper().buildPayInfo(type, 0L));
        return HttpUtil.postForm(CommonUtil.getBarcodePayStateUrl(), stringMap).getResult();
    }

    /**
     * Synchronized so settlements from this task instance never overlap. The work runs in a
     * transaction on the settlement database, and setTransactionSuccessful is reached only on a
     * successful response, so every exit before that point ends the transaction without
     * committing.
     */
    private synchronized void settleOrder(TradeRecord<PosActivitySettementEntity> tradeRecord, PosActivitySettementEntity value) {
        if (value == null)
            return;
        SettlementSettingEntity settingEntity = SettlementDocBuilder.INSTANCE.createSettingEntity();
        SQLiteDatabase db = settingEntity.getDatabase();
        DbInfoEntity toBeUploadedDbInfoEntity = null;
        try {
            db.beginTransaction();
            // The settlement record takes its time from the locally stored nDateTime rather than
            // the current time.
            value.setDateTime(tradeRecord.getUpdateTime());

            DbInfoEntity dbInfoEntity = SettlementDocBuilder.INSTANCE.buildSettlementInfo(value, settingEntity);
            // A true result ends settlement here, before any remote call.
            if (SettlementDocBuilder.INSTANCE.updateOnlinePayTempStatus(value, settingEntity)) {
                return;
            }
            if (value.orderSource == 7L &&
                    !StringUtils.isBlank(value.tOrderNo)) {
                PromotionManager.INSTANCE.deleteOrder(value.tOrderNo, settingEntity.getShopID(), settingEntity.getDatabase());
            }
            // 1 means no member info should be saved, because there is no vip entity or online
            // members are off; settleOnline receives the negation, which is true only for an
            // online member order.
            int needSaveMemberInfo = (value.vipEntity == null || !settingEntity.isOnlineMember() ? 1 : 0);
            LqkDataResponse<DbInfoEntity> response;
            // Without a network, a failed response carrying code 666666 and the locally built info
            // is created so the queueing branch below handles it.
            if (!NetworkUtils.isNetworkAvailable(RootApplication.getInstance2())) {
                response = new LqkDataResponse<>(new LqkResponse(false, 666666, ""), dbInfoEntity);
            } else {
                response = PosActivitySettlementModel.settleOnline(value.orderNo,
                        dbInfoEntity,
                        needSaveMemberInfo != 1,
                        false);
            }
            if (response.getLqkResponse().isResult()) {
                db.setTransactionSuccessful();
                PosControl.print(value);
                SaleAnalytics.trackSale(value.payTypeList, value.receivedAmount, value.orderSource, "pos_sale_click");
            } else {
                // Only the code set by the offline branch leads to queueing; other failures just
                // end uncommitted.
                if (response.getLqkResponse().getErrorCode() == 666666) {
                    //离线数据。保存道内存队列中，等有网络时上传
                    toBeUploadedDbInfoEntity = response.getPayload();
                    TrackLogger.INSTANCE.trackInfoLog("加入队列", value.orderNo);
                }
                return;
            }
        } finally {
            db.endTransaction();
            // The queued payload is handed over only after endTransaction has run, outside the
            // transaction.
            if (toBeUploadedDbInfoEntity != null) {
                DbSyncHelper.INSTANCE.enqueueDbInfo(toBeUploadedDbInfoEntity, false);
            }
        }
        // Reached only after a successful settlement, since every failure path returns above.
        ThreadUtil.execute(() -> PosControl.checkOpenTable(value));

    }

}
