/*
 * Callbacks through which the promotion list screen receives its loading state and promotions.
 */
package com.ixsalia.promotion.view;

import com.ixsalia.db.promotion.entity.PromotionEntity;

import java.util.ArrayList;

public interface PromotionListView {

    void setLoading(boolean loading);

    void showPromotionList(ArrayList<PromotionEntity> entities);
}
