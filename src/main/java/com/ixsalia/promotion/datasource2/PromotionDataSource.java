package com.ixsalia.promotion.datasource2;

import com.ixsalia.db.promotion.entity.ProductPromotionEntity2;
import com.ixsalia.db.promotion.entity.PromotionEntity;

import java.util.ArrayList;

/**
 * 优惠活动数据和历史数据的数据源
 */

public interface PromotionDataSource {

    /**
     * 获取优惠活动列表数据
     * @return 优惠活动列表数据
     */
    ArrayList<PromotionEntity> getPromotions();

    /**
     * 按时间范围获取优惠活动数据
     * @param beginDate 开始时间
     * @param endDate 结束时间
     * @return 优惠活动列表数据
     */
    ArrayList<ProductPromotionEntity2> getPromotionHistory(long beginDate, long endDate);

    /**
     * Returns true when the active source is the cloud-mode provider, as chosen by
     * RoutingPromotionDataSource.
     */
    boolean isCloud();
}
