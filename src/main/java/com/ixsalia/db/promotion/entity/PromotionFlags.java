/*
 * Holds a set of independent boolean switches filled from JSON through the Moshi field names. None
 * of the getters combines or derives values: each returns one field. A key that is missing from
 * the JSON leaves its field at false.
 */
package com.ixsalia.db.promotion.entity;

import com.squareup.moshi.Json;

/**
 * There are no setters and no explicit constructor, so values come only from the Moshi mapping or
 * from reflection, and a plain new instance has every switch false.
 */
public class PromotionFlags {
    /**
     * 活动名称
     */
    @Json(name = "name")
    private boolean name;
    /**
     * 营销对象
     */
    @Json(name="target")
    private boolean target;
    /**
     * 适用类型
     */
    @Json(name = "applicableType")
    private boolean applicableType;
    /**
     * 是否展示全场营销方案
     */
    @Json(name = "is_show_storewide_type")
    private boolean isShowStorewideType;
    /**
     * 是否展示赠品方案
     */
    @Json(name = "is_show_gift_plan")
    private boolean isShowGiftPlan;
    /**
     * 适用商品
     */
    @Json(name = "applicableGoods")
    private boolean applicableGoods;
    /**
     * 充值金额
     */
    @Json(name = "recharge_amount")
    private boolean recharge_amount;
    /**
     * This switch is separate from recharge_amount. Neither getter looks at the other, so any mix
     * of the two values can occur.
     */
    @Json(name = "recharge_amount_require")
    private boolean recharge_amount_require;
    /**
     * 折扣
     */
    @Json(name = "discount")
    private boolean discount;
    /**
     * 减免金额
     */
    @Json(name = "deduct_amount")
    private boolean deduct_amount;
    /**
     * Stands apart from deduct_amount in the same way; getDeductAmountRequire reads only this
     * field.
     */
    @Json(name = "deduct_amount_require")
    private boolean deduct_amount_require;
    /**
     * This key is camelCase while the amount keys around it use underscores, so the JSON must
     * spell it exactly productDiscount.
     */
    @Json(name = "productDiscount")
    private boolean productDiscount;
    @Json(name = "add_amount")
    private boolean add_amount;
    /**
     * 赠送金额
     */
    @Json(name = "gift_amount")
    private boolean gift_amount;
    /**
     * 赠品
     */
    @Json(name = "gift_product")
    private boolean gift_product;
    /**
     * Read by getGiftProductRequire alone; it does not depend on gift_product.
     */
    @Json(name = "gift_product_require")
    private boolean gift_product_require;
    /**
     * 赠品总数量
     */
    @Json(name = "gift_product_total_num")
    private boolean gift_product_total_num;
    /**
     * 赠品数量
     */
    @Json(name = "gift_product_num")
    private boolean gift_product_num;
    /**
     * Separate from gift_product_num and from gift_product_total_num; the three are read
     * independently.
     */
    @Json(name = "gift_product_num_require")
    private boolean gift_product_num_require;
    /**
     * 购买限制
     */
    @Json(name = "min_buy_amount")
    private boolean min_buy_amount;
    /**
     * Matches min_buy_amount in the same independent way; min_buy_num has no matching require
     * switch here.
     */
    @Json(name = "min_buy_amount_require")
    private boolean min_buy_amount_require;
    @Json(name = "min_buy_num")
    private boolean min_buy_num;

    /**
     * 使用日期限制
     */
    @Json(name = "time")
    private boolean time;

    /**
     * These two getters use the "is" prefix while all the others use "get", so callers must use
     * these exact names.
     */
    public boolean isShowStorewideType() {
        return isShowStorewideType;
    }

    public boolean isShowGiftPlan() {
        return isShowGiftPlan;
    }

    /**
     * Returns a boolean switch, not the promotion's name text.
     */
    public boolean getName() {
        return name;
    }

    public boolean getTarget() {
        return target;
    }

    public boolean getApplicableType() {
        return applicableType;
    }

    public boolean getApplicableGoods() {
        return applicableGoods;
    }

    /**
     * The getter names drop the underscores of the fields they read; for example,
     * getRechargeAmount reads recharge_amount.
     */
    public boolean getRechargeAmount() {
        return recharge_amount;
    }

    public boolean getRechargeAmountRequire() {
        return recharge_amount_require;
    }

    public boolean getDiscount() {
        return discount;
    }

    public boolean getDeductAmount() {
        return deduct_amount;
    }

    public boolean getDeductAmountRequire() {
        return deduct_amount_require;
    }

    public boolean getProductDiscount() {
        return productDiscount;
    }

    public boolean getAddAmount() {
        return add_amount;
    }

    public boolean getGiftAmount() {
        return gift_amount;
    }

    public boolean getGiftProduct() {
        return gift_product;
    }

    public boolean getGiftProductRequire() {
        return gift_product_require;
    }

    public boolean getGiftProductTotalNum() {
        return gift_product_total_num;
    }

    public boolean getGiftProductNum() {
        return gift_product_num;
    }

    public boolean getGiftProductNumRequire() {
        return gift_product_num_require;
    }

    public boolean getMinBuyAmount() {
        return min_buy_amount;
    }

    public boolean getMinBuyAmountRequire() {
        return min_buy_amount_require;
    }

    public boolean getMinBuyNum() {
        return min_buy_num;
    }

    public boolean getTime() {
        return time;
    }

    /**
     * Reads buy_num, whose JSON key is product_buy_num rather than buy_num; renaming the key
     * breaks this mapping without any error.
     */
    public boolean getBuyNum() {
        return buy_num;
    }

    public boolean getBuyNumRequire() {
        return buy_num_require;
    }
    /**
     * 商品购买数量
     */
    @Json(name = "product_buy_num")
    private boolean buy_num;
    /**
     * Unlike buy_num, this field's key matches its own name.
     */
    @Json(name = "buy_num_require")
    private boolean buy_num_require;
}
