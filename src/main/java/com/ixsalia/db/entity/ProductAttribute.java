/*
 * Prices a product's list of attributes against a base price. calculationValue first gets a
 * reordered copy of the list from sort, which moves discount attributes to the end or the front.
 * It then walks that copy once and folds each attribute into a running amount: increase and taste
 * add, reduce subtracts, forced replaces the amount and discount multiplies it. The method returns
 * only the difference from the base price, and it clamps the result so the final price never goes
 * below zero. Forced and discount steps act on whatever came before them, so the order chosen by
 * sort can change the result.
 */
package com.ixsalia.db.entity;

import androidx.annotation.NonNull;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**作为口味属性收银端用的
 *
 */
public class ProductAttribute implements Cloneable,Serializable {

    /**
     * 加减规则设置 加
     */
    public static final int PRODUCT_ATTRIBUTE_RULE_INCREASE  = 0;
    /**
     * 加减规则设置 减
     */
    public static final int PRODUCT_ATTRIBUTE_RULE_REDUCE    = 1;
    /**
     * 加减规则设置 定
     */
    public static final int PRODUCT_ATTRIBUTE_RULE_FORCED    = 2;
    /**
     * 加减规则设置 折
     */
    public static final int PRODUCT_ATTRIBUTE_RULE_DISCOUNT  = 3;
    /**
     * 加减规则设置 口味 跟 加 一样
     */
    public static final int PRODUCT_ATTRIBUTE_RULE_TASTE     = 4;
    /**
     * 口味类型（口味类型ID）
     */
    public long typeID;
    /**
     * 口味名称
     */
    public String name;
    /***
     * 口味价格 在不同规则下 含义不同
     */
    public double value;
    /***
     * 口味数量
     */
    public int qty;
    /**
     * 所属实体表名
     */
    public String commodityType;



    public ProductAttribute(long typeID, String name, double value, int qty, String commodityType) {
        this.typeID = typeID;
        this.name = name;
        this.value = value;
        this.qty = qty;
        this.commodityType = commodityType;
    }

    /**
     * 通过属性规则来计算商品属性价格，返回属性价格
     * @param dPrice 商品原金额
     * @param productAttributes 商品属性实体列表
     * @param attributePriceRuleSetting 商品属性计算方法 {@link AttributePriceRuleSetting}
     * @return 返回属性价格
     */
    public static double calculationValue(double dPrice, ArrayList<? extends ProductAttribute> productAttributes, @NonNull AttributePriceRuleSetting attributePriceRuleSetting) {
        // Passes 100 as the percentage factor, so increase and reduce amounts apply in full.
        return calculationValue(100d, dPrice, productAttributes, attributePriceRuleSetting);
    }

    /**
     * 属性金额计算方法设置，通过属性规则来计算商品属性价格
     * @param _100 加、减金额的百分比系数
     * @param dPrice 商品原金额
     * @param productAttributes 商品属性实体列表
     * @param attributePriceRuleSetting 商品属性计算方法 {@link AttributePriceRuleSetting}
     * @return 属性价格
     */
    public static double calculationValue(double _100, double dPrice, ArrayList<? extends ProductAttribute> productAttributes, @NonNull AttributePriceRuleSetting attributePriceRuleSetting) {
        // A null or empty list has no attribute price, and this check keeps sort from ever getting
        // null from here.
        if (null == productAttributes || productAttributes.isEmpty()) {
            return 0.0;
        }
        // 属性排序
        ArrayList<? extends ProductAttribute> attributes = sort(productAttributes, attributePriceRuleSetting);
        // 属性金额初始化
        double attributeValue = dPrice;

		// The running amount starts at the base price. For example, with base 20, an increase of
		// value 3 and qty 2 gives 26, and a reduce of value 1 and qty 1 then gives 25, so 5 is
		// returned. The _100 factor scales only these two rules: with _100 = 50 the same increase
		// adds 3.
		for(ProductAttribute productAttribute : attributes) {
			// Zero-quantity attributes are skipped, and the attributes after them are still processed.
			if (0 == productAttribute.qty) {
				// 数量为0时跳过
				continue;
			}
			// typeID is matched against the rule constants, and taste is handled exactly like
			// increase. Forced sets the amount to its value and discards everything accumulated
			// before it. A typeID outside 0 to 4 leaves the amount unchanged.
			if (PRODUCT_ATTRIBUTE_RULE_TASTE == productAttribute.typeID
					|| PRODUCT_ATTRIBUTE_RULE_INCREASE == productAttribute.typeID) {
				// 加
				attributeValue += productAttribute.value * productAttribute.qty * _100/ 100;
			} else if (PRODUCT_ATTRIBUTE_RULE_REDUCE == productAttribute.typeID) {
				// 减
				attributeValue -= productAttribute.value * productAttribute.qty * _100/ 100;
			} else if (PRODUCT_ATTRIBUTE_RULE_FORCED == productAttribute.typeID) {
				// 定
				attributeValue = productAttribute.value;
			} else if (PRODUCT_ATTRIBUTE_RULE_DISCOUNT == productAttribute.typeID) {
				// 折
				double discount = DbApplication.Companion.getApplication().getResources().getBoolean(R.bool.is_DiscountConvertion) ?
						(100 - productAttribute.value) : productAttribute.value;
				// The discount value is a percentage applied once per unit. For example, value 80
				// with qty 2 gives the factor 0.8 × 0.8 = 0.64, so 25 becomes 16. When the
				// is_DiscountConvertion resource is true, the value is first converted to 100 −
				// value, so 80 acts as 20%.
				attributeValue *= Math.pow(discount/100, productAttribute.qty);
			}
		}

        // 计算标准金额
        if (attributeValue < 0) {
            // A negative running amount is clamped so that the returned difference is −dPrice,
            // which means the final price is exactly zero.
            return -dPrice;
        }
        // 属性金额 = 计算后金额 - 商品原金额
        return attributeValue - dPrice;
    }

    /**
     * Returns a new list and leaves the caller's list untouched. A setting of 0 puts discounts
     * last, 1 puts them first, and any other value returns an unsorted copy. Collections.sort is
     * stable, so pairs the comparators call equal keep their original relative order.
     */
    public static ArrayList<? extends ProductAttribute> sort(ArrayList<? extends ProductAttribute> productAttributes, @NonNull AttributePriceRuleSetting attributePriceRuleSetting) {
        ArrayList<? extends ProductAttribute> attributes = new ArrayList<>(productAttributes);
        // 属性排序
        switch (attributePriceRuleSetting.getValue()) {
            // 折扣移到最后
            case 0 :
                Collections.sort(attributes, new Comparator<ProductAttribute>() {
                    @Override
                    public int compare(ProductAttribute o1, ProductAttribute o2) {
                        // For the discounts-last setting, a non-discount o1 sorts before a
                        // discount o2.
                        if (PRODUCT_ATTRIBUTE_RULE_DISCOUNT == o2.typeID
                                && PRODUCT_ATTRIBUTE_RULE_DISCOUNT != o1.typeID) {
                            return -1;
                        } else if (PRODUCT_ATTRIBUTE_RULE_DISCOUNT == o1.typeID
                                && PRODUCT_ATTRIBUTE_RULE_DISCOUNT != o2.typeID) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                break;
            case 1 :
                // 折扣移到前方
                Collections.sort(attributes, new Comparator<ProductAttribute>() {
                    @Override
                    public int compare(ProductAttribute o1, ProductAttribute o2) {
                        // This mirrors the comparator above with the signs swapped, so discounts
                        // sort before every other attribute.
                        if (PRODUCT_ATTRIBUTE_RULE_DISCOUNT == o2.typeID
                                && PRODUCT_ATTRIBUTE_RULE_DISCOUNT != o1.typeID) {
                            return 1;
                        } else if (PRODUCT_ATTRIBUTE_RULE_DISCOUNT == o1.typeID
                                && PRODUCT_ATTRIBUTE_RULE_DISCOUNT != o2.typeID) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                break;
        }
        return attributes;
    }
}
