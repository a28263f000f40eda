package com.ixsalia.main;

import com.ixsalia.db.calc.ItemPriceCalculator;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity;
import com.ixsalia.main.ordersettle.OrderInfoEntity;

/**
 * 购物车里编辑过的一行重新计价：带上编辑时选的商品促销，金额按商品的新数量、含特征的单价与促销重算
 * （ItemPriceCalculator）。salesPrice / quantity 为编辑前的单价与数量。
 */
public class CartPromotionCalculator {

    public void calculate(OrderInfoEntity order, PosActivityProductEntity product, double salesPrice, double quantity,
                          ProductPromotionEntity promotion) {
        if (promotion != null) {
            product.setPosActivityProductPromotionEntity(promotion);
        }
        ItemPriceCalculator.calculateItemPriceWithAttributes(false, false, product);
    }
}
