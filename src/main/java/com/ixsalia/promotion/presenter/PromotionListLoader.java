/*
 * Loads promotion data for list screens through RoutingPromotionDataSource. loadPromotionSummary
 * reads the cloud flag and then the promotion list, and packs both into a PromotionListResult. Its
 * exclusive flag is true when any promotion exists, and its combinable flag copies the cloud flag.
 */
package com.ixsalia.promotion.presenter;

import android.content.Context;

import com.ixsalia.db.promotion.entity.ProductPromotionEntity2;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.entity.PromotionListResult;
import com.ixsalia.promotion.datasource2.PromotionDataSource;
import com.ixsalia.promotion.datasource.impl.RoutingPromotionDataSource;

import java.util.ArrayList;

public class PromotionListLoader {

    private PromotionDataSource repository;

    public PromotionListLoader(Context context) {
        repository = new RoutingPromotionDataSource(context);
    }

    public ArrayList<ProductPromotionEntity2> getPromotionRecords(long productId, long promotionId) {
        // Product id 0 returns null rather than an empty list, so callers must handle null.
        if (productId == 0L) {
            return null;
        }
        return repository.getPromotionHistory(productId, promotionId);
    }

    public PromotionListResult loadPromotionSummary() {
        boolean isCloud = repository.isCloud();
        ArrayList<PromotionEntity> promotions =  repository.getPromotions();
        PromotionListResult.Builder builder = new PromotionListResult.Builder();
        builder.withExclusive(!promotions.isEmpty());
        builder.withCombinable(isCloud);
        builder.withPromotions(promotions);
        return builder.build();
    }
}
