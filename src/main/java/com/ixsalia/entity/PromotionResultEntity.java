/*
 * Serializable, immutable holder of a text, a PromotionSummaryEntity and a ReturnInfo, filled
 * through its Builder and read through three getters.
 */
package com.ixsalia.entity;

import java.io.Serializable;

public class PromotionResultEntity implements Serializable {
    /**
     * Fixed stream version id; keeping it unchanged lets previously serialized instances
     * deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = 1307809619382200372L;

    private final String text;
    private final PromotionSummaryEntity orderPromotionRecordEntity;
    private final ReturnInfo returnedInfoEntity;

    public PromotionSummaryEntity getOrderPromotionRecordEntity() {
        return orderPromotionRecordEntity;
    }

    public ReturnInfo getReturnedInfoEntity() {
        return returnedInfoEntity;
    }

    public String getText() {
        return text;
    }

    /**
     * All three fields are final and assigned only here from the Builder, so any with-method left
     * uncalled leaves its field null for the object's lifetime.
     */
    private PromotionResultEntity(Builder builder) {
        text = builder.text;
        orderPromotionRecordEntity = builder.orderPromotionRecordEntity;
        returnedInfoEntity = builder.returnedInfoEntity;
    }

    public static final class Builder {
        private String text;
        private PromotionSummaryEntity orderPromotionRecordEntity;
        private ReturnInfo returnedInfoEntity;

        public Builder withText(String text) {
            this.text = text;
            return this;
        }

        public Builder withOrderPromotionRecordEntity(PromotionSummaryEntity promotionRecordEntity) {
            this.orderPromotionRecordEntity = promotionRecordEntity;
            return this;
        }

        public Builder withReturnedInfoEntity(ReturnInfo returnedInfoEntity) {
            this.returnedInfoEntity = returnedInfoEntity;
            return this;
        }

        public PromotionResultEntity build() {
            return new PromotionResultEntity(this);
        }
    }
}
