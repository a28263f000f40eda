package com.ixsalia.member.setting.vipdiscounts;

import com.ixsalia.ui.dialog.SpinnerDialog2;

/**
 * A picker listener that delegates result resolution to the parent fragment.
 */
public final class VipGiftDialogListener implements SpinnerDialog2.SpinnerDialogListener {

    private final VipGiftSettingFragment fragment;

    public VipGiftDialogListener(VipGiftSettingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Forwards the selected option to the fragment.
     *
     * @param which clicked item index
     */
    @Override
    public final void onItemSelected(int which) {
        // The index follows the option order in showUsageModeDialog: 0 is fixed amount, 1 is fixed
        // ratio.
        fragment.onUsageModeSelected(which);
    }
}
