/*
 * Abstract binding for one promotion list row. It holds the PromotionEntity variable and the three
 * text views a subclass fills, and setPromotion is the entry point that assigns the row's data.
 */
package com.ixsalia.promotion.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.db.promotion.entity.PromotionEntity;

public abstract class NewPromotionIngListItemBinding extends ViewDataBinding {

    /**
     * Bindable field written by setPromotion and read when bindings execute.
     */
    @Bindable
    protected PromotionEntity promotion;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView peopleTypeText;

    @NonNull
    public final TextView timeText;

    /**
     * The RelativeLayout bg is accepted but not kept, and tvPromotionPlan is stored as
     * peopleTypeText.
     */
    protected NewPromotionIngListItemBinding(Object bindingComponent, View root, int pLocalFieldCount, RelativeLayout bg,
                                             TextView tvPromotionName, TextView tvPromotionPlan, TextView tvPromotionTime) {
        super(bindingComponent, root, pLocalFieldCount);
        this.nameText = tvPromotionName;
        this.peopleTypeText = tvPromotionPlan;
        this.timeText = tvPromotionTime;
    }

    public abstract void setPromotion(@Nullable PromotionEntity promotion);
}
