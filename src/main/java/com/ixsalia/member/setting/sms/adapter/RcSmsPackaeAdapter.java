/*
 * Binds each SMS package price entry to a purchase-list row showing a highlighted quantity, a
 * total, the current price, a struck-through old price and an optional remark, and registers the
 * row container for child clicks so the list's owner can react to a pick.
 */
package com.ixsalia.member.setting.sms.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.member.setting.sms.SmsPriceInfo;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.vip.R;

import app.theme.ThemeHelper;

import java.util.List;

public class RcSmsPackaeAdapter extends BaseQuickAdapter<SmsPriceInfo, BaseViewHolder> {

    private Context context;

    public RcSmsPackaeAdapter(Context context, @Nullable List<SmsPriceInfo> data) {
        super(R.layout.listview_item_buy_sms, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SmsPriceInfo item) {
        // The count is used twice: it is formatted into the quantity sentence and also passed on
        // its own to highlight, together with size 16 and the themed caveat colour.
        SpannableString stringCount = StringUtils.highlight(String.format(context.getResources().getString(R.string.vip_sms_qty), item.count + ""), item.count + "", 16,
                ThemeHelper.getThemedColor(context, R.color.caveat_text_color));
        helper.setText(R.id.tv_discount_msg, stringCount);

        String total = String.format(context.getResources().getString(R.string.vip_sms_discount), item.total + "");
        helper.setText(R.id.tv_discount, total);

        String amount = String.format(mContext.getResources().getString(R.string.vip_sms_package_price), item.amount + "");
        helper.setText(R.id.tv_now_price, amount);

        String discount = String.format(mContext.getResources().getString(R.string.vip_sms_old_price), item.discount + "");
        // All three spans cover the whole old-price text, so the entire string is drawn in normal
        // style, struck through and at 13 density-independent pixels.
        SpannableString shopPrice = new SpannableString(discount);
        shopPrice.setSpan(new StyleSpan(Typeface.NORMAL), 0, discount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shopPrice.setSpan(new StrikethroughSpan(), 0, discount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shopPrice.setSpan(new AbsoluteSizeSpan(13, true), 0, discount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.tv_old_price, shopPrice);

        if (!StringUtils.isBlank(item.remark)) {
            ((IconFontTextView)helper.getView(R.id.iv_package_description)).setText(item.remark);
            helper.getView(R.id.iv_package_description).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the remark's space in the row, so rows with and
            // without a remark keep the same layout.
            helper.getView(R.id.iv_package_description).setVisibility(View.INVISIBLE);
        }
        // Clicks on the row container reach the adapter's item child click listener rather than
        // the plain item click listener.
        helper.addOnClickListener(R.id.ll_sms_item);
    }
}
