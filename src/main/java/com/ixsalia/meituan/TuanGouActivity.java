/*
 * Screen for binding the shop to an outside account and showing the bound shop's name and state.
 * onCreate inflates the layout through TuanGouViews, wires the web view and bind button, and
 * registers a receiver for "msg-token" broadcasts. It then creates and starts MeituanPresenter,
 * which reports back through the TuanGouView callbacks. The bind button loads the bind page into
 * the web view, where scripts can reach MeituanJsInterface as "Android". A token broadcast stores
 * the token, switches to the bind info panel, asks the presenter for shop info and starts
 * background sync and push-id upload. Most callbacks are left empty; showShopInfo and onBindFailed
 * are the ones that change the screen.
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

import androidx.core.content.ContextCompat;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.meituan.api.MeituanUrlProvider;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftRightTextHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.webview.PosWebViewLinearLayout;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.network2.SslWebViewClient;
import com.tencent.smtt.sdk.WebView;

import app.theme.ThemeHelper;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class TuanGouActivity extends ActivityRoot implements TuanGouView {
    /**
     * Assigned in onCreate before any setup method runs; every helper below dereferences it and
     * would throw if called earlier.
     */
    TuanGouViews views;
    ActivityTitleBar titleBar;
    MeituanPresenter presenter;

    /**
     * Installs the web view client, the JavaScript bridge and the bind button's listener.
     */
    private void setupWebView() {
        final int version = Build.VERSION.SDK_INT;


        views.webView.setWebViewClient(new SslWebViewClient() {
            // Keep the web view from following links itself
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error hides the web view.
                views.webView.setVisibility(View.GONE);
            }
        });

        // Page scripts reach MeituanJsInterface under the global name Android, which ties this
        // screen to what the bind page calls.
        views.webView.addJavascriptInterface(new MeituanJsInterface(this), "Android");

        views.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showWebView();
            }
        });
    }

    /**
     * Applies themed backgrounds and the left-hand labels; the right-hand texts stay blank until
     * showShopInfo fills them.
     */
    private void setupViews() {

        ThemeHelper.setThemedBackground(getApplicationContext(), views.shopName.getView(), R.drawable.pos_up_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), views.shopState.getView(), R.drawable.pos_down_main_state_item_background);

        views.shopName.leftText.getView().setText(getString(R.string.tuangou_name));
        views.shopState.leftText.getView().setText(getString(R.string.tuangou_state));
    }

    /**
     * Swaps the web view out for the bind info panel and hides the help button, so only one of the
     * two panels shows at a time.
     */
    public void showBindInfo() {
        views.webView.setVisibility(View.GONE);
        titleBar.helpButton.setVisibility(View.GONE);
        views.bindInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Delivered on the main thread. The extra must be JSON with a poiName and a token object; a
     * missing token or malformed JSON raises JSONException, which is caught with nothing stored. A
     * missing appAuthToken or poiName becomes an empty string through optString.
     */
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("msg-token")) {
                try {
                    JSONObject json = new JSONObject(intent.getStringExtra("value"));
                    String poiName = json.optString("poiName");
                    JSONObject token = json.getJSONObject("token");
                    // The token is written both to the db helper and to ShopSettingsHolder;
                    // MeituanApi.requestAuthToken checks and signs with the ShopSettingsHolder
                    // copy.
                    RootApplication.getDbHelper().setMeituanAuthToken(token.optString("appAuthToken"));
                    AppConfiguration.ShopSettingsHolder().setMeituanToken(token.optString("appAuthToken"));
                    AppConfiguration.ShopSettingsHolder().setMeituanPoiName(poiName);
                    showBindInfo();
                    presenter.loadShopInfo();
                    // Settings sync runs on an io thread so the receiver returns without waiting
                    // on it.
                    Schedulers.io().scheduleDirect(()-> CommonUtil.syncSettings());
                    // Uploads the push client id with the shop id; when no client id is stored the
                    // task closes the db and stops, and both paths close it.
                    Schedulers.io().scheduleDirect(()->{
                        PreferenceManager2 db = new PreferenceManager2(context);
                        String clientRegID = db.getPushClientId();
                        if (clientRegID == null) {
                            db.close();
                            return;
                        }
                        String shopID = db.getShopId();
                        db.close();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("clientId", clientRegID);
                        params.put("shopId", shopID);
                        HttpUtil.post(ServerUrls.instance.pushUpload(), context, params);
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The action here must match the one checked in tokenReceiver.onReceive; the receiver is
     * removed in onDestroy.
     */
    public void registerTokenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("msg-token");
        // ContextCompat passes RECEIVER_NOT_EXPORTED on API 33 and above and covers older ones.
        ContextCompat.registerReceiver(this, tokenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * This and the other empty overrides give presenter calls no visible effect on this screen.
     */
    @Override
    public void setRefreshing(boolean running) {

    }

    @Override
    public void setLoadingVisible(boolean visible) {

    }

    @Override
    public void setWebVisible(boolean visible) {

    }

    @Override
    public void showMessage(String str) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showErrorMessage(String str) {
    }

    @Override
    public void showBindCode(String code) {

    }

    @Override
    public void showShopInfo(ArrayList<ShopAuthInfo> authInfo) {
        // Only the first entry's shopName is shown, and the state label is always the fixed bound
        // text.
        showBindInfo();
        views.shopName.rightText.getView().setText(authInfo.get(0).shopName);
        views.shopState.rightText.getView().setText(getString(R.string.tuangou_binded));
    }

    @Override
    public void onLoginRequired() {

    }

    @Override
    public void onShowError() {

    }

    @Override
    public void setButtonEnabled(boolean b) {

    }

    /**
     * Reloads the bind page on each call, so a repeated tap or bind failure starts the page over.
     */
    public void showWebView() {
        views.webView.setVisibility(View.VISIBLE);
        views.bindInfoLayout.setVisibility(View.GONE);
        views.webView.loadUrl(MeituanUrlProvider.getBindUrl(1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which TuanGouViews.create calls
        // on the next line.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        views = TuanGouViews.create(this);
        titleBar = ActivityTitleBar.attachToActivity(this);

        CommonUtil.initActivity(this);

        titleBar.titleText.setText(getString(R.string.meituan_tuangou));
        titleBar.helpButton.setVisibility(View.GONE);

        setupViews();
        setupWebView();
        // The receiver is registered before the presenter exists, but main-thread broadcasts
        // cannot be delivered until onCreate returns, so presenter is set by then.
        registerTokenReceiver();
        presenter = new MeituanPresenter(this, this, 1);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after super.onDestroy(), then the receiver registered in
        // onCreate is removed.
        views.webView.destroy();
        unregisterReceiver(tokenReceiver);
    }

    @Override
    public void setBindEnabled(boolean enabled) {

    }

    @Override
    public void onBindStart() {

    }

    @Override
    public void onBindSuccess() {

    }

    /**
     * hideProgress is empty here, so the visible effect is returning to the web view with a fresh
     * bind page.
     */
    @Override
    public void onBindFailed() {
        hideProgress();
        showWebView();
    }

    @Override
    public void onCancelBind() {

    }

    @Override
    public void onCouponsEmpty() {

    }

    /**
     * Holds the screen's view references; create inflates activity_tuangou, makes it the content
     * view and binds the fields.
     */
    public static class TuanGouViews extends ViewBinder<ViewGroup> {
        public static final int layoutId2 = R.layout.activity_tuangou;
        public Button bindButton;
        public View bindInfoLayout;
        public LeftRightTextHolder shopName;
        public LeftRightTextHolder shopState;
        public PosWebViewLinearLayout webView;


        /**
         * The two text holders are built from ids only, while the button, bind panel and web view
         * are looked up in rootview right here.
         */
        public TuanGouViews(int id, View rootview) {
            super(id);
            shopName = new LeftRightTextHolder(R.id.shop_name);
            shopState = new LeftRightTextHolder(R.id.shop_state);
            bindButton = (Button) ViewUtils.findView(rootview, R.id.btn_bind);
            bindInfoLayout = ViewUtils.findView(rootview, R.id.ll_bind_info);
            webView = (PosWebViewLinearLayout) ViewUtils.findView(rootview, R.id.show_webview);
        }

        public static TuanGouViews create(Activity view) {
            View rootview = LayoutInflater.from(view).inflate(layoutId2, null);
            view.setContentView(rootview);
            // The content frame's id is passed as this binder's own id, after the inflated layout
            // has been set as content.
            TuanGouViews views = new TuanGouViews(android.R.id.content, rootview);
            views.bindViews(rootview);
            return views;
        }

    }
}
