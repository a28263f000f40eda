/*
 * Promotion data source that picks its backing implementation on every call from the database
 * helper's cloud-mode setting. It uses PromotionDataProvider in cloud mode and
 * MemberPromotionDataSource otherwise. Each public method goes through resolveSource, so a mode
 * change between calls takes effect on the next call.
 */
package com.ixsalia.promotion.datasource.impl;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity2;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.promotion.data.provider.PromotionDataProvider;
import com.ixsalia.promotion.datasource.MemberPromotionDataSource;
import com.ixsalia.promotion.datasource2.PromotionDataSource;

import java.util.ArrayList;

/**
 * 根据配置在两种实现之间切换的优惠数据源
 */

public class RoutingPromotionDataSource implements PromotionDataSource {
    private Context context;
    private PromotionDataSource source;

    public RoutingPromotionDataSource(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<ProductPromotionEntity2> getPromotionHistory(long beginDate, long endDate) {
        return resolveSource().getPromotionHistory(beginDate, endDate);
    }

    @Override
    public boolean isCloud() {
        return resolveSource().isCloud();
    }

    public PromotionDataSource resolveSource() {
        if (RootApplication.getDbHelper().isCloudMode()) {
            // Rebuilds only when no source exists or the cached one belongs to the other mode. For
            // example, after a switch to cloud mode, a cached MemberPromotionDataSource is
            // replaced, while an existing PromotionDataProvider is reused.
            if (source == null || source instanceof MemberPromotionDataSource) {
                source = new PromotionDataProvider(context);
            }
        } else {
            if (source == null || source instanceof PromotionDataProvider) {
                source = new MemberPromotionDataSource(context);
            }
        }
        return source;
    }

    @Override
    public ArrayList<PromotionEntity> getPromotions() {
        return resolveSource().getPromotions();
    }
}
