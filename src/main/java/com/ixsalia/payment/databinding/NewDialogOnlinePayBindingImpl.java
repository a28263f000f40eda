/*
 * Concrete binding for the online pay dialog. The constructor maps the layout's views once through
 * `mapBindings`, passes four of them to the base class, keeps the root and one inner
 * `LinearLayout` privately, and marks the binding dirty. `mDirtyFlags` records pending work:
 * `invalidateAll` sets it, `executeBindings` clears it, and `hasPendingBindings` reads it.
 */
package com.ixsalia.payment.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.newpay.PayViewModel;
import com.ixsalia.payment.BindingVariableIds;
import com.ixsalia.payment.R;

public class NewDialogOnlinePayBindingImpl extends NewDialogOnlinePayBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Indexes 2–5 come from this table, and 0 and 1 are the root and the inner `LinearLayout`.
        // That gives the count 6 passed to `mapBindings`.
        sViewsWithIds.put(R.id.tabLayout, 2);
        sViewsWithIds.put(R.id.rl_real_name_authentication, 3);
        sViewsWithIds.put(R.id.tv_alipay_hint, 4);
        sViewsWithIds.put(R.id.tv_wechat_hint, 5);
    }
    /**
     * Starts with every bit set, so pending work is reported even before `invalidateAll` runs.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public NewDialogOnlinePayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private NewDialogOnlinePayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match `sViewsWithIds`. For example, `bindings[2]` is the `tabLayout`
        // view, typed as the material `TabLayout`.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[3]
            , (com.google.android.material.tabs.TabLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Both private views had their tags cleared above, and `setRootTag` now ties the root view
        // to this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value keeps `hasPendingBindings` true until `executeBindings` runs.
                mDirtyFlags = 0x2L;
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
        // Only `payViewModelId` is accepted. Any other id returns `false`, and a
        // non-`PayViewModel` value throws `ClassCastException`.
        if (BindingVariableIds.payViewModelId == variableId) {
            setPayViewModel((PayViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPayViewModel(@Nullable PayViewModel PayViewModel) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning `false` reports that no observed field change needs a rebind.
        return false;
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags ends the pending state that `invalidateAll` set.
            mDirtyFlags = 0;
        }
    }
}
