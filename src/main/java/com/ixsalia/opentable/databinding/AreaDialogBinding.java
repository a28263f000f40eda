/*
 * Declares the views and bindable variables of the area dialog, with getters for the view model
 * and the handler. The subclass supplies the view mapping through this constructor and implements
 * the setters.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.newopentable.dialog.AreaDialog;
import com.ixsalia.newopentable.dialog.AreaDialogViewModel;

public abstract class AreaDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView saveText;

  /**
   * Supplies the area entity shown in nameEdit and the enabled flag that sets the save label and
   * confirmText visibility.
   */
  @Bindable
  protected AreaDialogViewModel mViewModel;

  /**
   * Receives the click callbacks; it may be null, in which case clicks do nothing.
   */
  @Bindable
  protected AreaDialog.AreaDialogActions mHandler;

  protected AreaDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, TextView delText, EditText nameEdit, RelativeLayout parameter,
      LinearLayout productUpdateBottom, TextView productUpdateCancel, TextView productUpdateOk,
      TextView tvAreaLabel, LinearLayout typeNameL) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    // confirmText takes the delText argument, cancelText takes productUpdateCancel and saveText
    // takes productUpdateOk.
    this.confirmText = delText;
    this.nameEdit = nameEdit;
    this.cancelText = productUpdateCancel;
    this.saveText = productUpdateOk;
  }

  public abstract void setViewModel(@Nullable AreaDialogViewModel viewModel);

  public abstract void setHandler(@Nullable AreaDialog.AreaDialogActions handler);

  @Nullable
  public AreaDialogViewModel getViewModel() {
    return mViewModel;
  }

  @Nullable
  public AreaDialog.AreaDialogActions getHandler() {
    return mHandler;
  }
}
