/*
 * Adapter that turns a group picker selection into a call on the owning edit dialog. It passes the
 * picked position unchanged to selectGroup.
 */
package com.ixsalia.attribute;

import com.ixsalia.ui.dialog.SpinnerDialog2;

public final class AttributeDialogGroupPickerListener
        implements SpinnerDialog2.SpinnerDialogListener {
    private final AttributeEditDialog dialog;

    public AttributeDialogGroupPickerListener(AttributeEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(int position) {
        dialog.selectGroup(position);
    }
}
