/*
 * A screen with a row of tab-like views and one web view: each tab loads a page built from a
 * server prefix plus a fixed code, and is marked as selected. onCreate prepares the window,
 * content and title bar, then opens the introduction tab ("15") by default. selectedView is the
 * only state shared between clicks, and selectItem keeps at most one tab selected. The web view is
 * destroyed with the activity.
 */
package com.ixsalia.pos.features;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.webview.SimplePosWebViewLinearLayout;
import com.ixsalia.util.CommonUtil;

public class AliOrderActivity extends ActivityRoot {
	AliOrderViews views;
    ActivityTitleBar titleBar;
    /**
     * Read once when the activity object is constructed, so later changes to the server prefix are
     * not seen by this instance.
     */
    String orderCodePrefix = ServerUrls.instance.messageIntroduction();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this call has to stay
		// ahead of AliOrderViews.create, which calls setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        views = AliOrderViews.create(this);
        titleBar = ActivityTitleBar.attachToActivity(this);
		CommonUtil.init(this);
		setupViews();
		setListeners();
        // The default tab uses the same code, "15", as its click listener.
        selectItem(views.functionIntroView,"15");
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        views.webView.destroy();
    }
	public void setListeners() {
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
                finish();
			}
		});
        // Tab codes appended to the prefix are: signed 12, open shop 13, function introduction 15,
        // order dishes 14, confirm shelve 1. For example, tapping the signed tab loads prefix +
        // "12".
        views.signedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
                selectItem(v, "12");
			}
		});
        views.openShopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
                selectItem(v, "13");
			}
		});
        views.functionIntroView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
                selectItem(v, "15");
			}
		});
        views.orderDishesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
                selectItem(v, "14");
			}
		});
        views.confirmShelveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
                selectItem(v, "1");
			}
		});
	}
	
	public void setupViews() {
        titleBar.titleText.setText(getString(R.string.pos_ali_orderdishes));
        titleBar.helpButton.setVisibility(View.GONE);
        titleBar.helpButton2.setVisibility(View.GONE);
	}

    private View selectedView;
    private void selectItem(View view, String url) {
        // The previous tab is cleared first so only one view stays selected. On the first call
        // selectedView is null and nothing is cleared. Tapping the current tab again reloads its
        // page.
        if(selectedView!=null) {
            selectedView.setSelected(false);
        }
        selectedView = view;
        selectedView.setSelected(true);
        views.webView.loadUrl(orderCodePrefix + url);
    }

    public static class AliOrderViews {
        public ViewGroup signedView;
        public ViewGroup openShopView;
        public ViewGroup orderDishesView;
        public ViewGroup functionIntroView;
        public ViewGroup confirmShelveView;
        public SimplePosWebViewLinearLayout webView;

        public AliOrderViews(View rootView) {
            signedView = (ViewGroup) ViewUtils.findView(rootView, R.id.ali_signed);
            openShopView = (ViewGroup) ViewUtils.findView(rootView, R.id.open_ali_shop);
            orderDishesView = (ViewGroup) ViewUtils.findView(rootView, R.id.order_dishes_service);
            functionIntroView = (ViewGroup) ViewUtils.findView(rootView, R.id.function_introduction);
            confirmShelveView = (ViewGroup) ViewUtils.findView(rootView, R.id.confirm_shelve);
            webView = (SimplePosWebViewLinearLayout) ViewUtils.findView(rootView, com.ixsalia.db.R.id.show_webview);
        }

        public static AliOrderViews create(Activity activity) {
            // Inflates with no parent and installs the result as the activity's content. It then
            // looks up every tab view and the web view inside that root.
            View rootView = LayoutInflater.from(activity).inflate(R.layout.activity_ali_order, null);
            activity.setContentView(rootView);
            return new AliOrderViews(rootView);
        }
    }
}
