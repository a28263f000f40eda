package com.ixsalia.promotion.datasource2;

import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;

import java.util.ArrayList;

/**
 * 优惠活动的数据源
 */

public interface PromotionStore {

    /**
     * 查询优惠活动
     * @param promotionId 优惠活动ID
     * @param flags flags
     * @return 优惠活动
     */
    ArrayList<PromotionEntity> queryPromotions(int promotionId, PromotionFlags flags);

    /**
     * 保存优惠活动
     * @param promotion 优惠活动
     * @param flags flags
     * @return true: 成功，false: 失败
     */
    boolean savePromotion(PromotionEntity promotion, PromotionFlags flags);

    /**
     * 优惠活动是否在使用
     * @param id 优惠活动id
     * @return true: 使用；false: 未使用
     */
    boolean isPromotionInUse(long id);

    /**
     * 替换优惠活动
     * @param dPromotionForDelete 要被替换掉的优惠
     * @param promotion 新优惠
     * @param flags flags
     * @return true: 成功，false: 失败
     */
    boolean replacePromotion(PromotionEntity dPromotionForDelete, PromotionEntity promotion, PromotionFlags flags);

    /**
     * 删除优惠活动
     * @param id 优惠活动id
     * @return true: 成功，false: 失败
     */
    boolean deletePromotion(long id);

    /**
     * 应用打折
     * @param promotionId 优惠活动id
     * @param discount 折扣
     * @return true: 成功；false: 失败
     */
    boolean applyDiscount(long[] promotionId, double discount);

    /**
     * 启用优惠
     * @param id 优惠活动id
     * @return true: 成功;false: 失败
     */
    boolean enablePromotion(long id);

}
