/*
 * Runs the screen that links the shop to the takeaway platform: binding, authorizing, paying the
 * platform fee and setting automatic order handling. MeituanPresenter is created with this
 * activity as its view and reports state through the TuanGouView callbacks. Each callback only
 * flips visibility between the web view, the settings container, the refresh layout, the unbind
 * layout and the bind status bar. Authorization runs in the embedded web view, and the result
 * comes back as a "msg-token" broadcast that stores the token. A "PLATFORM_FEE_SUCCESS" broadcast
 * closes the pay dialog. onResume calls presenter.refresh, so every return to the screen reloads
 * the state.
 */
package com.ixsalia.meituan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.meituan.adapter.MeituanListAdapter;
import com.ixsalia.meituan.api.MeituanUrlProvider;
import com.ixsalia.pos.ClientInfoUploadThread;
import com.ixsalia.pos.ScanCodeHelper;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.thirdpay.ThirdPlatformPayDialogFragment;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.dialog.QrcodeDialog;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.ui.webview.PosWebViewLinearLayout;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.network2.SslWebViewClient;
import com.tencent.smtt.sdk.WebView;

import app.theme.ThemeHelper;
import app.ui.payinfo.PayInfoDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美团外卖 界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class MeituanActivity extends ActivityRoot implements TuanGouView {
    /**
     * Custom title bar whose auth, error-doc, query-phone and unbind buttons are labelled in
     * onCreate and wired in bindListeners.
     */
    @NonNull
    MeituanTitleViews titleBar;
    /**
     * Assigned in onCreate by inflate4, which also sets it as the activity's content view.
     */
    @NonNull
    MeituanSettingView mainView;

    /**
     * Built in onCreate with this activity as both context and view, and the literal 2, the same
     * value sent as businessId=2 in the unbind URL and passed to MeituanUrlProvider.getUrl.
     */
    @NonNull
    MeituanPresenter presenter;

    /**
     * Created on the first showShopInfo call and refilled with setData on later calls, so one
     * adapter serves the list for the life of the activity.
     */
    @Nullable
    private MeituanListAdapter adapter;
    /**
     * Holds the dialog from the latest showPayDialog call so the purchase-success broadcast can
     * dismiss it; it stays null until the first pay dialog is shown.
     */
    @Nullable
    ThirdPlatformPayDialogFragment payDialog;
    /**
     * Its callback is showPayDialog, so the info popup can open the fee dialog; setWebVisible
     * toggles its center layout.
     */
    PayInfoDialog popupDialog;
    /**
     * Created lazily by onBindSuccess and reset to null by dismissProgressDialog, so the next
     * onBindSuccess builds a fresh dialog.
     */
    @Nullable
    LoadingDialog progressDialog = null;

    /**
     * 进入页面后是否自动弹出付费窗口
     */
    boolean showPayOnResume = false;
    /**
     * Set to true by onBindFailed and to false by showBoundView; the unbind title button reads it
     * to choose between scanning to bind and scanning to unbind.
     */
    boolean isUnbound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*注意 此处代码一定要写在 setContentView() 代码之前，否则会崩溃*/
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // Read once from the launching intent; setButtonEnabled or setBindEnabled, whichever runs
        // first, clears it.
        showPayOnResume = getIntent().getBooleanExtra("isShowPay", false);
        // inflate4 calls setContentView, so this call must stay below requestWindowFeature.
        mainView = MeituanSettingView.inflate4(this);

        titleBar = MeituanTitleViews.create(this);

        CommonUtil.initActivity(this);

        /*设置自定义标题*/
        titleBar.titleText.setText(getString(R.string.meituan_title));

        titleBar.authButton.setVisibility(View.VISIBLE);
        titleBar.authButton.setText(R.string.meituan_auth_admin);
        titleBar.errorDocButton.setText(R.string.phone_number_error_doc);
        titleBar.queryPhoneButton.setText(R.string.query_phone_number_error);
        // The label stays empty until showBoundView sets the unbundling text, and it does so only
        // when pay is enabled.
        titleBar.unbindButton.setText("");

        mainView.autoConfirmRow.leftText.getView().setText(getString(R.string.auto_confirm));
        // The literal 1 is also the first argument given to
        // ThirdPlatformPayDialogFragment.Companion.show2 in showPayDialog.
        popupDialog = new PayInfoDialog(this, 1, this::showPayDialog);
        // 自动确认订单
        mainView.autoConfirmRow.toggleButton.getView().setChecked(AppConfiguration.getShopSettings().isAutoConfirm());
        ThemeHelper.setThemedBackground(getApplicationContext(), mainView.autoConfirmRow.getView(), R.drawable.pos_updown_main_state_item_background);

        mainView.autoPrintRow.leftText.getView().setText(getString(R.string.auto_print_barcode));
        // 自动打印外卖二维码
        mainView.autoPrintRow.toggleButton.getView().setChecked(AppConfiguration.getShopSettings().isAutoPrintBarcode());
        ThemeHelper.setThemedBackground(getApplicationContext(), mainView.autoPrintRow.getView(), R.drawable.pos_updown_main_state_item_background);

        //增加监听
        registerMessageReceiver();

        // The validity row gets the same themed row background as the two toggle rows above.
        ThemeHelper.setThemedBackground(getApplicationContext(), mainView.validityLayout, R.drawable.pos_updown_main_state_item_background);

        presenter = new MeituanPresenter(this, this, 2);

        // Shows the progress bar and hides the settings, unbind and status layouts until the
        // presenter reports a bind result.
        onBindStart();

        bindListeners();
    }

    /**
     * Wires every click and toggle handler on the title bar and main view; each handler first
     * reports the event to TrackViewHelper and then acts.
     */
    private void bindListeners() {
        mainView.bindButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // The scanned bind code comes from the presenter, the same code the unbind button uses
            // while isUnbound is true.
            ScanCodeHelper.showScanCode(this, presenter.bindCode, getString(R.string.scan_code_to_bind));
        });

        mainView.payButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showPayDialog();
        });

        titleBar.errorDocButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            Intent intent = new Intent(this, MeituanPhoneNumberErrorsDocActivity.class);
            startActivity(intent);
        });

        titleBar.queryPhoneButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // The presenter performs the phone number check; the activity only triggers it.
            presenter.checkPhoneNumberErrors();
        });

        titleBar.unbindButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // When unbound, the button starts a bind scan; when bound, it shows a remote QR code
            // for the unbind URL, built from the account and businessId=2.
            if (isUnbound) {
                ScanCodeHelper.showScanCode(this, presenter.bindCode, getString(R.string.scan_code_to_bind));
            } else {
                //取消绑定需要扫码
                new QrcodeDialog(this)
                        .showRemoteQrcode(ServerUrls.instance.mtUnbind() + "?account=" + RootApplication.getDbHelper().getAccount() + "&businessId=2",
                                getString(R.string.scan_code_to_unbind));
            }
        });

        int sdkInt = Build.VERSION.SDK_INT;

        //Web视图
        mainView.webViewLayout.setWebViewClient(new SslWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.instance.debug("跳转sUrl", url);

                return true;
            }

            @Override
            public void onReceivedError(WebView p1, int p2, String p3, String p4) {
                mainView.webViewLayout.setVisibility(View.GONE);
            }
        });

        // Pages in the web view reach JavascriptBridge under the name "Android".
        mainView.webViewLayout.addJavascriptInterface(new JavascriptBridge(this), "Android");

        // The auth button always reopens the authorization page, whatever the current bind state.
        titleBar.authButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            loadAuthWebPage();
        });


        // Each toggle writes straight to the shop settings, which also provide the initial checked
        // state in onCreate.
        mainView.autoConfirmRow.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                AppConfiguration.getShopSettings().setAutoConfirm(isChecked);
            }
        });
        mainView.autoPrintRow.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                AppConfiguration.getShopSettings().setAutoPrintBarcode(isChecked);
            }
        });

        // The renew link opens the same fee dialog as the pay button.
        mainView.renewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showPayDialog();
            }
        });

        mainView.payInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The isShowing check stops a second tap from showing the popup twice.
                if (!popupDialog.isShowing()) {
                    popupDialog.show();
                }
            }
        });

        // The refresh button calls the same presenter refresh that onResume calls.
        mainView.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                presenter.refresh();
            }
        });
    }

    /**
     * Tears down the web view and unregisters the receiver registered in onCreate; the two calls
     * must stay paired.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mainView.webViewLayout.destroy();
        unregisterReceiver(messageReceiver);
    }

    /**
     * This also runs right after onCreate, so the first bind state is loaded here and not in
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        presenter.refresh();
    }

    /**
     * Presenter text goes to the bind note line, which setLoadingVisible shows and hides.
     */
    @Override
    public void showMessage(@NonNull String temp) {
        mainView.bindNoteText.setText(temp);
    }

    @Override
    public void showErrorMessage(@NonNull String temp) {
        // Error text replaces the validity text inside the validity row.
        mainView.validityText.setText(temp);
    }

    @Override
    public void showBindCode(@NonNull String temp) {
        // The presenter's text is written to the pay info type label.
        mainView.payInfoTypeText.setText(temp);
    }

    /**
     * Marks the shop as unbound and shows the disconnected state: the toggle rows, settings and
     * web view are hidden and the unbind layout and the status bar are shown. The unbind title
     * button is hidden, so the bind button inside the unbind layout is the way back.
     */
    @Override
    public void onBindFailed() {
        isUnbound = true;
        hideProgress();

        titleBar.authButton.setVisibility(View.VISIBLE);
        mainView.autoConfirmRow.getView().setVisibility(View.GONE);
        mainView.autoPrintRow.getView().setVisibility(View.GONE);
        mainView.unbindLayout.setVisibility(View.VISIBLE);
        mainView.settingContainer.setVisibility(View.GONE);

        mainView.bindStatusLayout.setBackgroundColor(ThemeHelper.getThemedColor(getApplicationContext(), R.color.eighth_background_color));
        mainView.bindStatusIcon.setText(getResources().getString(R.string.iconfont_disconnect));
        mainView.bindStatusText.setText(R.string.takeaway_unbind);
        mainView.bindStatusLayout.setVisibility(View.VISIBLE);
        mainView.webViewLayout.setVisibility(View.GONE);

        titleBar.unbindButton.setVisibility(View.GONE);
    }

    /**
     * Leaves only the spinner visible; onBindFailed, showBoundView, onLoginRequired or
     * showAuthorizedView later hides it again.
     */
    @Override
    public void onBindStart() {
        mainView.progressBar.setVisibility(View.VISIBLE);
        mainView.settingContainer.setVisibility(View.GONE);
        mainView.unbindLayout.setVisibility(View.GONE);
        mainView.bindStatusLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a loading dialog that cannot be cancelled; it is reused if it already exists and stays
     * up until dismissProgressDialog is called.
     */
    @Override
    public void onBindSuccess() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Nulling the field after dismissal makes the next onBindSuccess create a new dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void hideProgress() {
        mainView.progressBar.setVisibility(View.GONE);
    }

    /**
     * The dialog is created on first use and kept in the field below, so repeated empty results
     * show the same instance.
     */
    @Override
    public void onCouponsEmpty() {
        if (meituanDialog == null) {
            meituanDialog = new MeituanDialog(this);
        }

        meituanDialog.show();
    }
    private MeituanDialog meituanDialog;

    /**
     * Receiving shop data means authorized and bound, so both views are switched on before the
     * list is filled.
     */
    @Override
    public void showShopInfo(@NonNull ArrayList<ShopAuthInfo> list) {
        showAuthorizedView();
        showBoundView();

        if (adapter == null) {
            adapter = new MeituanListAdapter(list, this);
        } else {
            adapter.setData(list);
        }

        // The adapter is set again even when it is reused, and adjustListView runs after it so the
        // list is measured with the new rows.
        mainView.settingList.setAdapter(adapter);

        CommonUtil.adjustListView(mainView.settingList);
    }

    @Override
    public void setLoadingVisible(boolean visible) {

        // The bind note and the validity row are shown or hidden together.
        mainView.bindNoteText.setVisibility(visible ? View.VISIBLE : View.GONE);
        mainView.validityLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置续费按钮是否显示
     */
    @Override
    public void setButtonEnabled(boolean clickable) {
        // The renew link is shown only when clickable is true. If the screen was opened with
        // isShowPay set, the first call of this method or of setBindEnabled clears the flag. For
        // example, setButtonEnabled(true) clicks pay once, but setButtonEnabled(false) drops the
        // auto-open for good.
        if (clickable) {
            mainView.renewText.setVisibility(View.VISIBLE);
        } else {
            mainView.renewText.setVisibility(View.GONE);
        }

        if (showPayOnResume) {
            showPayOnResume = false;
            if (clickable) {
                mainView.payButton.performClick();
            }
        }
    }

    @Override
    public void setWebVisible(boolean visible) {
        // Only the popup's center layout is toggled; the main web view is left as it is.
        popupDialog.setCenterLayoutVisible(visible);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The auth button is enabled while refreshing is true and disabled when it is false.
        titleBar.authButton.setEnabled(refreshing);
    }

    @Override
    public void setBindEnabled(boolean bindEnable) {
        // The bind and pay buttons are mutually exclusive: bindEnable=true shows pay and hides
        // bind. The one-shot showPayOnResume flag is consumed the same way as in setButtonEnabled.
        mainView.bindButton.setVisibility(bindEnable ? View.GONE : View.VISIBLE);
        mainView.payButton.setVisibility(bindEnable ? View.VISIBLE : View.GONE);

        if (showPayOnResume) {
            showPayOnResume = false;
            if (bindEnable) {
                mainView.payButton.performClick();
            }
        }
    }

    /**
     * Hides the web view, settings and spinner and shows the refresh layout, so refreshButton is
     * the way out of this state.
     */
    @Override
    public void onLoginRequired() {
        mainView.webViewLayout.setVisibility(View.GONE);

        titleBar.authButton.setVisibility(View.VISIBLE);
        mainView.settingContainer.setVisibility(View.GONE);
        mainView.refreshLayout.setVisibility(View.VISIBLE);
        mainView.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancelBind() {
        titleBar.authButton.setVisibility(View.VISIBLE);
    }

    /**
     * The error callback leaves the screen unchanged.
     */
    @Override
    public void onShowError() {
    }

    /**
     * Swaps the web view and refresh layout for the settings container; the bind status bar and
     * unbind layout are left as they are.
     */
    public void showAuthorizedView() {
        mainView.webViewLayout.setVisibility(View.GONE);

        titleBar.authButton.setVisibility(View.VISIBLE);
        mainView.settingContainer.setVisibility(View.VISIBLE);
        mainView.refreshLayout.setVisibility(View.GONE);
        mainView.progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows only the web view, with the auth button still reachable, and loads the authorization
     * URL for business 2; the token comes back later through the "msg-token" broadcast.
     */
    public void loadAuthWebPage() {
        mainView.webViewLayout.setVisibility(View.VISIBLE);

        mainView.settingContainer.setVisibility(View.GONE);
        titleBar.authButton.setVisibility(View.VISIBLE);

        mainView.webViewLayout.loadUrl(MeituanUrlProvider.getUrl(2));

        mainView.refreshLayout.setVisibility(View.GONE);
        mainView.progressBar.setVisibility(View.GONE);
        mainView.bindStatusLayout.setVisibility(View.GONE);
        mainView.unbindLayout.setVisibility(View.GONE);
    }

    /**
     * The reverse of onBindFailed: it clears isUnbound and shows the toggle rows, settings and
     * green linked status. It then reports the bound state to ScanCodeHelper.
     */
    public void showBoundView() {
        isUnbound = false;
        hideProgress();
        titleBar.authButton.setVisibility(View.VISIBLE);
        mainView.autoConfirmRow.getView().setVisibility(View.VISIBLE);
        mainView.autoPrintRow.getView().setVisibility(View.VISIBLE);
        mainView.unbindLayout.setVisibility(View.GONE);

        mainView.bindStatusLayout.setBackgroundColor(getResources().getColor(R.color.backgroup_green));
        mainView.bindStatusIcon.setText(getResources().getString(R.string.iconfont_link_icon));
        mainView.bindStatusText.setText(R.string.takeaway_binded);
        mainView.bindStatusLayout.setVisibility(View.VISIBLE);

        mainView.settingContainer.setVisibility(View.VISIBLE);
        mainView.webViewLayout.setVisibility(View.GONE);

        // The unbind title button is shown only when pay is enabled; otherwise it keeps the state
        // left by onBindFailed or onCreate.
        if (RootApplication.getDbHelper().isPayEnabled()) {
            titleBar.unbindButton.setText(R.string.meituan_unbundling);
            titleBar.unbindButton.setVisibility(View.VISIBLE);
        }

        ScanCodeHelper.updateBindStatus(this, true);
    }

    /**
     * Each call replaces payDialog with the newly shown dialog, so only the latest one can be
     * dismissed by the broadcast receiver.
     */
    public void showPayDialog() {
        payDialog = ThirdPlatformPayDialogFragment.Companion.show2(1, this);
    }

    /**
     * Holds references to the views of activity_meituan_setting. The constructor looks up each
     * plain view by id, and the two toggle rows are LeftToggleHolders bound through their layout
     * ids.
     */
    public static class MeituanSettingView extends ViewBinder<ViewGroup> {
        public static final int LAYOUT = R.layout.activity_meituan_setting;

        @NonNull
        public PosWebViewLinearLayout webViewLayout;
        @NonNull
        public ViewGroup settingContainer;
        @NonNull
        public Button refreshButton;
        @NonNull
        public ViewGroup refreshLayout;
        @NonNull
        public TextView renewText;
        @NonNull
        public TextView validityText;
        @NonNull
        public ListView settingList;
        @NonNull
        public ProgressBarCircularIndeterminate progressBar;
        @NonNull
        public ViewGroup bindStatusLayout;
        @NonNull
        public TextView bindStatusText;
        @NonNull
        public IconFontTextView bindStatusIcon;
        @NonNull
        public ViewGroup unbindLayout;
        @NonNull
        public TextView bindNoteText;
        @NonNull
        public TextView payInfoTypeText;
        @NonNull
        public Button bindButton;
        @NonNull
        public Button payButton;
        @NonNull
        public IconFontTextView payInfoIcon;
        @NonNull
        public View validityLayout;
        // 自动确认订单
        @NonNull
        public LeftToggleHolder autoConfirmRow = new LeftToggleHolder(R.id.auto_confirm_layout);

        // 自动打印外卖二维码
        @NonNull
        public LeftToggleHolder autoPrintRow = new LeftToggleHolder(R.id.auto_print_barcode_layout);

        /**
         * resId goes to the ViewBinder base; each field is then filled from the given root view.
         */
        public MeituanSettingView(int resId, @NonNull View view) {
            super(resId);

            Context context = view.getContext();

            webViewLayout = ViewUtils.findView(view, R.id.show_webview);
            settingContainer = ViewUtils.findView(view, R.id.ll_setting);
            refreshButton = ViewUtils.findView(view, R.id.btn_refresh);
            refreshLayout = ViewUtils.findView(view, R.id.ll_refresh);
            renewText = ViewUtils.findView(view, R.id.renew);
            validityText = ViewUtils.findView(view, R.id.tv_term_of_validity);
            settingList = ViewUtils.findView(view, R.id.lv_setting);
            progressBar = ViewUtils.findView(view, R.id.ivProgress);
            bindStatusLayout = ViewUtils.findView(view, R.id.ll_bind_status);
            bindStatusText = ViewUtils.findView(view, R.id.tv_bind_status);
            bindStatusIcon = ViewUtils.findView(view, R.id.iv_bind_status);
            unbindLayout = ViewUtils.findView(view, R.id.ll_unbind);
            bindNoteText = ViewUtils.findView(view, R.id.tv_bind_note);
            payInfoTypeText = ViewUtils.findView(view, R.id.tv_pay_info_type);
            bindButton = ViewUtils.findView(view, R.id.btn_bind);
            payButton = ViewUtils.findView(view, R.id.btn_pay);
            payInfoIcon = ViewUtils.findView(view, R.id.iv_show_pay_info);
            validityLayout = ViewUtils.findView(view, R.id.ll_term_of_validity);

        }

        /**
         * Inflates the layout without a parent, makes it the activity's content view and wraps it
         * under android.R.id.content. bindViews then runs on the same inflated view.
         */
        public static MeituanSettingView inflate4(Activity activity) {

            View view = LayoutInflater.from(activity)
                    .inflate(LAYOUT, null);
            activity.setContentView(view);

            MeituanSettingView result = new MeituanSettingView(android.R.id.content, view);
            result.bindViews(view);
            return result;
        }

    }

    /**
     * Receives the two actions added in registerMessageReceiver.
     */
    @NonNull
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            String action = intent.getAction();
            // For "msg-token", the "value" extra must be a JSON string with a "token" object. With
            // {"token":{"appAuthToken":"abc"}}, "abc" is stored in both the database helper and
            // the shop settings. A missing appAuthToken stores the empty string from optString.
            // Malformed JSON or a missing "token" object throws JSONException, which is only
            // printed, so no token is stored and the view is unchanged.
            if (action.equals("msg-token")) {
                try {
                    JSONObject str = new JSONObject(intent.getStringExtra("value"));
                    JSONObject json = str.getJSONObject("token");
                    RootApplication.getDbHelper().setAppAuthToken(json.optString("appAuthToken"));
                    AppConfiguration.getShopSettings().setAppAuthToken(json.optString("appAuthToken"));

                    showAuthorizedView();

                    //授权完跳转到引导页
                    new ClientInfoUploadThread(MeituanActivity.this).start();
                    startActivity(new Intent(MeituanActivity.this, MeituanIntroActivity.class));
                } catch (@NonNull JSONException exception) {
                    exception.printStackTrace();
                }

            } else if (action.equals("PLATFORM_FEE_SUCCESS")) {
                // The fee broadcast acts only when its "type" extra is "meituan": it shows a
                // success toast, dismisses the pay dialog if one was ever shown, and refreshes so
                // the validity and renew state update.
                String type = intent.getStringExtra("type");
                if (type.equals("meituan")) {
                    ToastUtils.instance.showResource(R.string.successful_purchase);
                    if(null != payDialog) {
                        payDialog.dismiss();
                    }
                    if (type.equals("meituan")) {
                        presenter.refresh();
                    }
                }

            }
        }
    };

    /**
     * Called from onCreate; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and
     * onDestroy unregisters the receiver.
     */
    public void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("msg-token");
        filter.addAction("PLATFORM_FEE_SUCCESS");
        ContextCompat.registerReceiver(this, messageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


}
