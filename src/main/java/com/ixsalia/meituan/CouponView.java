/*
 * Display callbacks for coupon lists with checked products, bind results per coupon code, shop
 * lists and the coupon page.
 */
package com.ixsalia.meituan;

import java.util.ArrayList;

public interface CouponView {
    void showCoupons(ArrayList<CouponItem> couponList, String[] _chkProducts);
    void showBindResult(String[] couponCodes, boolean successOnly);
    void showShops(ArrayList<CouponItem> couponList);
    void showCouponPage();
}
