/*
 * Adapts a spinner dialog's callbacks: a chosen index goes straight to the settings fragment's
 * onSpinnerItemSelected, and the confirm result goes to DialogCallbacks.dispatchResult with this
 * listener as source.
 */
package com.ixsalia.pos.industry.weiorder;

import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;

public final class WeiOrderDialogListener implements SpinnerDialog2.SpinnerDialogListener {
    private final WeiOrderSettingFragment fragment;

    public WeiOrderDialogListener(WeiOrderSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(int index) {
        this.fragment.onSpinnerItemSelected(index);
    }

    @Override
    public void onConfirm(boolean confirmed) {
        DialogCallbacks.dispatchResult(this, confirmed);
    }
}
