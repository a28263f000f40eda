/*
 * Shows a web page in an activity, using the com.tencent.smtt WebView, and opens the mall index
 * page with the app language unless the intent supplies a url. The page client sets the title from
 * the page URL and shows a reload panel when loading fails. The chrome client uses progress, the
 * first-load flag and the home flag to show or hide a loading view. The reload button reloads the
 * current page. While the web history allows going back, finish steps back a page instead of
 * closing.
 */
package com.ixsalia.product;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ixsalia.infrastructure.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.network2.SslWebViewClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class Mall extends ActivityRoot {

    private BaseWebView webView;
    private String url;
    private View loadingView;
    private View reloadLayout;
    private View reloadButton;
    private boolean isMallHome;
    /**
     * True until the first time the loading view is hidden, which is when progress reaches 100 on
     * the first load.
     */
    private boolean firstLoad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_mall);
        setTitleTextViewHideRightView(R.string.pos_mall);
        url = getIntent().getStringExtra("url");
        // The default URL adds a language query to the index URL. onPageStarted matches it by
        // prefix, so it still counts as the home page.
        if (url == null) {
            url = ServerUrls.INSTANCE.mallIndex();
            url = url + "?language=" + CommonUtil.getLanguage(this);
        }

        loadingView = findViewById(R.id.loading);
        reloadLayout = findViewById(R.id.reload_l);
        reloadButton = reloadLayout.findViewById(R.id.reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                loadPage(false);
            }
        });

        isMallHome = true;

        firstLoad = true;

        webView = (BaseWebView) findViewById(R.id.webview);
        if (Build.VERSION.SDK_INT > 18) {
        }
        webView.setWebViewClient(new SslWebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // A page counts as home when its URL starts with the mall index URL; any other
                // page gets the details title.
                if (s.startsWith(ServerUrls.INSTANCE.mallIndex())) {
                    isMallHome = true;
                    setTitleTextViewHideRightView(R.string.pos_mall);
                } else {
                    isMallHome = false;
                    setTitleTextViewHideRightView(R.string.pos_mall_details);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load links in place, so they enter its back
                // history.
                return false;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                CommonUtil.printLog((Object) ("这里是加载失败，代号：" + i + ",description:" + s + ",failingUrl:" + s1));
                // loadPage hides this panel again when the user retries.
                reloadLayout.setVisibility(View.VISIBLE);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Example: on the first load progress 40 shows the loading view and 100 hides it
                // and clears firstLoad. Afterwards it shows for progress 1 to 99 only on the home
                // page, so a details page at 40 stays hidden.
                if (newProgress < 100 && (firstLoad || (isMallHome && newProgress > 0))) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    firstLoad = false;
                }
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        loadPage(true);
    }

    /**
     * The parameter shadows the field. True loads the stored url, while false reloads whatever
     * page is current, which may not be url.
     */
    private void loadPage(boolean firstLoad) {
        if (firstLoad) {
            webView.loadUrl(url);
        } else {
            webView.reload();
        }
        reloadLayout.setVisibility(View.GONE);
    }


    @Override
    public void finish() {
        // Any call to finish, not only the back key, goes back one web page while history exists.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.finish();
        }
    }

}
