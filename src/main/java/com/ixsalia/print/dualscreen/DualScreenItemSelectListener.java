/*
 * Adapts spinner dialog events for the setting fragment by pairing each chosen position with the
 * item array given at construction and passing both to onSpinnerItemSelected. Confirm results go
 * with this listener to DialogCallbacks.dispatchResult.
 */
package com.ixsalia.print.dualscreen;

import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;

public final class DualScreenItemSelectListener implements SpinnerDialog2.SpinnerDialogListener {
  private final DualScreenSettingFragment fragment;
  private final String[] items;

  public DualScreenItemSelectListener(DualScreenSettingFragment fragment, String[] items) {
    this.fragment = fragment;
    this.items = items;
  }

  @Override
  public final void onItemSelected(int position) {
    fragment.onSpinnerItemSelected(items, position);
  }

  @Override
  public void onConfirm(boolean confirmed) {
    DialogCallbacks.dispatchResult(this, confirmed);
  }
}
