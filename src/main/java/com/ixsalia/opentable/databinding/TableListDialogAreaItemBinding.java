/*
 * Declares the binding contract for one area entry in a list dialog: a name text view and a root
 * layout, plus two bindable variables (a selection flag and an area entity) that a subclass must
 * accept through its setters.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.entity.AreaEntity;
import com.ixsalia.ui.CustomerRelativeLayout;

public abstract class TableListDialogAreaItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView name;

  @NonNull
  public final CustomerRelativeLayout layout;

  @Bindable
  protected Boolean isSelect;

  @Bindable
  protected AreaEntity areaEntity;

  /**
   * Receives the views the subclass has already located and keeps them; the local field count goes
   * to the base binding unchanged.
   */
  protected TableListDialogAreaItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView name, CustomerRelativeLayout layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.name = name;
    this.layout = layout;
  }

  public abstract void setIsSelect(@Nullable Boolean isSelect);

  public abstract void setAreaEntity(@Nullable AreaEntity areaEntity);
}
