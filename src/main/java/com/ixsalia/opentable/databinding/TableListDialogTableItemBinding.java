/*
 * Declares the binding contract for one table entry in a list dialog: six views (a divider, a
 * selection icon, the root layout, and text views for name, status and badge) and a single
 * bindable table entity set through an abstract setter.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.entity.TableEntity;
import com.ixsalia.ui.CustomerConstraintLayout;
import com.ixsalia.ui.textView.IconFontTextView;

public abstract class TableListDialogTableItemBinding extends ViewDataBinding {
  @NonNull
  public final View bottomLine;

  @NonNull
  public final IconFontTextView ivSelectView;

  @NonNull
  public final CustomerConstraintLayout layout;

  @NonNull
  public final TextView tvTableName;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvBadge;

  @Bindable
  protected TableEntity tableEntity;

  /**
   * Stores the views the subclass has located, in constructor order; the local field count goes
   * straight to the base binding.
   */
  protected TableListDialogTableItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View bottomLine, IconFontTextView ivSelectView,
      CustomerConstraintLayout layout, TextView tvTableName, TextView tvStatus,
      TextView tvBadge) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLine = bottomLine;
    this.ivSelectView = ivSelectView;
    this.layout = layout;
    this.tvTableName = tvTableName;
    this.tvStatus = tvStatus;
    this.tvBadge = tvBadge;
  }

  public abstract void setTableEntity(@Nullable TableEntity tableEntity);
}
