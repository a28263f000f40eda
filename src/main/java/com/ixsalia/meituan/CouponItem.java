/*
 * Plain mutable holder for one coupon: its name, count, status and coupon code, all public fields.
 */
package com.ixsalia.meituan;

public class CouponItem {

    public String name;
    public int count;
    public int status;
    public String couponCode;
}
