/*
 * Abstract binding type for the online pay dialog. The constructor receives four views from
 * `NewDialogOnlinePayBindingImpl` but stores none of them as fields. Subclasses must implement
 * `setPayViewModel`, which `setVariable` reaches by id.
 */
package com.ixsalia.payment.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.ixsalia.newpay.PayViewModel;

/**
 * Binding class for NewDialogOnlinePayBinding.
 */
@SuppressWarnings("unchecked")
public abstract class NewDialogOnlinePayBinding extends ViewDataBinding {
  protected NewDialogOnlinePayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rlRealNameAuthentication, TabLayout tabLayout, TextView tvAlipayHint,
      TextView tvWechatHint) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setPayViewModel(@Nullable PayViewModel payViewModel);
}
