package com.ixsalia.db.productext;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.promotion.entity.DateSelectEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;
import com.ixsalia.db.promotion.entity.PromotionRule;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.shop.PreferenceManager2;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The promotions of the shop kept on the till (t_promotion_with_condition, which the sync carries
 * and the settlement's recharge gifts read): one row a promotion, the promotion itself as JSON
 * (sText) with the columns the lookups need: name, type, state (0 not started, 1 running, 2 paused,
 * 3 ended: as the promotion list shows them), when it runs, recharge and gift amounts and the gifts left. A deleted promotion stays
 * as an inactive row (sIsActive 'N') for the sync.
 */
public class ChargeDetailDb extends TableSchema {
    private static final String ACTIVE = "nShopID=? and sIsActive='Y'";
    private final Gson gson = new Gson();

    public ChargeDetailDb(Context context) {
        super(context);
    }

    @Override
    protected void defineSchema() {
        setTableName("t_promotion_with_condition");
        setPrimaryKey("_id");
        try {
            fieldInfo.put("IXSALIA_FIELD_NAMES", "_id,nShopID,nUserID,sPromotionName,nPromotionType,nState,nDateType,nStartTime,"
                    + "nEndTime,sDateDay,fGiftAmount,fRechargeAmount,fGiftTotalNum,fGiftRemain,nPromotionResultType,sText,sIsActive,"
                    + "nDeletionFlag,nDateTime,nOperationTime,nUpdateFlag,nIsUpdated,sPlatform");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<PromotionEntity> read(String where, String... args) {
        return readOrdered(where, "_id", args);
    }

    private ArrayList<PromotionEntity> readOrdered(String where, String order, String... args) {
        ArrayList<PromotionEntity> promotions = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("select sText,nState,_id from t_promotion_with_condition where " + where + " order by " + order, args);
        try {
            while (cursor.moveToNext()) {
                PromotionEntity promotion = gson.fromJson(cursor.getString(0), PromotionEntity.class);
                if (promotion == null) continue;
                promotion.setState(cursor.getInt(1));
                promotion.setID(cursor.getLong(2));
                promotions.add(promotion);
            }
        } finally {
            cursor.close();
        }
        return promotions;
    }

    /** Every promotion of the shop; the member ones (a recharge amount) only when memberOnly. */
    public ArrayList<PromotionEntity> queryPromotionList(boolean memberOnly) {
        return read(ACTIVE + (memberOnly ? " and fRechargeAmount>0" : ""), getShopId());
    }

    /** The promotions of the shop. */
    public ArrayList<PromotionEntity> getPromotions() {
        return queryPromotionList(false);
    }

    /** The promotions of the type (0: of every type). */
    public ArrayList<PromotionEntity> queryPromotions(int promotionType, PromotionFlags flags) {
        if (promotionType == 0) {
            return read(ACTIVE, getShopId());
        }
        return read(ACTIVE + " and nPromotionType=?", getShopId(), String.valueOf(promotionType));
    }

    /** Keeps a new promotion; one without an id gets the time it is saved at (after the last id given). */
    public boolean savePromotion(PromotionEntity promotion, PromotionFlags flags) {
        if (promotion.getID() == 0) {
            long id = System.currentTimeMillis();
            Cursor cursor = getDatabase().rawQuery("select max(_id) from t_promotion_with_condition", null);
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) id = Math.max(id, cursor.getLong(0) + 1);
            } finally {
                cursor.close();
            }
            promotion.setID(id);
        }
        put(promotion);
        if (promotion.getState() == 0) {
            // The promotion form's new promotion: kept as started (1), as the form holds it once saved.
            putValue("nState", "1");
        }
        putValue("_id", String.valueOf(promotion.getID()));
        putValue("nShopID", getShopId());
        putValue("nUserID", getUserId());
        putValue("sIsActive", "Y");
        putValue("nDeletionFlag", "0");
        putValue("nPromotionResultType", "0");
        putValue("nDateTime", String.valueOf(System.currentTimeMillis()));
        putValue("fGiftRemain", String.valueOf(promotion.getGiftProductTotalNum()));
        return save();
    }

    /** Writes the edited promotion over the one it replaces (which keeps its id). */
    public boolean replacePromotion(PromotionEntity promotion, PromotionEntity oldPromotion, PromotionFlags flags) {
        promotion.setID(oldPromotion.getID());
        put(promotion);
        setUpdateWhere("_id=? and " + ACTIVE, new String[]{String.valueOf(oldPromotion.getID()), getShopId()});
        return update();
    }

    private void put(PromotionEntity promotion) {
        putValue("sPromotionName", promotion.getName());
        putValue("nPromotionType", String.valueOf(promotion.getPromotionType()));
        putValue("nState", String.valueOf(promotion.getState()));
        putValue("fRechargeAmount", String.valueOf(promotion.getRechargeAmount()));
        putValue("fGiftTotalNum", String.valueOf(promotion.getGiftProductTotalNum()));
        putValue("fGiftAmount", String.valueOf(promotion.getGiftAmount()));
        DateSelectEntity time = promotion.getTime();
        if (time != null) {
            putValue("nDateType", String.valueOf(time.getDateType()));
            putValue("nStartTime", String.valueOf(time.getStartTime()));
            putValue("nEndTime", String.valueOf(time.getEndTime()));
            StringBuilder days = time.getMonthDayStr() != null && time.getMonthDayStr().length() > 0
                    ? time.getMonthDayStr() : time.getWeekDayStr();
            putValue("sDateDay", days == null ? "" : days.toString());
        }
        putValue("sText", gson.toJson(promotion));
        changed();
    }

    private void changed() {
        putValue("nOperationTime", String.valueOf(System.currentTimeMillis()));
        putValue("nIsUpdated", "0");
        putValue("sPlatform", "android");
    }

    private boolean set(long promotionId, String column, String value) {
        putValue(column, value);
        changed();
        setUpdateWhere("_id=? and " + ACTIVE, new String[]{String.valueOf(promotionId), getShopId()});
        return update();
    }

    /** The promotion form's status switch off: the promotion is paused (2), as the form then shows it. */
    public boolean deletePromotion(long promotionId) {
        return set(promotionId, "nState", "2");
    }

    /** Deletes the promotion (it stays, inactive, for the sync). */
    protected boolean removePromotion(long promotionId) {
        putValue("nDeletionFlag", "1");
        return set(promotionId, "sIsActive", "N");
    }

    /** Turns the promotion on: running (1), as the form then shows it. */
    public boolean enablePromotion(long promotionId) {
        return set(promotionId, "nState", "1");
    }

    /** True while the promotion is on. */
    public boolean isPromotionInUse(long promotionId) {
        return exists(ACTIVE + " and _id=? and nState=1", getShopId(), String.valueOf(promotionId));
    }

    /** True when another promotion of the shop has the promotion's name. */
    public boolean isNameDuplicate(boolean isUpdate, PromotionEntity promotion) {
        return exists(ACTIVE + " and sPromotionName=? and _id<>?", getShopId(), promotion.getName(),
                isUpdate ? String.valueOf(promotion.getID()) : "0");
    }

    /** True when another recharge promotion of the shop asks for the same recharge amount. */
    public boolean isRechargeDuplicate(boolean isUpdate, PromotionEntity promotion) {
        return exists(ACTIVE + " and fRechargeAmount=? and _id<>?", getShopId(), String.valueOf(promotion.getRechargeAmount()),
                isUpdate ? String.valueOf(promotion.getID()) : "0");
    }

    /** True when a recharge promotion of the shop is on. */
    public boolean hasPromotionEnabled() {
        return exists(ACTIVE + " and fRechargeAmount>0 and nState=1", getShopId());
    }

    /** Whether the shop's promotions are kept by the server (online members) instead of the till. */
    public boolean isCloudEnabled() {
        PreferenceManager2 preferences = new PreferenceManager2(context);
        try {
            return preferences.isVipFromCloud();
        } finally {
            preferences.close();
        }
    }

    private boolean exists(String where, String... args) {
        Cursor cursor = getDatabase().rawQuery("select 1 from t_promotion_with_condition where " + where + " limit 1", args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The recharge promotions that are on and that a recharge of the amount reaches, the highest
     * recharge amount first: each as its rule (recharge amount, the amount given on top, the gift
     * products).
     */
    public ArrayList<PromotionRule> queryByAmount(double amount) {
        ArrayList<PromotionRule> rules = new ArrayList<>();
        for (PromotionEntity promotion : readOrdered(ACTIVE + " and nState=1 and fRechargeAmount>0 and fRechargeAmount<=?",
                "fRechargeAmount desc", getShopId(), String.valueOf(amount))) {
            ArrayList<ProductEntity> gifts = new ArrayList<>();
            if (promotion.getGiftProduct() != null && promotion.getGiftProduct().getProductIds() != null) {
                for (long id : promotion.getGiftProduct().getProductIds()) {
                    gifts.add(new ProductEntity(id, "", promotion.getGiftProduct().getGiftQuantity()));
                }
            }
            rules.add(new PromotionRule.PromotionRuleBuilder().name(promotion.getName()).amount(promotion.getRechargeAmount())
                    .threshold(promotion.getRechargeAmount()).extraAmount(promotion.getGiftAmount()).products(gifts).build());
        }
        return rules;
    }

    /** Stores how many gifts of the recharge promotion are left. */
    public boolean updateGiftNum(String promotionId, String remaining) {
        return set(Long.parseLong(promotionId), "fGiftRemain", remaining);
    }

    /** As updateGiftNum, after a sale gave gifts of the promotion. */
    public boolean updateGiftRemain(String promotionId, String remaining) {
        return updateGiftNum(promotionId, remaining);
    }
}
