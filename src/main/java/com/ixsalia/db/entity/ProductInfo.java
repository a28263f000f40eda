package com.ixsalia.db.entity;

import java.io.Serializable;

/** The product of an order line as the price calculation needs it: its name and price. */
public class ProductInfo implements Serializable {
    private final String name;
    private final double price;

    public ProductInfo(String name, double price) {
        this.name = name;
        this.price = price;
    }

    public String getProductName() { return name; }
    public double getProductPrice() { return price; }
}
