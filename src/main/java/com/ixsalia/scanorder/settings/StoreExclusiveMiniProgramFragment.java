/*
 * Presents two ordering-applet rows and a promotional image. Each row opens an in-app web view
 * page whose address joins the CDN domain, the shop id and the order backup domain. A type value
 * tells the two rows apart. The image is fetched from the CDN with every cache bypassed. The views
 * are inflated first, then texts and backgrounds are set, then click handlers and the image load
 * are attached.
 */
package com.ixsalia.scanorder.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.scan_order_module.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.LeftCenterRelativeHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.webview.SimpleWebViewActivity;

import app.theme.ThemeHelper;

/**
 * 门店专属小程序页面
 *
 */
public class StoreExclusiveMiniProgramFragment extends FragmentRoot {
    /**
     * Assigned in onCreateView; null until then.
     */
    StoreExclusiveMiniProgramViews views;

    private void bindClickListeners() {
        views.alipayAppletRow.getView().setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
            // The path is appended straight after the CDN domain, so that domain must already end
            // with a slash. The order backup domain is inserted into the query unencoded. For
            // example, shop id 42 gives "?id=42&url=<backup domain>&type=ali-mini-tips".
            intent.putExtra("url", DomainManager.INSTANCE.getCdnDomain() + "wallet-web/index.html#/pages/index/index?id=" + RootApplication.getDbHelper().getShopId() + "&url=" + DomainManager.INSTANCE.getOrderBackupDomain() + "&type=ali-mini-tips");
            // The page title reuses the row's own label string.
            intent.putExtra("title", getString(R.string.alipay_ordering_applet));
            startActivity(intent);
        });
        views.wechatAppletRow.getView().setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
            // Same address as the first row except for the type value.
            intent.putExtra("url", DomainManager.INSTANCE.getCdnDomain() + "wallet-web/index.html#/pages/index/index?id=" + RootApplication.getDbHelper().getShopId() + "&url=" + DomainManager.INSTANCE.getOrderBackupDomain() + "&type=wechat-mini-tips");
            intent.putExtra("title", getString(R.string.wechat_ordering_applet));
            startActivity(intent);
        });

        // Bound to this fragment's lifecycle. Skipping the memory cache and using no disk cache
        // means each view creation downloads the image afresh. dontAnimate shows it without a
        // transition.
        Glide.with(this)
                .load(DomainManager.INSTANCE.getCdnDomain() + "CDN/store_mini_program_promotion.jpeg")
                .skipMemoryCache(true)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .into(views.introductionImage);
    }

    private void bindTexts() {
        views.alipayAppletRow.leftText.getView().setText(getString(R.string.alipay_ordering_applet));
        // The first row's secondary text is cleared; only the second row shows a prompt.
        views.alipayAppletRow.centerText.getView().setText("");
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(),
                views.alipayAppletRow.getView(),
                R.drawable.pos_tenth_state_item_background);
        views.wechatAppletRow.leftText.getView().setText(getString(R.string.wechat_ordering_applet));
        views.wechatAppletRow.centerText.getView().setText(getString(R.string.open_store_exclusive_mini_program));
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(),
                views.wechatAppletRow.getView(),
                R.drawable.pos_tenth_state_item_background);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before the texts and listeners are applied.
        views = StoreExclusiveMiniProgramViews.create(this);
        bindTexts();
        bindClickListeners();

        return views.getView();
    }


    public static class StoreExclusiveMiniProgramViews extends ViewBinder<ViewGroup> {
        public static final int LAYOUT = R.layout.fragment_store_exclusive_mini_program;

        public LeftCenterRelativeHolder alipayAppletRow = new LeftCenterRelativeHolder(R.id.layout_alipay_ordering_applet);
        public LeftCenterRelativeHolder wechatAppletRow = new LeftCenterRelativeHolder(R.id.layout_wechat_ordering_applet);

        public ImageView introductionImage;

        public StoreExclusiveMiniProgramViews(int containerId, View view) {
            super(containerId);
            // The image is looked up directly; the row holders are resolved afterwards by
            // bindViews.
            introductionImage = view.findViewById(R.id.iv_introduction_image);
        }

        /**
         * Inflates without a parent and throws if inflation yields null.
         */
        public static StoreExclusiveMiniProgramViews create(Fragment fragment){
            View view = LayoutInflater.from(fragment.getActivity()).inflate(LAYOUT, null);

            if(view == null){
                throw new IllegalStateException("view cannot be null, inflate error");
            }

            StoreExclusiveMiniProgramViews viewBinder = new StoreExclusiveMiniProgramViews(android.R.id.content, view);
            viewBinder.bindViews(view);
            return viewBinder;
        }
    }
}
