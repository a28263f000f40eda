/*
 * Concrete binding for the acceleration package layout. The public constructor finds the views and
 * the private one hands them to the base class. With no variables, the binding tracks only one
 * dirty flag, which executeBindings clears.
 */
package com.ixsalia.diamond.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ActivityAccelerationPackageBindingImpl extends ActivityAccelerationPackageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id maps to its slot in the bindings array, 1 to 4, while slot 0 holds the root
        // ScrollView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.ixsalia.diamond.R.id.ll_acceleration_package_validity_period, 1);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.tv_acceleration_package_validity_period, 2);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.tv_notification_scope, 3);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.gv_package, 4);
    }
    // views
    @NonNull
    private final android.widget.ScrollView rootScroll;

    public ActivityAccelerationPackageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of 5 slots: slot 0 plus the four ids above. For example,
        // gv_package lands in slot 4, which becomes packageGrid.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityAccelerationPackageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.rootScroll = (android.widget.ScrollView) bindings[0];
        // Clears the layout tag that getDataBinder checked; setRootTag then stores this binding on
        // the root view.
        this.rootScroll.setTag(null);
        setRootTag(root);
        // This runs after the mDirtyFlags initializer, so the all-ones start value is replaced by
        // 0x1 and a rebind is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so a pass only clears the flag. hasPendingBindings then reports
            // false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
