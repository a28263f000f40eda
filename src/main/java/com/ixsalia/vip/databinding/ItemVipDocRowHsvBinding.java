/*
 * Binds one member document row layout to a VipDocEntity. inflate inflates item_vip_doc_row_hsv
 * and wraps it in ItemVipDocRowHsvBindingImpl, which passes the row's root layout and twelve text
 * views into the constructor. getEntity returns whatever mEntity holds.
 */
package com.ixsalia.vip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.member.report.vipdoc.VipDocEntity;
import com.ixsalia.ui.CustomerLinearLayout;
import com.ixsalia.vip.R;

/**
 * Binding of item_vip_doc_row_hsv, a member document row (not in the first commit; written for its implementation
 * ItemVipDocRowHsvBindingImpl and the row holder VipDocViewHolder): the row and its twelve texts, the document as
 * its one variable. The holder takes taps on clickView, the row itself.
 */
public abstract class ItemVipDocRowHsvBinding extends ViewDataBinding {
    @NonNull public final CustomerLinearLayout rootLayout;
    @NonNull public final View clickView;
    @NonNull public final TextView tvBaseAfter;
    @NonNull public final TextView tvBaseConsume;
    @NonNull public final TextView tvChargeType;
    @NonNull public final TextView tvGiftAfter;
    @NonNull public final TextView tvGiftConsume;
    @NonNull public final TextView tvUserName;
    @NonNull public final TextView tvNewAmount;
    @NonNull public final TextView tvOldAmount;
    @NonNull public final TextView tvDateTime;
    @NonNull public final TextView tvPoints;
    @NonNull public final TextView tvReceived;
    @NonNull public final TextView tvShopName;

    @Bindable
    protected VipDocEntity mEntity;

    /**
     * The twelve text views are taken by position and all share the TextView type, so a caller
     * that swaps two arguments still compiles but fills the wrong fields.
     */
    protected ItemVipDocRowHsvBinding(DataBindingComponent component, View root, int localFieldCount,
            CustomerLinearLayout rootLayout, TextView tvBaseAfter, TextView tvBaseConsume, TextView tvChargeType,
            TextView tvGiftAfter, TextView tvGiftConsume, TextView tvUserName, TextView tvNewAmount, TextView tvOldAmount,
            TextView tvDateTime, TextView tvPoints, TextView tvReceived, TextView tvShopName) {
        super(component, root, localFieldCount);
        this.rootLayout = rootLayout;
        // clickView is not a separate view: it aliases rootLayout, so a listener set on either one
        // lands on the same row view.
        this.clickView = rootLayout;
        this.tvBaseAfter = tvBaseAfter;
        this.tvBaseConsume = tvBaseConsume;
        this.tvChargeType = tvChargeType;
        this.tvGiftAfter = tvGiftAfter;
        this.tvGiftConsume = tvGiftConsume;
        this.tvUserName = tvUserName;
        this.tvNewAmount = tvNewAmount;
        this.tvOldAmount = tvOldAmount;
        this.tvDateTime = tvDateTime;
        this.tvPoints = tvPoints;
        this.tvReceived = tvReceived;
        this.tvShopName = tvShopName;
    }

    /**
     * Abstract here, so whatever storing and refreshing an entity involves is left to the
     * subclass.
     */
    public abstract void setEntity(@Nullable VipDocEntity entity);

    @Nullable
    public VipDocEntity getEntity() {
        return mEntity;
    }

    @NonNull
    public static ItemVipDocRowHsvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always builds the Impl subclass with a null binding component. attachToParent goes
        // straight to LayoutInflater, and with a RecyclerView parent it must be false because the
        // recycler attaches rows itself.
        return new ItemVipDocRowHsvBindingImpl(null, inflater.inflate(R.layout.item_vip_doc_row_hsv, parent, attachToParent));
    }
}
