/*
 * Implements the promotion store over the local database. Each method opens its own helper, makes
 * one call, closes it and returns the helper's result unchanged. Queries, saves, replacements,
 * deletes, enabling and the in-use check go to ChargeDetailDb, while applyDiscount goes to
 * ChargeRecordDb. Nothing but the context is kept between calls.
 */
package com.ixsalia.promotion.datasource;

import android.content.Context;

import com.ixsalia.db.productext.ChargeDetailDb;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;
import com.ixsalia.promotion.datasource2.PromotionStore;

import java.util.ArrayList;

public class PromotionStoreDataSource implements PromotionStore {

    private Context context;

    public PromotionStoreDataSource(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<PromotionEntity> queryPromotions(int promotionType, PromotionFlags promotionFlags) {
        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(context);
        ArrayList<PromotionEntity> promotions = chargeDetailDb.queryPromotions(promotionType, promotionFlags);
        chargeDetailDb.close();
        return promotions;
    }

    @Override
    public boolean deletePromotion(long promotionId) {
        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(context);
        boolean suc = chargeDetailDb.deletePromotion(promotionId);
        chargeDetailDb.close();
        return suc;
    }

    @Override
    public boolean enablePromotion(long promotionId) {
        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(context);
        boolean suc = chargeDetailDb.enablePromotion(promotionId);
        chargeDetailDb.close();
        return suc;
    }

    @Override
    public boolean savePromotion(PromotionEntity promotion, PromotionFlags promotionFlags) {
        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(context);
        boolean suc = chargeDetailDb.savePromotion(promotion, promotionFlags);
        chargeDetailDb.close();
        return suc;
    }

    @Override
    public boolean isPromotionInUse(long promotionId) {
        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(context);
        boolean isPromotionInUse = chargeDetailDb.isPromotionInUse(promotionId);
        chargeDetailDb.close();
        return isPromotionInUse;
    }

    @Override
    public boolean replacePromotion(PromotionEntity promotion, PromotionEntity oldPromotion, PromotionFlags promotionFlags) {
        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(context);
        boolean suc = chargeDetailDb.replacePromotion(promotion, oldPromotion, promotionFlags);
        chargeDetailDb.close();
        return suc;
    }

    @Override
    public boolean applyDiscount(long[] fitProductIds, double price) {
        ChargeRecordDb chargeRecordDb = new ChargeRecordDb(context);
        boolean suc = chargeRecordDb.applyDiscount(fitProductIds, price);
        chargeRecordDb.close();
        return suc;
    }
}
