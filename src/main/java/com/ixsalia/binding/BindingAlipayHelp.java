/*
 * Hosts a web view with three tab views, each carrying its page URL as a view tag. One shared
 * click listener tracks the click, chooses a cache mode from network availability, marks only the
 * clicked tab selected and loads that tab's URL. The chrome client's progress callback shows the
 * loading view until a page finishes. At creation the sign tab is clicked, so a page loads without
 * user input.
 */
package com.ixsalia.binding;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.network2.SslWebViewClient;
import com.ixsalia.wallet.R;
import com.tencent.smtt.sdk.WebView;

public class BindingAlipayHelp extends ActivityRoot {
    private BaseWebView webView;
    private View loadingView;
    private View[] tabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewSetCustomTitle(R.layout.pos_paytype_setting_binding_alipay_help);

        setTitleTextViewHideRightView(R.string.pos_paytype_binding_alipay_title);

        loadingView = findViewById(R.id.loading);
        webView = (BaseWebView) findViewById(R.id.webview);
        int sdkInt = Build.VERSION.SDK_INT;
        // Returning false keeps every navigation inside this web view instead of handing the URL
        // to another app.
        webView.setWebViewClient(new SslWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        com.tencent.smtt.sdk.WebChromeClient client=new com.tencent.smtt.sdk.WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress runs up to 100: a value such as 60 keeps the loading view visible, and
                // 100 hides it.
                if(i>=100){
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        };
        webView.setWebChromeClient(client);
        // Script is enabled before performClick below starts the first load.
        webView.getSettings().setJavaScriptEnabled(true);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                //根据网络环境设置缓存模式
                if (NetworkUtils.isNetworkAvailable(BindingAlipayHelp.this)) {
                    // Online, pages load normally; offline, cached copies are used even when
                    // stale, and the network is tried only if no copy exists.
                    if (webView.getSettings().getCacheMode() != WebSettings.LOAD_DEFAULT) {
                        webView.getSettings().setCacheMode(
                                WebSettings.LOAD_DEFAULT);
                    }
                } else {
                    if (webView.getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                        webView.getSettings().setCacheMode(
                                WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    }
                }
                // tabViews is set before performClick is called at the end of onCreate, so the
                // loop always has the three tabs.
                for(View view:tabViews) {
                    view.setSelected(view==v);
                }
                // The tag is one of the URLs attached below; a tab without a String tag would fail
                // this cast.
                String url = (String) v.getTag();
                webView.loadUrl(url);
            }
        };

        View sign = findViewById(R.id.sign);
        sign.setTag(ServerUrls.instance.messageIntroduction2());
        sign.setOnClickListener(listener);

        View bind = findViewById(R.id.bind);
        // The shop id is read from the local db helper once, at creation, and appended as a query
        // parameter.
        bind.setTag(ServerUrls.instance.auth()+"?shopid="+RootApplication.getDbHelper().getShopId());
        bind.setOnClickListener(listener);

        View publickey = findViewById(R.id.publickey);
        publickey.setTag(ServerUrls.instance.messageIntroductionByEdition());
        publickey.setOnClickListener(listener);

        // Must be assigned before performClick, since the listener iterates this array.
        tabViews = new View[]{sign, bind, publickey};

        performClick(sign);
    }
}
