/*
 * Handles the result of a coupon check for an owning layout. A negative first value is an error
 * code that becomes a toast. A non-negative value is shown as the discount in the owner's center
 * text, then the input dialog closes and the owner's discount listener gets the whole pair.
 */
package com.ixsalia.ui.container;

import android.text.Html;
import android.util.Pair;
import android.view.View;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.dialog.SoftInputDialog;
import com.ixsalia.util.helpers.ToastUtils;

import io.reactivex.functions.Consumer;

class CouponVerifyConsumer implements Consumer<Pair<Double, Double>> {
    final LayoutLeftTextRightLabelWithAddButton owner;
    final SoftInputDialog dialog;

    CouponVerifyConsumer(LayoutLeftTextRightLabelWithAddButton owner, SoftInputDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void accept(Pair<Double, Double> discountAndCredit) throws Exception {
        // First must be non-null, since comparing it unboxes it; on any negative value the dialog
        // stays open, and values other than -1, -2 and -3 return without a message.
        if (discountAndCredit.first < 0) {
            if (discountAndCredit.first == -1) {
                ToastUtils.instance.showText(owner.context.getString(R.string.account_verify_failed));
            } else if (discountAndCredit.first == -2) {
                ToastUtils.instance.showText(owner.context.getString(R.string.code_error_try_again));
            } else if (discountAndCredit.first == -3) {
                ToastUtils.instance.showText(owner.context.getString(R.string.coupon_time_used_up));
            }
            return;
        }
        owner.centerBackgroundView.setVisibility(View.VISIBLE);
        String text = "<font color=\"#df554a\">%1$s"
                + owner.context.getString(R.string.money_unit)
                + "</font>"
                + owner.context.getString(R.string.coupon);
        // With first = 5.0, %1$s formats to "5.0", so the result is that amount plus the money
        // unit inside the font tag, followed by the coupon string.
        owner.setCenterText(Html.fromHtml(String.format(text, discountAndCredit.first)));
        dialog.dismiss();
        if (owner.discountListener != null) {
            owner.discountListener.onDiscountResult(discountAndCredit);
        }
    }
}
