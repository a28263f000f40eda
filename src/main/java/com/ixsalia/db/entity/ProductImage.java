/*
 * Serializable holder tying a product ID to an image key and an image path. The no-argument
 * constructor plus setters allow field-by-field filling. setImageKey and setImagePath return this
 * for chaining, while setProductID returns void, so it cannot sit in the middle of a chain.
 */
package com.ixsalia.db.entity;

import java.io.Serializable;

public class ProductImage implements Serializable {
    private long productID;
    private long imageKey;
    private String imagePath;

    public ProductImage() {
    }

    public ProductImage(long productID, long imageKey, String imagePath) {
        this.productID = productID;
        this.imageKey = imageKey;
        this.imagePath = imagePath;
    }

    public long getImageKey() {
        return imageKey;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getProductID() {
        return productID;
    }

    public ProductImage setImageKey(long imageKey) {
        this.imageKey = imageKey;
        return this;
    }

    public ProductImage setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public void setProductID(long productID) {
        this.productID = productID;
    }
}
