/*
 * Passes a settlement row's checked-state change to a static method of PosActivitySettlementDialog
 * and hands the before-change check to RowLayoutHelper, through one shared instance that holds no
 * state.
 */
package com.ixsalia.main;

import com.ixsalia.ui.view.RowLayoutHelper;
import com.ixsalia.ui.view.RowLayoutView;

public final class SettlementRowListener2 implements RowLayoutView.ToggleListener {
    /**
     * The only instance, since the constructor is private.
     */
    public static final SettlementRowListener2 INSTANCE = new SettlementRowListener2();

    private SettlementRowListener2() {
    }

    @Override
    public final void onCheckedChanged(RowLayoutView rowLayoutView, boolean checked) {
        PosActivitySettlementDialog.access$13000(rowLayoutView, checked);
    }

    @Override
    public boolean onCheckedChanging(boolean checked) {
        return RowLayoutHelper.onCheckedChanging(this, checked);
    }
}
