/*
 * Generated binding for the unit list screen. It maps the layout's views by id into slots and
 * hands them, cast to their field types, to the parent constructor; since the layout has no
 * variables, its binding callbacks do nothing.
 */
package com.ixsalia.diamond.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.ui.textView.IconFontTextView;

/** The unit list screen's binding as the binder mapper creates it: it finds the layout's views and binds no variables. */
public class ActivityProductUnitListBindingImpl extends ActivityProductUnitListBinding {

    /**
     * Maps each view id to its slot in the array mapBindings returns; it is filled once in the
     * static block before any instance is built.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 0 is the root; the views with ids follow.
        sViewsWithIds.put(com.ixsalia.diamond.R.id.back, 1);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.divider, 2);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.action_tip, 3);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.my_unit_recycler, 4);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.choose_unit_list, 5);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.btn_create_product_unit, 6);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.rv_product_unit_type_list, 7);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.rv_product_unit, 8);
    }

    public ActivityProductUnitListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: slot 0 for the root plus the eight ids mapped above; the count must exceed the
        // largest slot index (8) or the array would be too short.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private ActivityProductUnitListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order here must agree with the static map: slot 1 (back) goes to the parent's first
        // view argument and slot 8 (rv_product_unit) to the last.
        super(bindingComponent, root, 0, (IconFontTextView) bindings[1], (View) bindings[2],
                (RelativeLayout) bindings[3], (RecyclerView) bindings[4], (RecyclerView) bindings[5],
                (View) bindings[6], (RecyclerView) bindings[7], (RecyclerView) bindings[8]);
        ((View) bindings[0]).setTag(null);
        // Ties this binding to the root view so it can be found again from that view.
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
