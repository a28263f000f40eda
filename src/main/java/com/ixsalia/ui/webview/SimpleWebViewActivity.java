/*
 * Builds a screen of a title bar over a web view, then loads the page. The title and address pass
 * through two layers of overridable methods: getTitleText and getUrl by default read the intent
 * extras through getPageTitle and getPageUrl, so a subclass can replace either layer.
 */
package com.ixsalia.ui.webview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalia.infrastructure.R;
import com.ixsalia.resource.BaseWebView;

/**
 * Shows one web page under a title bar. The page and title come from the intent's "url" and
 * "title" extras, or from a subclass that overrides getUrl/getTitleText (or getPageUrl/getPageTitle).
 * Back goes back in the page's history first.
 */
public class SimpleWebViewActivity extends AppCompatActivity {

    View progressView;
    protected BaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_view);
        progressView = findViewById(R.id.progress);
        webView = findViewById(R.id.web_view);
        ((TextView) findViewById(R.id.title_text)).setText(getTitleText());
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed makes the title bar's back button step back through
                // the page history too, not just close the screen.
                onBackPressed();
            }
        });
        webView.setWebViewClient(new DefaultWebViewClient(this));
        webView.setWebChromeClient(new ProgressWebChromeClient(this));
        String url = getUrl();
        // With no "url" extra and no override, nothing is loaded and the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    protected String getTitleText() {
        return getPageTitle();
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String getUrl() {
        return getPageUrl();
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroying the web view here releases it with the activity, so it must not be used
            // after this point.
            webView.destroy();
        }
        super.onDestroy();
    }
}
