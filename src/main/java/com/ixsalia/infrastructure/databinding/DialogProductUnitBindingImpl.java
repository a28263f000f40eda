/*
 * Binds the product unit dialog by filling a slot array in a single pass over the view tree and
 * casting each slot to the type of its field. The tag on the root is replaced by the binding
 * itself, and a rebind is requested, which has no work to do because no variables exist.
 */
package com.ixsalia.infrastructure.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.ixsalia.infrastructure.R;

/** Finds the views of dialog_product_unit by id; the layout binds no variables. */
public class DialogProductUnitBindingImpl extends DialogProductUnitBinding {

    /**
     * Maps a view id to its slot in the bindings array; ids that are absent from this map are not
     * captured.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Slot 0 is the root.
        viewIdMap.put(R.id.i_default_item, 1);
        viewIdMap.put(R.id.ll_close, 2);
        viewIdMap.put(R.id.ll_default_view, 3);
        viewIdMap.put(R.id.rv_product_unit, 4);
        viewIdMap.put(R.id.tv_product_unit_type, 5);
    }

    public DialogProductUnitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root in slot 0 plus the five mapped views; null means the layout includes
        // no other layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewIdMap));
    }

    private DialogProductUnitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 5 follow the order of viewIdMap, so a change to the map has to be matched
        // here.
        super(bindingComponent, root, 0,
                (android.widget.LinearLayout) bindings[1],
                (android.widget.LinearLayout) bindings[2],
                (android.widget.LinearLayout) bindings[3],
                (androidx.recyclerview.widget.RecyclerView) bindings[4],
                (android.widget.TextView) bindings[5]);
        root.setTag(null);
        // Stores this binding on the root, which lets the binding be found again from the view.
        setRootTag(root);
        // Schedules executeBindings through requestRebind; that method is empty, so the pass does
        // nothing.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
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
