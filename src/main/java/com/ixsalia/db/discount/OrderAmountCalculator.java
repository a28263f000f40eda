/*
 * Accumulates an order's item amounts per product type and then applies chains of percentage
 * discounts to them, keeping whole-order totals alongside per-type maps. init supplies the
 * promotion summary and promotion list. calculationOrderPrice then fills the per-type maps
 * (totals, net of tax, tax, service charge and the non-discountable share) and calls
 * calculationCommodityDiscount, which turns qualifying gift promotions into per-type rates.
 * calculationActualDiscountPromotion walks every type in typeAmounts. It applies each
 * product-promotion rate and then each gift rate on top of the previous result, and writes the
 * discounted per-type amounts, the service-charge and tax sums, and one PromotionAmount record per
 * rate applied. Percentages run on a 0–100 scale where 100 leaves an amount unchanged, and in most
 * rate lookups product type 500000 and the type parsed from the configured id range are treated as
 * matching each other.
 */
package com.ixsalia.db.discount;

import android.text.TextUtils;

import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.pricing.promotion.ItemDiscountMap;
import com.ixsalia.db.pricing.promotion.PromotionAmount;
import com.ixsalia.db.pricing.promotion.PromotionItem;
import com.ixsalia.db.pricing.promotion.PromotionList;
import com.ixsalia.db.pricing.promotion.PromotionSummary;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 订单商品优惠金额计算工具
 */
public class OrderAmountCalculator implements Serializable
{
    /** 支持参与折扣的商品类型ID */
    private HashSet<Long> supportDiscountTypeIDs = new HashSet<>();

    /** 不参与订单促销折扣的商品金额 */
    private double sumAmountPromotionUnDiscount;

    /** 订单商品实际折扣百分比 */
    private double orderProductDiscount;
    /** 订单折扣 */
    private DiscountEntity discount;

    /** 订单满赠促销的商品折扣 */
    private ArrayList<ItemDiscountMap> orderReducedDiscount = new ArrayList<>();
    /** 订单满减促销信息 */
    private ArrayList<PromotionAmount> orderDiscountPromotionInfoEntity = new ArrayList<>();
    /** 订单满赠促销信息 */
    private ArrayList<PromotionAmount> orderReducePromotionInfoEntity = new ArrayList<>();
    /** 订单实际不含税折扣后商品金额 */
    private double productTypeDiscountIgnoreReducedAmount;
    /** 订单实际不含税折扣后允许满赠商品金额 */
    private double productTypeDiscountIgnoreReducedAllowGiftPayAmount;
    /** 订单不含税商品金额 */
    private HashMap<Long, OrderTypeEntity> orderAmountOfNoTax = new HashMap<>();
    /** 订单商品税额 */
    private HashMap<Long, OrderTypeEntity> orderAmountTax = new HashMap<>();
    /** 订单各类商品的金额：<商品类型，<订单商品金额，是否参与折扣>> */
    private HashMap<Long, OrderTypeEntity> typeAmounts = new HashMap<>();
    /** 订单不含服务费商品金额：<商品类型，订单商品金额> */
    private HashMap<Long, OrderTypeEntity> typeNoServiceChargeAmounts = new HashMap<>();
    /** 订单中服务费金额 */
    private HashMap<Long, OrderTypeEntity> typeServiceChargeAmounts = new HashMap<>();
    /** 订单中服务费税额 */
    private HashMap<Long, OrderTypeEntity> typeAmountTaxServiceCharge = new HashMap<>();
    /** 订单各类不参与折扣的商品金额（含服务费，含税费）：<商品类型，<不参与折扣的金额，是否参与折扣>> */
    private HashMap<Long, OrderTypeEntity> typeUnDiscountAmount = new HashMap<>();
    /** 订单各类不参与折扣的商品金额（不含服务费，不含税费）：<商品类型，不参与折扣的金额> */
    private HashMap<Long, OrderTypeEntity> typeUnDiscountNotIncludeAmount = new HashMap<>();
    /** 订单各类商品的数量：<商品类型，数量> */
    private HashMap<Long, Double> discountTypeCount = new HashMap<>();
    /** 订单参与折扣的各类商品金额：<商品类型，折扣后订单商品金额> */
    private HashMap<Long, Double> discountTypeAmounts = new HashMap<>();
    /** 订单各类商品允许满赠支付的金额：<商品类型，折扣后金额> */
    private HashMap<Long, Double> discountTypeAmountsAllPromotion = new HashMap<>();
    /** 订单中各类商品不含服务费金额：<商品类型，不含服务费并折扣后订单商品金额> */
    private HashMap<Long, Double> discountTypeNoServiceChargeAmounts = new HashMap<>();
    /** 订单中各类商品允许满减不含服务费金额：<商品类型，不含服务费并折扣后订单商品金额> */
    private HashMap<Long, Double> discountTypeNoServiceChargeAllowGiftPayAmounts = new HashMap<>();
    /** 商品总数量 */
    private double totalQuantity;
    /** 是否按订单促销折扣计算 */
    private boolean isOrderPromotionDiscount;
    /** 订单商品金额（含税额及服务费） */
    private double sumAmountContainTaxOfAddPrice;
    /** 参与促销的订单商品金额 */
    private double sumAmountIncludePromotionContainTaxOfAddPrice;
    /** 不参与折扣的商品金额（含服务费与税额） */
    private double sumAmountUnDiscount;
    /** 订单不含税商品总金额 */
    private double sumAmountOfNoTax;
    /** 订单允许赠菜不含税商品总金额 */
    private double sumAmountOfNoTaxAllowPromotion;
    /** 订单不参与商品不含税商品原总金额 */
    private double sumNotDiscountAmountOfNoTax;
    /** 订单不参与商品及不含促销订单原金额 */
    private double sumNotDiscountAmountContainTaxOfAddPriceAndPromotion;
    /** 订单总税额 */
    private double sumTaxOfAddPrice;
    /** 折扣后订单税额 */
    private double sumTaxDiscount;
    /** 折扣后允许满赠支付的税额 */
    private double sumTaxDiscountAllowGiftPay;
    /** 服务费*/
    private double amountServiceCharge;
    /** 服务费折扣*/
    private double amountServiceChargeDiscount;
    /** 服务费折扣*/
    private double amountServiceChargeDiscountAllowGiftPay;
    /** 服务费税额*/
    private double amountServiceChargeTaxDiscount;
    /** 服务费税额*/
    private double amountServiceChargeTaxDiscountAllowGiftPay;
    /** 服务费+税额合计*/
    private double sumServiceChargeAndTax;
    /** 服务费税名称*/
    private String serviceChargeTaxName;

    /**
     * Sum over all types of the gift-pay amount after every rate has been applied. It is written
     * only at the end of calculationActualDiscountPromotion and returned by
     * calculationActualDiscountPromotionAllowPromotion, so it reads 0 until that method runs.
     */
    private double sumAmountContainTaxOfAddPriceAndPromotionAllowGiftPay;
    private double netAmount;
    private double orderReductionAmount;
    /**
     * Promotion list supplied by init. Its primary promotions feed getOrderDiscount and its
     * secondary promotions drive the gift-rate logic. It is dereferenced without a null check, so
     * init has to run before calculationOrderPrice.
     */
    private PromotionList promotionType;
    /**
     * Promotion summary supplied by init, whose item maps give the per-type rates. Several methods
     * declare a loop variable that is also named productType, and inside those loops this field is
     * reached only through this.productType.
     */
    private PromotionSummary productType;

    private ArrayList<OrderItem> orderItemList;
    private HashMap<Long, OrderTypeEntity> reducedTypeAmounts = new HashMap<>();
    /** 由于折扣后的商品没有达到满赠要求而无法参与的满赠赠菜折扣 */
    private ArrayList<Long> ignoreReducedPromotionID = new ArrayList<>();

    {
        // 100 means no reduction, so getOrderProductDiscount reports full price until
        // calculationActualDiscountPromotion recomputes it.
        orderProductDiscount = 100;
        // Created eagerly so that init can set its percent without a null check.
        discount = new DiscountEntity();
    }

    /**
     * Adds to the running total adding the given price, scaled by discount and by the per-type
     * rate found in discountInfo, and returns the new total. With no rate maps the price is scaled
     * only by discount. Otherwise every map adds its own term: a map with a rate for the type (or
     * for the cross-matched 500000/id-range type) uses that rate, and a map without one adds the
     * price unscaled. Example: price 50, discount 100, and one map with rate 80 plus one with none
     * give 40 + 50 = 90.
     */
    private double getSumOriginalPrice(double adding, long productType, double discount, ArrayList<ItemDiscountMap> discountInfo, Double price) {
        if (discountInfo.size() == 0) {
            adding += price * discount / 100;
            // Only in this edition is the type's recorded non-discountable amount taken off, so
            // the caller gets just the discountable part; elsewhere the whole scaled price counts.
            if (DbQueryHelper.AppConfig.isEditionOne()) {//扣除不参与折扣的商品金额
                adding -= typeUnDiscountAmount.containsKey(productType) ? typeUnDiscountAmount.get(productType).getAmount() : 0;
            }
        } else {
            // The configured id range is parsed as a product type id; that id and 500000 are
            // treated as matching each other in the branches below.
            long allType = StringUtils.toLong(DbQueryHelper.AppConfig.getIdRange());
            for (ItemDiscountMap discountInfoEntity : discountInfo) {
                if (discountInfoEntity.getDiscounts().containsKey(productType)) {
                    adding += price * (discountInfoEntity.getDiscounts().get(productType) / 100) * discount / 100;
                } else if (productType == 500000 && discountInfoEntity.getDiscounts().containsKey(allType)) {
                    adding += price * (discountInfoEntity.getDiscounts().get(allType) / 100) * discount / 100;
                } else if (productType == allType && discountInfoEntity.getDiscounts().containsKey(500000L)) {
                    adding += price * (discountInfoEntity.getDiscounts().get(500000L) / 100) * discount / 100;
                } else {
                    adding += price * 1 * discount / 100;
                }
            }
        }
        return adding;
    }

    /**
     * Tells whether any rate map in discountInfo names the product type, treating 500000 and the
     * configured id-range type as matching each other. It stops at the first hit and returns false
     * for an empty list.
     */
    private boolean isDiscountType(long productType, ArrayList<ItemDiscountMap> discountInfo) {
        boolean isShow = false;
        long allType = StringUtils.toLong(DbQueryHelper.AppConfig.getIdRange());
        for (ItemDiscountMap discountInfoEntity : discountInfo) {
            // 500000 与 IdRange 对应的类型互相匹配
            if (discountInfoEntity.getDiscounts().containsKey(productType)
                || productType == 500000 && discountInfoEntity.getDiscounts().containsKey(allType)) {
                isShow = true;
                break;
            } else if (productType == allType && discountInfoEntity.getDiscounts().containsKey(500000L)) {
                isShow = true;
                break;
            }
        }
        return isShow;
    }

    /**
     * 获取订单实际的金额
     */
    public double calculationActualAmountByDiscount(double discount) {
        // Applies one whole-order percent to the total that includes tax and service charge, while
        // keeping non-discountable items at full price. Example: total 200, non-discountable 50
        // and discount 80 give 150 × 0.8 + 50 = 170.
        return getAfterDiscountAmount(sumAmountContainTaxOfAddPrice, discount, sumAmountUnDiscount);
    }

    /**
     * 获取订单参与了活动的实际金额
     */
    public double calculationActualAmountByOrderPromotionDiscount(double discount) {
        // Same formula as calculationActualAmountByDiscount, but holds back the items excluded
        // from order promotions, as last summed by calculationOrderPrice or
        // calculationOrderDiscountPromotion.
        return getAfterDiscountAmount(sumAmountContainTaxOfAddPrice, discount, sumAmountPromotionUnDiscount);
    }

    /**
     * 获取订单商品满减后的实际总金额
     */
    public double calculationActualDiscountPromotion() {
        // Passing null makes each rate come from the promotion maps rather than from one fixed
        // percent.
        return calculationActualDiscountPromotion(null);
    }

    /**
     * 获取订单商品实际总金额，允许满赠的金额
     */
    public double calculationActualDiscountPromotionAllowPromotion() {
        // Returns the value left by the last calculationActualDiscountPromotion run without
        // recomputing anything.
        return sumAmountContainTaxOfAddPriceAndPromotionAllowGiftPay;
    }

    /**
     * 按赠菜折扣计算订单实际金额
     */
    public double calculationActualReducedPromotion(double discount) {
        // Computes exactly what calculationActualAmountByOrderPromotionDiscount computes for the
        // same discount.
        return getAfterDiscountAmount(sumAmountContainTaxOfAddPrice, discount, sumAmountPromotionUnDiscount);
    }

    /**
     * 计算订单每个商品满减后的实际金额
     */
    public double calculationActualDiscountPromotion(Double discount) {
        // For every product type in typeAmounts, chains rates onto its amounts: first each map in
        // the promotion summary's items, then each gift map built by calculationCommodityDiscount,
        // with each step starting from the previous step's result. With a non-null discount, that
        // one percent replaces every looked-up rate but is still applied once per map, so 90 with
        // two maps turns 100 into 90 and then 81. Returns the discounted order total and refreshes
        // the per-type maps, the service-charge and tax sums, and both PromotionAmount lists.
        long allIDs = StringUtils.toLong(DbQueryHelper.AppConfig.getIdRange());
        double orderMount = 0.0;
        // These accumulators are zeroed so the sums below reflect only this run. The gift-pay
        // running sums are not zeroed here and add onto the values left by any earlier run.
        sumNotDiscountAmountContainTaxOfAddPriceAndPromotion = 0.0;
        amountServiceChargeDiscount = 0;
        amountServiceChargeTaxDiscount = 0;
        sumTaxDiscount = 0;
        productTypeDiscountIgnoreReducedAmount = 0;
        orderDiscountPromotionInfoEntity.clear();
        orderReducePromotionInfoEntity.clear();
        double orderAllowGiftPayAmount = 0.0;
        // Each key of typeAmounts is read from orderAmountOfNoTax and typeNoServiceChargeAmounts
        // with an unguarded get. calculationOrderPrice fills all three maps for every item; a type
        // missing from either map would throw when its amount is read.
        for (Long productType : typeAmounts.keySet()) {
            //不含税金额
            double productOriginalAmount = orderAmountOfNoTax.get(productType).getAmount();
            // Each amount has a gift-pay counterpart taken from sumGiftAmountPay, and the
            // counterpart is reduced in step with it through every rate below.
            double productOriginalAmountAllowGiftPay = orderAmountOfNoTax.get(productType).sumGiftAmountPay();
            //不含服务费商品金额
            double productOriginalAmountNoServiceCharge = typeNoServiceChargeAmounts.get(productType).getAmount();
            double productOriginalAmountNoServiceChargeAllowGiftPay = typeNoServiceChargeAmounts.get(productType).sumGiftAmountPay();
            //服务费
            double serviceChargeDiscountAmount = typeServiceChargeAmounts.containsKey(productType) ? typeServiceChargeAmounts.get(productType).getAmount() : 0;
            double serviceChargeDiscountAmountAllowGiftPay = typeServiceChargeAmounts.containsKey(productType) ? typeServiceChargeAmounts.get(productType).sumGiftAmountPay() : 0;
            //服务费税额
            double serviceChargeTaxDiscountAmount = typeAmountTaxServiceCharge.containsKey(productType) ? typeAmountTaxServiceCharge.get(productType).getAmount() : 0;
            double serviceChargeTaxDiscountAmountAllowGiftPay = typeAmountTaxServiceCharge.containsKey(productType) ? typeAmountTaxServiceCharge.get(productType).sumGiftAmountPay() : 0;
            double amountTaxDiscount = orderAmountTax.containsKey(productType) ? orderAmountTax.get(productType).getAmount() : 0;
            double amountTaxDiscountAllowGiftPay = orderAmountTax.containsKey(productType) ? orderAmountTax.get(productType).sumGiftAmountPay() : 0;
            double productUn = 0;
            double productUnNotTaxAmount = 0;
            double productUnAllowGiftPay = 0;
            double productUnNotTaxAmountAllowGiftPay = 0;
            // calculationOrderPrice fills typeUnDiscountAmount and typeUnDiscountNotIncludeAmount
            // together, so the second map is read without its own key check.
            if (typeUnDiscountAmount.containsKey(productType)) {//含税不参与折扣的金额
                productUn = typeUnDiscountAmount.get(productType).getAmount();
                productUnNotTaxAmount = typeUnDiscountNotIncludeAmount.get(productType).getAmount();//不含税不参与折扣的金额
                productUnAllowGiftPay = typeUnDiscountAmount.get(productType).sumGiftAmountPay();
                productUnNotTaxAmountAllowGiftPay = typeUnDiscountNotIncludeAmount.get(productType).sumGiftAmountPay();
            }
            double productAmount = typeAmounts.get(productType).getAmount();
            double productAllowGiftPayAmount = typeAmounts.get(productType).sumGiftAmountPay();
            // Starts at 100 (no change) and is overwritten by each map in turn; a map with no rate
            // for the type sets it back to 100.
            double discountInfoEntity = 100;
            for (ItemDiscountMap discountInfo : this.productType.getItems()) {
                if (discount == null) {
                    if (discountInfo.getDiscounts().containsKey(productType)) {
                        discountInfoEntity = discountInfo.getDiscounts().get(productType);
                    } else if (productType == 500000 && discountInfo.getDiscounts().containsKey(allIDs)) {
                        discountInfoEntity = discountInfo.getDiscounts().get(allIDs);
                    } else if (productType == allIDs && discountInfo.getDiscounts().containsKey(500000L)) {
                        discountInfoEntity = discountInfo.getDiscounts().get(500000L);
                    } else {
                        discountInfoEntity = 100;
                    }
                } else {
                    discountInfoEntity = discount;
                }

                // Each amount is reduced only above its non-discountable part: with 120 and 20
                // held back, rate 80 gives 100 × 0.8 + 20 = 100.
                double afterProductAmount = getAfterDiscountAmount(productAmount, discountInfoEntity, productUn);
                double afterProductAllowGiftPayAmount = getAfterDiscountAmount(productAllowGiftPayAmount, discountInfoEntity, productUnAllowGiftPay);
                double afterProductOriginalAmount = getAfterDiscountAmount(productOriginalAmount, discountInfoEntity, productUnNotTaxAmount);
                double afterProductOriginalAmountAllowGiftPay = getAfterDiscountAmount(productOriginalAmountAllowGiftPay, discountInfoEntity, productUnNotTaxAmountAllowGiftPay);
                // The no-service-charge amount uses productUn, the figure that includes tax and
                // service charge, as its held-back part.
                productOriginalAmountNoServiceCharge = getAfterDiscountAmount(productOriginalAmountNoServiceCharge, discountInfoEntity, productUn);
                productOriginalAmountNoServiceChargeAllowGiftPay = getAfterDiscountAmount(productOriginalAmountNoServiceChargeAllowGiftPay, discountInfoEntity, productUnAllowGiftPay);
                // Service charge, its tax and the item tax are scaled by the whole rate, with no
                // non-discountable part held back.
                serviceChargeDiscountAmount = serviceChargeDiscountAmount * discountInfoEntity / 100;
                serviceChargeDiscountAmountAllowGiftPay = serviceChargeDiscountAmountAllowGiftPay * discountInfoEntity / 100;
                serviceChargeTaxDiscountAmount = serviceChargeTaxDiscountAmount * discountInfoEntity / 100;
                serviceChargeTaxDiscountAmountAllowGiftPay = serviceChargeTaxDiscountAmountAllowGiftPay * discountInfoEntity / 100;
                amountTaxDiscount = amountTaxDiscount * discountInfoEntity / 100;
                amountTaxDiscountAllowGiftPay = amountTaxDiscountAllowGiftPay * discountInfoEntity / 100;
                // A fresh record per map and type holds what this single step removed, so the list
                // gets one entry for each type-and-map pair. Types in supportDiscountTypeIDs fill
                // the tax-inclusive not-discount field, and types outside it fill the net-of-tax
                // one.
                PromotionAmount discountAmount = new PromotionAmount();
                discountAmount.setPromotionAmount(discountAmount.getPromotionAmount() + (productAmount - afterProductAmount));
                if (supportDiscountTypeIDs.contains(productType)) {
                    discountAmount.setPromotionNotDiscountAmount(discountAmount.getPromotionNotDiscountAmount() + (productAmount - afterProductAmount));
                }
                discountAmount.setPromotionAmountAllowGiftPay(discountAmount.getPromotionAmountAllowGiftPay() + (productAllowGiftPayAmount - afterProductAllowGiftPayAmount));
                discountAmount.setPromotionNotIncludeTaxAmount(discountAmount.getPromotionNotIncludeTaxAmount() + (productOriginalAmount - afterProductOriginalAmount));
                if (!supportDiscountTypeIDs.contains(productType)) {
                    discountAmount.setPromotionNotDiscountNotIncludeTaxAmount(discountAmount.getPromotionNotDiscountNotIncludeTaxAmount() + (productOriginalAmount - afterProductOriginalAmount));
                }
                discountAmount.setPromotionNotIncludeTaxAmountAllowGiftPay(discountAmount.getPromotionNotIncludeTaxAmountAllowGiftPay() + (productOriginalAmountAllowGiftPay - afterProductOriginalAmountAllowGiftPay));
                // The name is attached only when the primary promotion list knows this id; the id
                // itself is set in every case.
                PromotionItem promotionEntity = promotionType.findPromotionById(discountInfo.getId());
                if (promotionEntity != null) {
                    discountAmount.setPromotionName(promotionEntity.getName());
                }
                discountAmount.setPromotionID(discountInfo.getId());
                // Entries are appended to the list, which is cleared at the start of each call.
                orderDiscountPromotionInfoEntity.add(discountAmount);
                // Carrying the reduced amounts forward is what makes the rates compound: 80 and
                // then 90 leaves 72 percent, not 70.
                productAmount = afterProductAmount;
                productAllowGiftPayAmount = afterProductAllowGiftPayAmount;
                productOriginalAmount = afterProductOriginalAmount;
                productOriginalAmountAllowGiftPay = afterProductOriginalAmountAllowGiftPay;
            }

            // Gift-promotion rates are applied after all product-promotion rates, to the already
            // reduced amounts, and their names come from the secondary promotions.
            for (ItemDiscountMap discountInfo : orderReducedDiscount) {
                if (discount == null) {
                    if (discountInfo.getDiscounts().containsKey(productType)) {
                        discountInfoEntity = discountInfo.getDiscounts().get(productType);
                    } else if (productType == 500000 && discountInfo.getDiscounts().containsKey(allIDs)) {
                        discountInfoEntity = discountInfo.getDiscounts().get(allIDs);
                    } else if (productType == allIDs && discountInfo.getDiscounts().containsKey(500000L)) {
                        discountInfoEntity = discountInfo.getDiscounts().get(500000L);
                    } else {
                        discountInfoEntity = 100;
                    }
                } else {
                    discountInfoEntity = discount;
                }

                double afterProductAmount = getAfterDiscountAmount(productAmount, discountInfoEntity, productUn);
                double afterProductAllowGiftPayAmount = getAfterDiscountAmount(productAllowGiftPayAmount, discountInfoEntity, productUnAllowGiftPay);
                double afterProductOriginalAmount = getAfterDiscountAmount(productOriginalAmount, discountInfoEntity, productUnNotTaxAmount);
                double afterProductOriginalAmountAllowGiftPay = getAfterDiscountAmount(productOriginalAmountAllowGiftPay, discountInfoEntity, productUnNotTaxAmountAllowGiftPay);
                productOriginalAmountNoServiceCharge = getAfterDiscountAmount(productOriginalAmountNoServiceCharge, discountInfoEntity, productUn);
                productOriginalAmountNoServiceChargeAllowGiftPay = getAfterDiscountAmount(productOriginalAmountNoServiceChargeAllowGiftPay, discountInfoEntity, productUnAllowGiftPay);
                serviceChargeDiscountAmount = serviceChargeDiscountAmount * discountInfoEntity / 100;
                serviceChargeDiscountAmountAllowGiftPay = serviceChargeDiscountAmountAllowGiftPay * discountInfoEntity / 100;
                serviceChargeTaxDiscountAmount = serviceChargeTaxDiscountAmount * discountInfoEntity / 100;
                serviceChargeTaxDiscountAmountAllowGiftPay = serviceChargeTaxDiscountAmountAllowGiftPay * discountInfoEntity / 100;
                amountTaxDiscount = amountTaxDiscount * discountInfoEntity / 100;
                amountTaxDiscountAllowGiftPay = amountTaxDiscountAllowGiftPay * discountInfoEntity / 100;

                PromotionAmount discountAmount = new PromotionAmount();
                discountAmount.setPromotionAmount(discountAmount.getPromotionAmount() + (productAmount - afterProductAmount));
                if (supportDiscountTypeIDs.contains(productType)) {
                    discountAmount.setPromotionNotDiscountAmount(discountAmount.getPromotionNotDiscountAmount() + (productAmount - afterProductAmount));
                }
                discountAmount.setPromotionAmountAllowGiftPay(discountAmount.getPromotionAmountAllowGiftPay() + (productAllowGiftPayAmount - afterProductAllowGiftPayAmount));
                discountAmount.setPromotionNotIncludeTaxAmount(discountAmount.getPromotionNotIncludeTaxAmount() + (productOriginalAmount - afterProductOriginalAmount));
                if (!supportDiscountTypeIDs.contains(productType)) {
                    discountAmount.setPromotionNotDiscountNotIncludeTaxAmount(discountAmount.getPromotionNotDiscountNotIncludeTaxAmount() + (productOriginalAmount - afterProductOriginalAmount));
                }
                discountAmount.setPromotionNotIncludeTaxAmountAllowGiftPay(discountAmount.getPromotionNotIncludeTaxAmountAllowGiftPay() + (productOriginalAmountAllowGiftPay - afterProductOriginalAmountAllowGiftPay));
                PromotionItem promotionEntity = promotionType.findSecondaryPromotionById(discountInfo.getId());
                if (promotionEntity != null) {
                    discountAmount.setPromotionName(promotionEntity.getName());
                }
                discountAmount.setPromotionID(discountInfo.getId());
                orderReducePromotionInfoEntity.add(discountAmount);
                productAmount = afterProductAmount;
                productAllowGiftPayAmount = afterProductAllowGiftPayAmount;
                productOriginalAmount = afterProductOriginalAmount;
                productOriginalAmountAllowGiftPay = afterProductOriginalAmountAllowGiftPay;
            }

            // Per-type results replace any earlier entries for the same type; these maps are not
            // cleared, so types no longer present in typeAmounts keep their old values.
            discountTypeAmounts.put(productType, productAmount);
            discountTypeAmountsAllPromotion.put(productType, productAllowGiftPayAmount);
            discountTypeNoServiceChargeAmounts.put(productType, productOriginalAmountNoServiceCharge);
            discountTypeNoServiceChargeAllowGiftPayAmounts.put(productType, productOriginalAmountNoServiceChargeAllowGiftPay);

            // Accumulates each type's net-of-tax amount after all rates.
            productTypeDiscountIgnoreReducedAmount += productOriginalAmount;
            productTypeDiscountIgnoreReducedAllowGiftPayAmount += productOriginalAmountAllowGiftPay;

            // The service-charge and tax sums add this type's values after every rate has been
            // applied.
            amountServiceChargeDiscount += serviceChargeDiscountAmount;
            amountServiceChargeDiscountAllowGiftPay += serviceChargeDiscountAmountAllowGiftPay;
            amountServiceChargeTaxDiscount += serviceChargeTaxDiscountAmount;
            amountServiceChargeTaxDiscountAllowGiftPay += serviceChargeTaxDiscountAmountAllowGiftPay;
            sumTaxDiscount += amountTaxDiscount;
            sumTaxDiscountAllowGiftPay += amountTaxDiscountAllowGiftPay;
            orderMount += productAmount;
            // Adds the discounted amount of types whose OrderTypeEntity was created by a
            // non-discountable item.
            if (typeAmounts.get(productType).isNotDiscount()) {
                sumNotDiscountAmountContainTaxOfAddPriceAndPromotion += productAmount;
            }
            orderAllowGiftPayAmount += productAllowGiftPayAmount;
        }

        // Share of the original total still payable, in percent: 170 out of 200 gives 85. With a
        // zero order total the double division yields NaN or infinity rather than throwing.
        orderProductDiscount = orderMount / sumAmountContainTaxOfAddPrice * 100;
        sumAmountContainTaxOfAddPriceAndPromotionAllowGiftPay = orderAllowGiftPayAmount;

        return orderMount;
    }

    /**
     * 计算促销的商品折扣
     */
    public void calculationCommodityDiscount() {
        // Turns each secondary (gift) promotion into a per-type rate map for its gift types. For
        // every gift type it sums the net-of-tax amount (paymentAmount) and the no-service-charge
        // amount (discountAmount) after product-promotion rates. If discountAmount is below the
        // promotion's threshold, the id is recorded as ignored and the method returns, so later
        // promotions are not processed; a null entry also ends the method. Results are appended to
        // orderReducedDiscount and ignoreReducedPromotionID, and no method of this class clears
        // either list.
        long allType = StringUtils.toLong(DbQueryHelper.AppConfig.getIdRange());
        double paymentAmount = 0;
        double discountAmount = 0;
        for (PromotionItem promotionEntity : promotionType.getSecondaryPromotions()) {
            if (promotionEntity == null) {
                return;
            }
            discountAmount = 0;
            paymentAmount = 0;
            // The loop variable shadows the productType field, which is why the summary is reached
            // as this.productType.
            for (long productType : promotionEntity.getGiftIds()) {
                ArrayList<ItemDiscountMap> discountInfos = this.productType.getItems();
                // A gift type absent from the map falls back to the cross-matched 500000 or
                // id-range entry; if neither exists, nothing is added for that gift type.
                if (orderAmountOfNoTax.containsKey(productType)) {
                    paymentAmount = getSumOriginalPrice(paymentAmount, productType, 100, discountInfos, orderAmountOfNoTax.get(productType).getAmount());
                } else if (productType == 500000 && orderAmountOfNoTax.containsKey(allType)) {
                    paymentAmount = getSumOriginalPrice(paymentAmount, productType, 100, discountInfos, orderAmountOfNoTax.get(allType).getAmount());
                } else if (productType == allType && orderAmountOfNoTax.containsKey(500000L)) {
                    paymentAmount = getSumOriginalPrice(paymentAmount, productType, 100, discountInfos, orderAmountOfNoTax.get(500000L).getAmount());
                }
                if (typeNoServiceChargeAmounts.containsKey(productType)) {
                    discountAmount = getSumOriginalPrice(discountAmount, productType, 100, discountInfos, typeNoServiceChargeAmounts.get(productType).getAmount());
                } else if (productType == 500000 && typeNoServiceChargeAmounts.containsKey(allType)) {
                    discountAmount = getSumOriginalPrice(discountAmount, productType, 100, discountInfos, typeNoServiceChargeAmounts.get(allType).getAmount());
                } else if (productType == allType && typeNoServiceChargeAmounts.containsKey(500000L)) {
                    discountAmount = getSumOriginalPrice(discountAmount, productType, 100, discountInfos, typeNoServiceChargeAmounts.get(500000L).getAmount());
                }
            }
            // Example: gift types worth 180 against a threshold of 200 stop here, and the
            // promotion is marked as ignored.
            if (discountAmount < promotionEntity.getDiscountAmount()) {//是否满足优惠金额
                ignoreReducedPromotionID.add(promotionEntity.getId());
                return;
            }
            // Rate that leaves paymentAmount minus the promotion amount payable: paymentAmount 200
            // and amount 50 give (1 − 0.25) × 100 = 75.
            double discount = (1 - (promotionEntity.getAmount() / paymentAmount)) * 100;
            ItemDiscountMap itemDiscount = new ItemDiscountMap();

            // Every gift type of the promotion gets the same rate. The id is set only inside this
            // loop, so a promotion with no gift ids adds a map with no id.
            for (long productType : promotionEntity.getGiftIds()) {
                itemDiscount.setId(promotionEntity.getId());
                itemDiscount.getDiscounts().put(productType, discount);
            }

            orderReducedDiscount.add(itemDiscount);
        }

    }

    /**
     * 合并各类商品的折扣与满赠折扣
     */
    public HashMap<Long, Double> calculationMergeOrderCommodityDiscount() {
        // Rebuilds the summary's discount map from mergeDiscounts, then folds each qualifying gift
        // promotion's rate into it. Amounts here use only the exact type key, without the
        // 500000/id-range matching, and each summary map with no rate for the type adds the full
        // amount. The first promotion below its threshold, or a null entry, returns the map as
        // built so far. The returned map is the summary's own object.
        ArrayList<ItemDiscountMap> discountInfos = null;
        // Clearing first makes repeated calls, such as each getTypeDiscount, start again from the
        // merged rates instead of compounding the gift rates a second time.
        productType.getDiscounts().clear();
        productType.getDiscounts().putAll(productType.mergeDiscounts());
        double paymentAmount = 0;
        double discountAmount = 0;
        for (PromotionItem promotionEntity : promotionType.getSecondaryPromotions()) {
            if (promotionEntity == null) {
                return productType.getDiscounts();
            }
            discountAmount = 0;
            paymentAmount = 0;
            for (long productType : promotionEntity.getGiftIds()) {
                discountInfos = this.productType.getItems();
                if (orderAmountOfNoTax.containsKey(productType)) {
                    for (ItemDiscountMap discountInfoEntity : discountInfos) {
                        // The trailing × 100 / 100 leaves the value unchanged; each summary map
                        // contributes one term per gift type.
                        paymentAmount += (orderAmountOfNoTax.get(productType).getAmount() * (discountInfoEntity.getDiscounts().containsKey(productType) ? discountInfoEntity
                                .getDiscounts().get(productType) / 100 : 1) * 100) / 100;
                    }
                }
                if (typeNoServiceChargeAmounts.containsKey(productType)) {
                    for (ItemDiscountMap discountInfoEntity : discountInfos) {
                        discountAmount += (typeNoServiceChargeAmounts.get(productType).getAmount() * (discountInfoEntity.getDiscounts().containsKey(productType) ? discountInfoEntity
                                .getDiscounts().get(productType) / 100 : 1) * 100) / 100;
                    }
                }
            }
            if (discountAmount < promotionEntity.getDiscountAmount()) {//是否满足优惠金额
                return productType.getDiscounts();
            }
            // Same rate formula as calculationCommodityDiscount: 200 payable with 50 off gives 75.
            double discount = (1 - (promotionEntity.getAmount() / paymentAmount)) * 100;
            for (long productType : promotionEntity.getGiftIds()) {
                // An existing rate is multiplied by the gift rate, so 90 and 75 give 0.9 × 0.75 ×
                // 100 = 67.5; a type without an existing rate takes the gift rate alone.
                double currentProductTypeDiscount = this.productType.getDiscounts().containsKey(productType) ? this.productType.getDiscounts()
                        .get(productType) / 100 * discount / 100 * 100 : discount;
                this.productType.getDiscounts().put(productType, currentProductTypeDiscount);
            }
        }
        return productType.getDiscounts();
    }

    /**
     * 计算不参与订单促销折扣的商品金额
     *
     * @param orderItemList 订单的商品项
     * @param isGetService  是否获取服务费
     */
    public void calculationOrderDiscountPromotion(ArrayList<OrderItem> orderItemList, boolean isGetService) {
        // Recomputes only the promotion-excluded total, from the given items rather than from the
        // stored per-type maps. An item counts when it is not eligible for order promotion or when
        // order-promotion discounting is switched off, so with the flag off the result equals the
        // full total of the items. Each item contributes its tax, its net amount and, when
        // isGetService is true, its service charge with tax.
        sumAmountPromotionUnDiscount = 0;
        for (OrderItem orderItemEntity : orderItemList) {
            double orderItemAmount = (orderItemEntity.getOrderItemPrice().getTaxItem().getAmountOfAddPrice())
                    + orderItemEntity.getNetAmount()
                    + (isGetService ? orderItemEntity.getOrderItemPrice().getServiceFeeItem().getServiceChargeAndTax() : 0);
            if (!orderItemEntity.isOrderPromotionDiscount() || !isOrderPromotionDiscount) {
                sumAmountPromotionUnDiscount += orderItemAmount;
            }
        }
    }

    /**
     * 统计订单的商品金额
     *
     * @param orderItemList 订单的商品项
     * @param isGetService  是否获取服务费
     */
    public void calculationOrderPrice(ArrayList<OrderItem> orderItemList, boolean isGetService) {
        // Sums every item into the order totals and per-type maps, then derives gift-promotion
        // rates through calculationCommodityDiscount, which needs init to have run. Only the
        // totals reset here start from zero. The per-type maps, sumAmountOfNoTax,
        // sumNotDiscountAmountOfNoTax and sumAmountOfNoTaxAllowPromotion are not reset and keep
        // adding across calls.
        sumAmountUnDiscount = 0;// 不参与折扣的商品含税含服务费
        sumAmountPromotionUnDiscount = 0;
        sumAmountContainTaxOfAddPrice = 0;//订单含税含服务费商品金额
        sumAmountIncludePromotionContainTaxOfAddPrice = 0;//订单参与商品含税含服务费商品金额
        sumTaxOfAddPrice = 0;//订单总税额
        sumServiceChargeAndTax = 0;
        amountServiceCharge = 0;
        totalQuantity = 0;

        for (OrderItem orderItemEntity : orderItemList) {
            double productServiceCharge = 0;
            if (isGetService) {//获取已存在服务费纳入参与折扣的金额
                productServiceCharge += orderItemEntity.getOrderItemPrice().getServiceFeeItem().getServiceChargeAndTax();
                amountServiceCharge += orderItemEntity.getOrderItemPrice().getServiceFeeItem().getAmountServiceCharge();
                sumServiceChargeAndTax += productServiceCharge;
                // Takes the service-charge tax name from the first item that supplies one while
                // the stored name is empty, and keeps that name afterwards.
                if (TextUtils.isEmpty(serviceChargeTaxName)) {
                    serviceChargeTaxName = orderItemEntity.getOrderItemPrice().getServiceFeeItem().getServiceChargeTaxName();
                }
            }

            // Negative quantities count as zero in totalQuantity, but the per-type count below
            // receives the raw quantity.
            double quantity = orderItemEntity.getQuantity() < 0 ? 0 : orderItemEntity.getQuantity();
            totalQuantity += quantity;
            sumAmountOfNoTax += orderItemEntity.getOrderItemPrice().getTaxItem().getAmountOfNoTax();
            if (orderItemEntity.isNotDiscount()) {
                sumNotDiscountAmountOfNoTax += orderItemEntity.getOrderItemPrice().getTaxItem().getAmountOfNoTax();
            }
            if (orderItemEntity.isAllowedGiftAmountPay()) {
                sumAmountOfNoTaxAllowPromotion += orderItemEntity.getOrderItemPrice().getTaxItem().getAmountOfNoTax();
            }
            sumTaxOfAddPrice += orderItemEntity.getOrderItemPrice().getTaxItem().getAmountOfAddPrice();
            // Despite its name, this item amount includes tax and, when isGetService is set, the
            // service charge with its tax. It feeds every tax-inclusive total below.
            double orderItemNotTaxAmount = (orderItemEntity.getOrderItemPrice().getTaxItem().getAmountOfAddPrice()) + orderItemEntity.getNetAmount()
                    + productServiceCharge;//含服务费含税额的商品金额
            if (orderItemEntity.isNotDiscount()) {
                // 统计含服务费不参与折扣的商品金额
                sumAmountUnDiscount += orderItemNotTaxAmount;
            }
            if (!orderItemEntity.isGiftProduct()) {
                // 计算各类商品数量(赠菜不计数)
                calculationOrderProductTypeAmountDouble(orderItemEntity, discountTypeCount, orderItemEntity.getQuantity(), false);
            }

            // 计算各类商品的金额
            calculationOrderProductTypeAmount(orderItemEntity, typeAmounts, orderItemNotTaxAmount, true);
            // 计算各类商品不含服务费的金额
            calculationOrderProductTypeAmount(orderItemEntity, typeNoServiceChargeAmounts, (orderItemNotTaxAmount - productServiceCharge));
            // The service-charge maps gain entries only when isGetService is true, which is why
            // calculationActualDiscountPromotion checks their keys before reading them.
            if (isGetService) {
                //计算各类商品的服务费金额
                calculationOrderProductTypeAmount(orderItemEntity, typeServiceChargeAmounts, orderItemEntity.getOrderItemPrice()
                        .getServiceFeeItem().getAmountServiceCharge());
                //计算各类商品的服务费税额
                calculationOrderProductTypeAmount(orderItemEntity, typeAmountTaxServiceCharge, orderItemEntity.getOrderItemPrice().getServiceFeeItem()
                        .getAmountTaxServiceCharge());
            }
            //计算各类商品的不含税金额及税额
            calculationOrderProductTypeAmount(orderItemEntity, orderAmountOfNoTax, orderItemEntity.getOrderItemPrice().getTaxItem().getAmountOfNoTax());
            calculationOrderProductTypeAmount(orderItemEntity, orderAmountTax, orderItemEntity.getOrderItemPrice().getTaxItem().getAmountOfAddPrice());

            //统计不参与订单促销折扣的金额
            if (!orderItemEntity.isOrderPromotionDiscount() || !isOrderPromotionDiscount) {
                sumAmountPromotionUnDiscount += orderItemNotTaxAmount;
            }

            // An item whose type has no rate in either the summary's items or its extra items is
            // treated as non-discountable, the same as an item flagged not discountable.
            boolean ispromotion = isDiscountType(orderItemEntity.getProductType(), productType.getItems());
            boolean ispromotionother = isDiscountType(orderItemEntity.getProductType(), productType.getExtraItems());

            //统计不能参与折扣的商品金额(含服务费含税额)
            if (orderItemEntity.isNotDiscount() || !(ispromotion || ispromotionother)) {
                calculationOrderProductTypeAmount(orderItemEntity, typeUnDiscountAmount, orderItemNotTaxAmount, true);
                calculationOrderProductTypeAmount(orderItemEntity, typeUnDiscountNotIncludeAmount, orderItemEntity.getOrderItemPrice().getTaxItem().getAmountOfNoTax());
            } else {
                // Only items that are discountable and covered by some promotion rate reach the
                // promotion-eligible total.
                sumAmountIncludePromotionContainTaxOfAddPrice += orderItemNotTaxAmount;
            }

            // 获取上面计算的各种金额累加为订单总金额
            sumAmountContainTaxOfAddPrice += orderItemNotTaxAmount;
        }

        // Runs only after all items are summed, because the gift thresholds are checked against
        // the finished per-type maps.
        calculationCommodityDiscount();
    }

    /**
     * 统计各类商品实际应该支付的金额
     *
     * @param orderItemEntity 订单商品项实例
     * @param productTypeInfo 各类商品的金额的键值对映射集合
     * @param val             商品金额
     */
    public void calculationOrderProductTypeAmount(OrderItem orderItemEntity, HashMap<Long, OrderTypeEntity> productTypeInfo, double val) {
        // Adds the value without the format-and-parse step.
        calculationOrderProductTypeAmount(orderItemEntity, productTypeInfo, val, false);
    }

    /**
     * Adds val to the Double total for the item's product type, starting from 0 for a new type.
     * With isFormat, the value first passes through NumberFormatter and then back through
     * NumberParser.
     */
    public void calculationOrderProductTypeAmountDouble(OrderItem orderItemEntity, HashMap<Long, Double> productTypeInfo, double val, boolean isFormat) {
        double sumAmount = productTypeInfo.containsKey(orderItemEntity.getProductType()) ? productTypeInfo.get(orderItemEntity.getProductType()) : 0;
        val = isFormat ? NumberParser.instance.parseObjectDouble(NumberFormatter.instance.formatValueGrouped(val, true, false)) : val;
        sumAmount += val;
        productTypeInfo.put(orderItemEntity.getProductType(), sumAmount);
    }

    /**
     * 统计各类商品实际应该支付的金额
     *
     * @param orderItemEntity 订单商品项实例
     * @param productTypeInfo 各类商品的金额的键值对映射集合
     * @param parseToDouble   商品金额是否先格式化再解析为double
     */
    public void calculationOrderProductTypeAmount(OrderItem orderItemEntity, HashMap<Long, OrderTypeEntity> productTypeInfo, double val, boolean parseToDouble) {
        // Finds or creates the OrderTypeEntity for the item's type and adds val to it, also
        // recording the product id, the added value and the item's gift-pay flag in its product
        // list. A new entry takes its not-discount flag from the first item of that type, and
        // later items of the type do not change it. The same value, after the optional
        // format-and-parse, goes into both the total and the product list.
        OrderTypeEntity orderTypeEntity;
        if (productTypeInfo.containsKey(orderItemEntity.getProductType())) {
            orderTypeEntity = productTypeInfo.get(orderItemEntity.getProductType());
        } else {
            orderTypeEntity = new OrderTypeEntity(0, orderItemEntity.isNotDiscount(), new ArrayList<OrderProductEntity>());
        }
        val = parseToDouble ? NumberParser.instance.parseObjectDouble(NumberFormatter.instance.formatValueGrouped(val, true, false)) : val;
        orderTypeEntity.setAmount(orderTypeEntity.getAmount() + val);
        orderTypeEntity.getProductList().add(new OrderProductEntity(orderItemEntity.getProductID(), val, orderItemEntity.isAllowedGiftAmountPay()));
        // The put matters only for a newly created entry; an existing entry was already changed in
        // place.
        productTypeInfo.put(orderItemEntity.getProductType(), orderTypeEntity);
    }

    /**
     * Scales only the part above unDiscountAmount by the discount percent, then adds the held-back
     * part back. Example: 120 with 20 held back at 80 gives 100 / 100 × 80 + 20 = 100. When
     * nothing is left to discount, only the held-back amount is returned.
     */
    private double getAfterDiscountAmount(double amount, double discount, double unDiscountAmount) {
        double discountableAmount = amount - unDiscountAmount;
        return (discountableAmount != 0 ? discountableAmount / 100 * discount : 0) + unDiscountAmount;
    }

    public void getDiscountAmountServiceChargeTax() {

    }

    public double getAmountServiceCharge() {
        return amountServiceCharge;
    }

    /**
     * Discounted service charge from the last calculationActualDiscountPromotion run, unless it
     * was replaced through its setter.
     */
    public double getAmountServiceChargeDiscount() {
        return amountServiceChargeDiscount;
    }

    public double getAmountServiceChargeTaxDiscount() {
        return amountServiceChargeTaxDiscount;
    }

    /**
     * 折扣后的各类商品金额
     */
    public HashMap<Long, Double> getDiscountTypeAmounts() {
        // Returns the live map, so changes made by the caller affect later reads and calculations.
        return discountTypeAmounts;
    }

    /**
     * 各类商品数量
     */
    public HashMap<Long, Double> getDiscountTypeCount() {
        return discountTypeCount;
    }

    /**
     * 不含服务费的各类商品金额
     */
    public HashMap<Long, Double> getDiscountTypeNoServiceChargeAmounts() {
        return discountTypeNoServiceChargeAmounts;
    }

    /**
     * 获取未满足条件而无法参与的满赠促销ID
     */
    public ArrayList<Long> getIgnoreReducedPromotionID() {
        return ignoreReducedPromotionID;
    }

    /**
     * 订单促销的商品折扣
     */
    public ArrayList<ItemDiscountMap> getOrderDiscount() {
        // Builds a fresh list with one map per primary promotion, mapping each of its gift types
        // to the promotion's amount as the rate. A promotion with no gift ids yields an empty map
        // with no id set.
        ArrayList<ItemDiscountMap> discounts = new ArrayList<>();

        for (PromotionItem promotionEntity : promotionType.getPromotions()) {
            ItemDiscountMap itemDiscount = new ItemDiscountMap();
            for (long productType : promotionEntity.getGiftIds()) {
                itemDiscount.setId(promotionEntity.getId());
                itemDiscount.getDiscounts().put(productType, promotionEntity.getAmount());
            }
            discounts.add(itemDiscount);
        }
        return discounts;
    }

    /**
     * 根据折扣比例获取实际折扣的具体信息汇总
     *
     * @return 各参与打折商品参与的活动信息汇总
     */
    public ArrayList<PromotionAmount> getOrderDiscountInfo() {
        // The live list, which each calculationActualDiscountPromotion call clears and refills.
        return orderDiscountPromotionInfoEntity;
    }

    /**
     * Percent of the original total still payable; it is 100 until
     * calculationActualDiscountPromotion or the setter changes it.
     */
    public double getOrderProductDiscount() {
        return orderProductDiscount;
    }

    /**
     * 订单满赠促销的商品折扣
     */
    public ArrayList<ItemDiscountMap> getOrderReducedDiscount() {
        return orderReducedDiscount;
    }

    /**
     * 根据折扣比例获取实际折扣的具体信息汇总
     *
     * @return 各赠菜商品参与的活动信息汇总
     */
    public ArrayList<PromotionAmount> getOrderReducedDiscountInfo() {
        return orderReducePromotionInfoEntity;
    }

    /**
     * 折扣后不含税商品金额
     */
    public double getProductTypeDiscountIgnoreReducedAmount() {
        return productTypeDiscountIgnoreReducedAmount;
    }

    public String getServiceChargeTaxName() {
        return serviceChargeTaxName;
    }

    /**
     * 含税不含服务费的订单商品总金额
     */
    public double getSumAmountContainTaxOfAddPrice() {
        // Removes the summed service charge and its tax: 110 with 10 of service charge gives 100.
        return sumAmountContainTaxOfAddPrice - sumServiceChargeAndTax;
    }

    /**
     * 含税含服务费的订单商品总金额
     */
    public double getSumAmountContainTaxOfAddPriceServerChargeOfPrice() {
        return sumAmountContainTaxOfAddPrice;
    }

    /**
     * 含税订单可参与商品总金额
     */
    public double getSumAmountIncludePromotionContainTaxOfAddPrice() {
        return sumAmountIncludePromotionContainTaxOfAddPrice;
    }

    public double getSumAmountOfNoTax() {
        return sumAmountOfNoTax;
    }

    public double getSumAmountOfNoTaxAllowPromotion() {
        return sumAmountOfNoTaxAllowPromotion;
    }

    public double getSumAmountPromotionUnDiscount() {
        return sumAmountPromotionUnDiscount;
    }

    public double getSumAmountUnDiscount() {
        return sumAmountUnDiscount;
    }

    public double getSumNotDiscountAmountContainTaxOfAddPriceAndPromotion() {
        return sumNotDiscountAmountContainTaxOfAddPriceAndPromotion;
    }

    public double getSumNotDiscountAmountOfNoTax() {
        return sumNotDiscountAmountOfNoTax;
    }

    public double getSumServiceChargeAndTax() {
        return sumServiceChargeAndTax;
    }

    public double getSumTaxDiscount() {
        return sumTaxDiscount;
    }

    /**
     * 订单商品总税额
     */
    public double getSumTaxOfAddPrice() {
        return sumTaxOfAddPrice;
    }

    /**
     * Scales the total tax by a percent: tax 12 at 80 gives 9.6.
     */
    public double getSumTaxOfAddPriceeByDiscount(double discount) {
        return sumTaxOfAddPrice / 100 * discount;
    }

    /**
     * 订单商品总数量
     */
    public double getTotalQuantity() {
        return totalQuantity;
    }

    /**
     * 订单各类商品的金额：<商品类型，订单商品金额>
     */
    public HashMap<Long, OrderTypeEntity> getTypeAmounts() {
        return typeAmounts;
    }

    /**
     * 各类商品的折扣百分比
     */
    public HashMap<Long, Double> getTypeDiscount() {
        // Recomputes on every call and returns the summary's own map.
        return calculationMergeOrderCommodityDiscount();
    }

    /**
     * 订单各类不参与折扣的商品金额
     */
    public HashMap<Long, OrderTypeEntity> getTypeUnDiscountAmount() {
        return typeUnDiscountAmount;
    }

    /**
     * 初始化折扣及商品类型、促销类型
     */
    public OrderAmountCalculator init(double discount, PromotionSummary productType, PromotionList promotionType) {
        // Stores the given references and returns this for chaining. It must come before
        // calculationOrderPrice, which dereferences both promotion objects.
        this.discount.setDiscountPercent(discount);
        this.productType = productType;
        this.promotionType = promotionType;
        return this;
    }

    public boolean isOrderPromotionDiscount() {
        return isOrderPromotionDiscount;
    }

    public OrderAmountCalculator setAmountServiceChargeDiscount(double amountServiceChargeDiscount) {
        this.amountServiceChargeDiscount = amountServiceChargeDiscount;
        return this;
    }

    public OrderAmountCalculator setAmountServiceChargeTaxDiscount(double amountServiceChargeTaxDiscount) {
        this.amountServiceChargeTaxDiscount = amountServiceChargeTaxDiscount;
        return this;
    }

    /**
     * 折扣后的各类商品金额
     */
    public OrderAmountCalculator setDiscountTypeAmounts(HashMap<Long, Double> discountTypeAmounts) {
        // Keeps the given map object itself, so later calculations write into the caller's map.
        this.discountTypeAmounts = discountTypeAmounts;
        return this;
    }

    /**
     * 各类商品数量
     */
    public OrderAmountCalculator setDiscountTypeCount(HashMap<Long, Double> discountTypeCount) {
        this.discountTypeCount = discountTypeCount;
        return this;
    }

    /**
     * 不含服务费的各类商品金额
     */
    public OrderAmountCalculator setDiscountTypeNoServiceChargeAmounts(HashMap<Long, Double> discountTypeNoServiceChargeAmounts) {
        this.discountTypeNoServiceChargeAmounts = discountTypeNoServiceChargeAmounts;
        return this;
    }

    /**
     * 设置未满足条件而无法参与的满赠促销ID
     */
    public OrderAmountCalculator setIgnoreReducedPromotionID(ArrayList<Long> ignoreReducedPromotionID) {
        // Replaces the list that calculationCommodityDiscount appends ignored promotion ids to;
        // the caller's list object is then written to directly.
        this.ignoreReducedPromotionID = ignoreReducedPromotionID;
        return this;
    }

    /**
     * 设置商品实际支付折扣
     */
    public OrderAmountCalculator setOrderProductDiscount(double orderProductDiscount) {
        this.orderProductDiscount = orderProductDiscount;
        return this;
    }

    /**
     * Read when items are summed: with false, every item counts toward the promotion-excluded
     * total.
     */
    public OrderAmountCalculator setOrderPromotionDiscount(boolean orderPromotionDiscount) {
        isOrderPromotionDiscount = orderPromotionDiscount;
        return this;
    }

    /**
     * 折扣后不含税商品金额
     */
    public OrderAmountCalculator setProductTypeDiscountIgnoreReducedAmount(double productTypeDiscountIgnoreReducedAmount) {
        this.productTypeDiscountIgnoreReducedAmount = productTypeDiscountIgnoreReducedAmount;
        return this;
    }

    public void setServiceChargeTaxName(String serviceChargeTaxName) {
        this.serviceChargeTaxName = serviceChargeTaxName;
    }

    /**
     * 订单不含税商品总金额
     */
    public OrderAmountCalculator setSumAmountOfNoTax(double sumAmountOfNoTax) {
        this.sumAmountOfNoTax = sumAmountOfNoTax;
        return this;
    }

    public OrderAmountCalculator setSumAmountOfNoTaxAllowPromotion(double sumAmountOfNoTaxAllowPromotion) {
        this.sumAmountOfNoTaxAllowPromotion = sumAmountOfNoTaxAllowPromotion;
        return this;
    }

    /**
     * 订单不参与折扣商品不含税总金额
     */
    public OrderAmountCalculator setSumNotDiscountAmountOfNoTax(double sumNotDiscountAmountOfNoTax) {
        this.sumNotDiscountAmountOfNoTax = sumNotDiscountAmountOfNoTax;
        return this;
    }

    public OrderAmountCalculator setSumTaxDiscount(double sumTaxDiscount) {
        this.sumTaxDiscount = sumTaxDiscount;
        return this;
    }

    /**
     * 设置支持参与折扣的商品类型ID
     */
    public OrderAmountCalculator setSupportDiscountTypeIDs(HashSet<Long> supportDiscountTypeIDs) {
        // Decides which of the two not-discount fields each PromotionAmount fills; the set starts
        // empty.
        this.supportDiscountTypeIDs = supportDiscountTypeIDs;
        return this;
    }

    /**
     * 订单各类商品的金额：<商品类型，订单商品金额>
     */
    public OrderAmountCalculator setTypeAmounts(HashMap<Long, OrderTypeEntity> productTypeInfo) {
        // Replaces the map that calculationActualDiscountPromotion walks, so every key in it must
        // also be present in orderAmountOfNoTax and typeNoServiceChargeAmounts.
        this.typeAmounts = productTypeInfo;
        return this;
    }

    /**
     * 订单各类不参与折扣的商品金额
     */
    public OrderAmountCalculator setTypeUnDiscountAmount(HashMap<Long, OrderTypeEntity> typeUnDiscountAmount) {
        // Replaces the non-discountable map read by calculationActualDiscountPromotion; any type
        // present here must also be present in typeUnDiscountNotIncludeAmount.
        this.typeUnDiscountAmount = typeUnDiscountAmount;
        return this;
    }

}
