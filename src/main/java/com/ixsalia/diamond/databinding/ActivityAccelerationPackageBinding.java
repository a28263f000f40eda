/*
 * Abstract binding for the acceleration package screen. It exposes the package grid and two text
 * views as final fields, each set once by the subclass constructor.
 */
package com.ixsalia.diamond.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityAccelerationPackageBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView packageGrid;

  @NonNull
  public final TextView validityPeriodText;

  @NonNull
  public final TextView notificationScopeText;

  /**
   * _localFieldCount goes straight to ViewDataBinding; ActivityAccelerationPackageBindingImpl
   * passes 0 because it observes no fields.
   */
  protected ActivityAccelerationPackageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView packageGrid, LinearLayout llAccelerationPackageValidityPeriod,
      TextView validityPeriodText, TextView notificationScopeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.packageGrid = packageGrid;
    this.validityPeriodText = validityPeriodText;
    this.notificationScopeText = notificationScopeText;
  }

}
