/*
 * Concrete binding for the promotion list layout. The public constructor walks the inflated view
 * tree once, collecting five views into an array at the slot indexes given by viewIdMap, and
 * passes them to the base class. No variables are bound, so executing bindings only clears the
 * dirty flag.
 */
package com.ixsalia.promotion.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.promotion.R;

public class ActivityPromotionOnlineListBindingImpl extends ActivityPromotionOnlineListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Slot 0 is the root view. Slots 1 to 4 are looked up by id here and must match the array
        // positions cast in the private constructor.
        viewIdMap.put(R.id.layout_promotion_list, 1);
        viewIdMap.put(R.id.ll_assets, 2);
        viewIdMap.put(R.id.iv_assets_qr, 3);
        viewIdMap.put(R.id.rcv_promotion_list, 4);
    }

    private long dirtyFlags = -1L;

    public ActivityPromotionOnlineListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 5 sizes the bindings array: the root plus the four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }
    private ActivityPromotionOnlineListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ImageView) bindings[3]
                , (android.view.View) bindings[1]
                , (android.widget.LinearLayout) bindings[2]
                , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        );
        rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that the first pass runs executeBindings, and
        // hasPendingBindings reports true until it does.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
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
            // Clearing the flag under the same lock that invalidateAll uses keeps
            // hasPendingBindings false until the next invalidation.
            this.dirtyFlags = 0;
        }
    }
}
