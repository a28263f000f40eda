/*
 * Forwards each item chosen in a spinner dialog to the binding activity's onDialogItemSelected,
 * passing the selected id through unchanged.
 */
package com.ixsalia.pos.industry.weiorder;

import com.ixsalia.ui.dialog.SpinnerDialog2.SpinnerDialogListener;

public final class BindingDialogListener implements SpinnerDialogListener {
    private final WeChatWeshopBindingActivity activity;

    public BindingDialogListener(WeChatWeshopBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int selectId) {
        activity.onDialogItemSelected(selectId);
    }
}
