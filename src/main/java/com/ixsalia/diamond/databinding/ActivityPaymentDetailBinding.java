package com.ixsalia.diamond.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.setting.PaymentDetailActivity;

/**
 * Binding of activity_payment_detail as the pay settings screens read it (PaymentDetailActivity and
 * its pay type list subclasses): the views by their ids, and the screen's popup actions (the
 * layout's handler of the notice and upgrade links).
 */
public abstract class ActivityPaymentDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView alipayHintAndEvaluate;

  @NonNull
  public final LinearLayout authUpdate;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final LinearLayout llBindInfo;

  @NonNull
  public final LinearLayout llModifyBusinessInformation;

  @NonNull
  public final LinearLayout llPayInstructions;

  @NonNull
  public final LinearLayout llPaymentAuthenticationByAliPay;

  @NonNull
  public final LinearLayout llPaymentAuthenticationByWechat;

  @NonNull
  public final LinearLayout llUnbindInfo;

  @NonNull
  public final LinearLayout llUpgradeToIndividualMerchant;

  @NonNull
  public final LinearLayout llZeroRating;

  @NonNull
  public final LinearLayout payTypeSetting;

  @NonNull
  public final TextView paymentHintText;

  @NonNull
  public final LinearLayout paymentOptionsLayout;

  @NonNull
  public final RadioButton rbAliPay;

  @NonNull
  public final RadioButton rbWechatPay;

  @NonNull
  public final RadioGroup rgPayType;

  @NonNull
  public final TextView tvLegalPersonName;

  @NonNull
  public final TextView tvStoreAbbreviation;

  @NonNull
  public final TextView tvStoreAccount;

  @NonNull
  public final View vLPaymentAuthenticationByAliPay;

  @NonNull
  public final View vLPaymentAuthenticationByWechat;

  @NonNull
  public final View vLlZeroRating;

  @NonNull
  public final View vModifyBusinessInformation;

  @NonNull
  public final TextView wechatHintAndEvaluate;

  @Nullable
  protected PaymentDetailActivity.PopupActions mPopupActions;

  protected ActivityPaymentDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView alipayHintAndEvaluate,
      LinearLayout authUpdate,
      View footerDivider,
      View headerDivider,
      LinearLayout llBindInfo,
      LinearLayout llModifyBusinessInformation,
      LinearLayout llPayInstructions,
      LinearLayout llPaymentAuthenticationByAliPay,
      LinearLayout llPaymentAuthenticationByWechat,
      LinearLayout llUnbindInfo,
      LinearLayout llUpgradeToIndividualMerchant,
      LinearLayout llZeroRating,
      LinearLayout payTypeSetting,
      TextView paymentHintText,
      LinearLayout paymentOptionsLayout,
      RadioButton rbAliPay,
      RadioButton rbWechatPay,
      RadioGroup rgPayType,
      TextView tvLegalPersonName,
      TextView tvStoreAbbreviation,
      TextView tvStoreAccount,
      View vLPaymentAuthenticationByAliPay,
      View vLPaymentAuthenticationByWechat,
      View vLlZeroRating,
      View vModifyBusinessInformation,
      TextView wechatHintAndEvaluate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alipayHintAndEvaluate = alipayHintAndEvaluate;
    this.authUpdate = authUpdate;
    this.footerDivider = footerDivider;
    this.headerDivider = headerDivider;
    this.llBindInfo = llBindInfo;
    this.llModifyBusinessInformation = llModifyBusinessInformation;
    this.llPayInstructions = llPayInstructions;
    this.llPaymentAuthenticationByAliPay = llPaymentAuthenticationByAliPay;
    this.llPaymentAuthenticationByWechat = llPaymentAuthenticationByWechat;
    this.llUnbindInfo = llUnbindInfo;
    this.llUpgradeToIndividualMerchant = llUpgradeToIndividualMerchant;
    this.llZeroRating = llZeroRating;
    this.payTypeSetting = payTypeSetting;
    this.paymentHintText = paymentHintText;
    this.paymentOptionsLayout = paymentOptionsLayout;
    this.rbAliPay = rbAliPay;
    this.rbWechatPay = rbWechatPay;
    this.rgPayType = rgPayType;
    this.tvLegalPersonName = tvLegalPersonName;
    this.tvStoreAbbreviation = tvStoreAbbreviation;
    this.tvStoreAccount = tvStoreAccount;
    this.vLPaymentAuthenticationByAliPay = vLPaymentAuthenticationByAliPay;
    this.vLPaymentAuthenticationByWechat = vLPaymentAuthenticationByWechat;
    this.vLlZeroRating = vLlZeroRating;
    this.vModifyBusinessInformation = vModifyBusinessInformation;
    this.wechatHintAndEvaluate = wechatHintAndEvaluate;
  }

  public abstract void setPopupActions(@Nullable PaymentDetailActivity.PopupActions popupActions);

  @Nullable
  public PaymentDetailActivity.PopupActions getPopupActions() {
    return mPopupActions;
  }
}
