/*
 * Adapts a SpinnerDialog2 listener to a MemberInfoActivity.ItemSelectionHandler. A selected
 * position is passed straight to the handler. A confirm result is handed, together with this
 * listener, to DialogCallbacks.dispatchResult.
 */
package com.ixsalia.member;

import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;

public final class MemberInfoListener implements SpinnerDialog2.SpinnerDialogListener {
    private final MemberInfoActivity.ItemSelectionHandler callback;

    public MemberInfoListener(MemberInfoActivity.ItemSelectionHandler callback) {
        this.callback = callback;
    }
    @Override
    public final void onItemSelected(int position) {
        this.callback.onItemSelected(position);
    }

    @Override
    public void onConfirm(boolean confirmed) {
        DialogCallbacks.dispatchResult(this, confirmed);
    }

}
