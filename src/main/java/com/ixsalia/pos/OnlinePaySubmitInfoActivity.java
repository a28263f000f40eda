/*
 * Shows a QR code built from the "bindUrl" extra so the merchant can submit shop details, and
 * switches to a success panel once submission is confirmed. Confirmation comes three ways: a bind
 * status of 1 at start, the submit button asking the server for wallet status, or a
 * PAY_INIT_SUCCESS broadcast whose JSON content is saved through ShopDao. Back, title back and
 * previous all return to PricesOfStoresActivity and finish this screen; the jump button moves on
 * to the download screen or the main activity. The broadcast receiver is registered in onCreate
 * and unregistered either after its first broadcast or in onDestroy, with the field nulled so only
 * one unregister happens.
 */
package com.ixsalia.pos;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.basic.LQKVersion;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.crash.model.CrashApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.online.OnlineSession;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.model.entity.ShopStatus;
import com.ixsalia.pos.settings.PricesOfStoresActivity;
import com.ixsalia.track.TrackManager;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.barcode.qrcode.QrCodeHelper;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.ApiClient;
import com.ixsalia.util.network.model.ApiResponse;
import com.trello.rxlifecycle2.android.ActivityEvent;

import androidx.core.content.ContextCompat;

import app.base.server.url.ServerUrlProvider;
import app.base.session.SessionConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePaySubmitInfoActivity extends ActivityRoot {

    private int bindStatus;
    private ViewGroup shopInfoView;
    private ViewGroup shopInfoSuccessView;
    private TextView submitButton;
    private TextView jumpButton;
    private TextView previousButton;

    private BroadcastReceiver payInitReceiver;

    /**
     * The isFinishing check stops a second launch when several back-style clicks arrive together.
     * The same bindUrl is forwarded, and REORDER_TO_FRONT brings an existing
     * PricesOfStoresActivity forward instead of stacking a new one.
     */
    private void openPricesOfStores() {
        if (!isFinishing()) {
            Intent intent = new Intent(this, PricesOfStoresActivity.class);
            intent.putExtra("bindUrl", getIntent().getStringExtra("bindUrl"));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_left);
            finish();
        }
    }

    private void registerPayInitReceiver() {
        // Handles a single broadcast: after saving, it unregisters itself and nulls the field,
        // because unregistering an already removed receiver throws IllegalArgumentException in
        // onDestroy.
        payInitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if ("PAY_INIT_SUCCESS".equals(action)) {
                    String content = intent.getStringExtra("content");
                    saveShopInfo(content);
                    if (payInitReceiver != null) {
                        getActivity().unregisterReceiver(payInitReceiver);
                        payInitReceiver = null;
                    }
                }
            }
        };
        final IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("PAY_INIT_SUCCESS");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(getActivity(), payInitReceiver, intentToReceiveFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override
    public void onBackPressed() {
        openPricesOfStores();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.onlin_pay_submit_shop_info_activity);
        // initView must run first because the click listeners and showSubmitSuccess use the views
        // it looks up.
        initView();
        bindClickListeners();
        registerPayInitReceiver();
    }

    private void bindClickListeners() {
        View backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            openPricesOfStores();
        });
        submitButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            submitShopInfo();
        });
        previousButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            openPricesOfStores();
        });
        jumpButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            continueToDownload();
        });
    }

    private void showSubmitSuccess() {
        shopInfoView.setVisibility(View.GONE);
        shopInfoSuccessView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("CheckResult")
    private void submitShopInfo() {

        // The request body holds only the brand, encoded by NetworkClient and posted to the wallet
        // status URL; bindUntilEvent(DESTROY) discards a reply that arrives after the screen is
        // destroyed.
        Observable.fromCallable((Callable<ApiResponse>) () -> {
            NetworkClient networkClient = new NetworkClient();
            HashMap<String, Object> entity_ = new HashMap<String, Object>();
            entity_.put("brand", LQKVersion.getBrand());
            String json = networkClient.encode(entity_);
            return ApiClient.INSTANCE.postEncrypted(json, ServerUrls.INSTANCE.walletStatus(), 1);
        }).compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ApiResponse>) ResponseObject -> {
                    try {
                        TrackManager.INSTANCE.track("检查进件状态[店铺资料扫码]", new JSONObject(JsonUtils2.toJson3(ResponseObject)));
                        if (ResponseObject.isSuccess()) {
                            // The response message is JSON whose "message" field is itself a JSON
                            // string, so it is parsed twice; a missing status or bindUrl throws
                            // JSONException, which the catch below turns into the generic failure
                            // toast.
                            final JSONObject jsonObject = new JSONObject(ResponseObject.getMessage());
                            final JSONObject messagejsonObject = new JSONObject(jsonObject.getString("message"));
                            int status = messagejsonObject.getInt("status");
                            // canChangeCdn is optional, defaults to 0 (false), and is stored
                            // before the status is checked.
                            boolean canChangeCdn = messagejsonObject.optInt("canChangeCdn", 0) == 1;
                            RootApplication.getDbHelper().setCanChangeCdn(canChangeCdn);
                            String bindUrl = messagejsonObject.getString("bindUrl");
                            ShopStatus shopStatus = new ShopStatus(status, bindUrl);
                            // Only status 1 or 2 shows the success panel; any other value asks the
                            // user to retry.
                            if (shopStatus.getStatus() == 1 || shopStatus.getStatus() == 2) {
                                showSubmitSuccess();
                            } else {
                                ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.pos_pay_info_submit_retry_hint);
                            }
                        } else {
                            // A non-success response shows its error code formatted into the
                            // failure message.
                            ToastUtils.INSTANCE.showText(String.format(getString(com.ixsalia.diamond.R.string.pos_pos_pay_info_submit_request_fail), ResponseObject.getErrorCode()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.INSTANCE.showText(getString(com.ixsalia.diamond.R.string.pos_pos_pay_info_submit_request_fail_other));
                    }
                }, (Consumer<Throwable>) throwable -> {
                    // Network errors and exceptions thrown inside the callable end here with the
                    // same generic toast as a parse failure.
                    ToastUtils.INSTANCE.showText(getString(com.ixsalia.diamond.R.string.pos_pos_pay_info_submit_request_fail_other));
                });
    }

    /**
     * Each missing key falls back to an empty string, except the shop type, which falls back to
     * 160006. The shop id comes from preferences, normalized and converted to long. Malformed JSON
     * is only logged, and the success panel stays hidden.
     */
    private void saveShopInfo(String content) {
        try {
            JSONObject object = new JSONObject(content);
            ShopDao.ShopData shopData = new ShopDao.ShopData();

            shopData.name = object.has("sShopName") ? object.getString("sShopName") : "";
            shopData.address = object.has("sShopAddress") ? object.getString("sShopAddress") : "";
            shopData.contact = object.has("sShopContact") ? object.getString("sShopContact") : "";
            shopData.type = object.has("nShopStatus") ? object.getInt("nShopStatus") : 160006;
            shopData.cuisine = object.has("nShopType") ? object.getString("nShopType") : "";

            shopData.country = object.has("sProvince") ? object.getString("sProvince") : "";
            shopData.city = object.has("sCity") ? object.getString("sCity") : "";
            shopData.area = object.has("sRegion") ? object.getString("sRegion") : "";
            shopData.id = com.ixsalia.util.StringUtils.toLong(CommonUtil.normalize(getIxsaliaPreferenceManager().getShopId()));
            ShopDao shopDao = new ShopDao(this);
            shopDao.save(shopData);
            shopDao.close();

            showSubmitSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void continueToDownload() {
        Intent intent = new Intent();
        // When online, the session config is filled in, with both shop id and user name set to the
        // session id, and the sync flag is on unless bindStatus is 1; offline goes to the main
        // activity class instead.
        if (NetworkUtils.isNetworkAvailable(this)) {
            SessionConfig.setDeviceId(ServerUrls.getDeviceId());
            SessionConfig.setServerUrl(ServerUrlProvider.getServerUrl());
            SessionConfig.setShopId(OnlineSession.getSessionId());
            SessionConfig.setUserName(OnlineSession.getSessionId());
            RootApplication.getDbHelper().setSyncFlag(bindStatus != 1);
            intent.setClass(this, PosDownloaderAfterLogin.class);
        } else {
            intent.setClass(this, CrashApplication.mainActivityClass);
        }

        // A failed launch is only logged, and the screen still finishes.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_left);
        finish();
    }

    private void initView() {
        bindStatus = AppConfiguration.ShopSettingsHolder().getBindStatus();
        ImageView qrCodeImageView = (ImageView) findViewById(com.ixsalia.vip.R.id.iv_qrcode);
        shopInfoView = (ViewGroup) findViewById(com.ixsalia.diamond.R.id.rlSubmitInfo);
        shopInfoSuccessView = (ViewGroup) findViewById(com.ixsalia.diamond.R.id.rlSubmitInfoSuccess);
        submitButton = (TextView) findViewById(com.ixsalia.diamond.R.id.btn_submit_info);
        jumpButton = (TextView) findViewById(com.ixsalia.diamond.R.id.btn_jump);
        previousButton = (TextView) findViewById(com.ixsalia.diamond.R.id.btn_previous);

        String bindUrl = getIntent().getStringExtra("bindUrl");
        try {
            // The bind URL is encoded at size 540; any encoding failure leaves the image empty.
            Bitmap bitmap = QrCodeHelper.INSTANCE.encodeQrCode(bindUrl,540);
            qrCodeImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A bind status of 1 skips the submit step and opens on the success panel.
        if (bindStatus == 1) {
            showSubmitSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if the receiver has not already removed itself after a broadcast.
        if (payInitReceiver != null) {
            getActivity().unregisterReceiver(payInitReceiver);
            payInitReceiver = null;
        }
    }
}
