/*
 * Holds non-null handles to five views of an inflated layout: a LinearLayout used as the close
 * control, two RecyclerViews and two TextViews. A concrete subclass finds the views and passes
 * them to the constructor, which stores each one once. This class declares no bindable variables.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class TableListDialogBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout ivClose;

  @NonNull
  public final RecyclerView rvArea;

  @NonNull
  public final RecyclerView rvTable;

  @NonNull
  public final TextView tvTableManager;

  @NonNull
  public final TextView tvTableSetting;

  protected TableListDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout ivClose, View lineArea, View lineTable, RelativeLayout llTable,
      FrameLayout navHostFragment, RelativeLayout rlArea, RelativeLayout rlNavHostFragment,
      RecyclerView rvArea, RecyclerView rvTable, RelativeLayout titleL, TextView tvTableManager,
      TextView tvTableSetting) {
    // The binding component, the root view and the count of observed fields go to ViewDataBinding
    // first, as Java requires, before the handles are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivClose = ivClose;
    this.rvArea = rvArea;
    this.rvTable = rvTable;
    this.tvTableManager = tvTableManager;
    this.tvTableSetting = tvTableSetting;
  }
}
