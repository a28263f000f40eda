/*
 * Shows a web page in a SimplePosWebViewLinearLayout. onCreateView inflates the layout, finds the
 * web view and loads the URL from ServerUrls at initial scale 130, and onDestroy destroys that web
 * view.
 */
package com.ixsalia.pos.industry.weiorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.webview.SimplePosWebViewLinearLayout;

public class WeChatMemberIntroduceFragment extends FragmentRoot {

    public SimplePosWebViewLinearLayout webView;

    private void setupWebView() {
        webView.loadUrl(ServerUrls.instance.appletMemberPage());
        webView.setInitialScale(130);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container argument is not used here.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.wechat_member_introduction_fragment, null);

        webView = ViewUtils.findView(rootView, com.ixsalia.db.R.id.show_webview);
        setupWebView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed here because the field keeps its reference past the view's lifetime.
        webView.destroy();
    }
}
