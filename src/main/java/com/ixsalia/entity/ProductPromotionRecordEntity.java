/*
 * Immutable promotion record for a single product, serialized with Moshi using the field names
 * given in the @Json annotations. It can only be created through its nested Builder. The builder
 * collects the values, and build copies them into a new record.
 */
package com.ixsalia.entity;

import androidx.annotation.Keep;

import com.ixsalia.db.promotion.entity.PromotionProduct;
import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Keeps the class and its members from being removed or renamed by code shrinking, so
 * reflection-based JSON mapping still finds them.
 */
@Keep
public class ProductPromotionRecordEntity implements Serializable {
    @Json(name = "productID")
    private long productID;
    @Json(name = "productName")
    private String productName;
    @Json(name = "promotionType")
    public final int promotionType;
    /**
     * Read and written in JSON under "productPromotionInfo", even though the Java field has a
     * different name.
     */
    @Json(name = "productPromotionInfo")
    private PromotionProduct GiftAndDiscountProductInfoEntity;
    @Json(name = "recordID")
    public final long recordID;

    public PromotionProduct getGiftAndDiscountProductInfoEntity() {
        return GiftAndDiscountProductInfoEntity;
    }

    /**
     * Copies the builder's current values. Builder setters called after build do not change
     * records already built.
     */
    private ProductPromotionRecordEntity(Builder builder) {
        productID = builder.productId;
        productName = builder.productName;
        promotionType = builder.promotionType;
        GiftAndDiscountProductInfoEntity = builder.giftAndDiscountProductInfoEntity;
        recordID = builder.recordId;
    }


    /**
     * Any value not set stays at its default: 0 for the ids and the type, null for the name and
     * the promotion info.
     */
    public static final class Builder {
        private long productId;
        private String productName;
        private int promotionType;
        private PromotionProduct giftAndDiscountProductInfoEntity;
        private long recordId;

        public Builder() {
        }

        public Builder setProductId(long val) {
            productId = val;
            return this;
        }

        public Builder setRecordId(long val) {
            recordId = val;
            return this;
        }

        public Builder setProductName(String val) {
            productName = val;
            return this;
        }

        public Builder setPromotionType(int val) {
            promotionType = val;
            return this;
        }

        public Builder setGiftAndDiscountProductInfoEntity(PromotionProduct val) {
            giftAndDiscountProductInfoEntity = val;
            return this;
        }

        /**
         * Each call returns a new record from the builder's state at that moment, so one builder
         * can produce several records.
         */
        public ProductPromotionRecordEntity build() {
            return new ProductPromotionRecordEntity(this);
        }
    }
}
