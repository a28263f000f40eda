package com.ixsalia.product;

import com.ixsalia.ui.dialog.SpinnerDialog2;

/**
 * Passes a pick in the product dialog's attribute group list on to the dialog, which handles the
 * "add" entry at position 0 and toggles the groups after it.
 */
public class AttributeGroupSelectListener implements SpinnerDialog2.SpinnerDialogListener {
    private final ProductEditDialog dialog;

    public AttributeGroupSelectListener(ProductEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(int index) {
        dialog.onAttributeGroupItemClick(index);
    }
}
