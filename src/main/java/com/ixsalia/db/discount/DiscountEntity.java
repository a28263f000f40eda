/*
 * Holds the discount inputs and results for one order: a total amount and a sales volume per
 * product category ID, a condition value, a base amount, the promotion, discount and add-product
 * promotion amounts, a flag for special-price items, the gift category IDs and a whole-order
 * discount percent. It only stores values. Each setter returns this so that calls can be chained,
 * and each getter returns the stored map or list itself, so a change made through a returned map
 * reaches this entity.
 */
package com.ixsalia.db.discount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DiscountEntity implements Serializable {
    /**
     * The map is null until setProductTypeAmountMap runs because nothing here creates one. The
     * product type sales volumes map below works the same way.
     */
    private HashMap<Long, Double> productTypeAmountMap;//一单中 商品分类  与 其总金额 映射表
    private HashMap<Long, Double> productTypeSalesVolumesMap;//一单中 商品分类  与 其总销量 映射表
    private double condition;//条件数额
    private double baseAmount;// 优惠基数
    private double amountOfAddProductPromotion;// 商品促销，满减满赠 金额
    private double promotionAmount;// 订单优惠金额
    private double discountAmount;// 订单折扣金额
    private boolean isDiscountOrDiscountPriceProduct;//是否包含特价百分比商品 或 特价 金额商品
    private ArrayList<Long> typeEntities;// 商品促销，赠送分类
    private double discountPercent;// 整单折扣 百分比

    public double getAmountOfAddProductPromotion() {
        return amountOfAddProductPromotion;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    public double getCondition() {
        return condition;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getDiscountPercent() {
        return discountPercent;
    }

    public HashMap<Long, Double> getProductTypeAmountMap() {
        return productTypeAmountMap;
    }

    public HashMap<Long, Double> getProductTypeSalesVolumesMap() {
        return productTypeSalesVolumesMap;
    }

    public ArrayList<Long> getTypeEntities() {
        return typeEntities;
    }

    public boolean isDiscountOrDiscountPriceProduct() {
        return isDiscountOrDiscountPriceProduct;
    }

    public DiscountEntity setAmountOfAddProductPromotion(double amountOfAddProductPromotion) {
        this.amountOfAddProductPromotion = amountOfAddProductPromotion;
        return this;
    }

    public DiscountEntity setBaseAmount(double baseAmount) {
        this.baseAmount = baseAmount;
        return this;
    }

    public DiscountEntity setCondition(double condition) {
        this.condition = condition;
        return this;
    }

    public DiscountEntity setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
        return this;
    }

    /**
     * The field keeps its is prefix. The getter name keeps the prefix and the setter name drops
     * it.
     */
    public DiscountEntity setDiscountOrDiscountPriceProduct(boolean discountOrDiscountPriceProduct) {
        isDiscountOrDiscountPriceProduct = discountOrDiscountPriceProduct;
        return this;
    }

    public DiscountEntity setDiscountPercent(double discountPercent) {
        this.discountPercent = discountPercent;
        return this;
    }

    /**
     * Stores the caller's map without copying it, so later edits to that map show through
     * getProductTypeAmountMap.
     */
    public DiscountEntity setProductTypeAmountMap(HashMap<Long, Double> productTypeAmountMap) {
        this.productTypeAmountMap = productTypeAmountMap;
        return this;
    }

    public DiscountEntity setProductTypeSalesVolumesMap(HashMap<Long, Double> productTypeSalesVolumesMap) {
        this.productTypeSalesVolumesMap = productTypeSalesVolumesMap;
        return this;
    }


    public void calculationPrice(boolean isReCalc, OrderItem orderItem) {

    }


    public void getFullcutPercent(){

    }

}
