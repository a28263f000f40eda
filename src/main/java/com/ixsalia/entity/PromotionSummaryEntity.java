/*
 * Serializable summary of order-level and product-level promotion figures, with Moshi @Json names
 * giving each field's JSON key. Objects are made through Builder, whose nine fields map one to one
 * onto the entity's nine. After building, the two final fields stay fixed while the other public
 * fields can be reassigned directly.
 */
package com.ixsalia.entity;

import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromotionSummaryEntity implements Serializable {
    @Json(name = "orderSumPromotionAmount")
    public final double orderSumPromotionAmount;

    @Json(name = "productSumPromotionAmount")
    private double productSumPromotionAmount;

    @Json(name = "orderReduceAmount")
    public double orderReduceAmount;

    @Json(name = "orderReduceDiscount")
    public double orderReduceDiscount;

    /**
     * Three keys differ from their field names: orderPromotion here, orderPromotions for
     * promotionEntities, and promotionRecordEntityArray for promotionRecordEntityArrayList.
     * Renaming a field does not change its key, but editing a name here does.
     */
    @Json(name = "orderPromotion")
    public final PromotionEntity promotionEntity;

    @Json(name = "orderPromotions")
    public List<PromotionEntity> promotionEntities;

    /**
     * Private with a getter only, so after build this list can be reached from outside only
     * through getPromotionRecordEntities.
     */
    @Json(name = "promotionRecordEntityArray")
    private ArrayList<ProductPromotionRecordEntity> promotionRecordEntityArrayList;

    @Json(name = "productSumSalesVolume")
    public double productSumSalesVolume;

    @Json(name = "productSumExtraCoupon")
    public double productSumExtraCoupon;

    /**
     * Assigns references, not copies: both lists are the same objects the Builder received, so
     * edits made to them elsewhere show here.
     */
    private PromotionSummaryEntity(Builder builder) {
        orderSumPromotionAmount = builder.orderSumPromotionAmount;
        productSumPromotionAmount = builder.productSumPromotionAmount;
        orderReduceAmount = builder.orderReduceAmount;
        orderReduceDiscount = builder.orderReduceDiscount;
        promotionEntity = builder.promotionEntity;
        promotionEntities = builder.promotionEntities;
        promotionRecordEntityArrayList = builder.promotionRecordEntities;
        productSumSalesVolume = builder.productSumSalesVolume;
        productSumExtraCoupon = builder.productSumExtraCoupon;
    }

    public ArrayList<ProductPromotionRecordEntity> getPromotionRecordEntities() {
        return promotionRecordEntityArrayList;
    }

    /**
     * Unset amounts stay 0.0 and unset references stay null. For example, building with only
     * withOrderReduceAmount(5.0) yields orderReduceAmount 5.0, every other figure 0.0, and null
     * promotion fields.
     */
    public static final class Builder {
        private double orderSumPromotionAmount;
        private double productSumPromotionAmount;
        private double orderReduceAmount;
        private double orderReduceDiscount;
        private PromotionEntity promotionEntity;
        private List<PromotionEntity> promotionEntities;
        private ArrayList<ProductPromotionRecordEntity> promotionRecordEntities;
        private double productSumSalesVolume;
        private double productSumExtraCoupon;

        public Builder() {
        }


        public Builder withOrderReduceAmount(double orderReduceAmount){
            this.orderReduceAmount = orderReduceAmount;
            return this;
        }

        public Builder withOrderReduceDiscount(double orderReduceDiscount){
            this.orderReduceDiscount = orderReduceDiscount;
            return this;
        }

        public Builder withOrderSumPromotionAmount(double orderSumPromotionAmount){
            this.orderSumPromotionAmount = orderSumPromotionAmount;
            return this;
        }

        public Builder withProductSumExtraCoupon(double productSumExtraCoupon){
            this.productSumExtraCoupon = productSumExtraCoupon;
            return this;
        }

        public Builder withProductSumPromotionAmount(double productSumPromotionAmount){
            this.productSumPromotionAmount = productSumPromotionAmount;
            return this;
        }

        public Builder withProductSumSalesVolume(double productSumSalesVolume){
            this.productSumSalesVolume = productSumSalesVolume;
            return this;
        }

        public Builder withPromotionEntity(PromotionEntity promotionEntity){
            this.promotionEntity = promotionEntity;
            return this;
        }

        public Builder withPromotionEntities(List<PromotionEntity> promotionEntities){
            this.promotionEntities = promotionEntities;
            return this;
        }

        /**
         * Fills the Builder field that the constructor copies into promotionRecordEntityArrayList.
         */
        public Builder withPromotionRecordEntities(ArrayList<ProductPromotionRecordEntity> promotionRecordEntities){
            this.promotionRecordEntities = promotionRecordEntities;
            return this;
        }

        public PromotionSummaryEntity build() {
            return new PromotionSummaryEntity(this);
        }
    }
}
