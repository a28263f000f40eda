/*
 * Plain price holder for an SMS purchase: total, discount, count, amount and remark.
 */
package com.ixsalia.member.setting.sms;

/**
 * 短信价格信息
 */
public class SmsPriceInfo {

    public double total;
    public double discount;
    public int count;
    public double amount;
    public String remark;
}
