/*
 * Supplies the list of promotion entities shown in the promotion list.
 */
package com.ixsalia.promotion.datasource2;

import com.ixsalia.db.promotion.entity.PromotionEntity;

import java.util.ArrayList;

/**
 * 获取优惠活动列表的数据源
 */

public interface PromotionListSource {

    ArrayList<PromotionEntity> getPromotions();
}
