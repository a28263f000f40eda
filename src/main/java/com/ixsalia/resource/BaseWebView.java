package com.ixsalia.resource;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The program's web view (on the X5 engine, which falls back to the system web view): pages run
 * their scripts and keep DOM storage, and fit the view's width.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        configure();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }

    private void configure() {
        WebSettings settings = getSettings();
        if (settings == null) {
            return;
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
