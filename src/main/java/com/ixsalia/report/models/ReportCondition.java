package com.ixsalia.report.models;

import com.ixsalia.db.entity.PayType;

/**
 * What a report is asked for: the period (start and end, ms) and the filters chosen on the report
 * screen. The employee filter is read as getUserId and getEmployeeId, the pay type filter as
 * getPayType and getPayAccount (the query filter of the screen), the shopping guide as
 * getGuideUserId.
 */
public class ReportCondition {
    private long startTime;
    private long endTime;
    private long userId;
    private long orderId;
    private int type;
    private long orderSourceId;
    private String orderSourceTag = "";
    private PayType payType;
    private long[] selectedIds;
    private long[] productIds;
    private String productTransacTypes;
    private String searchKeyword;
    private String[] fieldNames;
    private String deliveryManId = "";
    private String guiderId = "";
    private int paySales;

    public ReportCondition(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getEmployeeId() { return userId; }
    public long getOrderId() { return orderId; }
    /** Cash summary: 0 all orders, 1 sales only, 2 returns only. */
    public int getType() { return type; }
    public long getOrderSourceId() { return orderSourceId; }
    public String getOrderSourceTag() { return orderSourceTag; }
    public PayType getPayType() { return payType; }
    public PayType getPayAccount() { return payType; }
    public long[] getSelectedIds() { return selectedIds; }
    public long[] getProductIds() { return productIds; }
    public String getProductTransacTypes() { return productTransacTypes; }
    public String getSearchKeyword() { return searchKeyword; }
    public String[] getFieldNames() { return fieldNames; }
    public String getDeliveryManId() { return deliveryManId; }
    public String getGuideUserId() { return guiderId; }
    /** 1: only sales paid with the pay type filter; 0: all. */
    public int getPaySales() { return paySales; }

    /** Builds a condition for a period; every filter left unset applies no filter. */
    public static class Builder {
        private final ReportCondition c;

        public Builder(long startTime, long endTime) {
            c = new ReportCondition(startTime, endTime);
        }

        public Builder setStartTime(long startTime) { c.startTime = startTime; return this; }
        public Builder setEndTime(long endTime) { c.endTime = endTime; return this; }
        public Builder setUserId(long userId) { c.userId = userId; return this; }
        public Builder setOrderId(long orderId) { c.orderId = orderId; return this; }
        public Builder setType(int type) { c.type = type; return this; }
        public Builder setOrderSource(long id, String tag) { c.orderSourceId = id; c.orderSourceTag = tag; return this; }
        public Builder setPayType(PayType payType) { c.payType = payType; return this; }
        public Builder setQueryFilter(PayType payType) { return setPayType(payType); }
        public Builder setPaySales(int paySales) { c.paySales = paySales; return this; }
        public Builder setSelectedIds(long[] ids) { c.selectedIds = ids; return this; }
        public Builder setProductIds(long[] ids) { c.productIds = ids; return this; }
        public Builder setProductTransacTypes(String types) { c.productTransacTypes = types; return this; }
        public Builder setSearchKeyword(String keyword) { c.searchKeyword = keyword; return this; }
        public Builder setFieldNames(String[] names) { c.fieldNames = names; return this; }
        public Builder setDeliveryManId(String id) { c.deliveryManId = id; return this; }
        public Builder setGuiderId(String id) { c.guiderId = id; return this; }

        public ReportCondition build() {
            return c;
        }
    }
}
