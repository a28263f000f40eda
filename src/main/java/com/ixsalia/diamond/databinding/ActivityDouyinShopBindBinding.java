/*
 * Abstract binding for the shop-bind screen. It holds the QR image, the bind and unbind layouts,
 * the loading view and two shop text views, and offers static inflate helpers that build it from
 * R.layout.activity_douyin_shop_bind.
 */
package com.ixsalia.diamond.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.diamond.R;

public abstract class ActivityDouyinShopBindBinding extends ViewDataBinding {
  @NonNull
  public final ImageView qrImage;

  @NonNull
  public final LinearLayout bindLayout;

  @NonNull
  public final LinearLayout unbindLayout;

  @NonNull
  public final View loadingView;

  @NonNull
  public final TextView shopIdText;

  @NonNull
  public final TextView shopNameText;

  /**
   * Parameters keep the layout's view names while fields use shorter ones. For example,
   * layoutDouYinBind becomes bindLayout and tvDouyinBindDefaultShopId becomes shopIdText.
   */
  protected ActivityDouyinShopBindBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView qrImage, LinearLayout layoutDouYinBind,
      LinearLayout layoutDouYinUnbind, View loading, View posMobileWebsite, TextView tvDouyinBindDefaultShopId,
      TextView tvDouyinBindDefaultShopName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.qrImage = qrImage;
    this.bindLayout = layoutDouYinBind;
    this.unbindLayout = layoutDouYinUnbind;
    this.loadingView = loading;
    this.shopIdText = tvDouyinBindDefaultShopId;
    this.shopNameText = tvDouyinBindDefaultShopName;
  }

  @NonNull
  public static ActivityDouyinShopBindBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with DataBindingUtil's default component, so callers need not pass one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDouyinShopBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller must add the returned root
    // view itself.
    return ViewDataBinding.<ActivityDouyinShopBindBinding>inflateInternal(inflater, R.layout.activity_douyin_shop_bind, null, false, component);
  }
}
