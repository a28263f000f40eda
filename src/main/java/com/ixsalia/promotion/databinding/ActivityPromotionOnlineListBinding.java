/*
 * Declares the abstract data binding for the promotion list screen. Of the views the subclass
 * supplies, only the root ConstraintLayout and the RecyclerView are kept as public fields.
 */
package com.ixsalia.promotion.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityPromotionOnlineListBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final RecyclerView promotionList;

    /**
     * Parameters arrive in the order the subclass casts them from its bindings array. The
     * RecyclerView passed as rcvPromotionList is stored as promotionList.
     */
    protected ActivityPromotionOnlineListBinding(Object bindingComponent, View root, int pLocalFieldCount, ConstraintLayout rootLayout,
                                                 ImageView ivAssetsQr, View layoutPromotionList, LinearLayout llAssets,
                                                 RecyclerView rcvPromotionList) {
        super(bindingComponent, root, pLocalFieldCount);
        this.rootLayout = rootLayout;
        this.promotionList = rcvPromotionList;
    }
}
