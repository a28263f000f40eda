package com.ixsalia.product;

import android.content.Context;

import com.ixsalia.db.schema.ProductAttributeRuleDao;

/**
 * Reads the attribute rules of the shop for the attribute rule screen: its groups with their
 * rules, and a rule just added.
 */
public class ProductAttributeGroupPresenter {
    private ProductAttributeGroupView view;
    private final Context context;

    public ProductAttributeGroupPresenter(ProductAttributeGroupView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * The groups with their rules: only the rules of ruleIds and of groupIds when given, only the
     * rules meant for the product type (and those for all types) when a type id is given.
     */
    public void loadGroups(boolean selectMode, String ruleIds, String productTypeId, String groupIds, boolean isPromotionAndTaste) {
        ProductAttributeRuleDao dao = new ProductAttributeRuleDao(context);
        try {
            view.onAttributeGroupsLoaded(dao.listGroupsWithAttributes(ruleIds, productTypeId, groupIds, isPromotionAndTaste));
        } finally {
            dao.close();
        }
    }

    /** The rule of the id just added (for the product type), in its group. */
    public void addAttribute(String ruleId, String productTypeId, String groupId) {
        ProductAttributeRuleDao dao = new ProductAttributeRuleDao(context);
        try {
            view.onRuleGroupLoaded(dao.listGroupsWithAttributes(ruleId, productTypeId, groupId, true));
        } finally {
            dao.close();
        }
    }

    public void release() {
        view = null;
    }
}
