package com.ixsalia.member.setting.sms;

/**
 * 短信购买请求
 */
public class SmsRequestFields {

    /**
     * 购买短信数量
     */
    public String quantity;
    /**
     * 订单号
     */
    public String orderNo;
    /**
     * 交易金额
     */
    public String totalAmount;
    /**
     * 店铺id
     */
    public String shopId;
    /**
     * 购买短信标题
     */
    public String subject;
    /**
     * 支付方式
     */
    public String payType;
}
