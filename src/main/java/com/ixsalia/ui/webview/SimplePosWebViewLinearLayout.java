/*
 * Wraps a BaseWebView from the webview_simple layout with a network error panel, an inline
 * progress view and a connectivity receiver. The constructor registers the receiver, inflates the
 * layout and configures the web view. loadUrl hides the error panel and shows the progress view,
 * and onPageFinished hides it again. Forwarding to an external WebViewClient happens only when
 * externalWebViewClient is set. Navigation other than tel: links goes back through loadUrl, and
 * destroy must be called to unregister the receiver and hide the progress view.
 */
package com.ixsalia.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.network2.SslWebViewClient;
import com.ixsalia.util.log.Logger;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Pos系统的WebViewLinearLayout
 */
public class SimplePosWebViewLinearLayout extends LinearLayout {
	private Context context;
	
	protected BaseWebView webView;
	/** 网络异常布局 **/
	LinearLayout networkErrorLayout;

	/** 同步失败提示文字 **/
	private TextView errorText;

	/**
	 * Never reset to null after destroy, so destroy should run only once: unregisterReceiver
	 * throws IllegalArgumentException for a receiver that is no longer registered.
	 */
	private SimpleNetworkReceiver networkReceiver;

	/** 是否显示加载进度 **/
	private boolean showLoading = true;

	/** 外部传入的WebViewClient对象 **/
	private WebViewClient externalWebViewClient;

	/**
	 * Inline loading indicator from the layout; showProgress and hideProgress only change its
	 * visibility.
	 */
	private View progressView;
	
	public SimplePosWebViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public SimplePosWebViewLinearLayout(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	
	
	private void inflateLayout() {
		// Inflated with a null parent and then attached with addView, so the root view of the
		// inflated layout does not get layout parameters from this container.
		View view = LayoutInflater.from(context).inflate(R.layout.webview_simple, null);
		networkErrorLayout = (LinearLayout) view.findViewById(R.id.show_network);
		webView = (BaseWebView) view.findViewById(R.id.wv);
		errorText = (TextView) view.findViewById(R.id.syncError);
		progressView =view.findViewById(R.id.rlProgress);
		// Must run after the findViewById calls, because configureWebView uses webView.
		configureWebView();

		addView(view);
	}


	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void configureWebView() {
		// Zoom controls are turned on here and turned off again further down, so the final setting
		// is off.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(false);// 不使用viewport
		/**
		 * 调用getSettings()的setLoadWithOverviewMode方法，参数设置true， 加载进来的页面自适应手机屏幕
		 */
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAllowFileAccess(true);

		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// File URLs may be read, but pages loaded from a file URL cannot reach other file URLs or
		// any other origin.
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		// setMixedContentMode is available only from API 21; with this setting an HTTPS page never
		// loads HTTP subresources.
		if (Build.VERSION.SDK_INT>=21) {
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		// Consuming every long press stops the web view's own long-press handling, such as text
		// selection.
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.getSettings().setBuiltInZoomControls(false);
		// Both overrides only call the superclass, so page progress and titles are not shown.
		final WebChromeClient wcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};
		webView.setWebChromeClient(wcc);

		int version = Build.VERSION.SDK_INT;
		
		// Each callback first checks isActivityActive, so nothing touches the views of a finishing
		// activity.
		WebViewClient wvc = new SslWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isActivityActive()) {
					return;
				}
				if (showLoading) {
					// Hides the indicator that loadUrl showed.
					hideProgress();
				}
				if (externalWebViewClient != null) {
					externalWebViewClient.onPageFinished(view, url);
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (!isActivityActive()) {
					return;
				}
				// The values are joined with no separator: code -2, description "timeout" and URL
				// "u" are logged as "-2timeoutu".
				Logger.INSTANCE.log("webViewError", errorCode + description + failingUrl, new Object[0]);
				if (externalWebViewClient != null) {
					externalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
				}
				// Code -1 is logged and forwarded but leaves the panel unchanged; any other code
				// fills errorText with the code and description.
				if (errorCode != -1) {
					showError("错误代码：" + errorCode + ",错误描述：" + description + " 请刷新或联系客服。");
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (!isActivityActive()) {
					return;
				}
				// Cancelling the handler stops the load rather than continuing past the
				// certificate error, and the error panel is hidden.
				handler.cancel();
				networkErrorLayout.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isActivityActive()) {
					if (externalWebViewClient != null) {
						// The external client's return value is not used; this client always
						// handles the navigation itself.
						externalWebViewClient.shouldOverrideUrlLoading(view, url);
					}
					// tel: links open the dialer; if starting it fails, the exception is only
					// printed.
					if (url.startsWith("tel:")) {
						try {
							Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// All other URLs go through loadUrl, which hides the error panel and shows
						// the progress view.
						loadUrl(url);
					}
				}

				// Returning true marks the URL as handled, even when the activity is finishing and
				// the URL is dropped.
				return true;
			}
		};
		webView.setWebViewClient(wvc);
		// JavaScript is enabled last, after both clients are attached.
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/** 判断Activity是否处于活动状态 **/
	private boolean isActivityActive() {
		boolean isActive = false;
		try {
			// A context that is not an Activity throws a ClassCastException that is caught here,
			// so every guarded callback does nothing.
			isActive = !((Activity) context).isFinishing();
		} catch (Exception e) {
		}
		return isActive;
	}

	/** 检查手机网络 **/
	private boolean checkNetwork() {
		 boolean has = NetworkUtils.isNetworkConnected(context);
		if (!has) {
			// The panel is filled only when it is GONE; when there is no connection, Wi-Fi is also
			// switched on if it is off.
			if (networkErrorLayout.getVisibility() == View.GONE) {
				showError(context.getResources().getString(R.string.sync_network_error));
			}
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
		} else {
			if (networkErrorLayout.getVisibility() == View.VISIBLE) {
				networkErrorLayout.setVisibility(View.GONE);
			}
		}

		return has;
	}

	/** 网络异常监听器 **/
	private class SimpleNetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast rechecks the network, and the result is discarded.
			checkNetwork();
		}
	}

	private void initialize() {
		// The null check prevents a second registration; the receiver must be unregistered in
		// destroy.
		if (null == networkReceiver) {
			IntentFilter networkStateFilter = new IntentFilter();
			networkReceiver = new SimpleNetworkReceiver();
			networkStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkReceiver, networkStateFilter);
		}
		inflateLayout();
	}
	
	/** 释放资源 **/
	public void destroy() {
		if (null != networkReceiver) {
			context.unregisterReceiver(networkReceiver);
		}
		// Also hides the progress view, so it does not stay visible after teardown.
		hideProgress();
	}


	/** 显示进度条 **/
	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}
	
	/** 隐藏进度条 **/
	public void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	/** 显示错误 **/
	private void showError(String message) {
		errorText.setText(message);
		webView.setVisibility(View.VISIBLE);
		networkErrorLayout.setVisibility(View.VISIBLE);
	}

	/** 加载指定的url **/
	public void loadUrl(String url) {
		// Hides any earlier error before loading, so the panel only reflects errors from the new
		// page.
		networkErrorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		Logger.INSTANCE.log("webview", "跳转" + url, new Object[0]);
		Logger.INSTANCE.log("webview", showLoading + "", new Object[0]);
		if (showLoading) {
			showProgress();
		}
		webView.loadUrl(url);
	}

	public void setInitialScale(int scaleInPercent) {
		// Scale is given in percent, for example 100 for no scaling; on Android's WebView, 0 keeps
		// the default scale.
		webView.setInitialScale(scaleInPercent);
	}
}
