/*
 * Shows a web page passed in through intent extras inside a full-screen web view with an optional
 * title bar. onCreate inflates the views and reads the extras, then enables JavaScript with a
 * "client" bridge and a client that toggles the loading view, and finally loads the URL. The page
 * can call client.back() to close the screen or client.showFunctionPage() to open a native
 * activity named by the caller; the back key walks the web history first unless told to return
 * directly.
 */
package com.ixsalia.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.StringUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class UrlBaseActivity extends ActivityRoot {
    /**
     * Looks up the layout's views once and keeps them, so the activity can reach them after
     * inflation.
     */
    private static final class ContentViews {
        static final int layoutId = R.layout.url_base_activity;

        final BaseWebView webView;
        final View loadingView;
        final TextView titleView;
        final View titleBar;

        ContentViews(View parent) {
            LinearLayout layout = (LinearLayout) parent;
            webView = parent.findViewById(R.id.webview);
            loadingView = parent.findViewById(R.id.loading);
            titleView = parent.findViewById(R.id.tvTitle);
            titleBar = parent.findViewById(R.id.title_bar);
        }

        /**
         * Inflating through the window also sets it as content view, so the views exist only after
         * this call.
         */
        public static ContentViews inflate(Window window) {
            View root = View.inflate(window.getContext(), layoutId, null);
            window.setContentView(root);
            return new ContentViews(root);
        }
    }

    /**
     * Null until initIntentData runs, which is why that call comes first in onCreate.
     */
    ContentViews views;
    boolean returnDirectly = false;
    String className = "";

    public void setupWebView() {
        views.webView.getSettings().setJavaScriptEnabled(true);
        views.webView.addJavascriptInterface(this, "client");
        views.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading indicator stays visible from page start to page finish, for each
                // navigation inside the web view as well.
                views.loadingView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                views.loadingView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRequestedUrl() {
        views.webView.loadUrl(getIntent().getStringExtra("requestUrl"));

        // The toolbar back button goes through onBackPressed, so it obeys the same web-history
        // rule as the back key.
        findViewById(R.id.back).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            onBackPressed();
        });
    }

    public void initIntentData() {
        views = ContentViews.inflate(getWindow());

        String titleString = getIntent().getStringExtra("title");
        // Without these extras the title bar is shown and back navigates web history.
        boolean isShowTitleBar = getIntent().getBooleanExtra("isShowTitleBar", true);
        returnDirectly = getIntent().getBooleanExtra("isReturnDirectly", false);
        className = getIntent().getStringExtra("className");

        views.titleView.setText(titleString);

        views.titleBar.setVisibility(isShowTitleBar ? View.VISIBLE : View.GONE);
    }

    /**
     * 网页通过client.back()关闭当前界面
     */
    @JavascriptInterface
    public void back(){
        finish();
    }

    @Override
    public void onBackPressed() {
        // E.g. after following two links inside the page, back returns through them before the
        // activity closes; with returnDirectly set it closes at once.
        if (!returnDirectly && views.webView.canGoBack()) {
            views.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before initIntentData sets the content view, as Android requires window features
        // to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initIntentData();
        setupWebView();
        loadRequestedUrl();
    }

    @JavascriptInterface
    public void showFunctionPage(final String json){
        // The json argument is not read; a blank class name makes the call do nothing, otherwise
        // the named activity starts and this screen finishes.
        if (!StringUtils.isBlank(className)) {
            Intent intent = new Intent();
            intent.setClassName(RootApplication.getInstance2(), className);
            intent.setComponent(new ComponentName(RootApplication.getInstance2(), className));
            startActivity(intent);
            finish();
        }
    }

    public static void start(Context context, String requestUrl, String title, boolean isShowTitleBar, boolean isReturnDirectly) {
        // Passes an empty class name, which leaves showFunctionPage inert.
        start(context, requestUrl, title, isShowTitleBar, isReturnDirectly, "");
    }

    public static void start(Context context, String requestUrl, String title, boolean isShowTitleBar, boolean isReturnDirectly, String className) {
        Intent i = new Intent(context, UrlBaseActivity.class);
        i.putExtra("requestUrl", requestUrl);
        i.putExtra("title", title);
        i.putExtra("isShowTitleBar", isShowTitleBar);
        i.putExtra("isReturnDirectly", isReturnDirectly);
        i.putExtra("className", className);
        context.startActivity(i);
    }
}
