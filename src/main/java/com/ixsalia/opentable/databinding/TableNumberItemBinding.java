/*
 * Declares the binding contract for one table-number entry: a name text view, a root layout, and
 * two bindable variables (a selection flag and a table number entity), each with an abstract
 * setter.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.entity.TableNumberEntity;
import com.ixsalia.ui.CustomerRelativeLayout;

public abstract class TableNumberItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView name;

  @NonNull
  public final CustomerRelativeLayout layout;

  @Bindable
  protected Boolean isSelect;

  @Bindable
  protected TableNumberEntity tableNumber;

  /**
   * Keeps the views the subclass has located; the local field count is passed to the base binding
   * unchanged.
   */
  protected TableNumberItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView name, CustomerRelativeLayout layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.name = name;
    this.layout = layout;
  }

  public abstract void setIsSelect(@Nullable Boolean isSelect);

  public abstract void setTableNumber(@Nullable TableNumberEntity tableNumber);
}
