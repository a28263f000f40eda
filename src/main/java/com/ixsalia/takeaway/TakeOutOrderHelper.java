/*
 * Keeps a per-platform cache of takeaway order ids grouped by status, sends confirm, query, cancel
 * and delivery-downgrade requests to the server, and prints receipt and kitchen tickets for the
 * answers. The cache is one JSON object per platform in PreferenceManager2, mapping a status name
 * to an array of {"order_id": id} entries. Every method here that writes the cache reads, edits
 * and writes it back while holding loadOrderLock; loadOrderCounts reads it without the lock.
 * Server answers are parsed by TakeOutMain and written back through saveOrderStatuses and
 * moveOrderToStatus. They are then announced with the MainTakeOutBroadReceiver and
 * ListTakeOutBroadReceiver broadcasts, printed and, for some platforms, settled. Pending ids found
 * by fetchPendingOrders or cacheOrdersByStatus are passed to autoConfirmOrders when the shop
 * setting for their platform is on.
 */
package com.ixsalia.takeaway;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.entity.TakePrintMessageEntity;
import com.ixsalia.message.redis.RedisParams;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.print.failed.FailedJobStore;
import com.ixsalia.print.failed.FailedPrintJob;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.takeaway.v1.KitchenTakeawayPrintManager;
import com.ixsalia.takeaway.v1.ReceiptTakeawayPrintManager;
import com.ixsalia.track.TrackManager;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.base64.Encryptor;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.logger.LogEntry;
import com.ixsalia.util.logger.LogReporter;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkResponse;

import app.jaldevia.TrackLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖订单工具类
 *
 * 维护本地缓存中各平台、各状态的订单，向服务器请求自动接单、查询、取消订单和配送降级，
 * 并打印外卖小票（收银与厨房）。
 */
public class TakeOutOrderHelper {

    /**
     * 支持的外卖平台
     */
    public static final String[] platformStr = new String[]{"tao", "weixin", "koubei", "weixin_eat_in", "meituan", "phone_order", "eleme", "eb", "jd"};
    /**
     * Order matters here. loadOrderCounts reads these by index, from 0 (pending) to 5
     * (rider_delivery_exception). moveOrderToStatus only creates a missing group for a status in
     * this list, and copyStatusGroups walks it to choose which group to overwrite. Names use
     * underscores; hyphenated forms such as "confirmed-new" are mapped onto them by
     * toUnderscoreKey.
     */
    public static final String[] orderStatus = {"pending", "refund", "confirmed_new", "wait_rider_pending", "rider_confirmed", "rider_delivery_exception"};//要判断的待处理订单状态
    /**
     * Superset of orderStatus that adds terminal and transfer states; in this class it is read
     * only by isKnownStatus.
     */
    public static final String[] orderStatusBlack = {"pending", "refund", "confirmed_new", "wait_rider_pending", "rider_confirmed", "rider_delivery_exception", "cancel", "change", "changed", "confirmedByOther", "delivery_self"};// 本地存储并解析的待处理订单状态

    /** 加载订单数量锁，为同步锁 */
    public static final Object loadOrderLock = new Object();

    /**
     * Sums, over the nine platforms in platformStr, the length of each cached status array into a
     * fresh counter. Pending goes to the drink count, refund to pack, confirmed_new to dish,
     * wait_rider_pending to cutler, rider_confirmed to bag and rider_delivery_exception to gift.
     * Callers read getDrinkCount as pending and getPackCount as refunds. For example, meituan with
     * 2 pending and eleme with 1 pending gives a drink count of 3.
     */
    public static TakeOutItemCounter loadOrderCounts() {
        TakeOutItemCounter takeOutItemCounter = new TakeOutItemCounter();
        //加载外卖待处理 itemcounter
        PreferenceManager2 mPreferenceManager2 = new PreferenceManager2(RootApplication.getInstance2());
        // One try covers the whole loop. A platform whose cached text is not a JSON object stops
        // the count at that platform, the counter keeps only the platforms read before it, and it
        // is still returned.
        try {
            for (String aPlatformStr : platformStr) {
                String json = mPreferenceManager2.getTakeoutOrderJson(aPlatformStr);
                JSONObject noJson = new JSONObject(json);
                if (noJson.has(orderStatus[0])) {//加载待处理订单数量信息
                    takeOutItemCounter.addDrink(noJson.getJSONArray(orderStatus[0]).length());
                }
                if (noJson.has(orderStatus[1])) {//加载退款中订单数量信息
                    takeOutItemCounter.addPack(noJson.getJSONArray(orderStatus[1]).length());
                }

                if (noJson.has(orderStatus[2])) {//加载已确认新订单数量信息
                    takeOutItemCounter.addDish(noJson.getJSONArray(orderStatus[2]).length());
                }
                if (noJson.has(orderStatus[3])) {//加载待骑手接单订单数量信息
                    takeOutItemCounter.addCutler(noJson.getJSONArray(orderStatus[3]).length());
                }
                if (noJson.has(orderStatus[4])) {//加载骑手已接单订单数量信息
                    takeOutItemCounter.addBag(noJson.getJSONArray(orderStatus[4]).length());
                }
                if (noJson.has(orderStatus[5])) {//加载配送异常订单数量信息
                    takeOutItemCounter.addGift(noJson.getJSONArray(orderStatus[5]).length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on both the normal and the failing path, because the catch above swallows the
        // exception.
        mPreferenceManager2.close();

        return takeOutItemCounter;
    }

    /**
     * A blank type falls back to the takeout_eleme string resource; any other value is returned
     * unchanged, not mapped to a display name.
     */
    public static String getPlatformDisplayName(String orderType) {
        return StringUtils.isBlank(orderType) ? RootApplication.getInstance2().getString(R.string.takeout_eleme) : orderType;
    }

    /**
     * Turns hyphenated status names into the underscore keys used in the cache, e.g.
     * "wait-rider-pending" becomes "wait_rider_pending"; underscore names pass through unchanged.
     */
    private static String toUnderscoreKey(String key) {
        return key.replace("-", "_");
    }

    /**
     * Linear match against orderStatusBlack; a null status gives false because s.equals(null) is
     * false.
     */
    public static boolean isKnownStatus(String status) {
        for (String s : orderStatusBlack) {
            if (s.equals(status)) return true;
        }
        return false;
    }

    /**
     * 更新本地订单状态：取消类操作从所有状态删除，其余操作移到指定状态。
     */
    public static boolean updateLocalOrderStatus(String type, String id, String status) {
        // Returns true once the platform's cache has been rewritten, and false if anything in the
        // block throws, including a null status or a cached value that is not an object of arrays.
        // "cancel", "changed" and "confirmedByOther" drop the id from every group. Any other
        // status goes through moveOrderToStatus, which removes the id from the other groups and
        // adds it to that one. For example, "rider_confirmed" on an id cached under pending moves
        // it there, while "cancel" leaves it in no group.
        try {
            // The lock serialises this read-modify-write with saveOrderStatuses,
            // cacheOrdersByStatus and cacheOrdersFromJson, so two writers cannot overwrite each
            // other's edits to the same platform JSON.
            synchronized (loadOrderLock) {
                PreferenceManager2 mPreferenceManager2 = new PreferenceManager2(RootApplication.getInstance2());
                try {
                    boolean shouldRemove = status.equals("cancel") || status.equals("changed") || status.equals("confirmedByOther");
                    if (shouldRemove) {
                        removeOrderFromAllStatuses(mPreferenceManager2, type, id);
                    } else {
                        moveOrderToStatus(mPreferenceManager2, type, id, status);
                    }
                    return true;
                } finally {
                    mPreferenceManager2.close();
                }
            }
        } catch (Exception e) {
            // On failure, the ids the database helper currently holds for this platform are logged
            // next to the exception.
            TrackLogger.INSTANCE.trackInfoLog("updateAndRemoveOrderCount nowIDs", RootApplication.getDbHelper().getTakeoutOrderIds(type));
            TrackLogger.INSTANCE.logThrowable(e);
            e.printStackTrace();
            return false;
        }
    }

    /** 将 JSON 中的订单状态分组保存到本地缓存 */
    public static void saveOrderStatuses(String result) {
        // Expects {"orders": {key: [{"id", "status", "businessType"}, ...]}}. The outer key is
        // used only for iteration; each entry is filed under its own businessType.
        if (StringUtils.isBlank(result)) return;
        // Only JSONException is caught. A missing "orders" object or entry field stops the
        // remaining entries but keeps those already moved, and other exception types reach the
        // caller.
        try {
            JSONObject object = new JSONObject(result);
            JSONObject ordersJson = object.getJSONObject("orders");
            // The JSON is parsed before the lock is taken, so only the cache edits are serialised.
            synchronized (loadOrderLock) {
                PreferenceManager2 mPreferenceManager2 = new PreferenceManager2(RootApplication.getInstance2());
                try {
                    for (Iterator<String> typeIterator = ordersJson.keys(); typeIterator.hasNext(); ) {
                        String key = typeIterator.next();
                        JSONArray statusJsonArray = ordersJson.getJSONArray(key);
                        for (int i = 0; i < statusJsonArray.length(); i++) {
                            JSONObject statusJson = statusJsonArray.getJSONObject(i);
                            String orderId = statusJson.getString("id");
                            String statusName = statusJson.getString("status");
                            // Server status "refunding" is stored as "refund", the group that
                            // loadOrderCounts counts as refunds.
                            if (statusName.equals("refunding")) statusName = "refund";
                            // moveOrderToStatus re-reads and re-writes the platform JSON for every
                            // entry, so entries apply one by one in array order and a later entry
                            // for the same id wins.
                            moveOrderToStatus(mPreferenceManager2, statusJson.getString("businessType"), orderId, statusName);
                        }
                    }
                } finally {
                    mPreferenceManager2.close();
                }
            }
        } catch (org.json.JSONException e) {
            TrackLogger.INSTANCE.logThrowable(e);
            e.printStackTrace();
        }
    }

    /** 请求平台配送降级转自配送，并打印返回的订单 */
    public static void refreshOrderFromPlatform(String orderType, String orderId) {
        // begin is the start time in milliseconds; it prefixes both the start and the end log
        // lines so the two can be paired.
        long begin = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        String c = buildAuthRequest(RootApplication.getInstance2(), orderType);
        params.put("order_id", orderId);
        params.put("shop_id", RootApplication.getDbHelper().getShopId());
        // client_type carries the app's version_name string resource, as in the other requests in
        // this class.
        params.put("client_type", RootApplication.getInstance2().getString(R.string.version_name));
        params.put("order_type", orderType);

        // mapToJsonString leaves out any "c" key before the parameters are logged.
        TrackLogger.INSTANCE.trackTakeOutConfirm(orderType, "", begin + "请求平台配送降级转自配送开始 " + mapToJsonString(params));
        // The callback handles the answer. A pay error code ends it early, a non-empty result is
        // parsed into orders that are each flagged isDeliveryDowngrade and printed, and an empty
        // result is only logged.
        JsonPostTask task = new JsonPostTask(params, (code, result, resultMsg) -> {
            TrackLogger.INSTANCE.trackTakeOutConfirm(orderType, result, begin + "请求平台配送降级转自配送结束");

            TakeOutMain takeOutMain = new TakeOutMain(RootApplication.getInstance2());
            TakeOutPrinter takeOutPrinter = new TakeOutPrinter(RootApplication.getInstance2());
            // handlePayErrorCode runs first, so a "1401" or "1402" answer becomes a broadcast
            // instead of being parsed as orders.
            if (handlePayErrorCode(result)) return;
            if (!TextUtils.isEmpty(result)) {
                // The hardware manager is paused for 3 seconds before the orders are parsed and
                // printed.
                RootApplication.getInstance2().getHardwareManager().pause(3L, TimeUnit.SECONDS);
                ArrayList<TakeOrderEntity> arrayList = takeOutMain.parseOrders(result);
                for (TakeOrderEntity takeOrder : arrayList) {
                    // The flag is set before printOrder, so the printer receives every order of
                    // this answer marked as a delivery downgrade.
                    takeOrder.isDeliveryDowngrade = true;
                    takeOutPrinter.printOrder(takeOrder);
                }
            } else {
                TrackLogger.INSTANCE.trackTakeOutConfirm(orderType, StringUtils.isBlank(result) ? "" : result, "用户自动接单打印失败3");
            }
        });
        // Logging is enabled with the start time plus the endpoint name as its label.
        task.enableLogging(true, begin + "refreshOrder");
        task.execute(ServerUrls.INSTANCE.clientOrderPrefix() + "refreshOrder");
    }

    /**
     * 请求未确认的外卖订单
     */
    public static void fetchPendingOrders() {
        // The request runs on the io scheduler and the result is observed on the main thread. The
        // callable yields true only when the reply has "status": true and cacheOrdersFromJson
        // succeeds. A blank reply, a false status or any exception yields false and skips the
        // broadcast.
        Observable.fromCallable((Callable<Boolean>) () -> {
            try {
                JSONObject json = new JSONObject();
                json.put("shop_id", RootApplication.getDbHelper().getShopId());
                HttpClient2 httpUtils = HttpClient2.INSTANCE;
                String result = httpUtils.postDecrypted(json.toString(), ServerUrls.INSTANCE.pendingOrdersUrl(), 1);
                if (StringUtils.isBlank(result)) {
                    return false;
                }
                JSONObject mainJson = new JSONObject(result);
                // optBoolean defaults to false, so a reply without status counts as failure. A
                // missing "orders" becomes "", which cacheOrdersFromJson treats as nothing to
                // cache and reports as true.
                if (mainJson.optBoolean("status", false)) {
                    return cacheOrdersFromJson(mainJson.optString("orders", ""));
                }
            } catch (Exception e) {
                TrackLogger.INSTANCE.logThrowable(e);
                e.printStackTrace();
            }
            return false;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) hasOrders -> {
            // Only a true result triggers MainTakeOutBroadReceiver; that includes an empty
            // "orders", because cacheOrdersFromJson returns true for blank input.
            if (hasOrders) {
                RootApplication.getInstance2().sendBroadcast(new Intent().setAction("MainTakeOutBroadReceiver"));
            }
        }, (Consumer<Throwable>) throwable -> TrackLogger.INSTANCE.logThrowable(throwable));
    }


    /**
     * Replaces one status group, named by status in hyphen or underscore form, in every platform's
     * cached JSON with the ids of the given orders grouped by order type. Platforms with no such
     * order get that group emptied, and other groups are left as they were. For example, status
     * "pending" with two meituan orders and no eleme orders leaves meituan with those two ids and
     * eleme with an empty pending array. With mark set, pending ids of platforms with auto-confirm
     * on are sent to autoConfirmOrders first.
     */
    public static void cacheOrdersByStatus(ArrayList<TakeOrderEntity> orders, String status, boolean mark) {
        // A null list returns before any cache write or broadcast. An empty list still empties the
        // group for every platform and sends the broadcast.
        if (orders == null) return;
        // createdMap maps order type to a JSON object of status name to an array of {"order_id":
        // id}, built only from the orders passed in.
        HashMap<String, JSONObject> createdMap = new HashMap<>();
        try {
            for (TakeOrderEntity takeOrder : orders) {
                String type = takeOrder.getType();
                String status1 = takeOrder.getStatus();
                // Same refunding-to-refund mapping as saveOrderStatuses. A null order status
                // throws here, and the outer catch ends grouping with only the orders handled so
                // far.
                if (status1.equals("refunding")) {
                    status1 = "refund";
                }
                if (createdMap.containsKey(type)) {
                    JSONObject jsonObject = createdMap.get(type);
                    // The map only ever holds the non-null objects put in the else branch, so this
                    // branch runs when the type has no array for status1 yet.
                    if (jsonObject == null || !jsonObject.has(status1)) {
                        JSONArray itemArray = new JSONArray();
                        appendOrderId(takeOrder, itemArray);
                        if (jsonObject != null) {
                            jsonObject.put(status1, itemArray);
                        }
                    } else {
                        appendOrderId(takeOrder, jsonObject.getJSONArray(status1));
                    }
                } else {
                    JSONObject newJson = new JSONObject();
                    JSONArray itemArray = new JSONArray();
                    appendOrderId(takeOrder, itemArray);
                    newJson.put(status1, itemArray);
                    createdMap.put(type, newJson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Auto-confirm is started before the cache write below, and reportPendingOrders acts only
        // when status is "pending".
        if (mark) {
            reportPendingOrders(status, createdMap);
        }
        // The lock is held only around the cache rewrite; the grouping above works on local
        // objects.
        synchronized (loadOrderLock) {
            PreferenceManager2 pref = new PreferenceManager2(RootApplication.getInstance2());
            for (String type : platformStr) {
                try {
                    String json = pref.getTakeoutOrderJson(type);
                    JSONObject jsonObject = new JSONObject(json);
                    // copyStatusGroups looks up the group in createdMap under its underscore key,
                    // so orders whose own status differs from the requested one are not written.
                    // For example, status "pending" with an order whose status is "refund" writes
                    // nothing for that order, yet the platform's pending group is still replaced.
                    copyStatusGroups(orderStatus, status, createdMap.containsKey(type) ? createdMap.get(type) : null, jsonObject);
                    pref.setTakeoutOrderJson(type, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            pref.close();
        }
        // Sent after the lock is released, whether or not any platform was written.
        RootApplication.getInstance2().sendBroadcast(new Intent().setAction("MainTakeOutBroadReceiver"));
    }

    /** 打印订单小票（收银与厨房） */
    public static void printQueriedOrders(String type, String orderIds, String status) {
        // 收银打印
        final ReceiptTakeawayPrintManager subOrderPrintInfo = ReceiptTakeawayPrintManager.getInstance(RootApplication.getInstance2());


        // Receipt jobs come from printAll on the confirmed-order content. Each gets created time 0
        // and a listener before PrinterManager prints them as one list.
        ArrayList<PrintJob> takeAways = subOrderPrintInfo.printAll(subOrderPrintInfo.buildConfirmedOrderContent(type, orderIds, status));
        for (PrintJob printJob : takeAways) {
            printJob.setCreatedTime(0);
            // On status 5, the job's printer and contents go to FailedJobStore and a LogEntry is
            // reported. Its fields come from the log_serial_number and log_number properties of
            // the first content item, or the text "打印内容是空" when the contents are empty.
            printJob.setStatusListener((printJob15, i) -> {
                if (i == 5) {
                    FailedJobStore.getInstance(RootApplication.getInstance2()).addJob(new FailedPrintJob(printJob.getPrinter(), printJob.getContents()));
                    if (printJob.getContents().size() > 0) {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry(
                                        "TAKE_OUT_UTIL",
                                        "厨打异常",
                                        printJob.getContents().get(0).getProperty("log_serial_number"),
                                        printJob.getContents().get(0).getProperty("log_number") + " 订单号:" + printJob.getContents().get(0).getProperty("log_serial_number") + "," + printJob15.getName() + "," + printJob15.getPrinter().getTypeName() + "," + printJob15.getPrinter().getName() + "\n" + printJob.getContents().get(0).getProperty("log_number")),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    } else {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry("TAKE_OUT_UTIL",
                                        "厨打异常",
                                        "",
                                        "打印内容是空"),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    }
                }

            });
        }
        PrinterManager instance = PrinterManager.INSTANCE;
        instance.print(takeAways);
        // Kitchen content is rebuilt for each configured kitchen printer and sent as a separate
        // job per printer. These jobs carry the same failure listener as the receipt jobs but no
        // created-time reset.
        for (PrinterConfig printInfoOrder : KitchenTakeawayPrintManager.getInstance(RootApplication.getInstance2()).getPrinters()) {
            ArrayList<PrintContent> stringList = KitchenTakeawayPrintManager.getInstance(RootApplication.getInstance2()).buildConfirmedOrderContent(type, orderIds, status);
            // The job is created on the printer PrinterManager holds for this config and printed
            // on its own right after the listener is attached.
            PrintJob printJob = instance.getPrinter(printInfoOrder).createJob(stringList);
            printJob.setStatusListener((printJob1, i) -> {
                if (i == 5) {
                    FailedJobStore.getInstance(RootApplication.getInstance2()).addJob(new FailedPrintJob(printJob.getPrinter(), printJob.getContents()));
                    if (printJob.getContents().size() > 0) {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry(
                                        "TAKE_OUT_UTIL",
                                        "厨打异常",
                                        printJob.getContents().get(0).getProperty("log_serial_number"),
                                        printJob.getContents().get(0).getProperty("log_number") + " 订单号:" + printJob.getContents().get(0).getProperty("log_serial_number") + "," + printJob1.getName() + "," + printJob1.getPrinter().getTypeName() + "," + printJob1.getPrinter().getName() + "\n" + printJob.getContents().get(0).getProperty("log_number")),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    } else {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry("TAKE_OUT_UTIL",
                                        "厨打异常",
                                        "",
                                        "打印内容是空"),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    }
                }

            });
            instance.print(printJob);
        }
    }

    /**
     * 对单个订单发起自动接单
     *
     * @param type    平台类型（如 "eleme"、"meituan" 等）
     * @param orderId 订单ID
     */
    public static void autoConfirmOrder(String type, String orderId) {

        // A blank id sends nothing. Otherwise the body is {type: [orderId]}; for example,
        // "meituan" and "123" gives {"meituan":["123"]}, the shape the batch callers build for
        // several platforms at once. A JSONException is only logged, and the object built so far
        // is still sent.
        if (StringUtils.isBlank(orderId)) return;
        JSONObject orderJson = new JSONObject();
        try {
            JSONArray orderIDs = new JSONArray();
            orderIDs.put(orderId);
            orderJson.put(type, orderIDs);
        } catch (JSONException e) {
            TrackLogger.INSTANCE.logThrowable(e);
            e.printStackTrace();
        }
        autoConfirmOrders(type, orderJson.toString());

    }


    /**
     * @param orderJson 待确认自动打印订单
     */
    public static void autoConfirmOrders(String type, String orderJson) {
        // orderJson must be a JSON object string mapping platform to an id array. It is sent as
        // order_ids and, after a non-200 call with an empty result, parsed again to put the ids
        // back into TakeawayOrderStore. type only labels log lines; batch callers pass
        // "analysisAllOrders".
        long begin = System.currentTimeMillis();

        HashMap<String, String> params = new HashMap<>();
        String c = buildAuthRequest(RootApplication.getInstance2(), type);
        params.put("order_ids", orderJson);
        params.put("shop_id", RootApplication.getDbHelper().getShopId());
        params.put("client_type", RootApplication.getInstance2().getString(R.string.version_name));
        // language is the device locale's string form, e.g. "zh_CN".
        params.put("language", RootApplication.getInstance2().getResources().getConfiguration().locale.toString());
        TrackLogger.INSTANCE.trackTakeOutConfirm(type, "", begin + "请求自动接单开始 " + mapToJsonString(params));
        JsonPostTask task = new JsonPostTask(params, (code, result, resultMsg) -> {
            //有订单的时候才打印
            TrackLogger.INSTANCE.trackTakeOutConfirm(type, result, begin + "请求自动接单结束");
            Logger2.INSTANCE.logObject("数据结果", result);
            TakeOutMain takeOutMain = new TakeOutMain(RootApplication.getInstance2());
            TakeOutPrinter takeOutPrinter = new TakeOutPrinter(RootApplication.getInstance2());
            // A "1401" or "1402" answer ends the callback after its broadcast, with no cache or
            // store change.
            if (handlePayErrorCode(result)) return;
            if (!TextUtils.isEmpty(result)) {
                RootApplication.getInstance2().getHardwareManager().pause(3L, TimeUnit.SECONDS);
                ArrayList<TakeOrderEntity> arrayList = takeOutMain.parseOrders(result);
                for (TakeOrderEntity takeOrder : arrayList) {
                    // Each returned order is removed from TakeawayOrderStore; the reverse,
                    // addOrders, runs only on the failed empty-answer path below.
                    TakeawayOrderStore.INSTANCE.removeOrder(takeOrder);
                }
                // The callback is registered before settleOrder is called below. For each order it
                // receives, it builds a PhoneOrders object by reflection and starts its order
                // task; any failure there is logged and skipped.
                takeOutMain.setOrderCallback(new TakeOutMain.OrderCallback() {

                    @Override
                    public void onOrder(TakeOrderEntity order, int table, ArrayList<PosActivityPayTypeItem> payList, boolean printType, String serialNumber, SettlementListener phoneTakeOutOrderReceiver, double totalAmount, long takeout_order_id) {
                        try {
                            TrackLogger.INSTANCE.trackTocMessage(begin + "createOrders:" + order.getId());
                            String stype = order.getType();
                            long tableID;
                            // 堂食、口碑订单优先用地址（桌号）作为桌台ID
                            if ((stype.equals("weixin_eat_in") || stype.equals("koubei")) && !StringUtils.isBlank(order.getAddress())) {
                                tableID = StringUtils.toLong(order.getAddress());
                            } else {
                                tableID = StringUtils.toLong(order.getSerialNumber());
                            }

                            // PhoneOrders is loaded by name, so a renamed class or a changed
                            // constructor or setter signature fails only at run time, inside this
                            // catch. The constructor must take exactly these seven parameter types
                            // in this order.
                            Class<?> clazz = Class.forName("com.ixsalia.main.PhoneOrders");
                            Object phoneOrders = clazz.getConstructor(Context.class, TakeOrderEntity.class, int.class, ArrayList.class, boolean.class, String.class, SettlementListener.class).newInstance(RootApplication.getInstance2(), order, table, payList, printType, serialNumber, phoneTakeOutOrderReceiver);

                            Method setTotalAmount = clazz.getMethod("setTotalAmount", double.class);
                            Method setTableID = clazz.getMethod("setTableID", long.class);
                            Method startOrderAsyncTask = clazz.getMethod("startOrderAsyncTask");
                            // The setters' return values replace phoneOrders, so each must return
                            // the object itself; a null return makes the next invoke throw.
                            // setTotalAmount receives order.getReceived(), not the totalAmount
                            // argument.
                            phoneOrders = setTotalAmount.invoke(phoneOrders, order.getReceived());
                            phoneOrders = setTableID.invoke(phoneOrders, tableID);
                            startOrderAsyncTask.invoke(phoneOrders);
                            TrackLogger.INSTANCE.trackTocMessage(begin + "startOrderAsyncTask:" + order.getId());
                        } catch (Exception e) {
                            TrackLogger.INSTANCE.logThrowable(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDetail(PendingFullOrderDetail detail, int table, ArrayList<PosActivityPayTypeItem> payList, SettlementListener phoneTakeOutOrderReceiver, double totalAmount) {
                    }
                });
                // Only a non-empty parse counts as confirmed. The raw result is then also passed
                // to saveOrderStatuses, which reads an "orders" object of status entries from the
                // same answer.
                if (arrayList != null && arrayList.size() != 0) {//判断确认的订单是否确认了
                    saveOrderStatuses(result);
                    //刷新UI
                    RootApplication.getInstance2().sendBroadcast(new Intent().setAction("MainTakeOutBroadReceiver"));
                    TakeOutItemCounter takeoutNums = loadOrderCounts();
                    Intent intent = new Intent();
                    intent.setAction("ListTakeOutBroadReceiver");
                    intent.putExtra("bRefereshPending", true);//刷新待处理
                    // Pending is always refreshed; refunds only when the freshly reloaded refund
                    // group count is above zero.
                    intent.putExtra("bRefereshRefund", takeoutNums.getPackCount() > 0);//刷新退款
                    RootApplication.getInstance2().sendBroadcast(intent);
                    TrackLogger.INSTANCE.trackTocMessage(begin + "订单数量更新");
                    for (int i = 0; i < arrayList.size(); i++) {
                        // The printer gets a deep copy, and the next lines fetch the original from
                        // the list again for settlement. The two calls share one object only when
                        // the copy returned null.
                        TakeOrderEntity takeout = (TakeOrderEntity) CommonUtil.deepCopy(arrayList.get(i));
                        if (takeout == null) {
                            takeout = arrayList.get(i);
                        }
                        takeOutPrinter.printOrder(takeout);
                        takeout = arrayList.get(i);
                        TrackLogger.INSTANCE.trackTocMessage(begin + "printOrderAll:" + takeout.getId());
                        // Only weixin, koubei, weixin_eat_in and eb orders are settled, with the
                        // flag true; other platforms are only printed.
                        if (takeout.getType().equals("weixin") || takeout.getType().equals("koubei") || takeout.getType().equals("weixin_eat_in") || takeout.getType().equals("eb")) {
                            TrackLogger.INSTANCE.trackTocMessage(begin + "settleOnLineOrder:" + takeout.getId());
                            takeOutMain.settleOrder(takeout, true, (weixinTusu, takeoutIDs) -> Logger2.INSTANCE.logMessage("onAutoConfirm", "onPhoneTakeOutOrderSuccess ........."));
                        }
                    }
                } else {
                    TrackLogger.INSTANCE.trackTakeOutConfirm(type, StringUtils.isBlank(result) ? "" : result, "用户自动接单打印失败2");
                }
            } else {
                // A non-200 answer with an empty body puts the requested ids back into
                // TakeawayOrderStore; a 200 with an empty body is only logged.
                if (code != 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(orderJson);
                        TakeawayOrderStore.INSTANCE.addOrders(jsonObject);
                    } catch (Exception e) {
                        TrackLogger.INSTANCE.logThrowable(e);
                        e.printStackTrace();
                    }
                }
                TrackLogger.INSTANCE.trackTakeOutConfirm(type, StringUtils.isBlank(result) ? "" : result, "用户自动接单打印失败3 " + code);

            }

        });
        task.enableLogging(true, begin + "autoConfirm");
        task.execute(ServerUrls.INSTANCE.clientOrderPrefix() + "autoConfirm");
    }

    /** 对待处理订单中满足自动接单条件的订单发起自动接单 */
    private static void reportPendingOrders(String status, HashMap<String, JSONObject> createdMap) {
        // toUnderscoreKey("pending") is "pending", so this runs only for the plain pending status.
        // Settings are read once per call, and shouldAutoConfirm makes koubei follow the
        // weixin_eat_in setting.
        if (status.equals(toUnderscoreKey("pending"))) {//如果处理 待处理订单数
            JSONObject autoJson = new JSONObject();
            boolean autoMeituan = AppConfiguration.ShopSettingsHolder().isMeituanAutoConfirm();// 美团自动接单
            boolean autoEleme = AppConfiguration.ShopSettingsHolder().isElemeAutoConfirm();// 饿了么自动接单
            boolean autoEb = AppConfiguration.ShopSettingsHolder().isEbAutoConfirm();// eb自动接单
            boolean autoJd = AppConfiguration.ShopSettingsHolder().isJdAutoConfirm();// 京东自动接单
            boolean autoWeixinEatIn = AppConfiguration.ShopSettingsHolder().isWeixinEatInAutoConfirm();// 微信堂食、口碑自动接单
            boolean autoWeixin = AppConfiguration.ShopSettingsHolder().isWeixinAutoConfirm();// 微信自动接单
            // Types without a pending group are skipped. For enabled types the order_id strings
            // are collected; for example, {meituan: {pending: [{order_id: "7"}]}} with meituan
            // auto-confirm on yields {"meituan":["7"]}. A single request then covers all enabled
            // platforms.
            for (Map.Entry<String, JSONObject> tn : createdMap.entrySet()) {
                String type = tn.getKey();
                JSONObject noJson = tn.getValue();
                if (!noJson.has("pending")) continue;
                boolean confirm = shouldAutoConfirm(autoMeituan, autoEleme, autoEb, autoJd, autoWeixinEatIn, autoWeixin, type, true);
                if (confirm) {
                    JSONArray itemArrayCF = new JSONArray();
                    try {
                        JSONArray itemArray = noJson.getJSONArray("pending");
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject itemJSON = itemArray.getJSONObject(i);
                            itemArrayCF.put(itemJSON.getString("order_id"));
                        }
                        if (itemArrayCF.length() > 0) {
                            autoJson.put(type, itemArrayCF);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            if (autoJson.length() > 0) {
                autoConfirmOrders("analysisAllOrders", autoJson.toString());
            }
        }
    }

    /**
     * 查看外卖订单状态
     */
    public static void queryAbnormalOrders(String type, String orderIds, boolean autoConfirm) {

        // orderIds is sent as order_ids and later parsed as a JSON object, so it must be a JSON
        // object string such as {"meituan":["1"]}; a blank value sends nothing. Unlike
        // autoConfirmOrders, this request carries the encrypted account parameter c, which
        // mapToJsonString keeps out of the log.
        if (StringUtils.isBlank(orderIds)) return;
        HashMap<String, String> params = new HashMap<>();
        String c = buildAuthRequest(RootApplication.getInstance2(), type);
        params.put("c", c);
        params.put("order_ids", orderIds);
        params.put("shop_id", RootApplication.getDbHelper().getShopId());
        params.put("client_type", RootApplication.getInstance2().getString(R.string.version_name));
        params.put("language", RootApplication.getInstance2().getResources().getConfiguration().locale.toString());
        TrackLogger.INSTANCE.trackTakeOutConfirm(type, "", "查询异常订单开始 " + mapToJsonString(params));
        JsonPostTask task = new JsonPostTask(params, (code, result, resultMsg) -> {
            TrackLogger.INSTANCE.trackTakeOutConfirm(type, result, "查询异常订单结束");
            Logger2.INSTANCE.logObject("数据结果", result);
            TakeOutMain takeOutMain = new TakeOutMain(RootApplication.getInstance2());
            TakeOutPrinter takeOutPrinter = new TakeOutPrinter(RootApplication.getInstance2());
            // There is no pay-error check here; any non-empty answer goes to parseOrders.
            if (!TextUtils.isEmpty(result)) {
                ArrayList<TakeOrderEntity> arrayList = takeOutMain.parseOrders(result);
                takeOutMain.setOrderCallback(new TakeOutMain.OrderCallback() {

                    @Override
                    public void onOrder(TakeOrderEntity order, int table, ArrayList<PosActivityPayTypeItem> payList, boolean printType, String serialNumber, SettlementListener phoneTakeOutOrderReceiver, double totalAmount, long takeout_order_id) {
                        try {
                            String stype = order.getType();
                            long tableID;
                            if ((stype.equals("weixin_eat_in") || stype.equals("koubei")) && !StringUtils.isBlank(order.getAddress())) {
                                tableID = StringUtils.toLong(order.getAddress());
                            } else {
                                tableID = StringUtils.toLong(order.getSerialNumber());
                            }
                            Class<?> clazz = Class.forName("com.ixsalia.main.PhoneOrders");
                            Object phoneOrders = clazz.getConstructor(Context.class, TakeOrderEntity.class, int.class, ArrayList.class, boolean.class, String.class, SettlementListener.class).newInstance(RootApplication.getInstance2(), order, table, payList, printType, serialNumber, phoneTakeOutOrderReceiver);

                            Method setTotalAmount = clazz.getMethod("setTotalAmount", double.class);
                            Method setTableID = clazz.getMethod("setTableID", long.class);
                            Method startOrderAsyncTask = clazz.getMethod("startOrderAsyncTask");
                            phoneOrders = setTotalAmount.invoke(phoneOrders, order.getReceived());
                            phoneOrders = setTableID.invoke(phoneOrders, tableID);
                            startOrderAsyncTask.invoke(phoneOrders);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDetail(PendingFullOrderDetail detail, int table, ArrayList<PosActivityPayTypeItem> payList, SettlementListener phoneTakeOutOrderReceiver, double totalAmount) {
                    }

                });
                if (arrayList != null && arrayList.size() != 0) {
                    saveOrderStatuses(result);
                    //刷新UI
                    RootApplication.getInstance2().sendBroadcast(new Intent().setAction("MainTakeOutBroadReceiver"));
                    TakeOutItemCounter takeoutNums = loadOrderCounts();
                    Intent intent = new Intent();
                    intent.setAction("ListTakeOutBroadReceiver");
                    intent.putExtra("bRefereshPending", true);//刷新待处理
                    intent.putExtra("bRefereshRefund", takeoutNums.getPackCount() > 0);//刷新退款
                    RootApplication.getInstance2().sendBroadcast(intent);
                    TrackLogger.INSTANCE.trackTocMessage("订单数量更新");
                    String shopID = RootApplication.getDbHelper().getCurrentShopId();
                    try {
                        JSONObject jsonObject = new JSONObject(orderIds);
                        // The requested ids are removed from TakeawayOrderStore before the loop
                        // below calls containsOrder with the same orderIds string.
                        TakeawayOrderStore.INSTANCE.removeOrders(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < arrayList.size(); i++) {
                        TakeOrderEntity takeOrderEntity = arrayList.get(i);
                        // Skipped are orders still pending, orders with isGeneratedDoc set, and
                        // orders that containsOrder does not report for their id and type. The
                        // rest are printed from a deep copy and, for the listed platforms, settled
                        // with autoConfirm.
                        if (takeOrderEntity.getStatus().equals("pending") || takeOrderEntity.isGeneratedDoc || !TakeawayOrderStore.INSTANCE.containsOrder(orderIds, takeOrderEntity.getId(), takeOrderEntity.getType())) {
                            continue;
                        }
                        TakeOrderEntity takeout = (TakeOrderEntity) CommonUtil.deepCopy(arrayList.get(i));
                        if (takeout == null) {
                            takeout = arrayList.get(i);
                        }
                        takeOutPrinter.printOrder(takeout);
                        // The platform test uses the method's type argument, not each order's own
                        // type, so a request for "weixin" settles every printed order in the
                        // answer.
                        if (type.equals("weixin") || type.equals("koubei") || type.equals("eb") || type.equals("weixin_eat_in")) {
                            takeOutMain.settleOrder(takeOrderEntity, autoConfirm, (weixinTusu, takeoutIDs) -> Logger2.INSTANCE.logMessage("onAutoConfirm", "onPhoneTakeOutOrderSuccess ........."));
                        }
                    }
                } else {
                    TrackLogger.INSTANCE.trackTakeOutConfirm(type, StringUtils.isBlank(result) ? "" : result, orderIds + "查询订单失败2");
                }
            } else {
                TrackLogger.INSTANCE.trackTakeOutConfirm(type, StringUtils.isBlank(result) ? "" : result, orderIds + "取消订单失败3");
            }
        });
        task.execute(ServerUrls.INSTANCE.clientOrderPrefix() + "getOrderById");
    }

    /** 处理支付异常码 */
    public static boolean handlePayErrorCode(String result) {
        // Returns true only when the result is a JSON object whose "code" reads as "1401" or
        // "1402"; those send the check_meituan_pay or check_eleme_pay broadcast. Any other code, a
        // blank result or text that is not a JSON object returns false, the last through the
        // caught exception.
        try {
            if (!StringUtils.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    if (code.equals("1401")) {
                        RootApplication.getInstance2().sendBroadcast(new Intent("check_meituan_pay"));
                        return true;
                    } else if (code.equals("1402")) {
                        RootApplication.getInstance2().sendBroadcast(new Intent("check_eleme_pay"));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 将与 status 对应的状态分组复制到目标 JSON */
    private static void copyStatusGroups(String[] foureStatus, String status, JSONObject createdArray, JSONObject jsonObject) throws JSONException {
        // Each name in foureStatus is paired with its hyphenated form and handed to
        // copyStatusGroup, which writes only when status matches one of the two forms. So
        // "confirmed-new" and "confirmed_new" both rewrite just the confirmed_new group, and a
        // status outside the six names touches nothing.
        for (String foureStatu : foureStatus) {
            if (foureStatu.equals("pending")) {
                copyStatusGroup(status, "pending", foureStatu, createdArray, jsonObject);
            } else if (foureStatu.equals("refund")) {
                copyStatusGroup(status, "refund", foureStatu, createdArray, jsonObject);
            } else if (foureStatu.equals(toUnderscoreKey("confirmed-new"))) {
                copyStatusGroup(status, "confirmed-new", foureStatu, createdArray, jsonObject);
            } else if (foureStatu.equals(toUnderscoreKey("wait-rider-pending"))) {
                copyStatusGroup(status, "wait-rider-pending", foureStatu, createdArray, jsonObject);
            } else if (foureStatu.equals(toUnderscoreKey("rider-confirmed"))) {
                copyStatusGroup(status, "rider-confirmed", foureStatu, createdArray, jsonObject);
            } else if (foureStatu.equals(toUnderscoreKey("rider-delivery-exception"))) {
                copyStatusGroup(status, "rider-delivery-exception", foureStatu, createdArray, jsonObject);
            }
        }
    }

    /** 复制单个状态分组 */
    private static void copyStatusGroup(String status, String key, String foureStatu, JSONObject createdArray, JSONObject jsonObject) throws JSONException {
        // On a match, the group is taken from createdArray, or set to an empty array when
        // createdArray is null or has no such group.
        if (status.equals(key) || status.equals(toUnderscoreKey(key))) {
            if (createdArray != null && createdArray.has(foureStatu)) {
                jsonObject.put(foureStatu, createdArray.getJSONArray(foureStatu));
            } else {
                jsonObject.put(foureStatu, new JSONArray());
            }
        }
    }

    /** 向JSONArray追加订单ID */
    private static JSONArray appendOrderId(TakeOrderEntity takeOrderEntity, JSONArray itemArray) throws JSONException {
        // Entries are objects with a single "order_id" key, the shape removeOrderFromArray reads
        // back.
        JSONObject itemJSON = new JSONObject();
        itemJSON.put("order_id", takeOrderEntity.getId());
        itemArray.put(itemJSON);
        return itemArray;
    }

    /** 从所有状态中删除订单 */
    private static void removeOrderFromAllStatuses(PreferenceManager2 mPreferenceManager2, String type, String orderId) throws JSONException {
        // Every value in the platform JSON must be an array. Otherwise getJSONArray throws and the
        // rewrite is abandoned before anything is stored.
        String json = mPreferenceManager2.getTakeoutOrderJson(type);
        JSONObject typeJson = new JSONObject(json);
        for (Iterator<String> typeIterator = typeJson.keys(); typeIterator.hasNext(); ) {
            String typeKey = typeIterator.next();
            // Only the first matching entry in each group is removed, and the boolean result is
            // ignored here.
            removeOrderFromArray(orderId, typeJson.getJSONArray(typeKey), true);
        }
        mPreferenceManager2.setTakeoutOrderJson(type, typeJson.toString());
    }

    /** 移动订单到指定状态 */
    private static void moveOrderToStatus(PreferenceManager2 mPreferenceManager2, String type, String orderId, String targetStatus) throws JSONException {
        // Removes the id from every other group and adds it to targetStatus. inserted only records
        // that the target key already existed; if it did not, a group is created just when
        // targetStatus is in orderStatus. Example: {"pending":[{"order_id":"42"}]} moved to
        // "rider_confirmed" becomes {"pending":[],"rider_confirmed":[{"order_id":"42"}]}, while
        // moved to "cancel" it becomes {"pending":[]}.
        String json = mPreferenceManager2.getTakeoutOrderJson(type);
        JSONObject typeJson = new JSONObject(json);
        boolean inserted = false;
        for (Iterator<String> typeIterator = typeJson.keys(); typeIterator.hasNext(); ) {
            String typeKey = typeIterator.next();
            JSONArray itemJSONArray = typeJson.getJSONArray(typeKey);
            if (!typeKey.equals(targetStatus)) {
                removeOrderFromArray(orderId, itemJSONArray, true);
                continue;
            }
            inserted = true;
            // A search with delete false returns true when the id is already present, so this call
            // never adds a second entry for it.
            if (!removeOrderFromArray(orderId, itemJSONArray, false)) {
                JSONObject itemJSON = new JSONObject();
                itemJSON.put("order_id", orderId);
                itemJSONArray.put(itemJSON);
            }
        }
        // Only add to pending statuses if it's a known status
        if (!inserted) {
            boolean knownPendingStatus = false;
            for (String pendingStatus : orderStatus) {
                if (pendingStatus.equals(targetStatus)) {
                    knownPendingStatus = true;
                }
            }
            if (knownPendingStatus) {
                JSONArray itemJSONArray = new JSONArray();
                JSONObject itemJSON = new JSONObject();
                itemJSON.put("order_id", orderId);
                itemJSONArray.put(itemJSON);
                typeJson.put(targetStatus, itemJSONArray);
            }
        }
        mPreferenceManager2.setTakeoutOrderJson(type, typeJson.toString());
    }

    /** 在数组中查找指定订单ID，delete 为 true 时将其删除 */
    public static boolean removeOrderFromArray(String orderId, JSONArray itemJSONArray, boolean delete) {
        try {
            for (int i = 0; i < itemJSONArray.length(); i++) {
                JSONObject itemJSON = itemJSONArray.getJSONObject(i);
                if (itemJSON.getString("order_id").equals(orderId)) {
                    if (delete) {
                        // JSONArray.remove exists from API 19; older versions remove from the
                        // private values list through reflection, after a bounds check.
                        if (Build.VERSION.SDK_INT >= 19) {
                            itemJSONArray.remove(i);
                        } else {
                            // 低版本 JSONArray 没有 remove，直接操作内部列表
                            Field mValues = JSONArray.class.getDeclaredField("values");
                            mValues.setAccessible(true);
                            List values = (List) mValues.get(itemJSONArray);
                            if (i >= values.size()) {
                                break;
                            }
                            values.remove(i);
                        }
                    }
                    // Returns at the first match, so at most one entry is removed per call. With
                    // no match the result equals the delete argument: false for a lookup, true for
                    // a delete. An entry that is not an object or lacks order_id, or a failed
                    // reflection step, returns false.
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return delete;
    }

    /** 处理外卖推送消息：更新订单数，通知服务器删除该消息并上报 */
    public static void deleteOrderMessage(@NotNull String message, @NotNull String msgID) {
        // Runs on the io scheduler with no observeOn, so the logging subscriber runs there too.
        // Order counts are updated from the message first, then the message id is sent to the
        // deleteNews endpoint and the outcome tracked. The callable returns true even when a step
        // throws, so the subscriber logs true in both cases.
        Observable.fromCallable((Callable<Boolean>) () -> {
            try {
                JSONObject data = new JSONObject(message);
                final PrintInfoBuilder printInfoBuilder = new PrintInfoBuilder(RootApplication.getInstance2());
                boolean result = printInfoBuilder.updateOrderCounts(data, RootApplication.getInstance2(), true, true);
                HashMap<String, String> map = new HashMap<>();
                // The request body starts from RedisParams.toJson of an empty map, then gets type
                // TAKEAWAY_ORDER and msg_id added.
                JSONObject jsonObject = new JSONObject(RedisParams.toJson(map));
                jsonObject.put("type", "TAKEAWAY_ORDER");
                jsonObject.put("msg_id", msgID);
                HttpClient2 httpUtils = HttpClient2.INSTANCE;
                LqkResponse str = httpUtils.postEncryptedWrapped(jsonObject.toString(), ServerUrls.INSTANCE.deleteNews(), 0);
                JSONObject data_obj = new JSONObject();
                data_obj.put("消息类型", "TAKEAWAY_ORDER");
                data_obj.put("消息ID", msgID);
                data_obj.put("消息内容", str.toString());
                // The boolean from updateOrderCounts is tracked next to the server reply text.
                data_obj.put("updateTakeOrderNums", result);
                TrackManager.INSTANCE.track("消息系统Delete", data_obj);
            } catch (Exception e) {
                e.printStackTrace();
                TrackLogger.INSTANCE.logThrowable(e);
            }
            return true;
        }).subscribeOn(Schedulers.io()).subscribe((Consumer<Boolean>) result -> Logger2.INSTANCE.logObject("数据结果", "" + result), (Consumer<Throwable>) throwable -> TrackLogger.INSTANCE.logThrowable(throwable));
    }

    /** 将 JSON 中的订单ID列表写入各订单类型的待处理缓存，对满足条件的执行自动接单 */
    private static boolean cacheOrdersFromJson(String status) {
        // Blank input returns true without touching the cache. Otherwise every platform's cached
        // JSON is replaced, so a platform absent from the input is stored as {} and its counts
        // drop to zero.
        if (StringUtils.isBlank(status)) return true;
        //缓存全部待处理、退款中、退单


        if (status != null) {
            TrackLogger.INSTANCE.trackInfoLog("analysisAllOrders", status);
        }
        JSONObject autoJson = new JSONObject();
        //判断哪些需要去自动接单
        boolean autoMeituan = AppConfiguration.ShopSettingsHolder().isMeituanAutoConfirm();// 美团自动接单
        boolean autoEleme = AppConfiguration.ShopSettingsHolder().isElemeAutoConfirm();// 饿了么自动接单
        boolean autoEb = AppConfiguration.ShopSettingsHolder().isEbAutoConfirm();// eb自动接单
        boolean autoJd = AppConfiguration.ShopSettingsHolder().isJdAutoConfirm();// 京东自动接单
        boolean autoWeixinEatIn = AppConfiguration.ShopSettingsHolder().isWeixinEatInAutoConfirm();// 微信堂食、口碑自动接单
        boolean autoWeixin = AppConfiguration.ShopSettingsHolder().isWeixinAutoConfirm();// 微信自动接单

        synchronized (loadOrderLock) {
            PreferenceManager2 mPreferenceManager2 = new PreferenceManager2(RootApplication.getInstance2());
            try {
                // A parse failure or a status value that is not an array returns false. Platforms
                // already written keep their new value, because each one is stored as the loop
                // reaches it.
                JSONObject array = new JSONObject(status);
                for (String type : platformStr) {
                    JSONObject pendingJson = new JSONObject();
                    if (array.has(type)) {
                        JSONObject statusJson = array.getJSONObject(type);
                        for (Iterator<String> statusIterator = statusJson.keys(); statusIterator.hasNext(); ) {
                            String statusKey = statusIterator.next();
                            // Only the "pending" key feeds autoJson; other keys such as refund are
                            // cached but not auto-confirmed, since shouldAutoConfirm returns false
                            // when pending is false.
                            boolean pending = statusKey.equals("pending");
                            JSONArray autoConfirm = new JSONArray();
                            JSONArray foureStatusArray = statusJson.getJSONArray(statusKey);
                            JSONArray itemArray = new JSONArray();
                            for (int i = 0; i < foureStatusArray.length(); i++) {
                                // Each id is passed through StringUtils.toLong and cached as the
                                // string of that number.
                                long foureStatus = StringUtils.toLong(foureStatusArray.get(i).toString());
                                JSONObject itemJSON = new JSONObject();
                                itemJSON.put("order_id", foureStatus + "");
                                itemArray.put(itemJSON);
                                if (shouldAutoConfirm(autoMeituan, autoEleme, autoEb, autoJd, autoWeixinEatIn, autoWeixin, type, pending)) {
                                    autoConfirm.put(foureStatus);
                                }
                            }

                            // autoJson holds the ids as the longs from toLong, while the cache
                            // holds their string form.
                            if (pending) {
                                if (autoConfirm.length() > 0) {
                                    autoJson.put(type, autoConfirm);
                                }
                            }
                            pendingJson.put(statusKey, itemArray);
                        }
                    }
                    mPreferenceManager2.setTakeoutOrderJson(type, pendingJson.toString());
                }
                // One auto-confirm request covers every platform collected above and is labelled
                // "analysisAllOrders".
                if (autoJson.length() > 0) {
                    autoConfirmOrders("analysisAllOrders", autoJson.toString());
                }
            } catch (Exception e) {
                TrackLogger.INSTANCE.logThrowable(e);
                e.printStackTrace();
                return false;
            } finally {
                mPreferenceManager2.close();
            }
        }
        return true;
    }

    /** 判断待处理订单所属平台是否开启了自动接单 */
    private static boolean shouldAutoConfirm(boolean autoMeituan, boolean autoEleme, boolean autoEb, boolean autoJd, boolean autoWeixinEatIn, boolean autoWeixin, String type1, boolean pending) {
        // Always false unless pending is true. koubei shares the weixin_eat_in setting, and tao
        // and phone_order have no setting, so they always give false. Example: autoMeituan true
        // with type "meituan" gives true; the same type with pending false gives false.
        if (pending) {
            if (autoWeixinEatIn && (type1.equals("weixin_eat_in") || type1.equals("koubei"))) {
                return true;
            }
            if (autoMeituan && type1.equals("meituan")) {
                return true;
            }
            if (autoEleme && type1.equals("eleme")) {
                return true;
            }
            if (autoJd && type1.equals("jd")) {
                return true;
            }
            if (autoEb && type1.equals("eb")) {
                return true;
            }
            if (autoWeixin && type1.equals("weixin")) {
                return true;
            }
        }
        return false;
    }

    /** 打印订单小票（收银与厨房） */
    public static void printOrdersForStatus(String type, String orderIds, String status) {
        // 收银打印
        final ReceiptTakeawayPrintManager subOrderPrintInfo = ReceiptTakeawayPrintManager.getInstance(RootApplication.getInstance2());
        // Same flow as printQueriedOrders but with cancel-order content from both managers.
        // Receipt jobs get created time 0 and are printed together; then one kitchen job per
        // kitchen printer follows, each with the status 5 failure listener.
        ArrayList<PrintJob> takeAways = subOrderPrintInfo.printAll(subOrderPrintInfo.buildCancelOrderContent(type, orderIds, status));
        for (PrintJob printJob : takeAways) {
            printJob.setCreatedTime(0);
            printJob.setStatusListener((printJob15, i) -> {
                if (i == 5) {
                    FailedJobStore.getInstance(RootApplication.getInstance2()).addJob(new FailedPrintJob(printJob.getPrinter(), printJob.getContents()));
                    if (printJob.getContents().size() > 0) {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry(
                                        "TAKE_OUT_UTIL",
                                        "厨打异常",
                                        printJob.getContents().get(0).getProperty("log_serial_number"),
                                        printJob.getContents().get(0).getProperty("log_number") + " 订单号:" + printJob.getContents().get(0).getProperty("log_serial_number") + "," + printJob15.getName() + "," + printJob15.getPrinter().getTypeName() + "," + printJob15.getPrinter().getName() + "\n" + printJob.getContents().get(0).getProperty("log_number")),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    } else {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry("TAKE_OUT_UTIL",
                                        "厨打异常",
                                        "",
                                        "打印内容是空"),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    }
                }

            });
        }
        PrinterManager instance = PrinterManager.INSTANCE;
        instance.print(takeAways);

        for (PrinterConfig printInfoOrder : KitchenTakeawayPrintManager.getInstance(RootApplication.getInstance2()).getPrinters()) {
            ArrayList<PrintContent> stringList = KitchenTakeawayPrintManager.getInstance(RootApplication.getInstance2()).buildCancelOrderContent(type, orderIds, status);
            PrintJob printJob = PrinterManager.INSTANCE.getPrinter(printInfoOrder).createJob(stringList);
            printJob.setStatusListener((printJob1, i) -> {
                if (i == 5) {
                    FailedJobStore.getInstance(RootApplication.getInstance2()).addJob(new FailedPrintJob(printJob.getPrinter(), printJob.getContents()));
                    if (printJob.getContents().size() > 0) {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry(
                                        "TAKE_OUT_UTIL",
                                        "厨打异常",
                                        printJob.getContents().get(0).getProperty("log_serial_number"),
                                        printJob.getContents().get(0).getProperty("log_number") + " 订单号:" + printJob.getContents().get(0).getProperty("log_serial_number") + "," + printJob1.getName() + "," + printJob1.getPrinter().getTypeName() + "," + printJob1.getPrinter().getName() + "\n" + printJob.getContents().get(0).getProperty("log_number")),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    } else {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry("TAKE_OUT_UTIL",
                                        "厨打异常",
                                        "",
                                        "打印内容是空"),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    }
                }

            });
            instance.print(printJob);
        }

    }

    /** 打印外卖消息小票（收银与厨房） */
    public static void printTakeawayReceipt(TakePrintMessageEntity takeobj) {
        // 收银打印
        final ReceiptTakeawayPrintManager subOrderPrintInfo = ReceiptTakeawayPrintManager.getInstance(RootApplication.getInstance2());
        // Receipt and kitchen content are built from the push message entity. Receipt job failures
        // are reported under "前台小票" and kitchen ones under "厨打异常".
        ArrayList<PrintJob> takeAways = subOrderPrintInfo.printAll(subOrderPrintInfo.buildOrderContent(takeobj));
        for (PrintJob printJob : takeAways) {
            printJob.setCreatedTime(0);
            printJob.setStatusListener((printJob1, i) -> {
                if (i == 5) {
                    FailedJobStore.getInstance(RootApplication.getInstance2()).addJob(new FailedPrintJob(printJob.getPrinter(), printJob.getContents()));
                    if (printJob.getContents().size() > 0) {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry(
                                        "TAKE_OUT_UTIL",
                                        "前台小票",
                                        printJob.getContents().get(0).getProperty("log_serial_number"),
                                        printJob.getContents().get(0).getProperty("log_number") + " 订单号:" + printJob.getContents().get(0).getProperty("log_serial_number") + "," + printJob1.getName() + "," + printJob1.getPrinter().getTypeName() + "," + printJob1.getPrinter().getName() + "\n" + printJob.getContents().get(0).getProperty("log_number")),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    } else {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry("TAKE_OUT_UTIL",
                                        "前台小票",
                                        "",
                                        "打印内容是空"),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    }
                }
            });
        }
        PrinterManager instance = PrinterManager.INSTANCE;
        instance.print(takeAways);
        for (PrinterConfig printInfoOrder : KitchenTakeawayPrintManager.getInstance(RootApplication.getInstance2()).getPrinters()) {
            ArrayList<PrintContent> stringList = KitchenTakeawayPrintManager.getInstance(RootApplication.getInstance2()).buildOrderContent(takeobj);
            PrintJob printJob = PrinterManager.INSTANCE.getPrinter(printInfoOrder).createJob(stringList);
            printJob.setStatusListener((printJob1, i) -> {
                if (i == 5) {
                    FailedJobStore.getInstance(RootApplication.getInstance2()).addJob(new FailedPrintJob(printJob.getPrinter(), printJob.getContents()));
                    if (printJob.getContents().size() > 0) {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry(
                                        "TAKE_OUT_UTIL",
                                        "厨打异常",
                                        printJob.getContents().get(0).getProperty("log_serial_number"),
                                        printJob.getContents().get(0).getProperty("log_number") + " 订单号:" + printJob.getContents().get(0).getProperty("log_serial_number") + "," + printJob1.getName() + "," + printJob1.getPrinter().getTypeName() + "," + printJob1.getPrinter().getName() + "\n" + printJob.getContents().get(0).getProperty("log_number")),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    } else {
                        LogReporter.getInstance();
                        LogReporter.reportStatus(new LogEntry("TAKE_OUT_UTIL",
                                        "厨打异常",
                                        "",
                                        "打印内容是空"),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    }
                }

            });
            instance.print(printJob);
        }

    }

    /** HashMap 转 JSON 字符串 */
    private static String mapToJsonString(HashMap<String, String> map) {
        // Null keys are skipped as well. A value that cannot be put is dropped and logged without
        // failing the rest, and field order follows HashMap iteration, so it is not fixed.
        Set<Map.Entry<String, String>> set = map.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // 认证参数 c 不写入日志
            if (entry.getKey() != null && !entry.getKey().equals("c")) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    /** 外卖订单取消 */
    public static void cancelOrder(String type, String orderIds, boolean checkPrint) {
        // orderIds here is a single id, wrapped as {type: [orderIds]}; for example, "eleme" and
        // "9" gives {"eleme":["9"]}. It is queried through the getOrderById endpoint, the one
        // queryAbnormalOrders also uses.
        long begin = System.currentTimeMillis();

        if (StringUtils.isBlank(orderIds)) return;
        HashMap<String, String> params = new HashMap<>();
        JSONObject orderJson = new JSONObject();
        try {
            JSONArray orderIDs = new JSONArray();
            orderIDs.put(orderIds);
            orderJson.put(type, orderIDs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String c = buildAuthRequest(RootApplication.getInstance2(), type);
        params.put("c", c);
        params.put("order_ids", orderJson.toString());
        params.put("shop_id", RootApplication.getDbHelper().getShopId());
        params.put("client_type", RootApplication.getInstance2().getString(R.string.version_name));
        params.put("language", RootApplication.getInstance2().getResources().getConfiguration().locale.toString());
        // Counts are reloaded and ListTakeOutBroadReceiver is sent before the request, so the list
        // refreshes from the cache as it stands. Pending and refund are refreshed only when their
        // counts are above zero.
        TakeOutItemCounter takeoutNums = loadOrderCounts();
        Intent intent = new Intent();
        intent.setAction("ListTakeOutBroadReceiver");
        intent.putExtra("bRefereshPending", takeoutNums.getDrinkCount() > 0);//刷新待处理
        intent.putExtra("bRefereshRefund", takeoutNums.getPackCount() > 0);//刷新退款
        RootApplication.getInstance2().sendBroadcast(intent);
        TrackLogger.INSTANCE.trackTakeOutConfirm(type, "", begin + "取消订单开始 " + mapToJsonString(params));
        JsonPostTask task = new JsonPostTask(params, (code, result, resultMsg) -> {
            TrackLogger.INSTANCE.trackTakeOutConfirm(type, result, begin + "取消订单结束");
            TakeOutMain takeOutMain = new TakeOutMain(RootApplication.getInstance2());
            if (!TextUtils.isEmpty(result)) {
                ArrayList<TakeOrderEntity> arrayList = takeOutMain.parseOrders(result);
                takeOutMain.setOrderCallback(new TakeOutMain.OrderCallback() {
                    @Override
                    public void onOrder(TakeOrderEntity order, int table, ArrayList<PosActivityPayTypeItem> payList, boolean printType, String serialNumber, SettlementListener phoneTakeOutOrderReceiver, double totalAmount, long takeout_order_id) {
                        try {
                            TrackLogger.INSTANCE.trackTocMessage(begin + "createOrders:" + order.getId());
                            String stype = order.getType();
                            long tableID;
                            if ((stype.equals("weixin_eat_in") || stype.equals("koubei")) && !StringUtils.isBlank(order.getAddress())) {
                                tableID = StringUtils.toLong(order.getAddress());
                            } else {
                                tableID = StringUtils.toLong(order.getSerialNumber());
                            }
                            Class<?> clazz = Class.forName("com.ixsalia.main.PhoneOrders");
                            Object phoneOrders = clazz.getConstructor(Context.class, TakeOrderEntity.class, int.class, ArrayList.class, boolean.class, String.class, SettlementListener.class).newInstance(RootApplication.getInstance2(), order, table, payList, printType, serialNumber, phoneTakeOutOrderReceiver);

                            Method setTotalAmount = clazz.getMethod("setTotalAmount", double.class);
                            Method setTableID = clazz.getMethod("setTableID", long.class);
                            Method startOrderAsyncTask = clazz.getMethod("startOrderAsyncTask");
                            phoneOrders = setTotalAmount.invoke(phoneOrders, order.getReceived());
                            phoneOrders = setTableID.invoke(phoneOrders, tableID);
                            startOrderAsyncTask.invoke(phoneOrders);
                            TrackLogger.INSTANCE.trackTocMessage(begin + "startOrderAsyncTask:" + order.getId());
                        } catch (Exception e) {
                            TrackLogger.INSTANCE.logThrowable(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDetail(PendingFullOrderDetail detail, int table, ArrayList<PosActivityPayTypeItem> payList, SettlementListener phoneTakeOutOrderReceiver, double totalAmount) {

                    }
                });
                // On a non-empty answer, statuses are saved and the online platforms settled with
                // checkPrint; nothing is printed on this path.
                if (arrayList != null && arrayList.size() != 0) {
                    saveOrderStatuses(result);
                    //刷新UI
                    RootApplication.getInstance2().sendBroadcast(new Intent().setAction("MainTakeOutBroadReceiver"));
                    TrackLogger.INSTANCE.trackTocMessage("订单数量更新");
                    for (int i = 0; i < arrayList.size(); i++) {
                        // The platform test uses the method's type argument, as in
                        // queryAbnormalOrders.
                        if (type.equals("weixin") || type.equals("koubei") || type.equals("eb") || type.equals("weixin_eat_in")) {
                            TakeOrderEntity takeOrderEntity = arrayList.get(i);
                            TrackLogger.INSTANCE.trackTocMessage(begin + "settleOnLineOrder:" + takeOrderEntity.getId());
                            takeOutMain.settleOrder(takeOrderEntity, checkPrint, (type1, takeorderID) -> {
                                TrackLogger.INSTANCE.trackTocMessage(begin + "onAutoConfirm" + "onPhoneTakeOutOrderSuccess .........");
                            });
                        }

                    }
                } else {
                    TrackLogger.INSTANCE.trackTakeOutConfirm(type, StringUtils.isBlank(result) ? "" : result, begin + " " + orderIds + "查询订单失败2");

                }
            } else {
                TrackLogger.INSTANCE.trackTakeOutConfirm(type, StringUtils.isBlank(result) ? "" : result, begin + " " + orderIds + "取消订单失败3");
            }
        });
        task.enableLogging(true, begin + "getOrderById");
        task.execute(ServerUrls.INSTANCE.clientOrderPrefix() + "getOrderById");
    }

    /**
     * 构建向服务器请求的认证参数
     */
    public static String buildAuthRequest(Context context, String type) {
        // Returns null when the stored account name equals "", returns "" when encryption fails or
        // nothing was built, and otherwise returns the encrypted text of {type: {"sName",
        // "sPwd"}}. The preference store is closed before either return.
        PreferenceManager2 mPreferenceManager2 = new PreferenceManager2(context);
        String sName = mPreferenceManager2.getTakeoutAccountName();
        String sPwd = mPreferenceManager2.getTakeoutAccountPassword();
        String c;
        if ("".equals(sName)) {
            mPreferenceManager2.close();
            return null;
        }
        JSONObject cJson = new JSONObject();
        try {
            JSONObject accJson = new JSONObject();
            accJson.put("sName", sName);
            accJson.put("sPwd", sPwd);
            cJson.put(type, accJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPreferenceManager2.close();
        try {
            // A JSONException above leaves cJson empty, which yields "" here instead of an
            // encrypted empty object.
            if (cJson.length() > 0) {
                c = Encryptor.SignatureHelper.encrypt(cJson.toString());
            } else
                c = "";
        } catch (Exception e) {
            c = "";
            e.printStackTrace();
        }
        return c;
    }
}
