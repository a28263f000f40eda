/*
 * Downloads the shop's promotion activities from the server and syncs them into the local
 * promotion tables. fetchPromotions first decides whether promotions are enabled, then posts the
 * shop id to the activity-list and VIP-settings endpoints. Only when both responses report success
 * does it hand the activity array to replacePromotions. That method parses each activity into a
 * PromotionEntity by its "type", clears two local tables, and reconciles the parsed map against
 * the locally loaded promotions in one transaction. The builders share helpers for customer types,
 * date ranges and status codes, and read people types from PromotionCalculator by fixed positions:
 * 0 all customers, 1 non-members, 2 members.
 */
package com.ixsalia.promotion.utils;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import app.jaldevia.TrackLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.GiftPlayLadderEntity;
import com.ixsalia.db.entity.ProductDiscountEntity;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.entity.ReductionEntity;
import com.ixsalia.db.productext.ChargeDetailDb;
import com.ixsalia.db.productext.PromotionDbHelper;
import com.ixsalia.db.promotion.entity.DateSelectEntity;
import com.ixsalia.db.promotion.entity.PeopleTypeEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;
import com.ixsalia.db.promotion.entity.StorewideTypeEntity;
import com.ixsalia.db.util.CalendarUtil;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.promotion.R;
import com.ixsalia.promotion.pricing.PromotionCalculator;
import com.ixsalia.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods; all state comes from RootApplication, AppConfiguration and the
 * databases they expose.
 */
public class PromotionUtils {

    /**
     * 获取促销活动
     */
    public static Boolean fetchPromotions(boolean openFastOrder) {
        // A refresh (openFastOrder false) settles enablement before any network call; the
        // fast-order path instead sets the flags only after both requests succeed.
        if (!openFastOrder) {
            // 设置初始化标识
            if (!AppConfiguration.getInstance().isPromotionInitialized()) {
                // On first run, only edition two marks promotions as initialized; any other
                // edition disables them and stops here.
                if (DbQueryHelper.instance.isEditionTwo()) {
                    AppConfiguration.getInstance().setPromotionInitialized(true);
                    RootApplication.getDbHelper().setPromotionEnabled(true);
                } else {
                    RootApplication.getDbHelper().setPromotionEnabled(false);
                    // Null is distinct from the false returned on exceptions and means promotions
                    // were switched off without contacting the server.
                    return null;
                }
            } else {
                RootApplication.getDbHelper().setPromotionEnabled(true);
            }
        }

        HashMap<String, String> paramMap = new HashMap<>();
        // The same single-entry map with shop_id is posted to both endpoints.
        paramMap.put("shop_id", RootApplication.getDbHelper().getShopId());
        try {
            NetworkClient networkClient = new NetworkClient();
            String json = networkClient.post(paramMap, ServerUrls.INSTANCE.activityList(), 1);
            JSONObject activity = JSON.parseObject(json);
            JSONObject vip = JSON.parseObject(networkClient.post(paramMap, ServerUrls.INSTANCE.vipChargeSettings(), 1));
            // getBoolean yields a Boolean, so a missing "result" unboxes null and throws; that
            // lands in the catch below and returns false.
            if (activity.getBoolean("result") && vip.getBoolean("result")) {
                if(openFastOrder) {
                    AppConfiguration.getInstance().setPromotionInitialized(true);
                    RootApplication.getDbHelper().setPromotionEnabled(true);
                }
                replacePromotions(activity.getJSONArray("data"), vip.getJSONObject("data"));
                RootApplication.getInstance2().sendBroadcast(new Intent("pos_activity_change_promotion"));
                TrackLogger.INSTANCE.trackInfoLog("requestPromotions", (Object) json);
            }
            // True whenever no exception occurred, even if either result was false and nothing was
            // replaced.
            return true;
        } catch (Exception ex) {
            TrackLogger.INSTANCE.logThrowable(ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Opens a ChargeDetailDb on the application context, reads its promotions and closes it before
     * returning the list.
     */
    private static ArrayList<PromotionEntity> loadLocalPromotions() {
        ChargeDetailDb db = new ChargeDetailDb(RootApplication.getInstance2());
        ArrayList<PromotionEntity> result = db.getPromotions();
        db.close();
        return result;
    }

    /**
     * 刷新本地活动数据
     */
    public static Boolean refreshPromotions() {
        // Goes through the non-fast-order branch, so the edition and initialized checks run before
        // any request.
        return fetchPromotions(false);
    }

    /**
     * 指定商品折扣
     */
    private static PromotionEntity buildProductDiscountPromotion(JSONObject item, List<PeopleTypeEntity> peopleTypes) throws ParseException {
        // Server type 3 becomes promotionType 3 with storewide type 1. The customer limit uses id
        // 0, which findPromotionTypeById rewrites to 26000 and looks up, falling back to index 0.
        PromotionEntity.Builder builder = new PromotionEntity.Builder();
        // id
        builder.setId(StringUtils.toLong(item.getString("id")));
        // name
        builder.setName(item.getString("name"));
        // state
        builder.setState(convertStatus(StringUtils.toInt(item.getString("status"))));
        // type
        builder.setPromotionType(3);
        // 顾客限制
        builder.setCustomerLimit(findPromotionTypeById(peopleTypes, 0));
        // 顾客等级
        builder.setCustomerLevels(resolvePromotionEntities(peopleTypes, StringUtils.toLong(item.getString("userType")), item.getString("memberLevel")));
        // dateSelect
        builder.setDateSelect(buildDateSelect(item.getString("time"), item.getIntValue("timerMode")));
        // 全场优惠类型
        builder.setStorewideType(new StorewideTypeEntity(1, ""));
        // 商品折扣
        builder.setProductDiscounts(parseProductDiscounts(item));
        // 折扣限额
        builder.setDiscountLimit(item.getDouble("limit"));
        // 默认选中
        builder.setSelected(true);
        return builder.build();
    }

    /**
     * 类别折扣
     */
    private static PromotionEntity buildTypeDiscountPromotion(JSONObject item, List<PeopleTypeEntity> peopleTypes) throws ParseException {
        // Server type 2 also becomes promotionType 3 but with storewide type 0. Its product types
        // carry per-type discounts from typeDiscountSet instead of per-product discounts.
        PromotionEntity.Builder builder = new PromotionEntity.Builder();
        // id
        builder.setId(StringUtils.toLong(item.getString("id")));
        // name
        builder.setName(item.getString("name"));
        // state
        builder.setState(convertStatus(StringUtils.toInt(item.getString("status"))));
        // type
        builder.setPromotionType(3);
        // 顾客限制
        builder.setCustomerLimit(findPromotionTypeById(peopleTypes, 0));
        // 顾客等级
        builder.setCustomerLevels(resolvePromotionEntities(peopleTypes, StringUtils.toLong(item.getString("userType")), item.getString("memberLevel")));
        // dateSelect
        builder.setDateSelect(buildDateSelect(item.getString("time"), item.getIntValue("timerMode")));
        // 类别折扣
        builder.setAmountLimit(item.getDouble("amountLimit"));
        builder.setQuantityLimit(item.getDouble("quantityLimit"));
        builder.setDiscount(item.getDouble("discount"));
        builder.setDiscountMode((long) item.getIntValue("discountMode"));
        builder.setStorewideType(new StorewideTypeEntity(0, ""));
        builder.setProductTypes(parseTypeDiscounts(item));
        // 默认选中
        builder.setSelected(true);
        return builder.build();
    }

    /**
     * 优惠赠送
     */
    private static PromotionEntity buildGiftPromotion(JSONObject item, List<PeopleTypeEntity> peopleTypes) throws ParseException {
        // gift_plan labels are indexed by the zero-based scheme type computed below, so the array
        // needs at least two entries.
        String[] limits = RootApplication.getInstance2().getResources().getStringArray(R.array.gift_plan);
        int type = item.getInteger("schemeType");
        // Only schemeType 1 or 2 is accepted; any other value returns null and parsePromotions
        // skips the activity. A missing schemeType unboxes null and throws.
        if (type > 2 || type <= 0) return null;
        type = type - 1;
        // After the shift, schemeType 2 becomes 1 and marks the single-limit mode.
        boolean singleLimit = type == 1;
        ArrayList<GiftPlayLadderEntity> ladders = new ArrayList<>();
        JSONArray schemeContent = item.getJSONArray("schemeContent");
        for (int i = 0; i < schemeContent.size(); i++) {
            JSONObject o = schemeContent.getJSONObject(i);
            double consumeNum = o.getDouble("used");
            double giveNum = o.getDouble("give");
            // Each scheme step is stored as a ladder with id 0, the "used" threshold and the
            // "give" quantity.
            ladders.add(new GiftPlayLadderEntity(0, consumeNum, giveNum));
        }
        // An empty schemeContent drops the promotion the same way an unsupported scheme type does.
        if (ladders.isEmpty()) return null;
        PromotionEntity.Builder builder = new PromotionEntity.Builder();
        builder.setId(StringUtils.toLong(item.getString("id")));
        // name
        builder.setName(item.getString("name"));
        // state
        builder.setState(convertStatus(StringUtils.toInt(item.getString("status"))));
        // type
        builder.setPromotionType(11);
        // 顾客限制
        builder.setCustomerLimit(findPromotionTypeById(peopleTypes, 1));
        // 顾客等级
        builder.setCustomerLevels(resolvePromotionEntities(peopleTypes, StringUtils.toLong(item.getString("userType")), item.getString("memberLevel")));
        // dateSelect
        builder.setDateSelect(buildDateSelect(item.getString("time"), item.getIntValue("timerMode")));
        // 全场优惠类型
        builder.setStorewideType(new StorewideTypeEntity(type, limits[type]));
        builder.setGiftLadders(ladders);
        // Single-limit mode fixes both amounts to 1. Otherwise the first ladder supplies them:
        // with schemeType 1 and [{used:100, give:10}], consumption is 100 and gift is 10.
        builder.setGiftAmount(singleLimit ? 1 : ladders.get(0).getGiftAmount());
        builder.setConsumptionAmount(singleLimit ? 1 : ladders.get(0).getConsumptionAmount());
        // 默认选中
        builder.setSelected(true);
        return builder.build();
    }

    /**
     * Activities are keyed by id, so a duplicate id keeps the last one. Types other than 1, 2, 3,
     * 7 and 16 are skipped. An exception from any builder aborts the whole parse.
     */
    private static HashMap<Long, PromotionEntity> parsePromotions(JSONArray promotions, JSONObject vipSettings) throws JSONException, ParseException {
        List<PeopleTypeEntity> peopleTypes = PromotionCalculator.INSTANCE.getPeopleTypes();
        HashMap<Long, PromotionEntity> result = new HashMap<>();
        for (int i = 0; i < promotions.size(); i++) {
            JSONObject promotionObj = promotions.getJSONObject(i);
            // getIntValue returns 0 for a missing type, which matches no case.
            switch (promotionObj.getIntValue("type")) {
                case 1:
                    // 整单满减
                    result.put(StringUtils.toLong(promotionObj.getString("id")), buildOrderReducedPromotion(promotionObj, peopleTypes));
                    break;
                case 2:
                    // 全场折扣
                    result.put(StringUtils.toLong(promotionObj.getString("id")), buildTypeDiscountPromotion(promotionObj, peopleTypes));
                    break;
                case 3:
                    // 指定商品折扣
                    result.put(StringUtils.toLong(promotionObj.getString("id")), buildProductDiscountPromotion(promotionObj, peopleTypes));
                    break;
                case 7:
                    // 指定类别满减
                    result.put(StringUtils.toLong(promotionObj.getString("id")), buildTypeReducedPromotion(promotionObj, peopleTypes));
                    break;
                case 16:
                    // 优惠赠送
                    PromotionEntity promotionEntity = buildGiftPromotion(promotionObj, peopleTypes);
                    if (null != promotionEntity)
                        result.put(StringUtils.toLong(promotionObj.getString("id")), promotionEntity);
                    break;
            }
        }
        return result;
    }

    /**
     * 指定类别满减
     */
    private static PromotionEntity buildTypeReducedPromotion(JSONObject item, List<PeopleTypeEntity> peopleTypes) throws ParseException {
        // Server type 7 shares promotionType 2 with the whole-order reduction. It differs by
        // storewide type 1, product types from typeIds, and reduction tiers read from "gears"
        // instead of "reductionList".
        PromotionEntity.Builder builder = new PromotionEntity.Builder();
        // id
        builder.setId(StringUtils.toLong(item.getString("id")));
        // name
        builder.setName(item.getString("name"));
        // state
        builder.setState(convertStatus(StringUtils.toInt(item.getString("status"))));
        // type
        builder.setPromotionType(2);
        // 顾客限制
        builder.setCustomerLimit(findPromotionTypeById(peopleTypes, 0));
        // 顾客等级
        builder.setCustomerLevels(resolvePromotionEntities(peopleTypes, StringUtils.toLong(item.getString("userType")), item.getString("memberLevel")));
        // dateSelect
        builder.setDateSelect(buildDateSelect(item.getString("time"), item.getIntValue("timerMode")));
        // 全场优惠类型
        builder.setStorewideType(new StorewideTypeEntity(1, RootApplication.getInstance2().getString(R.string.pos_promotion_all_order_type_reduced)));
        // 默认设置
        builder.setAmountLimit(0.0);
        builder.setReduceAmount(0.0);
        // 指定类别满减商品类别
        builder.setProductTypes(parseTypeIds(item));
        // 循环计算
        builder.setCyclicCalc(item.getBoolean("cyclicCalc"));
        builder.setReductions(parseReductions(item, "gears"));
        // 默认选中
        builder.setSelected(true);
        return builder.build();
    }

    private static void replacePromotions(JSONArray promotions, JSONObject vipSetting) throws JSONException, ParseException {
        // Parsing runs before the clear, so malformed server data throws without touching local
        // tables. The local list is read only after the two tables are cleared.
        HashMap<Long, PromotionEntity> parsed = parsePromotions(promotions, vipSetting);
        // 删除本地促销数据
        clearLocalPromotions();
        saveToDatabase(parsed, loadLocalPromotions());
    }

    /**
     * The discount percentage is discountPrice / originPrice * 100, so 8.0 over 10.0 gives 80.0.
     * If either field is missing, the unboxing error is caught, the percentage stays 0, and the
     * entry is still added.
     */
    private static ArrayList<ProductDiscountEntity> parseProductDiscounts(JSONObject item) {
        ArrayList<ProductDiscountEntity> result = new ArrayList<>();
        JSONArray productList = item.getJSONArray("productList");
        for (int i = 0; i < productList.size(); i++) {
            JSONObject productItem = productList.getJSONObject(i);
            double originPriceValue = 0;
            double discountValue = 0;
            try {
                double discountPriceValue = productItem.getDouble("discountPrice");
                originPriceValue = productItem.getDouble("originPrice");
                discountValue = (discountPriceValue / originPriceValue) * 100d;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            result.add(new ProductDiscountEntity(
                    productItem.getLong("id"),
                    productItem.getDouble("originPrice"),
                    productItem.getDouble("discountPrice"),
                    discountValue,
                    productItem.getDouble("quantity"),
                    productItem.getDouble("purchasedQuantity"),
                    1
            ));
        }
        return result;
    }

    private static boolean clearLocalPromotions() {
        // An empty where clause deletes every row. Both tables are emptied in one transaction, so
        // on an exception neither is cleared and the method returns false.
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        try {
            db.beginTransaction();
            db.delete("t_promotion_with_condition", "", new String[]{});
            db.delete("t_promotion_product", "", new String[]{});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            TrackLogger.INSTANCE.logThrowable(e);
            return false;
        } finally {
            // endTransaction runs on every path; it commits only if setTransactionSuccessful was
            // reached, otherwise it rolls back.
            db.endTransaction();
        }
    }

    /**
     * Each typeDiscountSet entry becomes a product type with its id, a blank name and its own
     * discount.
     */
    private static ArrayList<ProductTypeEntity> parseTypeDiscounts(JSONObject item) {
        ArrayList<ProductTypeEntity> result = new ArrayList<>();
        JSONArray typeDiscountSet = item.getJSONArray("typeDiscountSet");
        for (int i = 0; i < typeDiscountSet.size(); i++) {
            JSONObject o = typeDiscountSet.getJSONObject(i);
            ProductTypeEntity entity = new ProductTypeEntity(o.getLong("id"), "");
            entity.setTypeDiscount(o.getDouble("discount"));
            result.add(entity);
        }
        return result;
    }

    /** Flags are indexed by promotion type minus one, e.g. type 3 reads index 2; type 11 reads index 6. */
    private static PromotionFlags flagFor(List<PromotionFlags> flags, PromotionEntity promotion) {
        // The builders here only produce types 2, 3 and 11. That reads indices 1, 2 and 6, so the
        // flag list needs at least seven entries.
        return promotion.getPromotionType() == 11 ? flags.get(6) : flags.get(promotion.getPromotionType() - 1);
    }

    /**
     * Local promotions whose id is in the parsed map are updated; those missing from it are
     * deleted. Whatever is left in the map is inserted. The map passed in is modified along the
     * way.
     */
    private static void saveToDatabase(HashMap<Long, PromotionEntity> map, ArrayList<PromotionEntity> optionalPromotions) {
        PromotionDbHelper helper = null;
        List<PromotionFlags> flags = PromotionTimeFormatter.getPromotionFlags(RootApplication.getInstance2());
        // Passed to each insert and replaced by the value it returns, so every insert starts from
        // the previous insert's time.
        long time = System.currentTimeMillis();
        try {
            boolean result = true;
            helper = new PromotionDbHelper(RootApplication.getInstance2());
            helper.beginTransaction();
            for (PromotionEntity optionalPromotion : optionalPromotions) {
                if (map.containsKey(optionalPromotion.getID())) {
                    PromotionFlags flag = flagFor(flags, map.get(optionalPromotion.getID()));
                    // Once any write returns false, later writes are skipped and the transaction
                    // is never marked successful, so all of them roll back.
                    if (result) {
                        result = helper.updatePromotion(map.get(optionalPromotion.getID()), optionalPromotion, flag);
                        helper.afterWrite();
                        // Removing the updated id leaves only new promotions for the insert loop.
                        map.remove(optionalPromotion.getID());
                    } else {
                        break;
                    }
                } else {
                    if (result) {
                        result = helper.deletePromotion(optionalPromotion.getID());
                        helper.afterWrite();
                    } else {
                        break;
                    }
                }
            }
            // Entries here exist only on the server, because updated ids were removed above.
            for (Map.Entry<Long, PromotionEntity> entry : map.entrySet()) {
                // 满足条件，执行插入操作
                PromotionFlags flag = flagFor(flags, entry.getValue());
                if (result) {
                    kotlin.Pair<Long, Boolean> booleanLongPair = helper.insertPromotion(entry.getValue(), flag, time);
                    time = booleanLongPair.getFirst();
                    result = booleanLongPair.getSecond();
                    helper.afterWrite();
                } else {
                    break;
                }
            }
            // Commits only if every update, delete and insert succeeded; an exception also skips
            // this and rolls back.
            if (result) {
                helper.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction must be ended before the helper is closed.
            if (null != helper) {
                helper.endTransaction();
            }
            if (null != helper) {
                helper.close();
            }
        }
    }

    /**
     * 整单满减
     */
    private static PromotionEntity buildOrderReducedPromotion(JSONObject item, List<PeopleTypeEntity> peopleTypes) throws ParseException {
        // Server type 1 becomes promotionType 2 with storewide type 0 and no product types, so the
        // reduction covers the whole order. Tiers come from "reductionList".
        PromotionEntity.Builder builder = new PromotionEntity.Builder();
        // id
        builder.setId(StringUtils.toLong(item.getString("id")));
        // name
        builder.setName(item.getString("name"));
        // state
        builder.setState(convertStatus(StringUtils.toInt(item.getString("status"))));
        // type
        builder.setPromotionType(2);
        // 顾客限制
        builder.setCustomerLimit(findPromotionTypeById(peopleTypes, 0));
        // 顾客等级
        builder.setCustomerLevels(resolvePromotionEntities(peopleTypes, StringUtils.toLong(item.getString("userType")), item.getString("memberLevel")));
        // dateSelect
        builder.setDateSelect(buildDateSelect(item.getString("time"), item.getIntValue("timerMode")));
        // 类别设定为全场
        builder.setStorewideType(new StorewideTypeEntity(0, RootApplication.getInstance2().getString(R.string.pos_promotion_all_order_reduced)));
        // 默认设置
        builder.setAmountLimit(0.0);
        builder.setReduceAmount(0.0);
        builder.setProductTypes((ArrayList<ProductTypeEntity>) null);
        // 循环计算
        builder.setCyclicCalc(item.getBoolean("cyclicCalc"));
        builder.setReductions(parseReductions(item, "reductionList"));
        // 默认选中
        builder.setSelected(true);
        return builder.build();
    }

    /**
     * Each typeIds element is converted through toString, so both numeric and string ids become
     * product types with a blank name.
     */
    private static ArrayList<ProductTypeEntity> parseTypeIds(JSONObject item) {
        ArrayList<ProductTypeEntity> result = new ArrayList<>();
        JSONArray arrays = item.getJSONArray("typeIds");
        for (Object object : arrays) {
            result.add(new ProductTypeEntity(StringUtils.toLong(object.toString()), ""));
        }
        return result;
    }

    /**
     * A missing key gives an empty list. Tiers are numbered from 1 in array order: [{full:100,
     * less:10},{full:200, less:30}] becomes (1,100,10) and (2,200,30).
     */
    private static ArrayList<ReductionEntity> parseReductions(JSONObject item, String key) {
        if (item.containsKey(key)) {
            ArrayList<ReductionEntity> result = new ArrayList<>();
            JSONArray reductions = item.getJSONArray(key);

            for (int i = 0; i < reductions.size(); i++) {
                JSONObject o = reductions.getJSONObject(i);
                result.add(new ReductionEntity(i + 1, o.getDouble("full"), o.getDouble("less")));
            }
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * Defaults are time type 0, only month day 1 set, no weekdays, start now, and end and clear at
     * CalendarUtil offsets of 100. Each time is set in both string and long form. The json is
     * parsed only for timeType 2, 3 or 4; any other value keeps these defaults.
     */
    private static DateSelectEntity buildDateSelect(String json, int timeType) throws JSONException, ParseException {
        String dateTime = CalendarUtil.formatOffset(CalendarUtil.DATE_FORMAT, 100);
        DateSelectEntity.Builder builder = new DateSelectEntity.Builder();
        builder.setTimeType(0);
        builder.setClearTime(dateTime);
        builder.setClearTime(CalendarUtil.offset(100));
        builder.setMonthDays(new StringBuilder("1000000000000000000000000000000"));
        builder.setWeekDays(new StringBuilder("0000000"));
        builder.setStartTime(System.currentTimeMillis());
        builder.setStartTime(CalendarUtil.format("" + System.currentTimeMillis(), CalendarUtil.TIMESTAMP_FORMAT));
        builder.setEndTime(CalendarUtil.offset(100));
        builder.setEndTime(dateTime);
        DateSelectEntity result = builder.build();
        // timeType 2 is stored as entity type 1 with absolute timestamps.
        if (timeType == 2) {
            result.setTimeType(1);
            JSONObject timeObj = JSON.parseObject(json);
            // Seconds are appended as :00 for the start and :59 for the end, so the last minute is
            // included: "09:30" becomes "09:30:00" and "18:00" becomes "18:00:59".
            Pair startTime = CalendarUtil.convert(timeObj.getString("startDate") + " " + timeObj.getString("startTime") + ":00", CalendarUtil.DATE_TIME_FORMAT, CalendarUtil.TIMESTAMP_FORMAT);
            result.setStartTime((String) startTime.first);
            result.setStartTime(((Long) startTime.second).longValue());
            Pair endTime = CalendarUtil.convert(timeObj.getString("endDate") + " " + timeObj.getString("endTime") + ":59", CalendarUtil.DATE_TIME_FORMAT, CalendarUtil.TIMESTAMP_FORMAT);
            result.setEndTime((String) endTime.first);
            result.setEndTime(((Long) endTime.second).longValue());
        } else if (timeType == 3 || timeType == 4) {
            JSONObject timeObj = JSON.parseObject(json);
            Pair startTime = CalendarUtil.convert(timeObj.getString("startDate") + " " + timeObj.getString("startTime") + ":00", CalendarUtil.DATE_TIME_FORMAT, CalendarUtil.CYCLE_FORMAT);
            result.setStartTime((String) startTime.first);
            result.setStartTime(((Long) startTime.second).longValue());
            Pair endTime = CalendarUtil.convert(timeObj.getString("endDate") + " " + timeObj.getString("endTime") + ":59", CalendarUtil.DATE_TIME_FORMAT, CalendarUtil.CYCLE_FORMAT);
            result.setEndTime((String) endTime.first);
            result.setEndTime(((Long) endTime.second).longValue());
            Pair clearTime = CalendarUtil.convert(timeObj.getString("endDate") + " " + timeObj.getString("endTime") + ":59", CalendarUtil.DATE_TIME_FORMAT, CalendarUtil.DATE_TIME_FORMAT);
            result.setClearTime((String) clearTime.first);
            result.setClearTime(((Long) clearTime.second).longValue());
            if (timeType == 3) {
                result.setTimeType(3);
                result.setWeekDays(buildWeekMask(timeObj.getString("weekdays")));
            } else {
                result.setTimeType(4);
                result.setMonthDays(buildMonthMask(StringUtils.toInt(timeObj.getString("monthDay"))));
            }
        }
        return result;
    }

    /**
     * Builds a 31-character mask with '1' only at position select-1. Select 5 gives "0000100"
     * followed by zeros; 0 or anything above 31 gives all zeros.
     */
    private static StringBuilder buildMonthMask(int select) {
        char[] result = new char[31];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((i + 1) == select) ? '1' : '0';
        }
        return new StringBuilder(String.valueOf(result));
    }

    /**
     * Position i is '1' when the string contains the digit i+1 anywhere, so "1,3,5" gives
     * "1010100". The digits 0, 8 and 9 are ignored.
     */
    private static StringBuilder buildWeekMask(String maskString) {
        char[] result = new char[7];
        for (int i = 0; i < result.length; i++) {
            result[i] = maskString.contains(i + 1 + "") ? '1' : '0';
        }
        return new StringBuilder(String.valueOf(result));
    }

    /**
     * 查找客户选定顾客类型
     */
    private static PeopleTypeEntity findPromotionTypeById(List<PeopleTypeEntity> list, long id) {
        // Ids 1 to 3 map straight to indices 0 to 2. Ids 26001 to 26003 are prefixed with the shop
        // id, so shop "88" and 26002 give 8826002. Other ids up to 2600 get a "2600" prefix, so 0
        // gives 26000 and 5 gives 26005; a negative id makes an unparseable string and throws. If
        // no item matches, index 0 is returned.
        if (id == 1) {
            return list.get(0);
        } else if (id == 2) {
            return list.get(1);
        } else if (id == 3) {
            return list.get(2);
        } else if (id == 26001L || id == 26002L || id == 26003L) {
            id = StringUtils.toLong(RootApplication.getDbHelper().getShopId() + id);
        } else if (id <= 2600L) {
            id = Long.parseLong("2600" + id);
        }
        for (PeopleTypeEntity typeEntity : list) {
            if (typeEntity.getIdOfItem() == id) return typeEntity;
        }
        return list.get(0);
    }

    /**
     * 顾客等级
     */
    private static ArrayList<PeopleTypeEntity> resolvePromotionEntities(List<PeopleTypeEntity> peopleTypes, long type, String consumerTypeJson) {
        ArrayList<PeopleTypeEntity> result = new ArrayList<>();
        // 0 means all customers and 1 non-members. 2 means members, either generically (empty
        // level list) or by level ids. 3 adds non-members plus the same member handling. Any other
        // type returns an empty list.
        if (type == 0) {
            // 所有顾客
            result.add(peopleTypes.get(0));
        } else if (type == 1) {
            // 非会员
            result.add(peopleTypes.get(1));
        } else if (type == 2) {
            // 会员
            JSONArray array = JSON.parseArray(consumerTypeJson);
            if (array.size() == 0) {
                result.add(peopleTypes.get(2));
            } else {
                addEntitiesByIds(peopleTypes, type, result, array);
            }
        } else if (type == 3) {
            // 所有顾客：非会员和会员
            result.add(peopleTypes.get(1));
            JSONArray array = JSON.parseArray(consumerTypeJson);
            if (array.size() == 0) {
                result.add(peopleTypes.get(2));
            } else {
                addEntitiesByIds(peopleTypes, type, result, array);
            }
        }
        return result;
    }

    /**
     * Level ids 1 to 3 become shop id plus 26001 to 26003 and need an exact match: shop "88" and
     * id 2 give 8826002. Other ids match every people type whose id ends with the same digits, so
     * 7 matches both 7 and 26017 and can add several entries.
     */
    private static void addEntitiesByIds(List<PeopleTypeEntity> peopleTypes, long type, ArrayList<PeopleTypeEntity> result, JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            long id = array.getLongValue(i);
            long targetTypeID = 0;
            if (id == 1) {
                targetTypeID = StringUtils.toLong(RootApplication.getDbHelper().getShopId() + "26001");
            } else if (id == 2) {
                targetTypeID = StringUtils.toLong(RootApplication.getDbHelper().getShopId() + "26002");
            } else if (id == 3) {
                targetTypeID = StringUtils.toLong(RootApplication.getDbHelper().getShopId() + "26003");
            }
            if (targetTypeID > 0) {
                for (PeopleTypeEntity peopleType : peopleTypes) {
                    if (peopleType.getIdOfItem() == targetTypeID) {
                        result.add(peopleType);
                    }
                }
            } else {
                for (PeopleTypeEntity peopleType : peopleTypes) {
                    if (String.valueOf(peopleType.getIdOfItem()).endsWith(String.valueOf(id))) {
                        result.add(peopleType);
                    }
                }
            }
        }
    }

    /**
     * Maps remote status to local state: -1 becomes 3, 0 becomes 1, 1 becomes 2, and any other
     * value becomes 0.
     */
    private static int convertStatus(int remoteState) {
        if (remoteState == -1) {
            return 3;
        } else if (remoteState == 0) {
            return 1;
        } else if (remoteState == 1) {
            return 2;
        } else {
            return 0;
        }
    }
}
