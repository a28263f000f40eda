/*
 * Chrome client that shows the activity's progressView while a page loads and hides it once
 * progress reaches 100, reading the view from the activity on every callback.
 */
package com.ixsalia.ui.webview;

import android.view.View;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class ProgressWebChromeClient extends WebChromeClient {
	final SimpleWebViewActivity activity;

	ProgressWebChromeClient(SimpleWebViewActivity activity) {
		this.activity =
				activity;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100)
			activity.progressView.setVisibility(View.GONE);
		else
			activity.progressView.setVisibility(View.VISIBLE);
	}
}
