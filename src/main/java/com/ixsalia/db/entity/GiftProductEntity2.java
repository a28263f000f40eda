/*
 * Pairs a ProductEntity with the quantity given away and exposes the pair as a DialogItem, taking
 * the id and both texts from the product. Instances come only from ChargeRecordBuilder: set the
 * quantity and product, then call build, which hands the builder to the private constructor to
 * copy both values.
 */
package com.ixsalia.db.entity;

import com.ixsalia.db.dialog.DialogItem;

public class GiftProductEntity2 implements DialogItem {
    // 赠送数量
    public double giftProductNum;
    public ProductEntity productEntity;

    /**
     * productEntity must be set before any DialogItem method is called; an entity built without
     * setProductEntity holds null here.
     */
    @Override
    public long getIdOfItem() {
        return productEntity.getID();
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return productEntity.getName();
    }

    @Override
    public CharSequence getTextOfTextView() {
        return productEntity.getName();
    }

    private GiftProductEntity2(ChargeRecordBuilder builder) {
        giftProductNum = builder.giftProductNum;
        productEntity = builder.productEntity;
    }

    /**
     * Each setter returns the builder so calls chain. Unset values stay 0.0 and null, and each
     * build call creates a new entity from the current values.
     */
    public static final class ChargeRecordBuilder {
        private double giftProductNum;
        private ProductEntity productEntity;

        public ChargeRecordBuilder setGiftProductNum(double giftProductNum) {
            this.giftProductNum = giftProductNum;
            return this;
        }

        public ChargeRecordBuilder setProductEntity(ProductEntity productEntity) {
            this.productEntity = productEntity;
            return this;
        }

        public GiftProductEntity2 build() {
            return new GiftProductEntity2(this);
        }
    }
}
