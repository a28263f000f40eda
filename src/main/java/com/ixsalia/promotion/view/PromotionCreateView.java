/*
 * Operations the promotion create screen exposes: toggling loading, showing an empty form or an
 * existing promotion, switching the rule template, listing several promotions with one marked as
 * selected, and resetting or refreshing the form.
 */
package com.ixsalia.promotion.view;

import androidx.annotation.Nullable;

import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;

import java.util.ArrayList;

/**
 * 创建促销视图
 */
public interface PromotionCreateView {
    /**
     * Implementations must accept null for the title.
     */
    void setTipText(@Nullable String title);

    void setLoadingVisible(boolean show);

    void showEmptyForm();

    /**
     * 更新促销数据
     */
    void updatePromotion(int promotionId, PromotionEntity promotionEntity);

    void showPromotion(PromotionEntity promotionEntity);

    /**
     * 展示促销模板
     */
    void showPromotionRule(PromotionFlags promotionFlags);

    void setTitleText(CharSequence text);

    void clearData();

    void showNoData();

    /**
     * 展示多种促销列表
     */
    void showPromotionList(ArrayList<PromotionEntity> entities, int selectedPromotionId);

    void hideProgress();

    void setLoading(boolean loading);

    void resetForm();

    void selectType(int typeId);

    void refresh(int promotionId);
}
