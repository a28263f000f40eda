/*
 * Data-binding class for a layout that binds no expressions. The static table assigns each view id
 * a slot in a 21-entry array. The constructor has the framework fill that array from the inflated
 * tree and casts each slot into the matching base-class view field. The dirty-flag cycle follows
 * the framework's rebind protocol: invalidateAll sets the flag, executeBindings clears it, and
 * nothing is evaluated in between.
 */
package com.ixsalia.eleme.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.eleme.R;

public class ActivityJdBindingImpl extends ActivityJdBinding {

    /**
     * No included layouts are registered, so mapBindings gets null and handles no include tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 and 1 hold the root ScrollView and its inner LinearLayout, which are found
        // without an id entry. The ids here fill slots 2 through 20, so 21 slots are passed to
        // mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.setting_layout, 2);
        sViewsWithIds.put(R.id.auto_confirm_layout, 3);
        sViewsWithIds.put(R.id.auto_print_barcode_layout, 4);
        sViewsWithIds.put(R.id.ll_bind_status, 5);
        sViewsWithIds.put(R.id.tv_bind_status, 6);
        sViewsWithIds.put(R.id.iv_bind_status, 7);
        sViewsWithIds.put(R.id.ll_unbind, 8);
        sViewsWithIds.put(R.id.tv_bind_note, 9);
        sViewsWithIds.put(R.id.btn_pay, 10);
        sViewsWithIds.put(R.id.btn_bind, 11);
        sViewsWithIds.put(R.id.ll_setting, 12);
        sViewsWithIds.put(R.id.ll_term_of_validity, 13);
        sViewsWithIds.put(R.id.iv_show_pay_info, 14);
        sViewsWithIds.put(R.id.tv_term_of_validity, 15);
        sViewsWithIds.put(R.id.renew, 16);
        sViewsWithIds.put(R.id.tv_pay_info_type, 17);
        sViewsWithIds.put(R.id.ll_refresh, 18);
        sViewsWithIds.put(R.id.btn_refresh, 19);
        sViewsWithIds.put(R.id.ivProgress, 20);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public ActivityJdBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and returns an array where each view sits at
        // the slot assigned above; slots it cannot match stay null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActivityJdBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which matches onFieldChange always
        // returning false. The casts must follow the base constructor's parameter order; a wrong
        // index casts the wrong view and fails at runtime.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[19]
            , (com.ixsalia.ui.textView.IconFontTextView) bindings[7]
            , (com.ixsalia.ui.ProgressBarCircularIndeterminate) bindings[20]
            , (com.ixsalia.ui.textView.IconFontTextView) bindings[14]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[16]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[15]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the tag that mapBindings used to find this view, so the tag is not left on the
        // view after binding.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Links this binding to the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Schedules the first binding pass. With no expressions, that pass only clears the dirty
        // flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this class uses; any nonzero value means a pass is
                // pending.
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
        // Every variable id is ignored and reported as accepted, so callers get true even though
        // nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass; after this, hasPendingBindings returns false
            // until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
