/*
 * Keeps the merge pane's views in final fields. The protected constructor stores eleven views
 * handed over by a subclass in a fixed order. It then points five extra fields at some of those
 * same views, so each of those views has two names, and a change made through one name shows
 * through the other.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The views of the layout that TableMergeFragmentBindingImpl binds, by id; the layout has no variables.
 */
public abstract class TableMergeFragmentBinding extends ViewDataBinding {
    /**
     * Set once in the constructor and never reassigned, like every field here.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clChangeTable;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clChangeTableError;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clEmptyTable;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clLayout;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvTableNumber;

    @NonNull
    public final android.widget.TextView tvCancel;

    @NonNull
    public final android.widget.TextView tvChangeTableError;

    @NonNull
    public final android.widget.TextView tvChangeTableErrorLabel;

    @NonNull
    public final android.widget.TextView tvChangeTableOccupy;

    @NonNull
    public final android.widget.TextView tvConfirm;

    /** The merge pane reads its modes' views under these names: no source table, source refused, the source table */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutModeOne;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutModeTwo;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clChange;
    @NonNull
    public final android.widget.TextView tvTableName;
    @NonNull
    public final android.widget.TextView tvPersonInfo;

    /**
     * The eleven views must arrive in the order of this list. Ten of them are ConstraintLayout or
     * TextView, so swapping two same-typed neighbours compiles and stores a view under the wrong
     * name.
     */
    protected TableMergeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.constraintlayout.widget.ConstraintLayout clChangeTable, androidx.constraintlayout.widget.ConstraintLayout clChangeTableError, androidx.constraintlayout.widget.ConstraintLayout clEmptyTable, androidx.constraintlayout.widget.ConstraintLayout clLayout, androidx.constraintlayout.widget.ConstraintLayout rootLayout, androidx.recyclerview.widget.RecyclerView rvTableNumber, android.widget.TextView tvCancel, android.widget.TextView tvChangeTableError, android.widget.TextView tvChangeTableErrorLabel, android.widget.TextView tvChangeTableOccupy, android.widget.TextView tvConfirm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clChangeTable = clChangeTable;
        this.clChangeTableError = clChangeTableError;
        this.clEmptyTable = clEmptyTable;
        this.clLayout = clLayout;
        this.rootLayout = rootLayout;
        this.rvTableNumber = rvTableNumber;
        this.tvCancel = tvCancel;
        this.tvChangeTableError = tvChangeTableError;
        this.tvChangeTableErrorLabel = tvChangeTableErrorLabel;
        this.tvChangeTableOccupy = tvChangeTableOccupy;
        this.tvConfirm = tvConfirm;
        // layoutModeOne is clEmptyTable, layoutModeTwo is clChangeTableError and clChange is
        // clChangeTable; for example, hiding layoutModeTwo hides clChangeTableError itself.
        this.layoutModeOne = clEmptyTable;
        this.layoutModeTwo = clChangeTableError;
        this.clChange = clChangeTable;
        // tvTableName shares its view with tvChangeTableOccupy, and tvPersonInfo shares its view
        // with tvChangeTableError, so text set through tvPersonInfo replaces whatever
        // tvChangeTableError showed.
        this.tvTableName = tvChangeTableOccupy;
        this.tvPersonInfo = tvChangeTableError;
    }
}
