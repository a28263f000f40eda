/*
 * Holds typed references to the pay settings screen's views plus two nullable handler objects. The
 * generated subclass maps the layout and passes 39 views into the constructor, which copies each
 * into the field of the same name; nine more fields are then filled by id lookup in the root. The
 * click handler goes through the abstract setHandler, whose storage the subclass decides, while
 * the popup actions are a plain field that setPopupActions and getPopupActions share.
 */
package com.ixsalia.diamond.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.diamond.R;
import com.ixsalia.setting.PaymentDetailActivity;
import com.ixsalia.ui.textView.IconFontTextView;

/**
 * Binding of activity_payment_detail (the pay settings screens: PaymentDetailActivity and its pay type lists).
 * The constructor takes the views in the order ActivityPaymentDetailBindingImpl maps them (fields named after
 * their ids; the three click areas without id are payDetailLayout, aliPayLayout and wechatPayLayout); the views
 * the screen reads that the mapping does not hold are looked up in the root by id. The screen's popup actions
 * (notice and upgrade links) are kept here; the click handler is the layout's variable.
 */
public abstract class ActivityPaymentDetailBinding extends ViewDataBinding {
  /**
   * btnRebind is a RelativeLayout while llBtnRebind below is an ImageView; they are separate views
   * passed in separate constructor slots.
   */
  @NonNull
  public final RelativeLayout btnRebind;

  @NonNull
  public final TextView alipayHintAndEvaluate;

  @NonNull
  public final IconFontTextView tvPaymentAuthentication;

  @NonNull
  public final IconFontTextView tvPaymentAuthenticationWeChat;

  @NonNull
  public final ImageView llBtnRebind;

  @NonNull
  public final View lineLeft;

  @NonNull
  public final View lineRight;

  @NonNull
  public final View lineV;

  @NonNull
  public final LinearLayout llBindInfo;

  /**
   * Filled from a constructor slot like the id'd views, so its place in the parameter list, not an
   * id, decides which view it gets.
   */
  @NonNull
  public final LinearLayout payDetailLayout;

  @NonNull
  public final LinearLayout aliPayLayout;

  @NonNull
  public final LinearLayout llPayDetail;

  @NonNull
  public final LinearLayout llPayHelp;

  @NonNull
  public final LinearLayout llPayRefresh;

  @NonNull
  public final LinearLayout llPaySelect;

  @NonNull
  public final LinearLayout llPayType;

  @NonNull
  public final LinearLayout llPaymentAuthenticationByAliPay;

  @NonNull
  public final LinearLayout llPaymentAuthenticationByWechat;

  @NonNull
  public final RelativeLayout llUnbindInfo;

  @NonNull
  public final LinearLayout wechatPayLayout;

  @NonNull
  public final LinearLayout llUserPayInfo;

  @NonNull
  public final LinearLayout llZeroRating;

  /**
   * Typed as plain View, so callers that need a specific widget type must cast it themselves.
   */
  @NonNull
  public final View loading;

  @NonNull
  public final ListView otherPayTypeLv;

  @NonNull
  public final RadioButton rbAliPay;

  @NonNull
  public final RadioButton rbWechatPay;

  @NonNull
  public final RadioGroup rgPayType;

  /**
   * unBindTipsTv is a LinearLayout and wechatOnlineArchivingHintTv a RelativeLayout; go by the
   * field type, not the name suffix, when casting or reading them.
   */
  @NonNull
  public final LinearLayout unBindTipsTv;

  @NonNull
  public final RelativeLayout wechatOnlineArchivingHintTv;

  @NonNull
  public final RelativeLayout rlPayBottom;

  @NonNull
  public final TextView tvLegalPersonName;

  @NonNull
  public final TextView tvOtherPayment;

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

  /**
   * This field and those after it down to paymentHintText are not constructor parameters; the
   * constructor assigns them last, from ids searched in the root view.
   */
  @NonNull
  public final LinearLayout authUpdate;

  @NonNull
  public final LinearLayout payTypeSetting;

  @NonNull
  public final LinearLayout llPayInstructions;

  @NonNull
  public final LinearLayout llUpgradeToIndividualMerchant;

  @NonNull
  public final LinearLayout llModifyBusinessInformation;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final LinearLayout paymentOptionsLayout;

  @NonNull
  public final TextView paymentHintText;

  /**
   * Null until a handler is set; it is protected so the subclass's setHandler can store into it
   * and getHandler can return it.
   */
  @Nullable
  protected PaymentDetailActivity.OnClickPresenter mHandler;

  /**
   * Stored only through setPopupActions, which sets no binding flag, so assigning it by itself
   * starts no rebinding of the layout.
   */
  @Nullable
  protected PaymentDetailActivity.PopupActions mPopupActions;

  /**
   * Parameter order must match the order in which the subclass passes its mapped views. Many slots
   * share a type (several LinearLayout and View parameters), so a swap in that order still
   * compiles and silently puts a view in the wrong field.
   */
  protected ActivityPaymentDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnRebind,
      TextView alipayHintAndEvaluate,
      IconFontTextView tvPaymentAuthentication,
      IconFontTextView tvPaymentAuthenticationWeChat,
      ImageView llBtnRebind,
      View lineLeft,
      View lineRight,
      View lineV,
      LinearLayout llBindInfo,
      LinearLayout payDetailLayout,
      LinearLayout aliPayLayout,
      LinearLayout llPayDetail,
      LinearLayout llPayHelp,
      LinearLayout llPayRefresh,
      LinearLayout llPaySelect,
      LinearLayout llPayType,
      LinearLayout llPaymentAuthenticationByAliPay,
      LinearLayout llPaymentAuthenticationByWechat,
      RelativeLayout llUnbindInfo,
      LinearLayout wechatPayLayout,
      LinearLayout llUserPayInfo,
      LinearLayout llZeroRating,
      View loading,
      ListView otherPayTypeLv,
      RadioButton rbAliPay,
      RadioButton rbWechatPay,
      RadioGroup rgPayType,
      LinearLayout unBindTipsTv,
      RelativeLayout wechatOnlineArchivingHintTv,
      RelativeLayout rlPayBottom,
      TextView tvLegalPersonName,
      TextView tvOtherPayment,
      TextView tvStoreAbbreviation,
      TextView tvStoreAccount,
      View vLPaymentAuthenticationByAliPay,
      View vLPaymentAuthenticationByWechat,
      View vLlZeroRating,
      View vModifyBusinessInformation,
      TextView wechatHintAndEvaluate) {
    // _localFieldCount goes to ViewDataBinding, which sizes its tracking of the observable fields
    // that the layout expressions read.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRebind = btnRebind;
    this.alipayHintAndEvaluate = alipayHintAndEvaluate;
    this.tvPaymentAuthentication = tvPaymentAuthentication;
    this.tvPaymentAuthenticationWeChat = tvPaymentAuthenticationWeChat;
    this.llBtnRebind = llBtnRebind;
    this.lineLeft = lineLeft;
    this.lineRight = lineRight;
    this.lineV = lineV;
    this.llBindInfo = llBindInfo;
    this.payDetailLayout = payDetailLayout;
    this.aliPayLayout = aliPayLayout;
    this.llPayDetail = llPayDetail;
    this.llPayHelp = llPayHelp;
    this.llPayRefresh = llPayRefresh;
    this.llPaySelect = llPaySelect;
    this.llPayType = llPayType;
    this.llPaymentAuthenticationByAliPay = llPaymentAuthenticationByAliPay;
    this.llPaymentAuthenticationByWechat = llPaymentAuthenticationByWechat;
    this.llUnbindInfo = llUnbindInfo;
    this.wechatPayLayout = wechatPayLayout;
    this.llUserPayInfo = llUserPayInfo;
    this.llZeroRating = llZeroRating;
    this.loading = loading;
    this.otherPayTypeLv = otherPayTypeLv;
    this.rbAliPay = rbAliPay;
    this.rbWechatPay = rbWechatPay;
    this.rgPayType = rgPayType;
    this.unBindTipsTv = unBindTipsTv;
    this.wechatOnlineArchivingHintTv = wechatOnlineArchivingHintTv;
    this.rlPayBottom = rlPayBottom;
    this.tvLegalPersonName = tvLegalPersonName;
    this.tvOtherPayment = tvOtherPayment;
    this.tvStoreAbbreviation = tvStoreAbbreviation;
    this.tvStoreAccount = tvStoreAccount;
    this.vLPaymentAuthenticationByAliPay = vLPaymentAuthenticationByAliPay;
    this.vLPaymentAuthenticationByWechat = vLPaymentAuthenticationByWechat;
    this.vLlZeroRating = vLlZeroRating;
    this.vModifyBusinessInformation = vModifyBusinessInformation;
    this.wechatHintAndEvaluate = wechatHintAndEvaluate;
    // findViewById searches the whole view tree under _root and returns null when no view carries
    // the id, so these nine fields hold null for a layout lacking the id.
    this.authUpdate = _root.findViewById(R.id.auth_update);
    this.payTypeSetting = _root.findViewById(R.id.pay_type_setting);
    this.llPayInstructions = _root.findViewById(R.id.ll_pay_instructions);
    this.llUpgradeToIndividualMerchant = _root.findViewById(R.id.ll_upgrade_to_individual_merchant);
    this.llModifyBusinessInformation = _root.findViewById(R.id.ll_modify_business_information);
    this.headerDivider = _root.findViewById(R.id.header_divider);
    this.footerDivider = _root.findViewById(R.id.footer_divider);
    this.paymentOptionsLayout = _root.findViewById(R.id.payment_options_layout);
    this.paymentHintText = _root.findViewById(R.id.payment_hint_text);
  }

  /**
   * Abstract, so how the handler reaches the layout's click bindings is up to the generated
   * subclass; getHandler below just returns mHandler.
   */
  public abstract void setHandler(@Nullable PaymentDetailActivity.OnClickPresenter handler);

  @Nullable
  public PaymentDetailActivity.OnClickPresenter getHandler() {
    return mHandler;
  }

  /**
   * Assigns the field and nothing else; no notification is sent, so bound expressions are not
   * re-evaluated by this call.
   */
  public void setPopupActions(@Nullable PaymentDetailActivity.PopupActions popupActions) {
    mPopupActions = popupActions;
  }

  @Nullable
  public PaymentDetailActivity.PopupActions getPopupActions() {
    return mPopupActions;
  }
}
