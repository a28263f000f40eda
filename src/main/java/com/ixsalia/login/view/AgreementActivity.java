/*
 * User agreement screen that gates moving on until the user ticks the agree toggle. onCreate reads
 * the jumpType and bindUrl extras, then initView builds the title bar and fills the license text
 * from an HTML string resource. After that, bindListeners wires the toggle row, the back button
 * and the agree button. Confirming records acceptance through MemberRankDao and opens the screen
 * chosen by jumpType, then finishes this one. The title bar's back button instead restarts
 * LoginActivity.
 */
package com.ixsalia.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.OnlinePaySubmitInfoActivity;
import com.ixsalia.pos.PosDownloaderAfterLogin;
import com.ixsalia.pos.settings.PricesOfStoresActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;

import app.login.qrcode.IntentClickListener;

public class AgreementActivity extends ActivityRoot {
    private EditText licenseContent;
    private LinearLayout agreeLayout;
    private ActivityTitleBar titleBar;
    private Button agreeButton;
    private IconFontToggleButton agreeToggle;
    /**
     * onCreate replaces this default with the bindUrl extra, which is null when the launching
     * intent has none.
     */
    private String bindUrl = "";
    /**
     * Picks the screen opened after agreeing; a missing value falls through to the default branch
     * of the switch in onProceed.
     */
    private String jumpType;

    private void bindListeners() {
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // Tapping anywhere on the row flips the toggle and sets the agree button's enabled
                // state to match, so the button is usable only while the toggle is checked.
                if (!agreeToggle.isChecked()) {
                    agreeToggle.setChecked(true);
                    agreeButton.setEnabled(true);
                } else {
                    agreeToggle.setChecked(false);
                    agreeButton.setEnabled(false);
                }
            }
        });

        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // The title bar's back button opens LoginActivity and finishes this screen; the
                // system back key only runs the default onBackPressed.
                Intent intent = new Intent(AgreementActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        agreeButton.setOnClickListener(new AgreementConfirmHandler(this));
    }

    /**
     * Confirm handler for the agree button: canProceed decides whether the click goes ahead, and
     * onProceed does the work once it does.
     */
    class AgreementConfirmHandler extends IntentClickListener {
        private boolean agreed;

        public AgreementConfirmHandler(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean canProceed(final Intent intent) {
            // The toggle is read again at click time, so the click is refused while it is
            // unchecked even if the button was left enabled.
            agreed = agreeToggle.isChecked();
            if (agreed) {
                return true;
            }
            return false;
        }

        @Override
        protected void onProceed(final Intent intent) {
            super.onProceed(intent);
            MemberRankDao memberRankDao = new MemberRankDao(activity);
            // Acceptance is stored before navigating, so it is recorded whichever destination
            // follows.
            memberRankDao.saveAgreementAccepted();

            Intent newIntent = null;
            // A switch on a null String throws NullPointerException, so a null jumpType is mapped
            // to the empty string and lands in default.
            switch (jumpType == null ? "" : jumpType){
                case "onlinePaySubmitInfoActivity":
                    // With online pay enabled the user goes to OnlinePaySubmitInfoActivity,
                    // otherwise to PricesOfStoresActivity; either way the bindUrl received by this
                    // screen is passed on.
                    if(AppConfiguration.getInstance().isOnlinePayEnabled()){
                        newIntent = new Intent(AgreementActivity.this, OnlinePaySubmitInfoActivity.class);
                    }else{
                        newIntent = new Intent(AgreementActivity.this, PricesOfStoresActivity.class);
                    }
                    newIntent.putExtra("bindUrl", bindUrl);
                    break;
                case "posDownloaderAfterLogin":
                    newIntent = new Intent(AgreementActivity.this, PosDownloaderAfterLogin.class);
                    break;
                // Any other or missing jumpType goes to PosDownloaderAfterLogin, the same target
                // as the explicit posDownloaderAfterLogin case.
                default:
                    newIntent = new Intent(AgreementActivity.this, PosDownloaderAfterLogin.class);
                    break;
            }
            AgreementActivity.this.startActivity(newIntent);
            // This screen is finished so that back from the next screen does not return to the
            // agreement.
            AgreementActivity.this.finish();
        }
    }

    private void initView() {
        titleBar = ActivityTitleBar.attachToActivity(this);
        titleBar.helpButton.setVisibility(View.GONE);
        titleBar.helpButton2.setVisibility(View.GONE);
        titleBar.titleText.setVisibility(View.GONE);

        TextView userAgreeTitle = (TextView) findViewById(R.id.tv_user_agreement);
        userAgreeTitle.setText(R.string.user_agreement);

        licenseContent = (EditText) findViewById(R.id.license_content);
        agreeLayout = (LinearLayout) findViewById(R.id.ly_agree);
        agreeButton = (Button) findViewById(R.id.bt_agree);
        agreeToggle = (IconFontToggleButton) findViewById(R.id.iv_chose);

        // 设置html格式内容
        String htmlContent = getResources().getString(R.string.rs_user_notice_license_content);
        // Html.fromHtml turns the markup in the resource into styled text before it is shown in
        // the EditText.
        licenseContent.setText(Html.fromHtml(htmlContent));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_agreement);
        jumpType = getIntent().getStringExtra("jumpType");
        bindUrl = getIntent().getStringExtra("bindUrl");

        CommonUtil.hideKeyboard(this);
        // initView must run before bindListeners, because the listeners are attached to views that
        // initView looks up.
        initView();
        bindListeners();

    }
}
