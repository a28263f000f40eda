/*
 * Shows the Alipay settings screen: the bound account from preferences, the current pay type, a
 * rebind menu and a help popup. onCreate reads the Alipay resource switch, and refreshAccountState
 * then either hides the whole Alipay section or runs initAccountView, which wires the row click
 * handlers and draws the pay type through showPayType. The pay type lives as an Integer tag on
 * payTypeView; the type row sends that tag to PayTypeSelectSpecific with request code 1, and
 * onActivityResult feeds the returned code back into showPayType. The title refresh button reruns
 * PayTypeItemLayout.refresh off the main thread and redraws on success, tracked in disposables
 * until onDestroy.
 */
package com.ixsalia.pos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.binding.BindingAlipayCodeHelp;
import com.ixsalia.binding.BindingWechatDialog;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosControl;
import com.ixsalia.milestone.PasswordHintPopup;
import com.ixsalia.setting.OpenActivityClickListener;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.util.device.DisplayUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.HexColor;
import com.ixsalia.wallet.PayTypeItemLayout;

import app.pay.config.AppConfig;
import app.theme.ThemeHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class AliPayActivity extends ActivityRoot {
    private TextView payTypeView;
    private boolean alipayEnabled;
    private boolean isSpecialAccount;
    private BindingWechatDialog bindingHelper;
    PasswordHintPopup helpPopup;
    private SelectDialog2 selectorDialog;
    private final CompositeDisposable disposables = new CompositeDisposable();

    //是否修改了账号，默认是没有修改的
    private boolean accountChanged = false;

    /**
     * 重新绑定
     */
    private String[] menuItems = new String[]{"修改资料", "重新进件(主体变更)"};

    /**
     * In accounting mode a type of 2 is shown and tagged as 1 and accountChanged is set, e.g.
     * payType 2 gives the online-pay label and tag 1. Types 0 and 1 share one label; any other
     * value leaves the text empty but still becomes the tag, which the type row's click listener
     * later casts to Integer.
     */
    private void showPayType(int payType) {
        if (getIxsaliaPreferenceManager().isAccountingMode() && payType == 2) {
            payType = 1;//记账模式下按类型1显示
            accountChanged = true;
        }
        String payTypeName = "";
        switch (payType) {
            case 0:
                payTypeName = getString(com.ixsalia.vip.R.string.print_content_online_pay);
                break;
            case 2:
                payTypeName = getString(R.string.pos_paytype_alipay_accounting);
                break;
            case 1:
                payTypeName = getString(com.ixsalia.vip.R.string.print_content_online_pay);
                break;
        }
        payTypeView.setText(payTypeName);
        payTypeView.setTag(payType);
    }

    /**
     * One BindingWechatDialog is created lazily and reused, so repeated rebind choices share the
     * same helper; the type is passed straight to showBindingQrCode.
     */
    private void startBinding(int type) {
        if (bindingHelper == null) {
            bindingHelper = new BindingWechatDialog(this);
        }
        bindingHelper.showBindingQrCode(type);
    }

    /**
     * 展示切换信息的dialog
     */
    private void showSelectorDialog() {
        // The dialog is built once and reused; choosing the first menu item (position 0) starts
        // binding type 3, and any other position starts type 2.
        if (selectorDialog == null) {
            selectorDialog = new ArraySelectDialog(getActivity(), menuItems, (dialog, position, item) -> {
                if (position == 0) {
                    startBinding(3);
                } else {
                    startBinding(2);
                }
            });
            selectorDialog.setTitle(R.string.package_selector_hint);
        }
        selectorDialog.show();
    }

    /**
     * Builds the account section and is rerun after each successful refresh, so click listeners
     * are simply replaced. With the letiancheng switch on, only an empty account gets a click,
     * which shows a contact-sales toast; with it off, the row opens BindingAlipayCodeHelp when
     * binding is not required, passing isSpecialAccount, so that flag must be set before this
     * runs.
     */
    private void initAccountView() {
        View alipayAccount = findViewById(R.id.alipay_account_l);
        boolean deployStatusId = "5".equals(String.valueOf(AppConfiguration.ShopSettingsHolder().getDeployStatus()));
        String account = getIxsaliaPreferenceManager().getAlipayAccount();
        if (getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
            if (TextUtils.isEmpty(account)) {
                alipayAccount.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.contact_sales_staff_to_activate);
                });
            }
        } else {
            if (!AppConfig.getInstance().isBindingRequired()) {
                alipayAccount.setOnClickListener(new OpenActivityClickListener(this,
                        BindingAlipayCodeHelp.class,
                        isSpecialAccount));
            }
        }
        TextView accountTv = alipayAccount.findViewById(R.id.alipay_account);
        TextView merchantNameTv = alipayAccount.findViewById(R.id.alipay_account_merchantName);
        TextView usernameTv = alipayAccount.findViewById(R.id.alipay_account_username);
        TextView bankCardTv = alipayAccount.findViewById(R.id.alipay_account_bankcard);

        String merchantName = getIxsaliaPreferenceManager().getMerchantName();
        String username = getIxsaliaPreferenceManager().getUserName();
        String bankCard = getIxsaliaPreferenceManager().getBankCard();
        // Only a null account shows the not-bound text; an empty string is displayed as it is.
        if (account == null) {
            accountTv.setText(com.ixsalia.wallet.R.string.pos_paytype_binding_no);
        } else {
            accountTv.setText(account);
        }
        if (merchantName != null) {
            merchantNameTv.setText(merchantName);
        }
        if (username != null) {
            // The username goes through replaceFirstChar with "*" and the bank card through
            // maskMiddle before display; null values leave the layout's default text.
            usernameTv.setText(StringUtils.replaceFirstChar(username,"*"));
        }
        if (bankCard != null) {
            bankCardTv.setText(StringUtils.maskMiddle(bankCard,"******"));
        }
        View typeView = findViewById(R.id.alipay_type_l);
        // The type row is clickable only when the letiancheng switch is off.
        if (!getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {//跳转到支付模式选择页面
            typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    Intent intent = new Intent(AliPayActivity.this, PayTypeSelectSpecific.class);
                    // The cast relies on showPayType having tagged payTypeView, which happens
                    // later in this same method, before any click can arrive.
                    intent.putExtra("code", ((Integer) payTypeView.getTag()).intValue());
                    intent.putExtra("isAlipay", true);
                    startActivityForResult(intent, 1);
                }
            });
        }
        // payTypeView is assigned only here, so showPayType and onActivityResult depend on the
        // Alipay section being enabled.
        payTypeView = typeView.findViewById(R.id.alipay_type);
        tintViewBackground(R.id.alipay_title_view, 0xFF00A9F2);
        // The initial type comes from the shop settings; accounting mode may remap it inside
        // showPayType.
        showPayType(AppConfiguration.ShopSettingsHolder().getPayType());
        View aliRebindView = findViewById(R.id.ali_rebind_view);
        aliRebindView.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    showSelectorDialog();
                }
        );
        //根据快捷支付来判断是否显示重新绑定
        if (!PosControl.isShowRapidPay() || getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
            aliRebindView.setVisibility(View.GONE);
        } else {
            aliRebindView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshAccountState() {
        // Recomputed on every refresh by comparing the stored account type with a fixed code,
        // before initAccountView captures it in the account row listener.
        isSpecialAccount = "150001".equals(RootApplication.getDbHelper().getAccountType());
        if (alipayEnabled) {
            initAccountView();
        } else {
            findViewById(R.id.alipay_l).setVisibility(View.GONE);
        }
    }

    /**
     * Dims the window to 0.7 alpha while the popup is open; the dismiss listener set in onCreate
     * restores 1.0. The popup is shifted left by 300 dp converted to pixels.
     */
    private void showHelpPopup(View v) {
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7F;
        getActivity().getWindow().setAttributes(lp);
        helpPopup.showAsDropDown(v, -DisplayUtil.INSTANCE.dpToPx(this, 300.0F), 0);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, keeping the current pay type.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // A missing code falls back to 2, and a missing "changed" extra keeps the current
            // accountChanged value.
            int payType = data.getIntExtra("code", 2);
            accountChanged = data.getBooleanExtra("changed", accountChanged);
            showPayType(payType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.alipay_activity);
        setTitleTextView(R.string.pos_paytype_title);
        alipayEnabled = getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_alipay);
        setTitleTextViewRightRefresh(getText(R.string.pos_refresh_title), true, v -> {
            TrackViewHelper.trackViewOnClick(v);
            // The refresh runs on the io scheduler and reports back on the main thread; the
            // progress indicator is reset on both success and error, and only a true result shows
            // the toast and rebuilds the account section.
            disposables.add(Single.fromCallable(()-> PayTypeItemLayout.refresh())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshSuccess -> {
                        resetRefreshButtonProgress();
                        if (refreshSuccess) {
                            ToastUtils.INSTANCE.showResource(R.string.auth_update_success);
                            refreshAccountState();
                        }
                    }, throwable -> resetRefreshButtonProgress()));

        });
        // Initial render; it runs before the help popup exists, which is fine because the popup is
        // only used on a later click.
        refreshAccountState();
        if (!getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
            setTitleTextViewRightSetting(getText(R.string.weshop_how_to_use_title), true, v -> {
                        TrackViewHelper.trackViewOnClick(v);
                        resetSettingButtonProgress();
                        showHelpPopup(v);
                    }
            );
        }
        {
            // The help HTML's red color attribute is swapped for the themed caveat color in hex
            // before Html.fromHtml parses it.
            String payInstructionsForUseTxt =
                    getString(R.string.pay_instructions_for_use)
                            .replace(
                                    "color=\"red\"",
                                    "color=\"" + HexColor.fromColor(ThemeHelper.getThemedColor(getApplicationContext(), com.ixsalia.db.R.color.caveat_text_color)) + "\""       );
            helpPopup =
                    new PasswordHintPopup(
                            this,
                            Html.fromHtml(payInstructionsForUseTxt),
                            300, 680, com.ixsalia.db.R.drawable.wallpaper_background_dialog);
            helpPopup.setAnimationStyle(com.ixsalia.db.R.style.PopupAnimation);
            helpPopup.setOnDismissListener(() -> {
                final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0F;
                getActivity().getWindow().setAttributes(lp);
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing drops a pending refresh so its callback cannot touch views after destroy; a
        // visible popup is dismissed before the window goes away.
        disposables.clear();
        if (helpPopup != null && helpPopup.isShowing()) {
            helpPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * GradientDrawable backgrounds are recolored in place so their shape is kept; any other
     * background is replaced by a plain color.
     */
    private void tintViewBackground(int viewId, int tintColor) {
        View tintView = findViewById(viewId);
        Drawable background = tintView.getBackground();
        if (background != null && background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(tintColor);
        } else {
            tintView.setBackgroundColor(tintColor);
        }
    }
}
