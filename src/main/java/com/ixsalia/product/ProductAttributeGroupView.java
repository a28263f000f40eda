package com.ixsalia.product;

import com.ixsalia.db.entity.ProductAttributeGroupEntity;

import java.util.ArrayList;

/** The attribute rule screen (ProductAttributeGroupActivity) as its presenter drives it. */
public interface ProductAttributeGroupView {
    /** The attribute groups with their rules, to show in place of the list. */
    void onAttributeGroupsLoaded(ArrayList<ProductAttributeGroupEntity> groups);

    /** A rule just added, in its group (the first group of the list). */
    void onRuleGroupLoaded(ArrayList<ProductAttributeGroupEntity> groups);

    void showLoading(boolean toShow);
}
