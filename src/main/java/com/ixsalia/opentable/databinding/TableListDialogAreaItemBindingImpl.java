/*
 * Fills an area entry's name text from the bound area entity and uses a bit mask of pending
 * changes so the view is only touched when something changed. setAreaEntity and invalidateAll set
 * bits in mDirtyFlags and request a rebind. Later, executeBindings takes and clears those bits
 * under the same lock and writes the text when bit 0x2 or 0x4 is set.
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

import com.ixsalia.entity.AreaEntity;
import com.ixsalia.opentable.BR;
import com.ixsalia.ui.CustomerRelativeLayout;

public class TableListDialogAreaItemBindingImpl extends TableListDialogAreaItemBinding  {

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
    public void setAreaEntity(@Nullable AreaEntity areaEntity) {
        this.areaEntity = areaEntity;
        synchronized(this) {
            // Bit 0x2 marks the area entity as changed; executeBindings tests it through the 0x6
            // mask.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.areaEntity);
        super.requestRebind();
    }

    @Override
    public void setIsSelect(@Nullable Boolean isSelect) {
        this.isSelect = isSelect;
    }

    public TableListDialogAreaItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    /**
     * The bindings array holds the root layout at index 0 and the name view at index 1, in the
     * order the parent constructor expects them.
     */
    private TableListDialogAreaItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (CustomerRelativeLayout) bindings[0]
            );
        // Clears the tags that mapBindings read to find these views.
        this.name.setTag(null);
        this.layout.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the name view is written even if no entity is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops any earlier bits, but 0x4 alone still passes
                // the 0x6 mask, so the name is rewritten on the next pass.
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
        // Returns false for a variable id this layout does not declare, so the caller can tell the
        // value was not taken.
        boolean variableSet = true;
        if (BR.isSelect == variableId) {
            setIsSelect((Boolean) variable);
        }
        else if (BR.areaEntity == variableId) {
            setAreaEntity((AreaEntity) variable);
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
            // Copying and zeroing the flags in one locked step means a setter that runs during
            // binding sets fresh bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String textViewAndroidTextAreaEntityAreaName = null;
        AreaEntity areaEntity = this.areaEntity;

        if ((dirtyFlags & 0x6L) != 0) {


            // With a null entity the text stays null and the name view is cleared. For example,
            // after setAreaEntity the flags are 0x2; 0x2 & 0x6 is nonzero, so the area name is
            // read and written.
            if (areaEntity != null) {
                // read areaEntity.areaName
                textViewAndroidTextAreaEntityAreaName = areaEntity.getAreaName();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.name, textViewAndroidTextAreaEntityAreaName);
        }
    }
}
