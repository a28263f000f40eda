package com.ixsalia.pos.industry.weiorder;

import android.content.Intent;
import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

/** The coupon row: opens the coupon list with the screen's coupons; its result comes back under request code 1. */
final class CouponClickListener implements View.OnClickListener {
    private final TakeOutMarketingActivity activity;

    CouponClickListener(TakeOutMarketingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        Intent i = new Intent(activity, WeshopCouponsActivity.class);
        i.putExtra("couponList", activity.coupons);
        activity.startActivityForResult(i, 1);
    }
}
