/*
 * Connects a SpinnerDialog2 to the settings fragment. A chosen position is forwarded to the
 * fragment's onSpinnerItemSelected, and the confirm result is passed, together with this listener,
 * to DialogCallbacks.dispatchResult.
 */
package com.ixsalia.pos.industry.weiorder;

import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;

public final class SettingChoiceListener implements SpinnerDialog2.SpinnerDialogListener {
    private final WeiOrderSettingFragment fragment;

    public SettingChoiceListener(WeiOrderSettingFragment weiOrderSettingFragment) {
        fragment = weiOrderSettingFragment;
    }

    @Override
    public final void onItemSelected(int position) {
        this.fragment.onSpinnerItemSelected(position);
    }

    @Override
    public void onConfirm(boolean confirmed) {
        DialogCallbacks.dispatchResult(this, confirmed);
    }
}
