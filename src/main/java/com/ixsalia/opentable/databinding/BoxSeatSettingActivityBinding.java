/*
 * Holds the single row view of the seat setting layout, which the subclass passes in and which is
 * stored under the name seatSettingRow.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.ui.view.RowLayoutView;

public abstract class BoxSeatSettingActivityBinding extends ViewDataBinding {
  @NonNull
  public final RowLayoutView seatSettingRow;

  protected BoxSeatSettingActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RowLayoutView showAllAreaDirectoriesL) {
    super(_bindingComponent, _root, _localFieldCount);
    this.seatSettingRow = showAllAreaDirectoriesL;
  }
}
