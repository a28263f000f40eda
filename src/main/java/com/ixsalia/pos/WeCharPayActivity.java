/*
 * An activity shows the shop's WeChat payment setup: the bound online account, merchant name,
 * masked username and bank card, and the selected payment type. onCreate reads feature switches
 * from resources, builds the section through refreshWechatSection, and adds a title refresh button
 * that reruns WalletAuthUpdater.update off the main thread and redraws the section on success.
 * Tapping the type row opens PayTypeSelectSpecific with request 2, and the code it returns goes
 * through updatePayTypeText, which keeps the shown label and the code stored in the view's tag in
 * step. The rebind row offers two re-registration choices that show a binding QR code, and a help
 * popup dims the window while it is open.
 */
package com.ixsalia.pos;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.binding.BindingWechatHelp;
import com.ixsalia.binding.BindingWechatDialog;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.main.PosControl;
import com.ixsalia.milestone.PasswordHintPopup;
import com.ixsalia.setting.OpenActivityClickListener;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.numeral.SpanUtil;
import com.ixsalia.util.device.DisplayUtil;
import com.ixsalia.vip.R;
import com.ixsalia.wallet.WalletAuthUpdater;

import app.theme.ThemeHelper;
import app.pay.config.AppConfig;

import io.reactivex.Single;

public class WeCharPayActivity extends ActivityRoot {
    /**
     * Becomes true when a returned result says so, or when integrated payment turns code 7 into 5.
     */
    private boolean changed = false;
    private boolean wechatEnabled;
    private TextView payTypeText;
    private boolean isSpecialMerchant;
    private SelectDialog2 packageSelectorDialog;
    /**
     * Labels of the rebind selector, in the order that showPackageSelector maps to binding types.
     */
    private String[] menuItems = new String[]{
            String.format("修改资料"),
            String.format("重新进件(主体变更)"), };
    @Override
    public void finish() {
        super.finish();
    }
    private BindingWechatDialog bindingHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode!=RESULT_OK)
            return;
        switch (requestCode){
            case 1:
                data.getIntExtra("code", 2);
                break;
            case 2:
                int code = data.getIntExtra("code", 7);
                changed = data.getBooleanExtra("changed", changed);
                updatePayTypeText(code);
                break;
        }
    }

    /**
     * The binding dialog is created on first use and then reused for later selections.
     */
    private void bindWithType(int bindingType) {
        if (bindingHelper == null) {
            bindingHelper = new BindingWechatDialog(this);
        }
        bindingHelper.showBindingQrCode(bindingType);
    }

    /**
     * With integrated payment enabled, code 7 is shown as online payment: 7 becomes 5, the label
     * reads the online-pay string and the tag stores 5. Codes other than 5, 7 and 8 leave the
     * label empty but are still stored as the tag, which the type row later reads back as an int.
     */
    private void updatePayTypeText(int resultCode) {
        if (getIxsaliaPreferenceManager().isIntegrationPaymentEnabled() && resultCode == 7) {
            changed = true;
            resultCode = 5;
        }
        String payTypeString = "";
        // 5、8：在线支付；7：微信记账
        switch (resultCode) {
            case 8:
                payTypeString = getString(R.string.print_content_online_pay);
                break;
            case 5:
                payTypeString = getString(R.string.print_content_online_pay);
                break;
            case 7:
                payTypeString = getString(com.ixsalia.diamond.R.string.pos_paytype_wechat_accounting);
                break;
        }
        payTypeText.setText(payTypeString);
        payTypeText.setTag(resultCode);
    }

    private void showPackageSelector() {
        if (packageSelectorDialog == null) {
            packageSelectorDialog = new ArraySelectDialog(getActivity(), menuItems, (dialog, which, item) -> {
                // Index 0 requests binding type 3, and any other index requests type 2.
                if (which == 0) {
                    bindWithType(3);
                } else {
                    bindWithType(2);
                }
            });
            packageSelectorDialog.setTitle(com.ixsalia.diamond.R.string.package_selector_hint);
        }
        packageSelectorDialog.show();
    }

    /**
     * Fills the account card from stored preferences and sets its click actions. With
     * pos_switch_letiancheng on, a card without an online account only shows a toast asking the
     * user to contact sales staff, and the type row gets no click handler. With the switch off,
     * the card opens BindingWechatHelp unless binding is locked.
     */
    private void refreshBindingInfo() {
        final String sOnLineAcc = getIxsaliaPreferenceManager().getWechatOnlineAccount();
        View bindingTitleView;
        TextView bindText;
        View core;
        core = findViewById(com.ixsalia.diamond.R.id.wechat_account_l);
        if (getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
            if (TextUtils.isEmpty(sOnLineAcc)) {
                core.setOnClickListener((View v) -> {
                    TrackViewHelper.trackViewOnClick(v);
                    ToastUtils.INSTANCE.show(com.ixsalia.db.R.string.contact_sales_staff_to_activate);
                });
            }
        } else if (!AppConfig.getInstance().isBindingLocked()) {
            core.setOnClickListener(new OpenActivityClickListener(this, BindingWechatHelp.class, isSpecialMerchant));
        }

        bindText = ((TextView) core.findViewById(com.ixsalia.diamond.R.id.wechat_account));
        final TextView wechatMerchantName = (TextView) core.findViewById(com.ixsalia.diamond.R.id.wechat_account_merchantName);
        final TextView wechatUsername = (TextView) core.findViewById(com.ixsalia.diamond.R.id.wechat_account_username);
        final TextView wechatBankcard = (TextView) core.findViewById(com.ixsalia.diamond.R.id.wechat_account_bankcard);

        final String sWeChatMerchantName = getIxsaliaPreferenceManager().getWechatMerchantName();
        final String sWeChatUsername = getIxsaliaPreferenceManager().getWechatUsername();
        final String sWeChatBankcard = getIxsaliaPreferenceManager().getWechatBankcard();

        // A null account shows the not-bound text. An empty but non-null account is shown as it
        // is.
        if (sOnLineAcc == null) {
            bindText.setText(com.ixsalia.wallet.R.string.pos_paytype_binding_no);
        } else {
            bindText.setText(sOnLineAcc);
        }

        // A null stored value skips its update, so that view keeps whatever text it already holds.
        if (sWeChatMerchantName != null) {
            wechatMerchantName.setText(sWeChatMerchantName);
        }
        if (sWeChatUsername != null) {
            wechatUsername.setText(StringUtils.replaceFirstChar(sWeChatUsername, "*"));
        }

        if (sWeChatBankcard != null) {
            wechatBankcard.setText(StringUtils.maskMiddle(sWeChatBankcard, "******"));
        }

        bindingTitleView = findViewById(com.ixsalia.diamond.R.id.wechat_type_l);

        if(!getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
            bindingTitleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    Intent intent = new Intent(WeCharPayActivity.this, PayTypeSelectSpecific.class);
                    // The tag written by updatePayTypeText is unboxed to int here, so
                    // updatePayTypeText must have run before this row is tapped; it runs a few
                    // lines below, during the same refresh.
                    intent.putExtra("code", (int) payTypeText.getTag());
                    intent.putExtra("isAlipay", false);
                    startActivityForResult(intent, 2);
                }
            });
        }
        payTypeText = (TextView) bindingTitleView.findViewById(com.ixsalia.diamond.R.id.wechat_type);
        setViewBackgroundColor(com.ixsalia.diamond.R.id.wechat_title_view, 0xFF00C209);
        updatePayTypeText(AppConfiguration.getInstance().getWechatPayType());
        final View redo_payment_rl = findViewById(com.ixsalia.diamond.R.id.wechat_rebind_view);
        redo_payment_rl.setOnClickListener((View v) -> {
            TrackViewHelper.trackViewOnClick(v);
            showPackageSelector();
        });
        if (PosControl.isShowRapidPay() && !getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
            redo_payment_rl.setVisibility(View.VISIBLE);
        } else {
            redo_payment_rl.setVisibility(View.GONE);
        }
    }

    /**
     * With the WeChat switch off, the whole section is hidden and none of its views are set up, so
     * payTypeText stays null.
     */
    private void refreshWechatSection() {
        if (wechatEnabled) {
            refreshBindingInfo();
        } else {
            findViewById(com.ixsalia.diamond.R.id.wechat_l).setVisibility(View.GONE);
        }
    }

    PasswordHintPopup tipPopup;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Dims the window to 0.7 alpha before showing the popup, and the dismiss listener set in
     * onCreate restores it to 1. The popup is shifted 300 dp to the left of its anchor.
     */
    private void showTipPopup(View parent) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        tipPopup.showAsDropDown(parent, -DisplayUtil.INSTANCE.dp2px(this, 300.0F), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.wechar_pay_activity);
        setTitleTextView(com.ixsalia.diamond.R.string.pos_paytype_title);
        wechatEnabled = getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_wechar);
        // Compares the shop industry code with a fixed code. The result is passed to
        // BindingWechatHelp through the account card's click listener.
        isSpecialMerchant = "150001".equals(RootApplication.getDbHelper().getShopIndustryCode());
        setTitleTextViewRightRefresh(
                getText(com.ixsalia.diamond.R.string.pos_refresh_title),
                true,
                (View.OnClickListener) (View v) -> {
                    TrackViewHelper.trackViewOnClick(v);
                    // The update runs on an io thread and its result is delivered on the main
                    // thread. The refresh progress is reset on both success and error, and only a
                    // true result redraws the section. The subscription is kept in disposables so
                    // onDestroy can drop it.
                    disposables.add(Single.fromCallable(() -> WalletAuthUpdater.update())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe((Boolean r) -> {
                                resetRefreshButtonProgress();
                                if (r) {
                                    ToastUtils.INSTANCE.show(com.ixsalia.diamond.R.string.auth_update_success);
                                    refreshWechatSection();
                                }
                            }, throwable -> resetRefreshButtonProgress()));
                }
        );

        if (!getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
            setTitleTextViewRightSetting(
                    getText(com.ixsalia.diamond.R.string.weshop_how_to_use_title),
                    true,
                    (View.OnClickListener) (View v) -> {
                        TrackViewHelper.trackViewOnClick(v);
                        resetSettingButtonProgress();
                        showTipPopup(v);
                    }
            );
        }

        refreshWechatSection();
        String tip_str = getString(com.ixsalia.diamond.R.string.pay_instructions_for_use);
        // The string's red font colour is replaced with the theme's caveat colour before it is
        // parsed as HTML.
        tip_str = tip_str.replace("color=\"red\"", "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getApplicationContext(), com.ixsalia.db.R.color.caveat_text_color)) + "\"");
        Spanned span = Html.fromHtml(tip_str);

        // The popup is created at the end of onCreate, but the help button above can only be
        // tapped after onCreate returns, so tipPopup is set by then.
        tipPopup = new PasswordHintPopup(this, span, 300, 680, com.ixsalia.db.R.drawable.wallpaper_background_dialog);
        tipPopup.setAnimationStyle(com.ixsalia.db.R.style.PopupAnimation);
        tipPopup.setOnDismissListener(() -> {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 1f;
            getActivity().getWindow().setAttributes(params);
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing disposables drops a pending update, so its callback does not touch the
        // destroyed activity. An open popup is dismissed before the window goes away.
        disposables.clear();
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shaped backgrounds keep their shape because the GradientDrawable is recoloured; any other
     * background is replaced with a plain colour.
     */
    private void setViewBackgroundColor(int viewId, int backgroundColor) {
        View view = findViewById(viewId);
        Drawable background = view.getBackground();
        if (background != null && background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(backgroundColor);
        } else {
            view.setBackgroundColor(backgroundColor);
        }
    }
}
