/*
 * List source that builds a PromotionListDataSource from the stored Context on first access, then
 * delegates getPromotions to it on that call and every later one.
 */
package com.ixsalia.promotion.datasource.impl;

import android.content.Context;

import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.promotion.datasource.PromotionListDataSource;
import com.ixsalia.promotion.datasource2.PromotionListSource;

import java.util.ArrayList;

/**
 * 首次使用时才创建实现的优惠列表数据源
 */

public class RoutingPromotionListSource implements PromotionListSource {

    private PromotionListSource source;
    private Context context;

    public RoutingPromotionListSource(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<PromotionEntity> getPromotions() {
        return resolveSource().getPromotions();
    }

    public PromotionListSource resolveSource() {
        // The instance is cached after the first call, and later calls return the same object.
        if (source == null) {
            source = new PromotionListDataSource(context);
        }
        return source;
    }
}
