/*
 * Adapter that passes a picker selection to its AttributeList as the position given to
 * assignSelectedToGroup, unchanged.
 */
package com.ixsalia.attribute;

import com.ixsalia.ui.dialog.SpinnerDialog2;

public final class AttributeListGroupPickerListener
        implements SpinnerDialog2.SpinnerDialogListener {
    private final AttributeList attributeList;

    public AttributeListGroupPickerListener(AttributeList attributeList) {
        this.attributeList = attributeList;
    }

    @Override
    public final void onItemSelected(int position) {
        attributeList.assignSelectedToGroup(position);
    }
}
