package com.ixsalia.report.models;

/**
 * One report line. Setters return this so calls can be chained. Strings stay null and numbers stay
 * 0 until they are set.
 */
public class ReportRow
{

    private double amount;
    private double quantity;

    private String title;
    private String code;
    private String remark;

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
}
