/*
 * Declares the binding contract for one product line of a pending table order: text views for
 * attribute, name, price and quantity inside a linear layout, a bindable product detail with an
 * abstract setter, and a selection flag field.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.pos.hold.PendingFullOrderDetail;

public abstract class TableOrderProductItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView attributeName;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final TextView productQty;

  @NonNull
  public final LinearLayout layout;

  @Bindable
  protected PendingFullOrderDetail.ProductDetail tableProductEntity;

  @Bindable
  protected Boolean isSelect;

  /**
   * Stores the five views the subclass has located; the local field count goes to the base binding
   * as given.
   */
  protected TableOrderProductItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView attributeName, TextView productName, TextView productPrice,
      TextView productQty, LinearLayout layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.attributeName = attributeName;
    this.productName = productName;
    this.productPrice = productPrice;
    this.productQty = productQty;
    this.layout = layout;
  }

  public abstract void setTableProductEntity(
      @Nullable PendingFullOrderDetail.ProductDetail tableProductEntity);
}
