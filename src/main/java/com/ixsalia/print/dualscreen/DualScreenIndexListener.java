/*
 * Adapts spinner dialog events for the setting fragment: a chosen position goes to its
 * onIndexSelected, and the confirm result goes with this listener to
 * DialogCallbacks.dispatchResult.
 */
package com.ixsalia.print.dualscreen;

import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;

public final class DualScreenIndexListener implements SpinnerDialog2.SpinnerDialogListener {
  private final DualScreenSettingFragment fragment;

  public DualScreenIndexListener(DualScreenSettingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onItemSelected(int position) {
    fragment.onIndexSelected(position);
  }

  @Override
  public void onConfirm(boolean confirmed) {
    DialogCallbacks.dispatchResult(this, confirmed);
  }
}
