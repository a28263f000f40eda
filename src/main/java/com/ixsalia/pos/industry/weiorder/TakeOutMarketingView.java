package com.ixsalia.pos.industry.weiorder;

import java.util.ArrayList;

/** The takeout marketing screen as its presenter drives it. */
public interface TakeOutMarketingView {
    void setCoupons(ArrayList<DiscountRule> coupons);

    void setStartPrice(double startPrice);

    void setWechatDiscount(double wechatDiscount);

    void setOrderDiscount(double orderDiscount);

    void showError(String message);

    void showProgress();

    void hideProgress();

    void exit();
}
