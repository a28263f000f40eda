/*
 * Carries the promotion state of one product: a set of boolean flags for the kinds of offer it
 * takes part in, the promotion id, and a list of gift or discount products with an index that
 * picks one entry. The flags are read one by one through getters, or in pairs through the combined
 * checks. Setters return the object so calls can be chained. The builder's build passes it to a
 * private constructor that copies each field. clone gives the copy its own list, so adding or
 * removing entries on one list does not affect the other.
 */
package com.ixsalia.db.promotion.entity;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品营销活动数据包类
 */
public class ProductPromotionEntity implements Cloneable, Serializable {
    /**
     * 是否是特价商品
     */
    @Json(name = "isDiscountPriceProduct")
    private boolean isDiscountPriceProduct;
    /**
     * 是否是商品减半
     */
    @Json(name = "isHalfPriceProduct")
    private boolean isHalfPriceProduct;
    /**
     * 是否是商品折扣
     */
    @Json(name = "isDiscountProduct")
    private boolean isDiscountProduct;
    /**
     * 是否是购买赠送商品
     */
    @Json(name = "isBuyGiftProduct")
    private boolean isBuyGiftProduct;
    /**
     * 是否是消费赠送商品
     */
    @Json(name = "isOrderGiftProduct")
    private boolean isOrderGiftProduct;
    /**
     * 是否是赠送商品
     */
    @Json(name = "isGiftProduct")
    private boolean isGiftProduct;
    /**
     * 是否该商品参与了有效营销活动
     */
    @Json(name = "isProductPromotion")
    private boolean isProductPromotion;
    /**
     * 是否只买赠送
     */
    @Json(name = "onlyBuyGift")
    private boolean onlyBuyGift;
    /**
     * 是否忽略营销的标志
     */
    @Json(name = "hasIgnorePromotion")
    private boolean hasIgnorePromotion;

    /**
     * 选用的折扣商品在集合中的位置
     */
    @Json(name = "discountProductInfoPosition")
    private int discountProductInfoPosition;

    /**
     * 营销id
     */
    @Json(name = "promotionID")
    private long promotionID;
    /**
     * 赠送或折扣的商品集合
     */
    @Json(name = "giftAndDiscountProductInfoEntityArrayList")
    private ArrayList<PromotionProduct> giftAndDiscountProductInfoEntityArrayList;

    public int getDiscountProductInfoPosition() {
        return discountProductInfoPosition;
    }

    public ArrayList<PromotionProduct> getGiftAndDiscountProductInfoEntityArrayList() {
        return giftAndDiscountProductInfoEntityArrayList;
    }

    /**
     * Indexes the list with discountProductInfoPosition, so the list must be set and the position
     * in range; a null list throws NullPointerException and a bad index throws
     * IndexOutOfBoundsException. After a reset the position is 0 and the first entry is returned.
     */
    public PromotionProduct getProductDiscountEntity() {
        return giftAndDiscountProductInfoEntityArrayList.get(discountProductInfoPosition);
    }

    public long getPromotionID() {
        return promotionID;
    }

    public boolean isBuyGiftProduct() {
        return isBuyGiftProduct;
    }

    /**
     * True if either discount flag is set; for example, a discount-price product with
     * isDiscountProduct false still returns true.
     */
    public boolean isDiscountOrDiscountPriceProduct() {
        return isDiscountPriceProduct || isDiscountProduct;
    }

    public boolean isDiscountPriceProduct() {
        return isDiscountPriceProduct;
    }

    public boolean isDiscountProduct() {
        return isDiscountProduct;
    }

    /**
     * 判断是消费赠送商品
     *
     * @return true 是赠送，false 不是赠送
     */
    public boolean isFormBuyOrderGift() {
        // Needs both flags; isOrderGiftProduct alone, with isGiftProduct false, returns false.
        return isGiftProduct && isOrderGiftProduct;
    }

    /**
     * 判断是购买赠送商品
     *
     * @return true 是赠送，false 不是赠送
     */
    public boolean isFormBuyProductGift() {
        // Same pattern as isFormBuyOrderGift, but pairs the gift flag with isBuyGiftProduct.
        return isGiftProduct && isBuyGiftProduct;
    }

    public boolean isGiftProduct() {
        return isGiftProduct;
    }

    public boolean isHalfPriceProduct() {
        return isHalfPriceProduct;
    }

    /**
     * 判断是否忽略营销
     *
     * @return true 忽略营销，false 不忽略营销
     */
    public boolean isHasIgnorePromotion() {
        return hasIgnorePromotion;
    }

    public boolean isOnlyBuyGift() {
        return onlyBuyGift;
    }

    public boolean isOrderGiftProduct() {
        return isOrderGiftProduct;
    }

    public boolean isProductPromotion() {
        return isProductPromotion;
    }

    /**
     * Clears every boolean flag and sets the position back to 0, but leaves promotionID and the
     * product list as they were.
     */
    public void resetProductPromotionEntity() {
        setDiscountPriceProduct(false);
        setHalfPriceProduct(false);
        setDiscountProduct(false);
        setBuyGiftProduct(false);
        setOrderGiftProduct(false);
        setGiftProduct(false);
        setDiscountProductInfoPosition(0);
        setProductPromotion(false);
        setHasIgnorePromotion(false);
        setOnlyBuyGift(false);
    }

    public ProductPromotionEntity setBuyGiftProduct(boolean isBuyGiftProduct) {
        this.isBuyGiftProduct = isBuyGiftProduct;
        return this;
    }

    public ProductPromotionEntity setDiscountPriceProduct(boolean discountPriceProduct) {
        isDiscountPriceProduct = discountPriceProduct;
        return this;
    }

    public ProductPromotionEntity setDiscountProduct(boolean discountProduct) {
        isDiscountProduct = discountProduct;
        return this;
    }

    public ProductPromotionEntity setDiscountProductInfoPosition(int discountProductInfoPosition) {
        this.discountProductInfoPosition = discountProductInfoPosition;
        return this;
    }

    public ProductPromotionEntity setGiftAndDiscountProductInfoEntityArrayList(ArrayList<PromotionProduct> giftAndDiscountProductInfoEntityArrayList) {
        this.giftAndDiscountProductInfoEntityArrayList = giftAndDiscountProductInfoEntityArrayList;
        return this;
    }

    public ProductPromotionEntity setGiftProduct(boolean giftProduct) {
        isGiftProduct = giftProduct;
        return this;
    }

    public ProductPromotionEntity setHalfPriceProduct(boolean halfPriceProduct) {
        isHalfPriceProduct = halfPriceProduct;
        return this;
    }

    public ProductPromotionEntity setHasIgnorePromotion(boolean hasIgnorePromotion) {
        this.hasIgnorePromotion = hasIgnorePromotion;
        return this;
    }

    public ProductPromotionEntity setOnlyBuyGift(boolean onlyBuyGift) {
        this.onlyBuyGift = onlyBuyGift;
        return this;
    }

    public ProductPromotionEntity setOrderGiftProduct(boolean orderGiftProduct) {
        isOrderGiftProduct = orderGiftProduct;
        return this;
    }

    public ProductPromotionEntity setProductPromotion(boolean productPromotion) {
        isProductPromotion = productPromotion;
        return this;
    }

    public ProductPromotionEntity setPromotionID(long promotionID) {
        this.promotionID = promotionID;
        return this;
    }

    /**
     * Copies each of the builder's twelve fields through the setters. The builder only exposes
     * promotionId, so the other fields keep their Java defaults: false, 0 and a null list.
     */
    private ProductPromotionEntity(ProductPromotionEntityBuilder builder) {
        setDiscountPriceProduct(builder.discountPriceProduct);
        setHalfPriceProduct(builder.halfPriceProduct);
        setDiscountProduct(builder.discountProduct);
        setBuyGiftProduct(builder.buyGiftProduct);
        setOrderGiftProduct(builder.orderGiftProduct);
        setGiftProduct(builder.giftProduct);
        setPromotionID(builder.promotionId);
        // Stores the builder's list reference as it is, so an entity and the builder it came from
        // share the same list object.
        setGiftAndDiscountProductInfoEntityArrayList(builder.giftAndDiscountProducts);
        setDiscountProductInfoPosition(builder.discountProductInfoPosition);
        setProductPromotion(builder.productPromotion);
        setHasIgnorePromotion(builder.hasIgnorePromotion);
        setOnlyBuyGift(builder.onlyBuyGift);
    }

    @Override
    public ProductPromotionEntity clone() {
        try {
            // super.clone copies every field shallowly, which includes the list reference; the
            // block below replaces that reference with a copy of the list.
            ProductPromotionEntity productPromotionEntity = (ProductPromotionEntity) super.clone();
            // A null list stays null in the copy. ArrayList.clone is shallow, so both lists hold
            // the same PromotionProduct objects and changes to an element show in both.
            if (giftAndDiscountProductInfoEntityArrayList != null) {
                //noinspection unchecked
                productPromotionEntity.setGiftAndDiscountProductInfoEntityArrayList(
                        (ArrayList<PromotionProduct>) giftAndDiscountProductInfoEntityArrayList.clone());
            }
            return productPromotionEntity;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any field not set through a builder method stays false, 0 or null when build is called.
     */
    public final static class ProductPromotionEntityBuilder {
        private boolean discountPriceProduct;
        private boolean halfPriceProduct;
        private boolean discountProduct;
        private boolean buyGiftProduct;
        private boolean orderGiftProduct;
        private boolean giftProduct;
        private long promotionId;
        private ArrayList<PromotionProduct> giftAndDiscountProducts;
        private int discountProductInfoPosition;
        private boolean productPromotion;
        private boolean hasIgnorePromotion;
        private boolean onlyBuyGift;

        public ProductPromotionEntityBuilder promotionId(long promotionId) {
            this.promotionId = promotionId;
            return this;
        }

        /**
         * Each call creates a new entity. Entities built from the same builder share its list
         * reference.
         */
        public ProductPromotionEntity build() {
            return new ProductPromotionEntity(this);
        }
    }
}
