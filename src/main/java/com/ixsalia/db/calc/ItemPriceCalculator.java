/*
 * Recomputes one product line's prices in place. It first resolves the unit sales price from
 * member and promotion rules. It then hands the product to an order item that works out the
 * discounted, attribute, service charge and tax amounts, and copies those results back onto the
 * product. The attribute variant first refreshes the attribute surcharge and the line amount, then
 * runs the same path. Both methods only mutate the given product and return nothing.
 */
package com.ixsalia.db.calc;

import com.ixsalia.db.discount.OrderItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductAttribute;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;

public class ItemPriceCalculator {

    public static void calculateItemPrice(boolean isUseDefaultDiscountAttribute, PosActivityProductEntity product) {
        OrderItem order = new OrderItem();
        // Runs before the order item is initialised from the product, so init receives the
        // resolved sales price and discount rate rather than the previous ones.
        ProductPriceResolver.resolveSalesPrice(product);
        /**
         * 计算最终的单价（折扣后的单价）与 最终的计算价格（折后的计算价格）
         */
        order.setNetAmount(product.getAmount());
        order.init(product).calculationItemPrice(isUseDefaultDiscountAttribute,product.isDiscountOrDiscountPriceProduct());

        product.setProductAttributeAmount(order.getOrderItemPrice().getAttributePrice());
        product.setAmount(order.getOrderItemPrice().getNetAmount());

        product.formatAmount();

        product.setAmountServiceCharge(order.getOrderItemPrice().getServiceFeeItem().getAmountServiceCharge());
        product.setTaxValueOfAddPrice(order.getOrderItemPrice().getTaxItem().getAmountOfAddPrice());
        product.setAmountOfNoTax(order.getOrderItemPrice().getTaxItem().getAmountOfNoTax());

        // 按金额格式化后重新赋值
        product.setAmount(StringUtils.instance.toDouble(NumberFormatter.instance.formatValueGrouped(product.getAmount(),true,false)));

        product.setAmountTaxServiceCharge(order.getOrderItemPrice().getServiceFeeItem().getAmountTaxServiceCharge());

        // Clearing and refilling keeps the product's existing list instance, so any holder of that
        // reference sees the new service charge taxes.
        product.getServiceChargeTaxList().clear();
        product.getServiceChargeTaxList().addAll(
                TaxConverter.convertTaxList(order.getOrderItemPrice().getServiceFeeItem().getServiceChargeTaxList()));
    }

    public static void calculateItemPriceWithAttributes(boolean keepAmount, boolean isUseDefaultDiscountAttribute, PosActivityProductEntity product) {
        double salesVolumes = product.getSalesVolumes();
        product.setProductAttributeAmount(
                ProductAttribute.calculationValue(
                        product.getSalesPrice(),
                        product.getProductAttributeRuleEntities(),
                        product.getAttributePriceRuleSetting()
                )
        );
        // Example: amount 20, volumes 2 and surcharge 1.5 give 20 + 2 × 1.5 = 23. The else branch
        // instead rebuilds the amount from the attribute-inclusive unit price.
        if (keepAmount) { // 总金额里加上属性的加减钱数据
            product.setAmount(product.getAmount() + (salesVolumes * product.getProductAttributeAmount()));
        } else { // 最新的金额是不叠加的
            product.setAmount(salesVolumes * product.getSalesPriceContainAttribute());
        }
        // calculateItemPrice later overwrites the attribute amount set above with the one the
        // order item returns.
        calculateItemPrice(isUseDefaultDiscountAttribute, product);
    }
}
