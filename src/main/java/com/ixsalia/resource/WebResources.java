package com.ixsalia.resource;

import com.tencent.smtt.sdk.WebViewClient;

/** The app-wide web view client that the web resources are loaded through, set at start. */
public final class WebResources {
    private static WebViewClient webViewClient;

    private WebResources() {
    }

    public static void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }
}
