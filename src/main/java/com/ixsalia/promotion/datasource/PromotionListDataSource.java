/*
 * Reads the promotion list from ChargeDetailDb and closes the helper before returning. It passes
 * false to queryPromotionList, where MemberPromotionDataSource passes true, and adds no
 * member-rank entries.
 */
package com.ixsalia.promotion.datasource;

import android.content.Context;

import com.ixsalia.db.productext.ChargeDetailDb;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.promotion.datasource2.PromotionListSource;

import java.util.ArrayList;

public class PromotionListDataSource implements PromotionListSource {
    private Context context;

    public PromotionListDataSource(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<PromotionEntity> getPromotions() {
        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(context);
        ArrayList<PromotionEntity> promotions = chargeDetailDb.queryPromotionList(false);
        chargeDetailDb.close();
        return promotions;
    }
}
