package com.ixsalia.db.discount;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.pricing.promotion.PromotionList;
import com.ixsalia.db.pricing.promotion.PromotionSummary;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * An order holds its items, the product type IDs that allow discounting, and the calculator that
 * prices them. The calculation methods work on what init() built, so init must run first.
 */
public class Order implements Serializable {
    private OrderAmountCalculator orderPrice = new OrderAmountCalculator();// 订单 金额计算器

    private ArrayList<OrderItem> orderItems = new ArrayList<>();
    private HashSet<Long> supportDiscountTypeIDs = new HashSet<>();//支持打折的 商品分类ID 的 集合
    private boolean isMember;
    /**
     * 整单优惠勾选，比如打折
     */
    private boolean isOrderPromotionDiscount;// 是否参与整单优惠计算 （折扣）

    private double orderFullGiftAmount;//订单 满赠的赠送金额
    private FeeItem feeItem;

    private PromotionSummary productType = new PromotionSummary();// 商品优惠项 设置
    private PromotionList promotionType = new PromotionList();// 整单优惠项 优惠设置


    /**
     * 使用当前的 优惠设置 初始化 订单的 商品项 数据
     */
    public Order init(ArrayList<PosActivityProductEntity> posActivityProductEntities) {
        // Passes the settings this order already holds, so a repeat call keeps the previous
        // promotion settings.
        return init(posActivityProductEntities, productType, promotionType);
    }

    /**
     *  初始化 订单的 商品项 数据
     * @param posActivityProductEntities
     * @param productType 商品满减
     * @param promotionType 整单优惠项 优惠设置
     * @return
     */
    public Order init(ArrayList<PosActivityProductEntity> posActivityProductEntities, PromotionSummary productType, PromotionList promotionType) {
        // Each call replaces the items and the discountable type set instead of adding to them.
        orderItems = new ArrayList<>();
        supportDiscountTypeIDs = new HashSet<>();// 需要打折的商品 分类ID
        orderFullGiftAmount = 0;
        for (PosActivityProductEntity posActivityProductEntity : posActivityProductEntities) {
            // A product that belongs to a meal set adds no item and no discountable type ID.
            if (posActivityProductEntity.isProductOfMealSet()) {// 若为 套餐 单品时，直接跳过
                continue;
            }
            if (!posActivityProductEntity.isNotDiscount()) {// 传入的商品：支持 打折商品分类
                supportDiscountTypeIDs.add(posActivityProductEntity.typeID);
            }
            ProductPromotionEntity posActivityProductPromotionEntity = posActivityProductEntity.getPosActivityProductPromotionEntity();
            // Only one gift amount is kept. If several items are order gifts, the last one wins.
            // If none is, it stays 0.
            if (null != posActivityProductPromotionEntity && posActivityProductPromotionEntity.isOrderGiftProduct()) {// 订单赠送 商品
                orderFullGiftAmount = posActivityProductEntity.getAmountContainTaxOfAddPrice();
            }
            OrderItem orderItem = new OrderItem();
            orderItem.setNetAmount(posActivityProductEntity.getAmount());
            orderItem.init(posActivityProductEntity).calculationItemPrice(posActivityProductEntity.isScaleCodeAmountProduct(), false);// 计算 商品项的 金额
            orderItems.add(orderItem);
        }
        // The calculator keeps a reference to this set, and each init hands it the newly built
        // set.
        orderPrice.setSupportDiscountTypeIDs(supportDiscountTypeIDs);


        this.productType = productType;
        this.promotionType = promotionType;
        return this;
    }

    /**
     * 进行 各商品项 的 优惠计算
     * @param isMemberChanged 会员变动 为true ；
     */
    public void calculationOrderPrice(boolean isMemberChanged) {
        // Re-initialising the calculator here replaces any rate set by
        // calculationOrderServiceCharge with 100.
        orderPrice.init(100, this.productType, this.promotionType).calculationOrderPrice(orderItems, isMemberChanged);// 不传 整单优惠 折扣 100（原价）
    }

    public void calculationOrderPrice(ArrayList<OrderItem> orderItems, boolean isMemberChanged, boolean addMembership) {
        orderPrice.calculationOrderPrice(orderItems, isMemberChanged);
    }

    /**
     * 计算整单 活动优惠 项（传入是否继续计算抵现券）
     * @param isReCalcCoupon true 有 抵现券 时 需要重新计算，false 则不需要。
     */
    public void calculationOrderDiscountPromotion(boolean isReCalcCoupon) {
        // The flag is pushed to the calculator on every call, because setOrderPromotionDiscount
        // only updates this object's field.
        orderPrice.setOrderPromotionDiscount(isOrderPromotionDiscount);
        orderPrice.calculationOrderDiscountPromotion(orderItems, isReCalcCoupon);
    }

    /**
     * 计算 各项费用
     * @param isService 是否 包含 服务费
     * @param serviceRate 服务费 比例
     */
    public void calculationOrderServiceCharge(boolean isService, double serviceRate) {
        orderPrice.setOrderPromotionDiscount(isOrderPromotionDiscount);// 将 是否参与 整单优惠 传给 订单金额计算器
        // serviceRate goes into the same init slot that calculationOrderPrice fills with 100, so
        // the next calculationOrderPrice overwrites it.
        orderPrice.init(serviceRate, this.productType, this.promotionType);
    }

    /**
     * 设置订单的商品项 项（之前赋值的商品项均被 覆盖）
     * @param orderItems 传入的 订单商品项
     * @return
     */
    public Order setOrderItems(ArrayList<OrderItem> orderItems) {
        // Stores the caller's list itself. supportDiscountTypeIDs is not rebuilt and still
        // reflects the last init.
        this.orderItems = orderItems;
        return this;
    }

    /**
     * 只有 满赠项 了 才不为 0
     * @return
     */
    public double getOrderFullGiftAmount() {
        return orderFullGiftAmount;
    }

    public Order setOrderFullGiftAmount(double orderFullGiftAmount) {
        this.orderFullGiftAmount = orderFullGiftAmount;
        return this;
    }

    /**
     * @return 订单的 商品项
     */
    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public OrderAmountCalculator getOrderPrice() {
        return orderPrice;
    }

    public Order setOrderPrice(OrderAmountCalculator orderPriceEntity) {
        // A replacement calculator has no discountable type set until init runs again.
        this.orderPrice = orderPriceEntity;
        return this;
    }

    public Order setOrderPromotionDiscount(boolean orderPromotionDiscount) {
        isOrderPromotionDiscount = orderPromotionDiscount;
        return this;
    }

    public boolean isOrderPromotionDiscount() {
        return isOrderPromotionDiscount;
    }

}
