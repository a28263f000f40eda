/*
 * Holds one report line: an amount, a quantity, and title, code and remark text, each set through
 * setters that return the row so calls can be chained. A second group of fields describes raw
 * material consumption per day and month, with stock counted in both stock and purchase units;
 * plain void setters fill these.
 */
package com.ixsalia.report.models;

public class ReportRow
{

    /**
     * Both numbers default to 0 until setAmount or setQuantity runs, and the text fields default
     * to null.
     */
    private double amount;
    private double quantity;

    private String title;
    private String code;
    private String remark;

    /**
     * Returns this so a row can be built in one expression, e.g. new
     * ReportRow().setTitle(t).setAmount(a).
     */
    public ReportRow setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public ReportRow setRemark(String remark)
    {
        this.remark = remark;
        return this;
    }

    public ReportRow setCode(String code)
    {
        this.code = code;
        return this;
    }


    public ReportRow setAmount(double amount)
    {
        this.amount = amount;
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public ReportRow setTitle(long title) {
        return this;
    }

    public ReportRow setRemark(double remark) {
        return this;
    }

    public ReportRow setTitle(double title) {
        return this;
    }

    public ReportRow setQuantity(double quantity)
    {
        this.quantity = quantity;
        return this;
    }

    public double getAmount() {
        return amount;
    }

    public double getQuantity() {
        return quantity;
    }

    // the raw material consumption rows (CashSummaryReport.fetchRawMaterialReport)
    private int rawMaterialId;
    private String rawMaterialName;
    private double dayConsumption;
    private double monthConsumption;
    private double stockQuantityOfUnit;
    private String stockUnitName;
    private double stockQuantityOfPurchaseUnit;
    private String purchaseUnitName;

    /**
     * These setters return nothing, so unlike the ones above they cannot be chained.
     */
    public void setRawMaterialId(int rawMaterialId) { this.rawMaterialId = rawMaterialId; }
    public void setRawMaterialName(String rawMaterialName) { this.rawMaterialName = rawMaterialName; }
    public void setDayConsumption(double dayConsumption) { this.dayConsumption = dayConsumption; }
    public void setMonthConsumption(double monthConsumption) { this.monthConsumption = monthConsumption; }
    public void setStockQuantityOfUnit(double stockQuantityOfUnit) { this.stockQuantityOfUnit = stockQuantityOfUnit; }
    public void setStockUnitName(String stockUnitName) { this.stockUnitName = stockUnitName; }
    public void setStockQuantityOfPurchaseUnit(double quantity) { this.stockQuantityOfPurchaseUnit = quantity; }
    public void setPurchaseUnitName(String purchaseUnitName) { this.purchaseUnitName = purchaseUnitName; }
}
