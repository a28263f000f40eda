/*
 * Passes a row's completed check change on to PosActivitySettlementDialog.onRowCheckedChanged and
 * lets RowLayoutHelper decide whether a pending change is allowed.
 */
package com.ixsalia.main;

import com.ixsalia.ui.view.RowLayoutHelper;
import com.ixsalia.ui.view.RowLayoutView;

public final class SettlementRowListener implements RowLayoutView.ToggleListener {

    private final PosActivitySettlementDialog dialog;

    public SettlementRowListener(PosActivitySettlementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(RowLayoutView rowLayout, boolean check) {
        dialog.onRowCheckedChanged(rowLayout, check);
    }

    @Override
    public boolean onCheckedChanging(boolean checked) {
        return RowLayoutHelper.onCheckedChanging(this, checked);
    }
}
