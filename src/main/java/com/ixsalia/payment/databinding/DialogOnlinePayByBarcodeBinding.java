/*
 * Abstract binding type for the barcode pay dialog. It exposes four of the layout's views as
 * public final fields and declares the setter for the `BarcodeViewModel` variable, which
 * `DialogOnlinePayByBarcodeBindingImpl` implements.
 */
package com.ixsalia.payment.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.fragment.BarcodeViewModel;

/**
 * Binding class for DialogOnlinePayByBarcodeBinding.
 */
@SuppressWarnings("unchecked")
public abstract class DialogOnlinePayByBarcodeBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llOpenCamera;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final View vBottom;

  @NonNull
  public final View vResult;

  /**
   * The views arrive in the order the Impl casts them from its bindings array. Only
   * `llOpenCamera`, `tvAmount`, `vBottom` and `vResult` are kept as fields.
   */
  protected DialogOnlinePayByBarcodeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout llBarcodePrepare, LinearLayout llOpenCamera,
      TextView tvAmount, TextView tvScanCustomerPaymentCodeHint, LinearLayout vBarcodeIcon,
      View vBottom, View vLine, View vResult) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llOpenCamera = llOpenCamera;
    this.tvAmount = tvAmount;
    this.vBottom = vBottom;
    this.vResult = vResult;
  }

  /**
   * Reached through `setVariable` when the id equals `BindingVariableIds.barcodeViewModelId`.
   */
  public abstract void setBarcodeViewModel(@Nullable BarcodeViewModel barcodeViewModel);
}
