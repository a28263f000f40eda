package com.ixsalia.db.productext;

import android.content.Context;

import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;
import com.ixsalia.db.shop.PreferenceManager2;

import java.util.ArrayList;

import kotlin.Pair;

/**
 * The promotions of the shop kept on the till (the store of ChargeDetailDb) as the server's list
 * is copied in: inserted, replaced and deleted one by one, each write marking the data changed.
 */
public class PromotionDbHelper extends ChargeDetailDb {
    public PromotionDbHelper(Context context) {
        super(context);
    }

    /** The promotions of the shop; only those that are on when runningOnly. */
    public ArrayList<PromotionEntity> queryPromotions(boolean runningOnly) {
        ArrayList<PromotionEntity> promotions = new ArrayList<>();
        for (PromotionEntity promotion : getPromotions()) {
            if (!runningOnly || promotion.getState() == 1) promotions.add(promotion);
        }
        return promotions;
    }

    /** A promotion the server's list no longer has leaves the till. */
    @Override
    public boolean deletePromotion(long promotionId) {
        return removePromotion(promotionId);
    }

    public boolean isCloud() {
        return isCloudEnabled();
    }

    /** Keeps a promotion of the server's list; a promotion without an id gets the time given. The next time to give, and whether it was kept. */
    public Pair<Long, Boolean> insertPromotion(PromotionEntity promotion, PromotionFlags flags, long time) {
        if (promotion.getID() == 0) {
            promotion.setID(time);
        }
        boolean saved = savePromotion(promotion, flags);
        return new Pair<>(Math.max(time, promotion.getID()) + 1, saved);
    }

    public boolean updatePromotion(PromotionEntity promotion, PromotionEntity oldPromotion, PromotionFlags flags) {
        return replacePromotion(promotion, oldPromotion, flags);
    }

    /** After each write: the stored data has changed. */
    public void afterWrite() {
        PreferenceManager2 preferences = new PreferenceManager2(context);
        preferences.setDataChanged(true);
        preferences.close();
    }
}
