/*
 * Connects the product type picker to AttributeGroupDialog: row taps toggle that type by index,
 * and the confirm result goes to DialogCallbacks.
 */
package com.ixsalia.attribute;

import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;

public final class ProductTypeSelectListener implements SpinnerDialog2.SpinnerDialogListener{
    private final AttributeGroupDialog dialog;

    public ProductTypeSelectListener(AttributeGroupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(int i) {
        // i must follow the dialog's productTypes order.
        dialog.toggleSelect(i);
    }

    @Override
    public void onConfirm(boolean cancel) {
        DialogCallbacks.dispatchResult(this, cancel);
    }
}
