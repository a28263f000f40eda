/*
 * Static helpers for product attribute rules: building a rule's display label, checking whether
 * any rule in a list allows multiple selection, collecting clones of default-selected rules across
 * attribute groups, and checking whether an attribute mode is 1, 2 or 3. The methods keep no state
 * and can be called in any order.
 */
package com.ixsalia.product;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.util.HexColor;

import app.theme.ThemeHelper;

import java.util.ArrayList;

public class AttributeRuleUtils {

    /**
     * Appends a parenthesised hint to ruleName. When required, the required string is wrapped in
     * an HTML font tag coloured with the themed caveat colour, so callers must render the result
     * as HTML for the colour to show. Optional rules get plain text with only the single or
     * multiple choice string.
     */
    public static String buildRuleLabel(Context context, String ruleName, boolean required, boolean allowMultipleSelect) {
        if (required) {
            if (allowMultipleSelect) {
                // The colour is resolved against the application instance, not the passed context;
                // only the strings come from context.
                return ruleName + " (<font color=\"" + HexColor.fromColor(ThemeHelper.getThemedColor(RootApplication.getInstance2(), R.color.caveat_text_color)).toString() + "\">"
                        + context.getString(com.ixsalia.diamond.R.string.meal_set_required) + "</font> "
                        + context.getString(com.ixsalia.diamond.R.string.multiple_choice) + ")";
            } else {
                return ruleName + " (<font color=\"" + HexColor.fromColor(ThemeHelper.getThemedColor(RootApplication.getInstance2(), R.color.caveat_text_color)).toString() + "\">"
                        + context.getString(com.ixsalia.diamond.R.string.meal_set_required) + "</font> "
                        + context.getString(com.ixsalia.diamond.R.string.single_choice) + ")";
            }
        } else {
            if (allowMultipleSelect) {
                return ruleName + " (" + context.getString(com.ixsalia.diamond.R.string.multiple_choice) + ")";
            } else {
                return ruleName + " (" + context.getString(com.ixsalia.diamond.R.string.single_choice) + ")";
            }
        }
    }

    /**
     * 判断该产品已选中的属性中是否有附加单
     *
     * @return 是否有附加单
     */
    public static boolean hasMultipleSelect(ArrayList<ProductAttributeRuleEntity> ruleEntities) {
        // A null or empty list counts as having no multi-select rule.
        if (null == ruleEntities || ruleEntities.isEmpty()) {
            return false;
        }
        for (ProductAttributeRuleEntity entity : ruleEntities) {
            // Stops at the first rule whose isAllowMultipleSelect is set; order does not otherwise
            // matter.
            if (entity.isAllowMultipleSelect) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取产品属性的默认选中规则列表
     *
     * @return 属性的默认选中规则列表
     */
    public static ArrayList<ProductAttributeRuleEntity> getDefaultSelectedRules(ArrayList<ProductAttributeGroupEntity> attributes) {
        // Null or empty input still yields a fresh empty list, so callers never receive null.
        if (null == attributes || attributes.isEmpty()) {
            return new ArrayList<>();
        }
        final ArrayList<ProductAttributeRuleEntity> defaultSelectedRules = new ArrayList<>();
        for (ProductAttributeGroupEntity attr : attributes) {
            // Walks every rule of every group in order, so the result keeps group order, then rule
            // order; a group whose rule list is null would throw here.
            for (ProductAttributeRuleEntity rule : attr.getProductAttributeRuleEntities()) {
                if (rule.isDefaultSelect) {
                    // The result of clone() is what gets stored, not the rule object from the
                    // group.
                    defaultSelectedRules.add(rule.clone());
                }
            }
        }
        return defaultSelectedRules;
    }

    /**
     * 判断属性类型是否为已知的类型（1、2、3）
     */
    public static boolean isKnownType(long mode) {
        // Only the exact values 1, 2 and 3 count; 0, negatives and anything above 3 return false.
        if(mode == 3L ||
                mode == 2L ||
                mode == 1L) {
            return true;
        }else{
            return false;
        }
    }
}
