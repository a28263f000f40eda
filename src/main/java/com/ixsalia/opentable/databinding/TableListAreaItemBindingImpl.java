/*
 * Concrete binding for an area list row. setArea and setSelected store their value, set a dirty
 * bit and request a rebind. executeBindings then writes the area's name into nameText and shows or
 * hides checkLayout from the selected flag, each only when its own bit or the full-invalidate bit
 * is set. Nothing is observed, so a change inside an AreaEntity appears only after the next
 * setArea or invalidateAll.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixsalia.entity.AreaEntity;
import com.ixsalia.opentable.BindingIds;

public class TableListAreaItemBindingImpl extends TableListAreaItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // Dirty bits: 0x1 selected, 0x2 area, 0x4 everything
    private long mDirtyFlags = -1L;

    public TableListAreaItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots and no id map, so all three views are found by tag: slot 0 becomes
        // contentLayout, slot 1 nameText and slot 2 checkLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private TableListAreaItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (RelativeLayout) bindings[0]
            , (RelativeLayout) bindings[2]
            );
        this.nameText.setTag(null);
        this.contentLayout.setTag(null);
        this.checkLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone passes both masks used below (0x5 and 0x6), so a full invalidate
                // refreshes both the name and the check layout.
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
        boolean variableSet = true;
        if (BindingIds.selected == variableId) {
            setSelected((Boolean) variable);
        }
        else if (BindingIds.area == variableId) {
            setArea((AreaEntity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelected(@Nullable Boolean Selected) {
        // Setting 0x1 refreshes only the check layout on the next pass; for example, 0x1 & 0x6 is
        // 0, so the name text is not rewritten.
        this.mSelected = Selected;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.selected);
        super.requestRebind();
    }
    @Override
    public void setArea(@Nullable AreaEntity Area) {
        // Setting 0x2 refreshes only the name text, and a null area leaves that text null.
        this.mArea = Area;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BindingIds.area);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot and clears the flags under the lock, so a setter called during the pass
        // sets fresh bits for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean selected = mSelected;
        int selectedViewVisibleViewGONE = 0;
        AreaEntity area = mArea;
        String areaAreaName = null;
        boolean selectedBooleanValueOf = false;

        if ((dirtyFlags & 0x5L) != 0) {
                        // safeUnbox turns a null selected into false, so an unset flag is treated
                        // as unselected.
                        selectedBooleanValueOf = ViewDataBinding.safeUnbox(selected);
                    if((dirtyFlags & 0x5L) != 0) {
                        if(selectedBooleanValueOf) {
                                dirtyFlags |= 0x10L;
                        }
                        else {
                                dirtyFlags |= 0x8L;
                        }
                    }

                        // the check mark is only shown for the selected area
                        selectedViewVisibleViewGONE = (selectedBooleanValueOf) ? (0) : (8);
        }
        if ((dirtyFlags & 0x6L) != 0) {

                // A null area skips the read and leaves areaAreaName null.
                if (area != null) {
                    // read area.areaName
                    areaAreaName = area.getAreaName();
                }
        }
        // Views are written under the same masks used to compute their values: 0x6 for the name
        // and 0x5 for visibility, where 8 and 0 are View.GONE and View.VISIBLE.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, areaAreaName);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.checkLayout.setVisibility(selectedViewVisibleViewGONE);
        }
    }
}
