/*
 * Exposes two TextViews and one bindable TableEntity2 value for a list row; the concrete subclass
 * decides how setItem stores the value and refreshes the views.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.entity.TableEntity2;

public abstract class TableListTableItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvTableStatus;

  @NonNull
  public final TextView tvTableTime;

  /**
   * Set by the subclass's setItem; may be null, and getItem returns it as is.
   */
  @Bindable
  protected TableEntity2 item;

  protected TableListTableItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvTableStatus, TextView tvTableTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTableStatus = tvTableStatus;
    this.tvTableTime = tvTableTime;
  }

  public abstract void setItem(@Nullable TableEntity2 item);

  @Nullable
  public TableEntity2 getItem() {
    return item;
  }

}
