/*
 * Connects a settings row's switch to VipGiftSettingFragment. On each change it passes the row and
 * its new checked state to onRowSwitched, and it never vetoes a change.
 */
package com.ixsalia.member.setting.vipdiscounts;

import com.ixsalia.ui.view.RowLayoutView;

public final class RowChangeListener implements RowLayoutView.ToggleListener {

    private final VipGiftSettingFragment fragment;

    public RowChangeListener(VipGiftSettingFragment fragment) {
        this.fragment = fragment;
    }

    /** Every change is allowed: the fragment only records it until save. */
    @Override
    public boolean onCheckedChanging(boolean isChecked) {
        return true;
    }

    @Override
    public final void onCheckedChanged(RowLayoutView source, boolean isChecked) {
        fragment.onRowSwitched(source, isChecked);
    }
}
