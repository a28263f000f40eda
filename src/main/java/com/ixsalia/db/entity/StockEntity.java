/*
 * Holds one stock record: batch identifiers, product and supplier references, cost, quantity and
 * amount. Outside code can create one only through the nested StockEntityBuilder. The builder
 * takes required values through one of two constructors and optional values through chained
 * with-methods, then copies everything into a new entity on build. After that, the entity can be
 * changed through its setters. Fields the builder cannot set, such as the names, the unit and
 * negative stock, start as null or 0 until a setter assigns them.
 */
package com.ixsalia.db.entity;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class StockEntity implements Serializable {
    /**
     * ID
     */
    private long ID;
    /**
     * 批次编号
     */
    private int batchFlag;
    /**
     * 批次ID
     */
    private int batchID;
    /**
     * 批次
     */
    private String batchName;
    /**
     * 父批次
     */
    private int parentBatchID;
    /**
     * 商品ID
     */
    private long productId;
    /**
     * 商品名称
     */
    private String productName;
    /**
     * 成本价
     */
    private double costPrice;
    /**
     * 总数量
     */
    private double quantity;
    /**
     * 总价
     */
    private double stockAmount;

    /**
     * 负库存
     */
    private double negativeStock;
    /**
     * 商品单位
     */
    private String productUnit;
    /**
     * 供应商
     */
    private long supplierID;
    /**
     * 供应商名称
     */
    private String supplierName;

    /**
     * Private and never called in the shown code, so outside code cannot create an entity without
     * the builder.
     */
    private StockEntity() {

    }

    /**
     * Copies every builder field one by one; a field added to both classes must also be copied
     * here, or it stays at its default.
     */
    private StockEntity(StockEntityBuilder builder) {
        this.ID = builder.ID;
        this.batchFlag = builder.batchFlag;
        this.batchID = builder.batchID;
        this.batchName = builder.batchName;
        this.parentBatchID = builder.parentBatchID;
        this.productName = builder.productName;
        this.costPrice = builder.costPrice;
        this.quantity = builder.quantity;
        this.productUnit = builder.productUnit;
        this.productId = builder.productId;
        this.supplierID = builder.supplierID;
        this.supplierName = builder.supplierName;
        this.stockAmount = builder.stockAmount;
        this.negativeStock = builder.negativeStock;
    }

    public long getID() {
        return ID;
    }

    /**
     * Lets the ID be set afterwards on an entity made by the builder constructor that fixes ID at
     * 0.
     */
    public void setID(long ID) {
        this.ID = ID;
    }

    public int getBatchFlag() {
        return batchFlag;
    }

    public void setBatchFlag(int batchFlag) {
        this.batchFlag = batchFlag;
    }

    public int getBatchID() {
        return batchID;
    }

    public void setBatchID(int batchID) {
        this.batchID = batchID;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getParentBatchID() {
        return parentBatchID;
    }

    public void setParentBatchID(int parentBatchID) {
        this.parentBatchID = parentBatchID;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(double stockAmount) {
        this.stockAmount = stockAmount;
    }

    public double getNegativeStock() {
        return negativeStock;
    }

    public void setNegativeStock(double negativeStock) {
        this.negativeStock = negativeStock;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public long getSupplierID() {
        return supplierID;
    }

    public void setSupplierID(long supplierID) {
        this.supplierID = supplierID;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    /**
     * The builder's fields mirror the entity's; ID is final, so the chosen constructor fixes it.
     */
    public static class StockEntityBuilder {
        /**
         * ID
         */
        private final long ID;
        /**
         * 批次编号
         */
        private int batchFlag;
        /**
         * 批次ID
         */
        private int batchID;
        /**
         * 批次
         */
        private String batchName;
        /**
         * 父批次
         */
        private int parentBatchID;
        /**
         * 商品ID
         */
        private long productId;
        /**
         * 商品名称
         */
        private String productName;
        /**
         * 成本价
         */
        private double costPrice;
        /**
         * 总数量
         */
        private double quantity;
        /**
         * 总价
         */
        private double stockAmount;

        /**
         * 负库存
         */
        private double negativeStock;
        /**
         * 商品单位
         */
        private String productUnit;
        /**
         * 供应商
         */
        private long supplierID;
        /**
         * 供应商名称
         */
        private String supplierName;

        /**
         * For new stock: ID is forced to 0 and batchFlag stays 0. supplierID is a boxed Long that
         * is unboxed on assignment, so passing null throws a NullPointerException.
         */
        public StockEntityBuilder(int batchID, double quantity, double costPrice, long productId, Long supplierID) {
            this.ID = 0;
            this.batchID = batchID;
            this.quantity = quantity;
            this.costPrice = costPrice;
            this.productId = productId;
            this.supplierID = supplierID;
        }

        /**
         * For a record with a known ID and batchFlag; supplierID stays 0 unless withSupplierID is
         * called. The costPriceWithExpense argument is stored in costPrice.
         */
        public StockEntityBuilder(long ID, int batchID, int batchFlag, double costPriceWithExpense, double stockQuantity, long productId) {
            this.ID = ID;
            this.batchID = batchID;
            this.batchFlag = batchFlag;
            this.costPrice = costPriceWithExpense;
            this.quantity = stockQuantity;
            this.productId = productId;
        }

        /**
         * Each with-method sets one field and returns the same builder for chaining, for example
         * new StockEntityBuilder(...).withStockAmount(50).build(). stockAmount is taken as given
         * and is not derived from quantity and cost.
         */
        public StockEntityBuilder withStockAmount(double stockAmount) {
            this.stockAmount = stockAmount;
            return this;
        }

        public StockEntityBuilder withParentBatchID(int parentBatchID) {
            this.parentBatchID = parentBatchID;
            return this;
        }

        /**
         * Gives records from the second constructor a supplier, or replaces the one passed to the
         * first constructor.
         */
        public StockEntityBuilder withSupplierID(long supplierID) {
            this.supplierID = supplierID;
            return this;
        }

        /**
         * Creates a new entity from the builder's current values on each call, so one builder can
         * produce several independent entities.
         */
        public StockEntity build() {
            return new StockEntity(this);
        }
    }
}
