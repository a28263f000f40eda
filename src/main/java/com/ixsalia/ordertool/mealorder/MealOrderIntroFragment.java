/*
 * Shows a help page in an embedded web view. onCreateView inflates the layout through the nested
 * view holder, then loads the help URL from a string resource. Links followed on that page are
 * opened in the same view rather than handed to another app.
 */
package com.ixsalia.ordertool.mealorder;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixsalia.db.R;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.util.network2.SslWebViewClient;
import com.tencent.smtt.sdk.WebView;

public class MealOrderIntroFragment extends FragmentRoot {

    /**
     * Inflates the introduction layout with no parent and holds the BaseWebView found in it; the
     * fragment keeps one holder per onCreateView call.
     */
    public static class MealOrderIntroViewHolder {
        public View rootView;
        public BaseWebView webView;

        public static MealOrderIntroViewHolder create(Fragment fragment) {
            View rootView = LayoutInflater.from(fragment.getActivity()).inflate(com.ixsalia.diamond.R.layout.fragment_meal_order_introduction, null);
            return new MealOrderIntroViewHolder(rootView);
        }

        public MealOrderIntroViewHolder(View view) {
            rootView = view;
            webView = (BaseWebView) ViewUtils.findView(rootView, com.ixsalia.diamond.R.id.meal_order_info);
        }
    }


    MealOrderIntroViewHolder viewHolder;

    private void loadHelpPage() {

        // The client set just below governs the link clicks that come after this first load.
        viewHolder.webView.loadUrl(getResources().getString(R.string.meal_order_help_address));

        viewHolder.webView.setWebViewClient(new SslWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the clicked URL in the same view, and returning true marks the navigation
                // as handled here.
                view.loadUrl(url);
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    private void placeholder() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = MealOrderIntroViewHolder.create(this);
        loadHelpPage();
        placeholder();
        return viewHolder.rootView;
    }
}
