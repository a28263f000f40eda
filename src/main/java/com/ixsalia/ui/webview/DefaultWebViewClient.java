/*
 * WebView client that lets the web view load every URL itself, since shouldOverrideUrlLoading
 * always returns false; the constructor ignores its activity argument.
 */
package com.ixsalia.ui.webview;

import com.ixsalia.util.network2.SslWebViewClient;
import com.tencent.smtt.sdk.WebView;

class DefaultWebViewClient extends SslWebViewClient {
	DefaultWebViewClient(SimpleWebViewActivity ctx) {
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
