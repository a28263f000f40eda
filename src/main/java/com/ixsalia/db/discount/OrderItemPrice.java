package com.ixsalia.db.discount;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.entity.ProductAttribute;
import com.ixsalia.db.entity.TaxRecord;
import com.ixsalia.db.rule.AttributePriceRuleBuilder;
import com.ixsalia.util.helpers.NumberFormatter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Computes one item's amounts in a fixed order: copy inputs, attribute price, line total, tax,
 * then service charge. Each step reads fields written by the steps before it.
 */
public class OrderItemPrice implements Serializable {
    private OrderItem orderItem;
    private Double discountAttribute;
    private TaxItem taxItem = new TaxItem();
    private ServiceFeeItem serviceFeeItem = new ServiceFeeItem();
    private double originPrice;// 商品原始 单价
    private double netPrice;//商品净价
    private double quantity;//   对应的 商品项入参
    private double salePrice; // 对应 商品项 销售单价
    private double itemNetAmount;//商品项 总金额
    private double includeTaxAmount;//含税金额
    private double excludeTaxAmount;//未含税金额
    private double sumTaxAmount;
    private double attributePrice;// 属性金额

    /**
     * Reloads salePrice from the item.
     */
    private void init() {
        salePrice = orderItem.getSalePrice();
        quantity = orderItem.getQuantity();
        originPrice = orderItem.getProduct().getProductPrice();
        discountAttribute = orderItem.getDiscountAttribute();
    }

    /**
     * 计算商品对应 属性项 的价格
     *
     * @param salePrice      商品单项 单价
     * @param attributeList  商品的属性 列表
     */
    private void calculationAttributeAmount(double salePrice, ArrayList<? extends ProductAttribute> attributeList) {
        // A missing attribute discount is stored as 100 and stays 100 for later passes on this
        // object.
        if (null == discountAttribute) {
            discountAttribute = 100d;
        }
        AttributePriceRuleSetting attrPriceRule = new AttributePriceRuleBuilder().setLoader(new AttributePriceRuleBuilder.DefaultLoader()).build();
        attributePrice = ProductAttribute.calculationValue(discountAttribute, salePrice, attributeList, attrPriceRule);
    }

    /**
     * 计算 商品项 总金额，赋值 itemNetAmount
     * @param orderItem
     * @param isScaleCodeAmountProduct 是否是称重码商品
     * @param isQrScaleAmountProduct 是否计算二维码商品     // 计算二维码商品 金额 为真 必须同时为 称重商品  才有效 …………
     */
    private void calculationTotalAmount(OrderItem orderItem, boolean isScaleCodeAmountProduct, boolean isQrScaleAmountProduct) {
        if (isScaleCodeAmountProduct) {
            if (isQrScaleAmountProduct) {
                // QR scale items price both the attributes and the base at originPrice and ignore
                // salePrice. For example, 0.5 × 2 attribute + 10 origin × 0.5 = 6.00.
                itemNetAmount = NumberFormatter.instance.truncateDecimals(orderItem.getQuantity() * attributePrice + getOriginPrice() * orderItem.getQuantity(), 2);
            } else {
                // The result is truncated, not rounded: 3 × 1.999 = 5.997 becomes 5.99.
                itemNetAmount = NumberFormatter.instance.truncateDecimals(orderItem.getQuantity() * getSalesPriceContainAttribute(), 2);//销售单价*销售数量
            }
        } else {
            itemNetAmount = NumberFormatter.instance.truncateDecimals(orderItem.getQuantity() * getSalesPriceContainAttribute(), 2);
        }
    }

    /**
     * 商品项 税费计算
     *
     * @param taxList    税列表
     * @param netPrice   商品项 金额
     */
    private void calculationPriceTaxCharge(ArrayList<? extends TaxRecord> taxList, double netPrice) {
        taxItem.calculationPriceTaxCharge(taxList, netPrice);
        // For example, 113 with 13% included and 6% added: 100 without tax, 119 with it, 19 of tax.
        this.netPrice = netPrice;
        excludeTaxAmount = taxItem.getAmountOfNoTax();
        includeTaxAmount = netPrice + taxItem.getAmountOfAddPrice();
        sumTaxAmount = includeTaxAmount - excludeTaxAmount;
    }

    /**
     * 获取服务费
     *
     * @param taxList        服务费 对应税列表
     * @param netPrice 可计算
     */
    private void calculationServiceCharge(ArrayList<? extends TaxRecord> taxList, double netPrice) {
        // 计算服务费
        serviceFeeItem.calculateServiceFeeTax(taxList, netPrice);
    }

    public double getAttributePrice() {
        return attributePrice;
    }

    /**
     * 商品项 总金额
     *
     * @return
     */
    public double getNetAmount() {
        return itemNetAmount;
    }
    /**
     * 实际净 金额
     *
     * @return
     */
    public double getNetPrice() {
        return netPrice;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    /**
     * 返回含属性金额的 销售单价（salePrice + attributePrice）
     *
     * @return
     */
    public double getSalesPriceContainAttribute() {
        return salePrice + attributePrice;
    }

    public ServiceFeeItem getServiceFeeItem() {
        return serviceFeeItem;
    }

    public double getSumTaxAmount() {
        return sumTaxAmount;
    }

    public TaxItem getTaxItem() {
        return taxItem;
    }

    public double getExcludeTaxAmount() {
        return excludeTaxAmount;
    }

    public double getIncludeTaxAmount() {
        return includeTaxAmount;
    }

    /**
     * 设置 商品项 总金额
     *
     * @param itemNetAmount
     * @return
     */
    public OrderItemPrice setNetAmount(double itemNetAmount) {
        this.itemNetAmount = itemNetAmount;
        return this;
    }

    public void getCalculationItemPrice(OrderItem orderItem) {
        getCalculationItemPrice(orderItem, false, false);
    }

    public void getCalculationItemPrice(OrderItem orderItem, boolean isScaleCodeAmountProduct) {
        getCalculationItemPrice(orderItem, false, isScaleCodeAmountProduct);
    }

    /**
     * 获取订单项的最终数据（属性，税，服务费等）
     *
     * @param orderItem                   订单的 商品项 数据项
     * @param isScaleCodeAmountProduct   是否是 条码称重商品
     * @param isQrScaleAmountProduct     是否是 二维码称重商品；
     *                                   (计算二维码商品 金额 为真 必须同时为 称重商品  才有效，
     *                                    其金额等于：属性总价+商品原价总价)
     * */
    public void getCalculationItemPrice(OrderItem orderItem, boolean isScaleCodeAmountProduct, boolean isQrScaleAmountProduct) {
        // The item is kept so that init() can read from it.
        this.orderItem = orderItem;
        init();// 初始化 项
        calculationAttributeAmount(salePrice, orderItem.getAttributeList());// 计算 属性价格
        calculationTotalAmount(orderItem, isScaleCodeAmountProduct, isQrScaleAmountProduct);// 计算商品项总价
        // Tax is based on itemNetAmount, so this step must come after the line total.
        calculationPriceTaxCharge(orderItem.getTaxArrayList(), itemNetAmount);// 计算 商品项 税清单，赋值 该项属性
        // When the resource flag is off, the service fee item keeps whatever values it last held.
        if (DbApplication.Companion.getInstance().getResources().getBoolean(R.bool.is_service_charge_open)) {
            calculationServiceCharge(orderItem.getTaxArrayList(), itemNetAmount);// 计算 服务费清单，赋值 该项属性
        }
    }


}
