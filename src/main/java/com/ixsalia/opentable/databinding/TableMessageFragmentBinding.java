/*
 * Keeps the move-table pane's seven views in final fields, each assigned once by the protected
 * constructor from what a subclass passes.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * The views of table_message_fragment (the table list dialog's move-table pane), by id; the layout has no
 * variables.
 */
public abstract class TableMessageFragmentBinding extends ViewDataBinding {
    @NonNull public final ConstraintLayout clChange;
    @NonNull public final ConstraintLayout clEmpty;
    @NonNull public final ConstraintLayout clIdle;
    @NonNull public final TextView tvCancelMove;
    @NonNull public final TextView tvConfirmMove;
    @NonNull public final TextView tvMoveTip;
    @NonNull public final TextView tvTableInfo;

    /**
     * Three ConstraintLayouts and then four TextViews must arrive in exactly this order, because
     * swapped same-typed arguments compile and store a view under the wrong name.
     */
    protected TableMessageFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout clChange, ConstraintLayout clEmpty, ConstraintLayout clIdle, TextView tvCancelMove,
            TextView tvConfirmMove, TextView tvMoveTip, TextView tvTableInfo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clChange = clChange;
        this.clEmpty = clEmpty;
        this.clIdle = clIdle;
        this.tvCancelMove = tvCancelMove;
        this.tvConfirmMove = tvConfirmMove;
        this.tvMoveTip = tvMoveTip;
        this.tvTableInfo = tvTableInfo;
    }
}
