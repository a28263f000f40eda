/*
 * Builds the move-table pane binding from an inflated root. mapBindings walks the view tree and
 * fills an eight-slot array using the id table, and the private constructor casts slots one to
 * seven into the base fields. The layout has no variables to watch, so a rebind does nothing but
 * clear the dirty flag.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.opentable.R;

/**
 * The binding of table_message_fragment: its views found by id; no variables, so nothing to bind.
 */
public class TableMessageFragmentBindingImpl extends TableMessageFragmentBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root itself, so the ids take slots 1 to 7; for example, cl_change goes to
        // slot 3, which the constructor passes on as clChange.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_idle, 1);
        sViewsWithIds.put(R.id.cl_empty, 2);
        sViewsWithIds.put(R.id.cl_change, 3);
        sViewsWithIds.put(R.id.tv_table_info, 4);
        sViewsWithIds.put(R.id.tv_move_tip, 5);
        sViewsWithIds.put(R.id.tv_cancel_move, 6);
        sViewsWithIds.put(R.id.tv_confirm_move, 7);
    }

    /**
     * Starts with all bits set, so the binding counts as pending before the first invalidateAll.
     */
    private long dirtyFlags = -1L;

    public TableMessageFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the slot count: the root plus the seven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private TableMessageFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the base constructor, not slot order: slots 3, 2 and 1 become
        // clChange, clEmpty and clIdle, and slots 6, 7, 5 and 4 become the four TextViews.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[3], (ConstraintLayout) bindings[2],
                (ConstraintLayout) bindings[1], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[5],
                (TextView) bindings[4]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first rebind runs executeBindings, which then clears the
        // flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings has run once.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for every id and ignores the value, since the layout declares no variable.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only clears the flags, because no view holds a bound expression to refresh.
            dirtyFlags = 0;
        }
    }
}
