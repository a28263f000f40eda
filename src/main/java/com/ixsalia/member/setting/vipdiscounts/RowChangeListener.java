package com.ixsalia.member.setting.vipdiscounts;

import com.ixsalia.ui.view.RowLayoutView;

/**
 * Forwards default payment toggle changes to the fragment, which only records them until save.
 */
public final class RowChangeListener implements RowLayoutView.ToggleListener {

    private final VipGiftSettingFragment fragment;

    public RowChangeListener(VipGiftSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RowLayoutView source, boolean isChecked) {
        fragment.onRowSwitched(source, isChecked);
    }
}
