/*
 * Concrete binding for the table-info layout. Its static table maps 23 layout ids to slots 1 to
 * 23, mapBindings fills a 24-slot array with the root at slot 0, and the private constructor hands
 * the slots to the base class by position. It has no variables and observes nothing, so a binding
 * pass only clears the dirty bit and sets no view values.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.opentable.R;
import com.ixsalia.ui.textView.IconFontTextView;

public class TableInfoFragmentBindingImpl extends TableInfoFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put ties a view id to the array slot that the constructor casts, so changing a
        // number here means changing the matching bindings index below. For example,
        // R.id.btnCancel at 22 becomes cancelButton.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_keyboard, 1);
        sViewsWithIds.put(R.id.rl_table_title, 2);
        sViewsWithIds.put(R.id.tvTableName, 3);
        sViewsWithIds.put(R.id.tvTableMaxPerson, 4);
        sViewsWithIds.put(R.id.table_person_label, 5);
        sViewsWithIds.put(R.id.v_top_line, 6);
        sViewsWithIds.put(R.id.l_person, 7);
        sViewsWithIds.put(R.id.tv_person, 8);
        sViewsWithIds.put(R.id.etTablePerson, 9);
        sViewsWithIds.put(R.id.ll_order_note, 10);
        sViewsWithIds.put(R.id.tv_order_note, 11);
        sViewsWithIds.put(R.id.l_hourly_fee, 12);
        sViewsWithIds.put(R.id.tv_hourly_fee, 13);
        sViewsWithIds.put(R.id.etHourlyFee, 14);
        sViewsWithIds.put(R.id.ll_start_time, 15);
        sViewsWithIds.put(R.id.tv_start_time, 16);
        sViewsWithIds.put(R.id.iv_start_time, 17);
        sViewsWithIds.put(R.id.ll_end_time, 18);
        sViewsWithIds.put(R.id.tv_end_time, 19);
        sViewsWithIds.put(R.id.iv_end_time, 20);
        sViewsWithIds.put(R.id.ll_operation, 21);
        sViewsWithIds.put(R.id.btnCancel, 22);
        sViewsWithIds.put(R.id.btnSure, 23);
    }
    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public TableInfoFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 slots is the root at slot 0 plus the 23 id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private TableInfoFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Registers 0 observable fields. Each cast must match the view type found for that id, or
        // construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (TextView) bindings[22]
            , (TextView) bindings[23]
            , (EditText) bindings[14]
            , (EditText) bindings[9]
            , (IconFontTextView) bindings[20]
            , (IconFontTextView) bindings[17]
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[7]
            , (View) bindings[1]
            , (LinearLayout) bindings[18]
            , (LinearLayout) bindings[21]
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[15]
            , (RelativeLayout) bindings[2]
            , (TextView) bindings[5]
            , (TextView) bindings[19]
            , (TextView) bindings[13]
            , (TextView) bindings[11]
            , (TextView) bindings[8]
            , (TextView) bindings[16]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (View) bindings[6]
            );
        // Slot 0 is the root LinearLayout, the only view in this binding whose tag is cleared.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only dirty bit this binding uses.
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
        // Returns true for any id without storing anything, because this binding has no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered (the count is 0), so there is never a change to
        // report.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the bit set by invalidateAll is the entire binding pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
