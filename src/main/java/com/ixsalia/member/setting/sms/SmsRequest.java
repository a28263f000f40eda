/*
 * Holds the fields of an SMS purchase request: order number, amount, shop, pay type, subject and
 * quantity. The five-argument constructor fills every field except quantity, which only
 * setQuantity sets. There are no other setters, so with the no-argument constructor every field
 * except quantity stays null.
 */
package com.ixsalia.member.setting.sms;

/**
 * 短信购买请求
 */
public class SmsRequest {

    /**
     * 购买短信数量
     */
    private String quantity;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 交易金额
     */
    private String totalAmount;
    /**
     * 店铺id
     */
    private String shopId;
    /**
     * 购买短信标题
     */
    private String subject;
    /**
     * 支付方式
     */
    private String payType;

    public SmsRequest(String orderNo, String totalAmount, String shopId, String payType, String subject) {
        this.orderNo = orderNo;
        this.totalAmount = totalAmount;
        this.shopId = shopId;
        this.payType = payType;
        this.subject = subject;
    }

    public SmsRequest() {
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSubject() {
        return subject;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getShopId() {
        return payType;
    }

    public String getPayType() {
        return shopId;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

}
