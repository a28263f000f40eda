/*
 * Row binding that stores the product given to setItem but shows nothing from it on the row's
 * views, because executeBindings is empty.
 */
package com.ixsalia.diamond.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.ixsalia.entity.NewScanOrderInfoProductEntity;

/** The scan order product row's binding as the binder mapper creates it: it keeps the row's product. */
public class ProductScanorderNewsItemBindingImpl extends ProductScanorderNewsItemBinding {

    public ProductScanorderNewsItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Clears the root's layout tag before setRootTag attaches this binding to the root.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void setItem(@Nullable NewScanOrderInfoProductEntity item) {
        // Only stores the reference; no rebind is requested, so the views stay as they were.
        mItem = item;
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
        // Returns false for every id, the item's included, so assigning through setVariable does
        // not reach setItem.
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
