/*
 * Keeps one rule row of the attribute group screen in step with AttributeSelectDialog's result. An
 * edit that succeeds updates the rule's name in memory and in the row's name view. A delete that
 * succeeds removes the row through the activity, and failed results change nothing.
 */
package com.ixsalia.product;

import android.view.View;
import android.widget.TextView;

import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.R;

/**
 * The attribute rule screen's answer to its rule edit dialog: a rule deleted leaves the screen, a
 * rule edited shows its new name.
 */
class AttributeRuleEditCallback implements AttributeSelectDialog.Callback {
    private final ProductAttributeGroupActivity activity;
    private final ProductAttributeRuleEntity rule;
    private final View ruleView;

    AttributeRuleEditCallback(ProductAttributeGroupActivity activity, ProductAttributeRuleEntity rule, View ruleView) {
        this.activity = activity;
        this.rule = rule;
        this.ruleView = ruleView;
    }

    @Override
    public void onAttributeEdited(boolean success, String id, String name, String groupId, String commodityType, String value) {
        if (success) {
            rule.name = name;
            ((TextView) ruleView.getTag(R.id.item_attribute_group_name_view)).setText(name);
        }
    }

    @Override
    public void onAttributeAdded(boolean success, String id, String name, String groupId, String commodityType, String value, String coding) {
    }

    @Override
    public void onAttributeRemoved(boolean success, String id, String name, String groupId, String commodityType, String value, String coding) {
        if (success) {
            ProductAttributeGroupActivity.removeRuleView(activity, id, ruleView);
        }
    }
}
