/*
 * Wraps a BaseWebView from an inflated layout with a network error panel, a loading dialog created
 * on first use, and a connectivity receiver. The constructor registers the receiver, then inflates
 * the layout and configures the web view. Callers load pages through loadUrl, which hides the
 * error panel and shows the dialog; onPageFinished cancels it. An optional external WebViewClient
 * receives the page-finished, error and URL-override callbacks after this class runs its own
 * checks. Every in-page navigation except tel: links goes back through loadUrl, and destroy must
 * be called to unregister the receiver.
 */
package com.ixsalia.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.network2.SslWebViewClient;
import com.ixsalia.util.log.Logger;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Pos系统的WebViewLinearLayout
 * 
 */
public class PosWebViewLinearLayout extends LinearLayout {
	private Context context;

	protected BaseWebView webView;
	/** 网络异常布局 **/
	LinearLayout networkErrorLayout;
	/**
	 * Stays null until getLoadingDialog first needs it, which is why destroy and
	 * dismissLoadingDialog check for null before using it.
	 */
	private LoadingDialog loadingDialog = null;

	/** 同步失败提示文字 **/
	private TextView errorText;

	/**
	 * Registered in initialize and unregistered in destroy, but never reset to null, so destroy
	 * should run only once: Context.unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is no longer registered.
	 */
	private PosNetworkReceiver networkReceiver;

	/** 是否显示加载对话框 **/
	private boolean showLoading = true;

	/** 外部传入的WebViewClient对象 **/
	private WebViewClient externalWebViewClient;
	
	public PosWebViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public PosWebViewLinearLayout(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	private void initialize() {
		// Registers for connectivity changes so checkNetwork can show or hide the error panel; the
		// null check prevents a second registration.
		if (null == networkReceiver) {
			IntentFilter networkStateFilter = new IntentFilter();
			networkReceiver = new PosNetworkReceiver();
			networkStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkReceiver, networkStateFilter);
		}
		inflateLayout();
	}

	private void inflateLayout() {
		// Inflated with a null parent and then attached with addView, so the root view of the
		// inflated layout does not get layout parameters from this container.
		View view = LayoutInflater.from(context).inflate(R.layout.webview_10800, null);
		networkErrorLayout = (LinearLayout) view.findViewById(R.id.show_network);
		webView = (BaseWebView) view.findViewById(R.id.wv);
		errorText = (TextView) view.findViewById(R.id.syncError);
		// Must run after the findViewById calls, because configureWebView uses webView.
		configureWebView();

		addView(view);
	}

	/**
	 * 设置与js通信的接口
	 * @param webViewJavascriptInterface
	 */
	public void addJavascriptInterface(Object webViewJavascriptInterface, String jbTag){
		// Exposes the given object to page scripts under the name jbTag; this relies on JavaScript
		// being enabled in configureWebView.
		webView.addJavascriptInterface(webViewJavascriptInterface, jbTag);
	}
	
	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void configureWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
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
		// setMixedContentMode is available only from API 21, so older devices skip it; with this
		// setting an HTTPS page never loads HTTP subresources.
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
		// Both overrides only call the superclass, so page progress and titles are not shown
		// anywhere.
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
		
		// Each callback first checks isActivityActive, so nothing touches the views or dialog of a
		// finishing activity.
		WebViewClient wvc = new SslWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isActivityActive()) {
					return;
				}
				if (showLoading) {
					try {
						// Exceptions from cancelling the dialog are swallowed, so the external
						// client and the superclass still receive the callback.
						getLoadingDialog().cancel();
					} catch (Exception e) {
					}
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
				// Code -1 is logged and forwarded but leaves the panel unchanged. Any other code
				// fills errorText; for example, code -2 with description "timeout" becomes
				// "错误代码：-2,错误描述：timeout 请刷新或联系客服。".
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
				// certificate error; in this case the error panel is hidden rather than shown.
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
					// tel: links open the dialer through an ACTION_DIAL intent; if starting it
					// fails, the exception is only printed.
					if (url.startsWith("tel:")) {
						try {
							Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// All other URLs go through loadUrl, so each navigation hides the error
						// panel and shows the loading dialog.
						loadUrl(url);
					}
				}

				// Returning true tells the web view the URL was handled. This includes the case
				// where the activity is finishing, where the URL is simply dropped.
				return true;
			}
		};
		webView.setWebViewClient(wvc);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are passed to whichever app handles ACTION_VIEW for the URL; if none
				// is installed, the exception is printed and nothing else happens.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 判断Activity是否处于活动状态 **/
	private boolean isActivityActive() {
		boolean isActive = false;
		try {
			// A context that is not an Activity throws a ClassCastException that is caught here,
			// so the method returns false and every guarded callback does nothing.
			isActive = !((Activity) context).isFinishing();
		} catch (Exception e) {
		}
		return isActive;
	}

	/** 检查手机网络 **/
	private boolean checkNetwork() {
		 boolean has = NetworkUtils.isNetworkConnected(context);
		if (!has) {
			// The panel is filled only when it is GONE, so a panel that is already visible keeps
			// its current error text.
			if (networkErrorLayout.getVisibility() == View.GONE) {
				showError(context.getResources().getString(R.string.sync_network_error));
			}
			// When there is no connection, Wi-Fi is also switched on if it is off.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
		} else {
			// When the connection returns, a visible panel is hidden, but the page is not
			// reloaded.
			if (networkErrorLayout.getVisibility() == View.VISIBLE) {
				networkErrorLayout.setVisibility(View.GONE);
			}
		}

		return has;
	}

	/** 网络异常监听器 **/
	private class PosNetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast rechecks the network, and the boolean result is
			// discarded.
			checkNetwork();
		}
	}

	private LoadingDialog getLoadingDialog(){
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(context);
			// Making the dialog cancelable lets the user dismiss it before the page finishes.
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}
	
	/** 释放资源 **/
	public void destroy() {
		if (null != networkReceiver) {
			// Call this when the owning activity ends; otherwise the receiver registered in
			// initialize stays attached to the context.
			context.unregisterReceiver(networkReceiver);
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** 重新加载网页 **/
	public void reload() {
		if (webView != null) {
			// The dialog is shown after the reload starts, and onPageFinished cancels it when the
			// page completes.
			webView.reload();
			showLoadingDialog();
		}
	}

	/** 显示加载对话框显示 **/
	public void showLoadingDialog() {
		// The dialog is shown only if it is not already showing and the activity is not finishing.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			if (isActivityActive()) {
				getLoadingDialog().show();
			}
		}
	}
	
	/** 隐藏加载对话框 **/
	public void dismissLoadingDialog() {
		if (loadingDialog != null && isActivityActive()) { 
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/** 显示错误 **/
	private void showError(String message) {
		errorText.setText(message);
		webView.setVisibility(View.VISIBLE);
		networkErrorLayout.setVisibility(View.VISIBLE);
	}

	/** 设置WebViewClient **/
	public void setWebViewClient(WebViewClient webViewClient) {
		this.externalWebViewClient = webViewClient;
	}
	
	/** 加载指定的url **/
	public void loadUrl(String url) {
		networkErrorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		Logger.INSTANCE.log("webview", "跳转" + url, new Object[0]);
		Logger.INSTANCE.log("webview", showLoading + "", new Object[0]);
		if (showLoading) {
			try {
				// Unlike showLoadingDialog, this path checks neither isShowing nor the activity
				// state; exceptions from show are swallowed.
				getLoadingDialog().show();
			} catch (Exception e) {
			}
		}
		webView.loadUrl(url);
	}
}
