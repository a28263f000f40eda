/*
 * Holds the views of the promotion create screen. create inflates the layout, installs it as the
 * activity's content view and calls bindViews on the result. The field binders are built with view
 * ids, while the three plain View fields are looked up directly in the constructor. Most fields
 * are row holders of a few kinds (edit, left-right text, radio pair) covering the form inputs the
 * promotion templates draw on, so a screen shows or fills only the rows its template needs.
 */
package com.ixsalia.promotion.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.promotion.R;
import com.ixsalia.ui.container.LeftCenterRelativeHolder;
import com.ixsalia.ui.container.LeftEditHolder;
import com.ixsalia.ui.container.LeftRightTextHolder;
import com.ixsalia.ui.container.RadioPairHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.ViewUtils;

public class PromotionCreateHolder extends ViewBinder<ViewGroup> {

    public static final int LAYOUT = R.layout.activity_promotion_create;

    /* 固定折扣 */
    public ViewBinder<TextView> discountLeft = new ViewBinder<>(R.id.item_layout_discount_left);
    /**
     * Label, input and symbol of the fixed-discount row are three separate binders, each with its
     * own view id.
     */
    public ViewBinder<EditText> discountEdit = new ViewBinder<>(R.id.item_layout_et_discount);
    public ViewBinder<TextView> discountSymbol = new ViewBinder<>(R.id.item_layout_discount_symbol);

    /* 活动名称 */
    public LeftEditHolder layoutPromotionName = new LeftEditHolder(R.id.layoutPromotionName);

    /* 促销列表 */
    public ViewBinder<RecyclerView> promotionListView = new ViewBinder<>(R.id.rv_promotion_list);

    /* 促销日期 */
    public LeftCenterRelativeHolder layoutDate = new LeftCenterRelativeHolder(R.id.layoutDate);

    /* 每个模板中用到的徐标项 */
    public LeftRightTextHolder layoutFitPeople = new LeftRightTextHolder(R.id.layoutFitPeople);
    public LeftRightTextHolder layoutFitProduct = new LeftRightTextHolder(R.id.layoutFitProduct);
    public LeftRightTextHolder layoutFitType = new LeftRightTextHolder(R.id.layoutFitType);
    public LeftEditHolder layoutMinBuyAmount = new LeftEditHolder(R.id.layoutMinBuyAmount);
    public LeftEditHolder layoutMinBuyNum = new LeftEditHolder(R.id.layoutMinBuyNum);
    public LeftEditHolder layoutReduceAmount = new LeftEditHolder(R.id.layoutReduceAmount);
    public LeftEditHolder layoutReChargeAmount = new LeftEditHolder(R.id.layoutReChargeAmount);
    public LeftEditHolder layoutGiftAmount = new LeftEditHolder(R.id.layoutGiftAmount);
    public LeftRightTextHolder layoutGiftProduct = new LeftRightTextHolder(R.id.layoutGiftProduct);
    public LeftEditHolder layoutProductBuyNum = new LeftEditHolder(R.id.layoutProductBuyNum);
    public LeftEditHolder layoutEveryTimeGiftProductNum = new LeftEditHolder(R.id.layoutEveryTimeGiftProductNum);
    public LeftEditHolder layoutGiftProductTotalNum = new LeftEditHolder(R.id.layoutGiftProductTotalNum);
    public LeftEditHolder layoutAddAmount = new LeftEditHolder(R.id.layoutAddAmount);
    public RadioPairHolder layoutProductDiscountLeft = new RadioPairHolder(R.id.layoutProductDiscountLeft);


    /**
     * Plain views rather than binders: assigned in the constructor, before bindViews runs.
     */
    public View layoutProductDiscount;

    public View rootView;
    public TextView noDataView;


    /**
     * create passes android.R.id.content as flags; the superclass receives only that value, and
     * contentView is used just for the lookups below.
     */
    public PromotionCreateHolder(int flags, View contentView) {
        super(flags);
        layoutProductDiscount = ViewUtils.findView(contentView, R.id.layoutProductDiscount);
        noDataView = (TextView) ViewUtils.findView(contentView, R.id.tv_noData);
        rootView = ViewUtils.findView(contentView, R.id.activity_promotion_create);
    }

    /**
     * Replaces the activity's content view, so fields are ready only after this returns and not
     * when the constructor alone is used.
     */
    public static PromotionCreateHolder create(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(LAYOUT, null);
        activity.setContentView(contentView);
        PromotionCreateHolder holder = new PromotionCreateHolder(android.R.id.content, contentView);
        holder.bindViews(contentView);
        return holder;
    }
}
