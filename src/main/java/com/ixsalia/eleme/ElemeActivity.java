/*
 * Settings screen for linking the shop with a takeaway platform, choosing which shops take part,
 * and setting the auto-confirm, auto-print and pickup-code format options. onCreate inflates the
 * view holder, attaches the title bar, registers the purchase receiver, creates the presenter,
 * wires the listeners in initViews and only then asks the presenter to load shops. The presenter
 * answers through the ElemeView callbacks (showUnbound, showPendingBind, showBound, updatePayState
 * and others), which switch which panels are visible. A purchase-success broadcast and a
 * JavaScript close() from the embedded web page both lead back to loadShops. The showPayOnStart
 * flag from the launching intent is used up by whichever of updatePayState or setRenewVisible runs
 * first.
 */
package com.ixsalia.eleme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.payinfo.PayInfoDialog;
import app.theme.ThemeHelper;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.pos.ClientInfoUploadThread;
import com.ixsalia.pos.ScanCodeHelper;
import com.ixsalia.thirdpay.ThirdPlatformPayDialogFragment;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.ui.webview.PosWebViewLinearLayout;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.network2.SslWebViewClient;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class ElemeActivity extends ActivityRoot implements ElemeView {
    /**
     * Keeps references to the views of the settings layout. inflate3 builds it once and also makes
     * that layout the activity's content.
     */
    public static class SettingViewHolder extends ViewBinder<ViewGroup> {
        public static final int LAYOUT_ID = R.layout.activity_eleme_setting;
        private View printBarcodeTypeLayout;
        private TextView leftLabel;
        private TextView centerLabel;
        public LeftToggleHolder autoConfirmRow = new LeftToggleHolder(R.id.auto_confirm_layout);
        public LeftToggleHolder autoPrintRow = new LeftToggleHolder(R.id.auto_print_barcode_layout);

        public PosWebViewLinearLayout webView;
        public ViewGroup refreshLayout;
        public Button refreshButton;
        public ViewGroup settingLayout;
        public ListView settingList;
        public ViewGroup bindStatusLayout;
        public TextView bindStatusText;
        public IconFontTextView bindStatusIcon;
        public ViewGroup unbindLayout;
        public TextView bindNoteText;
        public Button bindButton;
        public ProgressBarCircularIndeterminate progressBar;
        public TextView renewText;
        public TextView termOfValidityText;
        public TextView payInfoTypeText;
        public Button payButton;

        public IconFontTextView payInfoIcon;
        public View termOfValidityLayout;

        public SettingViewHolder(int id, View view) {
            super(id);
            view.getContext();
            webView = (PosWebViewLinearLayout) ViewUtils.findView(view, R.id.show_webview);
            refreshLayout = (ViewGroup) ViewUtils.findView(view, R.id.ll_refresh);
            refreshButton = (Button) ViewUtils.findView(view, R.id.btn_refresh);
            settingLayout = (ViewGroup) ViewUtils.findView(view, R.id.ll_setting);
            settingList = (ListView) ViewUtils.findView(view, R.id.lv_setting);
            bindStatusLayout = (ViewGroup) ViewUtils.findView(view, R.id.ll_bind_status);

            bindStatusText = (TextView) ViewUtils.findView(view, R.id.tv_bind_status);
            bindStatusIcon = (IconFontTextView) ViewUtils.findView(view, R.id.iv_bind_status);
            unbindLayout = (ViewGroup) ViewUtils.findView(view, R.id.ll_unbind);


            bindNoteText = (TextView) ViewUtils.findView(view, R.id.tv_bind_note);
            bindButton = (Button) ViewUtils.findView(view, R.id.btn_bind);

            progressBar = (ProgressBarCircularIndeterminate) ViewUtils.findView(view, R.id.ivProgress);
            renewText = (TextView) ViewUtils.findView(view, R.id.renew);

            termOfValidityText = (TextView) ViewUtils.findView(view, R.id.tv_term_of_validity);
            payInfoTypeText = (TextView) ViewUtils.findView(view, R.id.tv_pay_info_type);

            payButton = (Button) ViewUtils.findView(view, R.id.btn_pay);

            payInfoIcon = (IconFontTextView) ViewUtils.findView(view, R.id.iv_show_pay_info);
            termOfValidityLayout = ViewUtils.findView(view, R.id.ll_term_of_validity);
            // The pickup-code format row is looked up with plain findViewById, and its two labels
            // are searched inside it. If the row is missing, the next line throws a
            // NullPointerException.
            printBarcodeTypeLayout = view.findViewById(R.id.print_barcode_type_layout);
            leftLabel = printBarcodeTypeLayout.findViewById(R.id.item_layout_tv_left);
            centerLabel = printBarcodeTypeLayout.findViewById(R.id.item_layout_tv_center);
        }

        /**
         * Inflates with no parent, installs the root as the content view and binds the holder
         * against that same root. Because it calls setContentView, any window feature must be
         * requested before this call.
         */
        public static SettingViewHolder inflate3(Activity activity) {
            final View binder = LayoutInflater.from(activity).inflate(LAYOUT_ID, null);
            activity.setContentView(binder);
            SettingViewHolder ret = new SettingViewHolder(android.R.id.content, binder);
            ret.bindViews(binder);
            return ret;
        }
    }
    /**
     * Pickup-code format choices. The stored format value is used directly as an index into this
     * list, so each entry's id must equal its position.
     */
    private final ArrayList<DocRecordWriter> paymentFormats = new ArrayList<>();
    ActivityTitleBar titleBar;
    SettingViewHolder settingView;
    ElemePresenter payPresenter;
    /**
     * shops is the list last passed to showShops. The selection callback assigns selectedShops to
     * that same list object, so marking a shop there also changes shops.
     */
    ArrayList<ShopItem> shops, selectedShops;
    ShopAdapter shopAdapter;
    /**
     * Set from the "isShowPay" intent extra. Cleared the first time the presenter reports either
     * the pay state or the renew visibility.
     */
    boolean showPayOnStart = false;
    /**
     * The dialog most recently opened by openPayDialog. The purchase receiver dismisses it.
     */
    ThirdPlatformPayDialogFragment payFragment;
    private SelectDialog<DocRecordWriter> paymentDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy. On a successful purchase of the
     * matching type it shows a toast, closes the pay dialog and reloads the shops so the bind and
     * pay panels refresh.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PLATFORM_FEE_SUCCESS")) {
                String type = intent.getStringExtra("type");

                if (type.equals("eleme")) {
                    ToastUtils.instance.showResource(R.string.successful_purchase);

                    if (payFragment != null) {
                        payFragment.dismiss();
                    }

                    if (type.equals("eleme"))payPresenter.loadShops();
                }
            }
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread for an activity field. close() posts here so the view changes below run on that
     * thread. Every message, whatever its what value, hides the loading views, starts a
     * client-info upload thread and reloads the shops.
     */
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showLoaded();

            ClientInfoUploadThread uploadThread = new ClientInfoUploadThread(ElemeActivity.this);
            uploadThread.start();
            payPresenter.loadShops();
        }
    };
    PayInfoDialog infoDialog;

    /**
     * 初始化出餐码格式、网页及各按钮的监听
     */
    private void initViews() {
        // Ids 0 and 1 match the list positions 0 and 1 that the lookup in the label line depends
        // on.
        paymentFormats.add(new DocRecordWriter(0, "原始订单号"));
        paymentFormats.add(new DocRecordWriter(1, "订单号压缩编码"));

        settingView.leftLabel.setText("出餐码格式");
        // Index 0 or 1 is valid. Any other stored value throws IndexOutOfBoundsException here.
        settingView.centerLabel.setText(paymentFormats.get(AppConfiguration.ShopSettingsHolder().getPaymentFormat()).getName());
        ThemeHelper.setThemedTextColor(getApplicationContext(), settingView.centerLabel, R.color.edit_text_color);
        // A choice updates the label and saves the item's id at once; there is no separate confirm
        // step.
        paymentDialog = new SelectDialog<>(this, paymentFormats, (view, pos, item) -> {
            settingView.centerLabel.setText(item.getName());
            AppConfiguration.ShopSettingsHolder().setPaymentFormat(item.getId());
        });
        settingView.printBarcodeTypeLayout.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            paymentDialog.show();
        });


        settingView.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                payPresenter.loadShops();
            }
        });

        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        // On a load error the web view is hidden and the error description, code and failing URL
        // are logged. shouldOverrideUrlLoading returns true without loading anything, so links
        // clicked in the page do not navigate.
        settingView.webView.setWebViewClient(new SslWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                settingView.webView.setVisibility(View.GONE);
                Logger2.instance.log("description", s, new Object[0]);
                Logger2.instance.log("errorCode", i + "", new Object[0]);
                Logger2.instance.log("failingUrl", s1 + "", new Object[0]);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return true;
            }
        });

        //购买按钮
        settingView.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                openPayDialog();
            }
        });
        // The page reaches this activity under the name "ViewObject". On API 17 and above only
        // methods annotated @JavascriptInterface, here just close(), can be called from script.
        settingView.webView.addJavascriptInterface(this, "ViewObject");

        // Each toggle writes its new state straight into the shop settings, so no separate save
        // step exists.
        settingView.autoPrintRow.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                AppConfiguration.ShopSettingsHolder().setAutoPrintBarcode(isChecked);
            }
        });

        //续费/购买
        settingView.renewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                openPayDialog();
            }
        });
        //查看付费信息
        settingView.payInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The check stops a second show call on a dialog that is already open.
                if (!infoDialog.isShowing()) infoDialog.show();
            }
        });
        //扫码授权
        titleBar.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The help button and the bind button start the same scan-to-bind flow. Both pass
                // the presenter's scanHandler, which is read at click time, so it only has to
                // exist by the first click.
                ScanCodeHelper.bindScanCode(ElemeActivity.this, payPresenter.scanHandler, getString(R.string.scan_code_to_bind));
            }
        });

        settingView.autoConfirmRow.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TrackViewHelper.trackViewOnCheckedChanged(compoundButton, b);
                AppConfiguration.ShopSettingsHolder().setAutoConfirm(b);
            }
        });

        settingView.bindButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            ScanCodeHelper.bindScanCode(ElemeActivity.this, payPresenter.scanHandler, getString(R.string.scan_code_to_bind));
        });

    }


    @Override
    public void showUnbound(String bindNote) {
        titleBar.helpButton.setVisibility(View.VISIBLE);
        settingView.autoConfirmRow.getView().setVisibility(View.GONE);
        settingView.autoPrintRow.getView().setVisibility(View.GONE);
        settingView.unbindLayout.setVisibility(View.VISIBLE);
        settingView.settingLayout.setVisibility(View.GONE);
        settingView.bindNoteText.setText(String.format(getString(R.string.takeaway_bind_note),getString(R.string.eleme_title)));
        settingView.bindStatusLayout.setBackgroundColor(ThemeHelper.getThemedColor(getApplicationContext(), R.color.eighth_background_color));
        settingView.bindStatusIcon.setText(getResources().getString(R.string.iconfont_disconnect));
        settingView.bindStatusText.setText(R.string.takeaway_unbind);
        settingView.bindStatusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度条、网页及刷新布局，显示设置
     *
     */
    public void showLoaded() {
        settingView.progressBar.setVisibility(View.GONE);
        settingView.webView.setVisibility(View.GONE);
        settingView.refreshLayout.setVisibility(View.GONE);
        titleBar.helpButton.setVisibility(View.VISIBLE);
        settingView.settingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Must be matched by the unregisterReceiver call in onDestroy. Both run once per activity
     * instance.
     */
    public void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PLATFORM_FEE_SUCCESS");
        registerReceiver(payResultReceiver, filter);
    }

    @Override
    public void showPendingBind() {
        settingView.webView.setVisibility(View.GONE);
        titleBar.helpButton.setVisibility(View.VISIBLE);
        settingView.settingLayout.setVisibility(View.GONE);
        settingView.refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示支付弹窗
     */
    public void openPayDialog() {
        // The same 2 is passed to PayInfoDialog in onCreate.
        payFragment = ThirdPlatformPayDialogFragment.Companion.show2(2, ElemeActivity.this);
    }

    /**
     * Calls showLoaded first, so even a null list hides the progress bar and reveals the settings
     * panel before the early return. The adapter is created only once; later calls hand the new
     * list to update. The check listener reads ElemeActivity.this.shops when it fires, so it
     * always works on the latest list. It flips the flag, saves the comma-joined selected ids
     * split back into an array with needUpload set to false, and redraws the list.
     */
    public void showShops(ArrayList<ShopItem> shops, String[] selectedShopsId) {
        showLoaded();
        ShopUtils.fillSelection(shops, selectedShopsId);
        this.shops = shops;
        if (this.shops == null)
            return;
        if (shopAdapter == null) {
            shopAdapter = new ShopAdapter(this.shops, this, new ShopAdapter.ShopSelectListener() {
                @Override
                public void onShopChecked(int position, boolean select) {
                    selectedShops = ElemeActivity.this.shops;
                    selectedShops.get(position).selected = select;
                    payPresenter.saveSelectedShops(ShopUtils.joinSelectedIds(selectedShops).split(","), false);
                    shopAdapter.notifyDataSetChanged();
                }
            });
        } else {
            shopAdapter.update(shops);
        }
        settingView.settingList.setAdapter(shopAdapter);
        CommonUtil.applyListStyle(settingView.settingList);
    }

    @JavascriptInterface
    public void close() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void hideProgress() {
        settingView.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void updatePayState(boolean isBoughtState) {
        settingView.bindButton.setVisibility(isBoughtState ? View.GONE : View.VISIBLE);
        settingView.payButton.setVisibility(isBoughtState ? View.VISIBLE : View.GONE);
        if (showPayOnStart) {
            showPayOnStart = false;
            if (isBoughtState) settingView.payButton.performClick();
        }
    }

    @Override
    public void setBindNoteVisible(boolean visible) {
        settingView.bindNoteText.setVisibility(visible ? View.VISIBLE : View.GONE);
        settingView.termOfValidityLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRenewVisible(boolean visible) {
        settingView.renewText.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (showPayOnStart) {
            showPayOnStart = false;
            if (visible) settingView.payButton.performClick();
        }
    }

    /**
     * Order matters here. The window feature is requested before inflate3 sets the content, the
     * title bar attaches after the content exists, and loadShops runs last so the presenter's
     * callbacks find every view and listener in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android throws if a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        settingView = SettingViewHolder.inflate3(this);

        titleBar = ActivityTitleBar.attachToActivity(this);
        showPayOnStart = getIntent().getBooleanExtra("isShowPay", false);
        CommonUtil.applyStyle(this);
        titleBar.titleText.setText(getString(R.string.eleme));

        //显示扫码授权按钮
        titleBar.helpButton.setVisibility(View.VISIBLE);
        titleBar.helpButton.setText(R.string.eleme_auth_admin);
        settingView.autoConfirmRow.leftText.getView().setText(getString(R.string.auto_confirm));
        // The dialog's action reopens the purchase dialog through openPayDialog.
        infoDialog = new PayInfoDialog(this, 2, () -> openPayDialog());
        // The toggles start from the saved settings. Their listeners are attached later in
        // initViews, so setting them here does not write the values back.
        settingView.autoConfirmRow.toggleButton.getView().setChecked(AppConfiguration.ShopSettingsHolder().isAutoConfirm());
        ThemeHelper.setThemedBackground(getApplicationContext(), settingView.autoConfirmRow.getView(), R.drawable.pos_updown_main_state_item_background);
        settingView.autoPrintRow.leftText.getView().setText(getString(R.string.auto_print_barcode));
        settingView.autoPrintRow.toggleButton.getView().setChecked(AppConfiguration.ShopSettingsHolder().isAutoPrintBarcode());
        ThemeHelper.setThemedBackground(getApplicationContext(), settingView.printBarcodeTypeLayout, R.drawable.pos_updown_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(),settingView.autoPrintRow.getView(), R.drawable.pos_updown_main_state_item_background);

        ThemeHelper.setThemedBackground(getApplicationContext(), settingView.termOfValidityLayout, R.drawable.pos_updown_main_state_item_background);
        registerPayReceiver();
        payPresenter = new ElemePresenter(this, this);
        initViews();
        payPresenter.loadShops();
    }

    @Override
    protected void onDestroy() {
        // Releases the embedded web view and the receiver registered in onCreate.
        super.onDestroy();
        settingView.webView.destroy();
        unregisterReceiver(payResultReceiver);
    }

    @Override
    public void setBindNote(String newNote) {
        settingView.bindNoteText.setText(newNote);
    }

    @Override
    public void setTermOfValidity(String term) {
        settingView.termOfValidityText.setText(term);
    }

    @Override
    public void setPayInfoType(String type) {
        settingView.payInfoTypeText.setText(type);
    }

    @Override
    public void showBound(ArrayList<ShopItem> shops, String[] selectedShops) {
        showShops(shops, selectedShops);
        settingView.autoConfirmRow.getView().setVisibility(View.VISIBLE);
        settingView.autoPrintRow.getView().setVisibility(View.VISIBLE);
        settingView.unbindLayout.setVisibility(View.GONE);
        settingView.bindStatusLayout.setBackgroundColor(getResources().getColor(R.color.backgroup_green));
        settingView.bindStatusIcon.setText(getResources().getString(R.string.iconfont_link_icon));
        settingView.bindStatusText.setText(R.string.takeaway_binded);
        settingView.bindStatusLayout.setVisibility(View.VISIBLE);
        settingView.settingLayout.setVisibility(View.VISIBLE);
        ScanCodeHelper.setBindState(this, true);

    }

    @Override
    public void setShowPayInfo(boolean show) {
        infoDialog.setCenterLayoutVisible(show);
    }

    @Override
    public void markSelectedShops(String[] selectedIds, boolean needUpload) {
        if (needUpload) {
            for (int i = 0; i < shops.size(); i++) {
                for (int j = 0; j < selectedIds.length; j++) {
                    if (selectedIds[j].equals(String.valueOf(shops.get(i).id))) {
                        shops.get(i).selected = true;
                    }
                }
            }
            shopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoading( ) {
        settingView.progressBar.setVisibility(View.VISIBLE);
    }
}
