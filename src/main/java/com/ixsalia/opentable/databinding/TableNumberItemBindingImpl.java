/*
 * Shows a table number entity's numbering in the entry's name view. setTableNumber and
 * invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings then copies and
 * clears those bits under a lock and writes the text when bit 0x1 or 0x4 is set.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixsalia.entity.TableNumberEntity;
import com.ixsalia.opentable.BR;
import com.ixsalia.ui.CustomerRelativeLayout;

public class TableNumberItemBindingImpl extends TableNumberItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // variables
    private long mDirtyFlags = -1L;

    @Override
    public void setTableNumber(@Nullable TableNumberEntity tableNumber) {
        this.tableNumber = tableNumber;
        synchronized(this) {
            // Bit 0x1 marks the table number as changed; the 0x5 mask in executeBindings picks it
            // up.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.tableNumber);
        super.requestRebind();
    }

    @Override
    public void setIsSelect(@Nullable Boolean isSelect) {
        this.isSelect = isSelect;
    }

    public TableNumberItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    /**
     * bindings[0] is the root layout and bindings[1] is the name view; mapBindings was asked for
     * exactly these 2 slots.
     */
    private TableNumberItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (CustomerRelativeLayout) bindings[0]
            );
        // Clears the tags that mapBindings used to find these views.
        this.name.setTag(null);
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 replaces any pending bits and passes the 0x5 mask, so the name text is
                // rewritten on the next pass.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Checks tableNumber before isSelect. An id that matches neither returns false and leaves
        // both variables unchanged.
        boolean variableSet = true;
        if (BR.tableNumber == variableId) {
            setTableNumber((TableNumberEntity) variable);
        }
        else if (BR.isSelect == variableId) {
            setIsSelect((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }



    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the flags in one locked step lets a bit set by a concurrent
            // setter survive for the next pass.
            mDirtyFlags = 0;
        }
        String textViewAndroidTextTableNumberNumbering = null;
        TableNumberEntity tableNumber = this.tableNumber;

        if ((dirtyFlags & 0x5L) != 0) {


            // A null entity leaves the text null, which clears the view. For example, flags 0x1 &
            // 0x5 give 0x1, so the numbering is read and written to the name view.
            if (tableNumber != null) {
                // read tableNumber.numbering
                textViewAndroidTextTableNumberNumbering = tableNumber.getNumbering();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.name, textViewAndroidTextTableNumberNumbering);
        }
    }
}
