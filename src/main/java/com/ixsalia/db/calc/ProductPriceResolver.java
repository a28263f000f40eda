/*
 * Decides a product's unit sales price and discount rate from member pricing and its selected
 * promotion, and writes both back onto the product. ItemPriceCalculator calls resolveSalesPrice
 * before the item totals are computed. getEffectivePrice is a read-only counterpart that reports
 * which single unit price applies, without changing the product. Both methods pick the promotion
 * entry through the promotion's discountProductInfoPosition index into its gift-and-discount list,
 * so that index has to be valid for the list.
 */
package com.ixsalia.db.calc;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductAttribute;
import com.ixsalia.db.entity.ShopEntity;
import com.ixsalia.db.product.ShopProvider;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionProduct;

import java.util.ArrayList;

/**
 * 根据折扣算价/促销算价/会员价等规则，算出商品最终价格
 */
public class ProductPriceResolver {

    /**
     * 是否是应该收税的商品类型
     */
    public static boolean isTaxableType(int productType) {
        // Only product types 0, 1 and 7 count as taxable; any other value, negative ones included,
        // returns false.
        return productType == 0 || productType == 1 || productType == 7;
    }

    public static void resolveSalesPrice(PosActivityProductEntity product) {
        // Discount is a percentage where 100 means full price; it stays 100 unless a discount
        // promotion wins below.
        double discount = 100.00;
        double price;
        if (product.getSalesVolumes() > 0 ) { // 如果是数量大于0
            double tempSalesPrice = product.getOldSalesPrice();
            // 会员价-- 如果价格发生变化则用原价格，如果价格不变则用会员价
            boolean priceChanged = product.getPrice() != tempSalesPrice;
            // Besides the unchanged price, the member price also needs the member flag set and a
            // price type other than 1.
            if(product.isUseMemberPrice()
                    && product.getPriceType()!= 1
                    && !priceChanged){
                tempSalesPrice = product.getMemberPrice();
            }

            ProductPromotionEntity productPromotion = product.getPosActivityProductPromotionEntity();
            if (productPromotion != null) {
                ArrayList<PromotionProduct> promotionProductList = productPromotion.getGiftAndDiscountProductInfoEntityArrayList();
                if (promotionProductList.size() > 0) {
                    // The stored position must be below the list size, or get throws
                    // IndexOutOfBoundsException.
                    PromotionProduct promotionProduct = promotionProductList.get(productPromotion.getDiscountProductInfoPosition());
                    if (promotionProduct.isDiscountProduct()) {
                        // 比较原价与折后价（均含属性加减价），取更低者
                        ShopEntity shopEntity = new ShopProvider().create(
                                new ShopProvider.ProviderKey()).getShop();
                        // The original side starts from tempSalesPrice, which may already be the
                        // member price, while the discounted side always starts from the old sales
                        // price. Each side adds the attribute surcharge computed at its own rate.
                        // Example: old price 50 and rate 80 with no attribute rules compare 50
                        // against 40, so 40 is taken with discount 80.
                        double orgSalesPrice = tempSalesPrice + ProductAttribute.calculationValue(100.00, tempSalesPrice, product.getProductAttributeRuleEntities(), shopEntity);
                        double discountSalesPrice = product.getOldSalesPrice() * promotionProduct.getPromotionDiscount() / 100.00;
                        double discountSalesPriceReally = discountSalesPrice + ProductAttribute.calculationValue(promotionProduct.getPromotionDiscount(), discountSalesPrice, product.getProductAttributeRuleEntities(), shopEntity);
                        // The comparison is strictly greater, so on a tie the original or member
                        // price is kept and the discount stays 100.
                        if (orgSalesPrice > discountSalesPriceReally) {
                            tempSalesPrice = discountSalesPrice;
                            discount = promotionProduct.getPromotionDiscount();
                        }
                    } else if (promotionProduct.isDiscountPriceProduct()) {
                        // The special price replaces the current one only when it is lower and the
                        // price has not been edited; if equal or higher, nothing changes.
                        if(!priceChanged&&tempSalesPrice>promotionProduct.getPromotionDiscountPrice()){
                            tempSalesPrice = promotionProduct.getPromotionDiscountPrice();
                            product.setUseMemberPrice(false);// 使用特价后不再使用会员价
                        }
                    } else if (promotionProduct.isBuyGiftProduct()) {
                        // 买赠商品不调整单价
                    }
                }
            }
            price = tempSalesPrice;
        } else { //如果是 数量为 0
            price = product.getSalesPrice();// 不参与活动算价，是初始价格
        }
        // The discount rate is written even for zero quantity, which resets it to 100.
        product.setDiscountAttribute(discount);
        // A non-null certificatesV2 forces the sales price to 0 over every rule above, but the
        // discount rate set just before is kept.
        if (product.getCertificatesV2() != null) {
            product.setSalesPrice(0);// 使用电子优惠券时，将商品价格置为 0
        } else {
            product.setSalesPrice(price);
        }
    }
    /**
     * 获取商品当前生效的单价（赠品价、促销价、会员价或原价）
     */

    public static double getEffectivePrice(PosActivityProductEntity product) {
        double price;
        ProductPromotionEntity productPromotion = product.getPosActivityProductPromotionEntity();
        ArrayList<PromotionProduct> promotionProductList ;
        if(productPromotion != null){
            promotionProductList = productPromotion
                    .getGiftAndDiscountProductInfoEntityArrayList();
            // The gift price is considered only when a promotion entity exists. Without one, the
            // last branch returns the member or sales price even for gift products.
            if (product.isGiftProduct()) {
                price = product.getGiftPrice();// 赠品价格
            } else if (promotionProductList != null
                    && (promotionProductList.size() == 1 || product.isReCalculationValueAmount())
                    && !product.isUseMemberPrice() /*该商品没用会员价*/) {
                // Reached only for products not using the member price whose list has exactly one
                // entry, or that request recalculation. Example for a plain discount: sales price
                // 30 at rate 90 gives 30 × 90 / 100 = 27, taken from the current sales price, not
                // the old one.
                PromotionProduct promotionProduct = promotionProductList
                        .get(productPromotion.getDiscountProductInfoPosition());
                if (promotionProduct.isBuyGiftProduct()) {
                    // 有买赠品的优惠，就按原价算
                    price = product.getSalesPrice();// 原价
                } else if (promotionProduct.isDiscountPriceProduct()) {
                    // 特价商品取特价
                    price = promotionProduct.getPromotionDiscountPrice();// 折扣价格
                }else{
                    // 折扣商品按折扣率计算
                    price = product.getSalesPrice()
                            * promotionProduct.getPromotionDiscount() / 100;// 折扣价格
                }
            } else {
                price = product.isUseMemberPrice() ? product
                        .getMemberPrice() : product
                        .getSalesPrice();// 原价
            }
        }else{
            price = product.isUseMemberPrice() ? product.getMemberPrice() : product.getSalesPrice();// 原价
        }
        return price;
    }

}
