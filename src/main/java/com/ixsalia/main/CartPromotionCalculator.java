/*
 * Reprices cart lines and whole orders. The five-argument calculate recomputes one edited line in
 * place from the product's current quantity and attributes, first attaching a newly chosen product
 * promotion when one is given. The one-argument calculate takes the product rows of the cart and,
 * when the order may use promotions, loads the shop's promotions and keeps those whose promotion
 * groups build. It then prices the order through Order, with or without service charge as the shop
 * setting says. promotions keeps the list used by the latest order calculation, for readers such
 * as OrderVM.
 */
package com.ixsalia.main;

import app.jaldevia.TrackLogger;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.calc.ItemPriceCalculator;
import com.ixsalia.db.discount.Order;
import com.ixsalia.db.discount.OrderAmountCalculator;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.productext.PromotionDbHelper;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.main.module.productcart.ProductCartBinder;
import com.ixsalia.main.ordersettle.OrderInfoEntity;
import com.ixsalia.promotion.pricing.PromotionCalculator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 购物车里编辑过的一行重新计价：带上编辑时选的商品促销，金额按商品的新数量、含特征的单价与促销重算
 * （ItemPriceCalculator）。salesPrice / quantity 为编辑前的单价与数量。
 * 本单按首版的订单计价算（Order → OrderAmountCalculator）：购物车的商品行，可参加促销时带上店里进行中的促销
 * （PromotionCalculator 由它们建出商品与整单的优惠设置），服务费开着时含服务费及其税；promotions 为算时带上的促销。
 */
public class CartPromotionCalculator {
    /**
     * Cleared and refilled on every order calculation; it stays empty when the order may not use
     * promotions.
     */
    public final ArrayList<PromotionEntity> promotions = new ArrayList<>();

    public void calculate(OrderInfoEntity order, PosActivityProductEntity product, double salesPrice, double quantity,
                          ProductPromotionEntity promotion) {
        // With a null promotion the line keeps whatever promotion it already carries.
        if (promotion != null) {
            product.setPosActivityProductPromotionEntity(promotion);
        }
        ItemPriceCalculator.calculateItemPriceWithAttributes(false, false, product);
    }

    public OrderAmountCalculator calculate(OrderInfoEntity order) {
        ArrayList<PosActivityProductEntity> products = new ArrayList<>();
        for (ProductCartBinder.CartItem item : order.getItems()) {
            // Other kinds of cart row are not priced.
            if (item instanceof ProductCartBinder.CartItem.ProductCartItem) {
                products.add(((ProductCartBinder.CartItem.ProductCartItem) item).product);
            }
        }
        promotions.clear();
        if (order.isCanUsePromotion()) {
            PromotionDbHelper db = new PromotionDbHelper(RootApplication.getAppContext());
            for (PromotionEntity promotion : db.queryPromotions(true)) {
                // Each promotion is built on its own, so one that throws is logged and skipped
                // while the rest are still used.
                try {
                    // 首版的促销计算读不了的促销不带上：它把类型 1 当作全场折扣读，要有全场类型，促销页以前把满减存成类型 1，没有全场类型
                    PromotionCalculator.INSTANCE.buildProductPromotionGroups(Collections.singletonList(promotion));
                    promotions.add(promotion);
                } catch (NullPointerException e) {
                    TrackLogger.logThrowable(e);
                }
            }
            db.close();
        }
        Order engine = new Order().init(products, PromotionCalculator.INSTANCE.buildProductPromotionGroups(promotions),
                PromotionCalculator.INSTANCE.buildTypePromotionGroups(promotions));
        engine.calculationOrderPrice(AppConfiguration.ShopSettingsHolder().isServiceChargeEnabled());
        // Called after calculationOrderPrice, on the same price object that is then returned.
        engine.getOrderPrice().calculationActualDiscountPromotion();
        return engine.getOrderPrice();
    }
}
