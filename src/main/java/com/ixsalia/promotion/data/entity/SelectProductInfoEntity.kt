/*
 * Holds one product's purchase state during promotion calculation: its quantity, its final amount,
 * how much of that quantity uses the discount price or half price, the special-price promotion
 * applied and whether a promotion must be chosen again.
 */
package com.ixsalia.promotion.data.entity

import com.ixsalia.db.promotion.entity.ProductPromotionEntity

data class SelectProductInfoEntity(
    val productId: Long, // 商品ID
    val productTypeId: Long, // 商品品类ID
    var productQty: Double, // 某个商品选择的购买数量
    var productAmount: Double, // 某个商品最终使用扫购后的购买总金额
    var useProductDiscountPriceQty: Double, // 某个商品在购买总数量QTY内选择使用折扣价的商品数量
    var useProductHalfPriceQty: Double, // 某个商品在购买总数量QTY内选择使用半价的商品数量
    var productPromotionEntity: ProductPromotionEntity?, // 某个商品使用的特价促销
    var isNeedLoadPromotion: Boolean // 某个商品是否需要重新选择促销, 在金额满减计算阶段
    ){

    /**
     * Starts with no discount or half-price quantity, no promotion and no reload flag.
     */
    constructor(productId: Long, // 商品ID
                productTypeId: Long, // 商品品类ID
                productQty: Double, // 某个商品选择的购买数量
                productAmount: Double
        ) : this(productId, productTypeId, productQty, productAmount, 0.0, 0.0, null, false)
}
