/*
 * Shows a web page for binding an account, under a custom title bar that has back, refresh and
 * apply buttons. onCreate sets up the window and views and wires the listeners. onResume reads the
 * stored access code, builds the binding URL from it with WeiOrderSettingFragment.getBindingUrl
 * and loads it, so the page loads again each time the screen returns to the foreground. Refresh
 * reloads the current page, apply shares an application link, and back closes the screen with a
 * slide-out animation.
 */
package com.ixsalia.pos.industry.weiorder;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixsalia.db.R;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.webview.PosWebViewLinearLayout;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.view.ShareUtil;

public class WeshopBindingActivity extends ActivityRoot {
    private PosWebViewLinearLayout webView;
    private TextView titleText;
    private View backButton;
    private Button rightButton;
    Button applyButton;
    /**
     * Stays null until onResume fills it, so loadUrl must only run after the URL has been rebuilt
     * there.
     */
    private String bindingUrl = null;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            finish();
        }
    };

    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            webView.reload();
        }
    };

    /**
     * Loads whatever bindingUrl holds at the moment of the call; onResume is the only caller.
     */
    private void loadUrl() {
        webView.loadUrl(bindingUrl);
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        rightButton.setOnClickListener(refreshClickListener);
        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                ShareUtil.shareUrl(WeshopBindingActivity.this, ServerUrls.instance.introductionApply(), "申请公众号");
            }
        });
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = findViewById(R.id.title_back);
        rightButton = (Button) findViewById(com.ixsalia.vip.R.id.title_right);
        webView = (PosWebViewLinearLayout) findViewById(R.id.show_webview);
        applyButton = (Button) findViewById(com.ixsalia.diamond.R.id.title_right2);
        titleText.setText(getString(com.ixsalia.diamond.R.string.weshop_binding_title));
        applyButton.setText(getString(com.ixsalia.diamond.R.string.weshop_apply_title));
        rightButton.setText(getString(R.string.wifi_refresh));
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so this exit animation replaces the default one; because it
        // lives in finish, the back button and any other caller of finish get the same transition.
        overridePendingTransition(R.anim.pos_nomove, R.anim.activity_out_top);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or Android throws. setFeatureInt
        // then installs the title layout whose buttons initViews looks up.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(com.ixsalia.vip.R.layout.webview_container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.diamond.R.layout.weshop_webview_titlebar);
        CommonUtil.setupWindow(this);
        // initViews must run first because bindListeners sets listeners on the fields it fills.
        initViews();
        bindListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager2 settings = new PreferenceManager2(this);
        String accessCode = settings.getAccessCode();
        settings.close();
        // Rebuilt on every resume so a changed access code is picked up before the page loads.
        bindingUrl = WeiOrderSettingFragment.getBindingUrl(accessCode);
        loadUrl();
    }

}
