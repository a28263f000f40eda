/*
 * Concrete binding for the barcode pay dialog. The constructor maps the layout's views once
 * through `mapBindings` using `sViewsWithIds`, passes them to the base class, and marks the
 * binding dirty. `mDirtyFlags` tracks pending work: `invalidateAll` sets it and requests a rebind,
 * `executeBindings` clears it, and `hasPendingBindings` reports whether it is non-zero.
 */
package com.ixsalia.payment.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.fragment.BarcodeViewModel;
import com.ixsalia.payment.BindingVariableIds;
import com.ixsalia.payment.R;

public class DialogOnlinePayByBarcodeBindingImpl extends DialogOnlinePayByBarcodeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id gets its index in the bindings array. Index 0 is the root `mboundView0`, so
        // indexes 1–8 plus the root give the count 9 passed to `mapBindings`.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.v_result, 1);
        sViewsWithIds.put(R.id.v_bottom, 2);
        sViewsWithIds.put(R.id.ll_barcode_prepare, 3);
        sViewsWithIds.put(R.id.v_barcode_icon, 4);
        sViewsWithIds.put(R.id.tv_scan_customer_payment_code_hint, 5);
        sViewsWithIds.put(R.id.ll_open_camera, 6);
        sViewsWithIds.put(R.id.tv_amount, 7);
        sViewsWithIds.put(R.id.v_line, 8);
    }
    /**
     * Starts with every bit set, so `hasPendingBindings` is already true before the constructor
     * calls `invalidateAll`.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogOnlinePayByBarcodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DialogOnlinePayByBarcodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match `sViewsWithIds`. For example, `bindings[3]` is
        // `ll_barcode_prepare`, the `RelativeLayout` expected first.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The layout tag has already been used by `DataBinderMapperImpl`. It is cleared here, and
        // `setRootTag` then ties the root view to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value keeps `hasPendingBindings` true until `executeBindings`
                // resets the flags.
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
        // Ids are compared against `BindingVariableIds`, and an unmatched id returns `false`. A
        // matching id with a value of the wrong type throws `ClassCastException` from the cast.
        if (BindingVariableIds.isShowId == variableId) {
            setIsShow((Boolean) variable);
        }
        else if (BindingVariableIds.barcodeViewModelId == variableId) {
            setBarcodeViewModel((BarcodeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsShow(@Nullable Boolean IsShow) {
    }
    @Override
    public void setBarcodeViewModel(@Nullable BarcodeViewModel BarcodeViewModel) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning `false` reports that no observed field change needs a rebind.
        return false;
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flags to 0 makes `hasPendingBindings` return `false` until the next
            // `invalidateAll`.
            mDirtyFlags = 0;
        }
    }
}
