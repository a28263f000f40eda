/*
 * Activity that shows the shop's WeChat binding web page under a custom title bar with back,
 * refresh and apply buttons. onCreate installs the title layout, creates a WechatBindingPresenter
 * with this activity as host, binds views and wires events. Each onResume reads the shop id and
 * reloads the page with it as the shopid query parameter. Page script can call close through the
 * ViewObject bridge, which posts to a handler; message 1 finishes the activity with a custom exit
 * animation.
 */
package com.ixsalia.pos.industry.weiorder.auth;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import com.ixsalia.db.R;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.network2.SslWebViewClient;
import com.ixsalia.util.view.ShareUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class WechatAutoActivity extends ActivityRoot implements ShopBindingHost {

	private Button rightButton;

	private TextView titleText;

	private View backView;
	private BaseWebView webView;
	Button applyButton;
	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TrackViewHelper.trackViewOnClick(v);
			finish();
		}
	};

	/**
	 * Makes the web view visible again before reloading, since onReceivedError hides it.
	 */
	View.OnClickListener reloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TrackViewHelper.trackViewOnClick(v);
			webView.setVisibility(View.VISIBLE);
			webView.reload();
		}
	};

	private void setupEvents () {
		backView.setOnClickListener(backClickListener);
		rightButton.setOnClickListener(reloadClickListener);
		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				// Shares the apply-introduction URL with a fixed title through ShareUtil.
				ShareUtil.share(WechatAutoActivity.this, ServerUrls.INSTANCE.introductionApply(),"申请公众号");
			}
		});

		int sdkVersion = Build.VERSION.SDK_INT;
		webView.setWebViewClient(

                    new SslWebViewClient()  {
				@Override
				public boolean shouldOverrideUrlLoading( final WebView view, final String url) {

					// Returning false lets the WebView itself load every URL, including links
					// within the page.
					return false;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Hides the page on any load error until refresh or the next loadUrl shows it
					// again.
					webView.setVisibility(View.GONE);
				}
			});

		WebSettings webS = webView.getSettings();
		webS.setJavaScriptEnabled(true);
		webS.setAllowFileAccess(true);
		webS.setBuiltInZoomControls(false);
		// Exposes this activity to page script as ViewObject, so its @JavascriptInterface methods,
		// such as close, are callable from JavaScript.
		webView.addJavascriptInterface(this, "ViewObject");
	}

	private void bindViews() {
		titleText = (TextView) findViewById(R.id.title_text);

		backView = findViewById(R.id.title_back);
		rightButton = (Button)findViewById(com.ixsalia.vip.R.id.title_right);
		webView = (BaseWebView) findViewById(R.id.show_webview);
		applyButton = findViewById(com.ixsalia.diamond.R.id.title_right2);
		titleText.setText(getString(com.ixsalia.diamond.R.string.weshop_binding_title));
		applyButton.setText(getString(com.ixsalia.diamond.R.string.weshop_apply_title));
		rightButton.setText(getString(R.string.wifi_refresh));
	}

	public void loadUrl(String url) {
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	@JavascriptInterface
	public void close(String strColose) {
		// Integer.valueOf throws NumberFormatException for non-numeric input. The finish goes
		// through the handler rather than running on the bridge call's thread.
		handler.sendEmptyMessage(Integer.valueOf(strColose));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only code 1 closes the page; any other code is ignored.
			if (msg.what == 1) {
				finish();
			}

		}
	};

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pos_nomove, R.anim.activity_out_top);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.webview_simple_container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.diamond.R.layout.weshop_webview_titlebar);
		CommonUtil.init(this) ;
		new WechatBindingPresenter(this, this);
		bindViews();
		setupEvents();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceManager2 preferenceManager2 = new PreferenceManager2(this);
		String shopId = preferenceManager2.getShopId();
		// The preference store is closed as soon as the shop id is read.
		preferenceManager2.close();
		HashMap<String, String> params = new HashMap<>();
		params.put("shopid", shopId);
		String query = HttpUtil.buildQuery(params);
		// Reloads on every resume, including a return from sharing, as the wechat URL plus "?" and
		// the encoded shopid parameter.
		loadUrl(ServerUrls.INSTANCE.wechat() + "?" + query);
	}

}
