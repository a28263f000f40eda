package com.ixsalia.login.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.LocalDataUtils;
import com.ixsalia.util.network.model.ApiResponse;
import com.ixsalia.util.numeral.JsonUtil;

import java.util.ArrayList;

import app.login.qrcode.AppUpdater;
import app.login.qrcode.OnResultListener;
import app.login.qrcode.QrLoginPresenter;
import app.login.qrcode.UploadResult;

/**
 * The login screen, where every start, restart and sign-out ends. The shop's account (phone) and
 * password, or a QR code scanned with the cashier assistant (QrLoginPresenter), sign in through
 * the server's login API (AppUpdater.loginWithAccount); on opening, AppUpdater.checkUpdate offers
 * a newer release of the app when the server has one. A signed-in account is stored as the
 * shop's user, with the shop that the server's answer names, and joins the accounts offered in the
 * drop-down; then the user agreement leads on to the shop data download and the main screen.
 */
public class LoginActivity extends ActivityRoot implements OnResultListener {
    static final String ACCOUNT_HISTORY = "account_history";

    /** Accounts signed in before on this device, newest first. */
    final ArrayList<String> accountHistory = new ArrayList<>();
    final LoginForm loginForm = new LoginForm();
    private LoginViews views;
    private AppUpdater appUpdater;
    private QrLoginPresenter qrLoginPresenter;

    /** The account/password form. */
    static class LoginForm {
        AutoCompleteTextView accountInput;
        EditText passwordInput;
        Button loginButton;
        TextView errorText;
    }

    /** The views that the QR login presenter drives. */
    public static class LoginViews {
        public View llLoginModeSwitch;
        public View icLoginPassword;
        public View icLoginScan;
        public View llAccountLogin;
        public TextView tvSwitchLoginPassword;
        public TextView tvSwitchLoginScan;
        public View loginPasswordIndicator;
        public View loginScanIndicator;
        public View rlRefreshQrcode;
        public TextView tvReturnScan;
        public TextView tvScanTip;
        public TextView tvOpenMarketing;
        public Button btnOpenMarketing;
        public View loading;
        public ImageView ivQrcode;
        public View llConfirmLogin;
        public View llRequestLogin;
        public TextView tvConfirmSuccess;
        public TextView tvLoginInfo;
        public EditText etPhone;
        public EditText etPassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginForm.accountInput = findViewById(R.id.et_phone);
        loginForm.passwordInput = findViewById(R.id.et_password);
        loginForm.loginButton = findViewById(R.id.btn_login);
        loginForm.errorText = findViewById(R.id.tv_login_error);

        views = new LoginViews();
        views.llLoginModeSwitch = findViewById(R.id.ll_login_mode_switch);
        views.icLoginPassword = findViewById(R.id.ic_login_password);
        views.icLoginScan = findViewById(R.id.ic_login_scan);
        views.llAccountLogin = findViewById(R.id.ll_account_login);
        views.tvSwitchLoginPassword = findViewById(R.id.tv_switch_login_password);
        views.tvSwitchLoginScan = findViewById(R.id.tv_switch_login_scan);
        views.loginPasswordIndicator = findViewById(R.id.login_password_indicator);
        views.loginScanIndicator = findViewById(R.id.login_scan_indicator);
        views.rlRefreshQrcode = findViewById(R.id.rl_refresh_qrcode);
        views.tvReturnScan = findViewById(R.id.tv_return_scan);
        views.tvScanTip = findViewById(R.id.tv_scan_tip);
        views.tvOpenMarketing = findViewById(R.id.tv_open_marketing);
        views.btnOpenMarketing = findViewById(R.id.btn_open_marketing);
        views.loading = findViewById(R.id.loading);
        views.ivQrcode = findViewById(R.id.iv_qrcode);
        views.llConfirmLogin = findViewById(R.id.ll_confirm_login);
        views.llRequestLogin = findViewById(R.id.ll_request_login);
        views.tvConfirmSuccess = findViewById(R.id.tv_confirm_success);
        views.tvLoginInfo = findViewById(R.id.tv_login_info);
        views.etPhone = loginForm.accountInput;
        views.etPassword = loginForm.passwordInput;

        appUpdater = new AppUpdater(this);
        accountHistory.addAll(appUpdater.splitToList(settings().getString(ACCOUNT_HISTORY, "")));
        loginForm.accountInput.setAdapter(new AccountArrayAdapter(this, this, R.layout.login_account_item,
                R.id.tv_account, accountHistory));
        if (!accountHistory.isEmpty()) {
            loginForm.accountInput.setText(accountHistory.get(0));
        }
        loginForm.loginButton.setOnClickListener(v -> login(
                loginForm.accountInput.getText().toString().trim(),
                loginForm.passwordInput.getText().toString()));

        qrLoginPresenter = new QrLoginPresenter(this, views);
        appUpdater.checkUpdate(false);
    }

    @Override
    protected void onDestroy() {
        qrLoginPresenter.getTimer().cancel();
        super.onDestroy();
    }

    private SharedPreferences settings() {
        return getSharedPreferences("settings", MODE_PRIVATE);
    }

    /** Signs in with the account (the shop's phone) and password; empty fields are refused here. */
    public void login(String account, String password) {
        if (account.isEmpty() || password.isEmpty()) {
            loginForm.errorText.setText(R.string.login_account_password_required);
            return;
        }
        loginForm.errorText.setText("");
        loginForm.loginButton.setEnabled(false);
        PreferenceManager2 preferences = new PreferenceManager2(this);
        long lastShopId = parseShopId(preferences.getLastShopId());
        appUpdater.loginWithAccount(new UploadResult(account, password, 0, lastShopId, false), this);
    }

    private static long parseShopId(String shopId) {
        try {
            return Long.parseLong(shopId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onResult(ApiResponse response, boolean isSuccess, UploadResult result) {
        loginForm.loginButton.setEnabled(true);
        if (!response.isSuccess()) {
            loginForm.errorText.setText(response.getMessage());
            return;
        }
        PreferenceManager2 preferences = new PreferenceManager2(this);
        preferences.setUserName(result.getName());
        preferences.setUserPhone(result.getName());
        preferences.setPassword(result.getPath());
        preferences.setLoggedIn(true);
        // the shop that the server's answer names: the shop, the last and the saved shop, and the push code's shop id
        String shopId = String.valueOf(JsonUtil.jsonToMap(response.getMessage()).getOrDefault("shop_id", ""));
        preferences.setShopId(shopId);
        preferences.setLastShopId(shopId);
        preferences.setSavedShopId(shopId);
        LocalDataUtils.refresh(this);
        accountHistory.remove(result.getName());
        accountHistory.add(0, result.getName());
        settings().edit().putString(ACCOUNT_HISTORY, appUpdater.joinList(accountHistory)).apply();

        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("jumpType", "posDownloaderAfterLogin");
        startActivity(intent);
        finish();
    }
}
