/*
 * Promotion store that creates a PromotionStoreDataSource lazily and forwards each of its seven
 * operations unchanged, returning exactly what the underlying store returns. resolveStore is the
 * only place the instance is created. Whichever method is called first builds it, and later calls
 * reuse it.
 */
package com.ixsalia.promotion.datasource.impl;

import android.content.Context;

import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;
import com.ixsalia.promotion.datasource.PromotionStoreDataSource;
import com.ixsalia.promotion.datasource2.PromotionStore;

import java.util.ArrayList;

/**
 * 首次使用时才创建实现的优惠活动数据源
 */

public class RoutingPromotionStore implements PromotionStore {

    private PromotionStore store;
    private Context context;

    public RoutingPromotionStore(Context context) {
        this.context = context;
    }

    public PromotionStore resolveStore() {
        if (store == null) {
            store = new PromotionStoreDataSource(context);
        }
        return store;
    }

    @Override
    public boolean deletePromotion(long id) {
        return resolveStore().deletePromotion(id);
    }

    @Override
    public boolean enablePromotion(long id) {
        return resolveStore().enablePromotion(id);
    }

    @Override
    public ArrayList<PromotionEntity> queryPromotions(int promotionId, PromotionFlags flags) {
        return resolveStore().queryPromotions(promotionId, flags);
    }

    @Override
    public boolean savePromotion(PromotionEntity promotion, PromotionFlags flags) {
        return resolveStore().savePromotion(promotion, flags);
    }

    @Override
    public boolean isPromotionInUse(long id) {
        return resolveStore().isPromotionInUse(id);
    }

    @Override
    public boolean replacePromotion(PromotionEntity dPromotionForDelete, PromotionEntity promotion, PromotionFlags flags) {
        // Both entities pass through as given; which one is removed and which is kept is left to
        // the store.
        return resolveStore().replacePromotion(dPromotionForDelete, promotion, flags);
    }

    @Override
    public boolean applyDiscount(long[] promotionId, double discount) {
        // The id array and discount are passed on unchanged, with no check for null, an empty
        // array or the discount's range.
        return resolveStore().applyDiscount(promotionId, discount);
    }
}
