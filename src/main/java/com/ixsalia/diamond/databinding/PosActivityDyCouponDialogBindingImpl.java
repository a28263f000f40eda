/*
 * Concrete dialog binding: the parent constructor does all the view lookup, and every binding
 * callback is a no-op because the layout has no variables.
 */
package com.ixsalia.diamond.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** The dialog's binding as the binder mapper creates it; it binds no variables. */
public class PosActivityDyCouponDialogBindingImpl extends PosActivityDyCouponDialogBinding {

    public PosActivityDyCouponDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever pending to flush.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, telling callers that no variable of that id exists here.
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
