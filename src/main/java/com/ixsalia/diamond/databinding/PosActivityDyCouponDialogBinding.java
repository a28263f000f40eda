/*
 * Binding for the coupon dialog that resolves fourteen views by id under the given root, once, in
 * the constructor. bind wraps an already inflated view in the generated subclass, which adds no
 * variables, so dialog code reads its widgets through these fields instead of searching again.
 */
package com.ixsalia.diamond.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixsalia.diamond.R;

/**
 * Views of pos_activity_dy_coupon_dialog (the group-buy coupon dialog), found once at bind time.
 */
public abstract class PosActivityDyCouponDialogBinding extends ViewDataBinding {
    /**
     * Each field is set once in the constructor; a layout without one of these ids leaves that
     * field null.
     */
    @NonNull public final TabLayout tabLayoutDyCoupon;
    @NonNull public final TextView iconClose;
    @NonNull public final FrameLayout flDyCouponCheck;
    @NonNull public final EditText edtDyCoupon;
    @NonNull public final TextView btnOK;
    @NonNull public final LinearLayout llDyCouponSelect;
    @NonNull public final TextView tvSelectName;
    @NonNull public final TextView title;
    @NonNull public final EditText edtDyCouponNum;
    /**
     * edtDyCouponAdd and edtDyCouponMinus are TextViews, unlike the EditText fields with the same
     * prefix.
     */
    @NonNull public final TextView edtDyCouponAdd;
    @NonNull public final TextView edtDyCouponMinus;
    @NonNull public final TextView tvDyCouponSelectUse;
    @NonNull public final LinearLayout llCouponList;
    @NonNull public final RecyclerView rvCouponList;

    protected PosActivityDyCouponDialogBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // Zero local fields: the layout observes no data objects, so ViewDataBinding tracks
        // nothing.
        super(bindingComponent, root, 0);
        tabLayoutDyCoupon = root.findViewById(R.id.tab_layout_dy_coupon);
        iconClose = root.findViewById(R.id.icon_close);
        flDyCouponCheck = root.findViewById(R.id.fl_dy_coupon_check);
        edtDyCoupon = root.findViewById(R.id.edt_dy_coupon);
        btnOK = root.findViewById(R.id.btn_ok);
        llDyCouponSelect = root.findViewById(R.id.ll_dy_coupon_select);
        tvSelectName = root.findViewById(R.id.tv_select_name);
        title = root.findViewById(R.id.title);
        edtDyCouponNum = root.findViewById(R.id.edt_dy_coupon_num);
        edtDyCouponAdd = root.findViewById(R.id.edt_dy_coupon_add);
        edtDyCouponMinus = root.findViewById(R.id.edt_dy_coupon_minus);
        tvDyCouponSelectUse = root.findViewById(R.id.tv_dy_coupon_select_use);
        llCouponList = root.findViewById(R.id.ll_coupon_list);
        rvCouponList = root.findViewById(R.id.rv_coupon_list);
    }

    @NonNull
    public static PosActivityDyCouponDialogBinding bind(@NonNull View view) {
        // Passes no binding component. The view must be the layout's root, or an ancestor of all
        // fourteen views, because every lookup searches only beneath it.
        return new PosActivityDyCouponDialogBindingImpl(null, view);
    }
}
