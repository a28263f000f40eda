/*
 * Holds the five views of the product unit dialog as public fields, which are set once in the
 * constructor. A subclass finds the views and hands them in, so this class depends on no
 * particular lookup method.
 */
package com.ixsalia.infrastructure.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** Binding of dialog_product_unit, the product unit picker: its type label, close button, "no unit" row and unit grid. */
public abstract class DialogProductUnitBinding extends ViewDataBinding {

    /** The "no unit" row inside llDefaultView. */
    @NonNull
    public final LinearLayout iDefaultItem;

    @NonNull
    public final LinearLayout llClose;

    @NonNull
    public final LinearLayout llDefaultView;

    @NonNull
    public final RecyclerView rvProductUnit;

    @NonNull
    public final TextView tvProductUnitType;

    /**
     * The views arrive in the same order as the fields; localFieldCount is passed on unchanged to
     * ViewDataBinding.
     */
    protected DialogProductUnitBinding(Object bindingComponent, View root, int localFieldCount,
                                       LinearLayout iDefaultItem, LinearLayout llClose, LinearLayout llDefaultView,
                                       RecyclerView rvProductUnit, TextView tvProductUnitType) {
        super(bindingComponent, root, localFieldCount);
        this.iDefaultItem = iDefaultItem;
        this.llClose = llClose;
        this.llDefaultView = llDefaultView;
        this.rvProductUnit = rvProductUnit;
        this.tvProductUnitType = tvProductUnitType;
    }
}
