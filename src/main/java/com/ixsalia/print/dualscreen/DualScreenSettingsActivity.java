/*
 * Settings screen for the dual-screen display. It inflates its layout into a holder of views and
 * loads the saved choices for showing products, showing member info and playing adverts. Depending
 * on the advert flag, it places either the settings fragment or the advert fragment in a single
 * container. The product and member toggles save their value at once and hide that content on a
 * running presentation when switched off. The advert switch instead sends a request to the advert
 * service, and DualScreenAdvertCallback flips advertEnabled, swaps the fragment and updates the
 * toggles when the reply arrives.
 */
package com.ixsalia.print.dualscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;

import app.pay.config.AppConfig;
import app.theme.ThemeHelper;
import com.ixsalia.dualscreenadvert.AdvertManage;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 双屏设置界面
 */
public final class DualScreenSettingsActivity extends ActivityRoot {


    private static final String TAG = DualScreenSettingsActivity.class.getSimpleName();
    private DualScreenSettingsViews views;
    /**
     * Package-private so DualScreenAdvertCallback can flip it. The initial true is replaced by the
     * saved shop setting in setupViews before any toggle or fragment depends on it.
     */
    boolean advertEnabled = true;


    /**
     * Holds the views of the inflated layout. The two LeftToggleHolder rows are built with their
     * layout ids and bound to the found views in the constructor.
     */
    public static class DualScreenSettingsViews {
        TextView titleView;
        LeftToggleHolder productsLayout = new LeftToggleHolder(R.id.layout_show_products);
        LeftToggleHolder memberLayout = new LeftToggleHolder(R.id.layout_show_member);
        IconFontToggleButton leftToggle;
        IconFontToggleButton rightToggle;
        ViewGroup fragmentContainer;
        ViewGroup advertCheckContainer;

        /**
         * Inflates with no parent and sets the result as the activity content before binding, so
         * the views are in the window by the time setupViews uses them.
         */
        public static DualScreenSettingsViews create(Activity activity) {
            View view = LayoutInflater.from(activity).inflate(R.layout.activity_dual_screen, null);
            activity.setContentView(view);
            return new DualScreenSettingsViews(view);
        }

        public DualScreenSettingsViews(View view) {
            titleView = (TextView) ViewUtils.findView(view, R.id.tv_settings_label);
            productsLayout.bindViews(ViewUtils.findView(view, productsLayout.getLayoutId()));
            memberLayout.bindViews(ViewUtils.findView(view, memberLayout.getLayoutId()));
            leftToggle = (IconFontToggleButton) ViewUtils.findView(view, com.ixsalia.vip.R.id.apb_left_radio);
            rightToggle = (IconFontToggleButton) ViewUtils.findView(view, com.ixsalia.vip.R.id.apb_right_radio);
            ScrollView advertScroll = (ScrollView) ViewUtils.findView(view, R.id.advertScroll);

            fragmentContainer = (ViewGroup) ViewUtils.findView(view, R.id.fragment_container);
            advertCheckContainer = (ViewGroup) ViewUtils.findView(view, R.id.rlAdvertCheck);
        }
    }

    FragmentManager fragmentManager;
    /**
     * 0 means this instance has placed no fragment yet, so the first replaceFragment call with
     * type 1 or 2 always replaces.
     */
    int fragmentType = 0; // 1: setting fragment, 2: advert fragment

    /**
     * Reads the saved settings, shows the matching fragment, labels and themes the two rows, and
     * installs the listeners. The checked states are set before the listeners are attached, so
     * loading them neither writes back nor hides content on the presentation.
     */
    private void setupViews() {
        boolean showPayOrderProvider = RootApplication.getDbHelper().isDualScreenShowProducts() ;
        advertEnabled = AppConfiguration.ShopSettingsHolder().isPlayDualScreenAdvert();
        refreshToggles();
        boolean showAdvertSwitch = AppConfig.getInstance().isAdvertSwitchEnabled();
        // The advert switch row is shown only when the app configuration enables it, but its click
        // listener is installed either way.
        views.advertCheckContainer.setVisibility(showAdvertSwitch ? View.VISIBLE : View.GONE);
        if (advertEnabled) {
            //启动幻灯片第二个界面
            replaceFragment(2);
        } else {
            //启动设置界面
            replaceFragment(1);
        }

        views.titleView.setText(R.string.dual_screen_settings_label);
        ThemeHelper.setThemedBackground(getApplicationContext(), views.productsLayout.getView(), com.ixsalia.db.R.drawable.pos_up_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), views.memberLayout.getView(), com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
        views.productsLayout.leftText.getView().setText(R.string.dual_screen_show_orders_label);
        views.memberLayout.leftText.getView().setText(R.string.dualscreen_show_member_label);

        views.productsLayout.toggleButton.getView().setChecked(showPayOrderProvider);
        views.memberLayout.toggleButton.getView().setChecked(RootApplication.getDbHelper().isDualScreenShowMember());
        // Turning products off saves the choice and hides products on a running presentation at
        // once; turning them on only saves it.
        views.productsLayout.toggleButton.getView().setOnCheckedChangeListener((buttonView, isChecked) -> {
            TrackViewHelper.trackViewOnClick(buttonView);
            PreferenceManager2 preferenceManager = new PreferenceManager2(getActivity());
            preferenceManager.setDualScreenShowProducts(isChecked);
            preferenceManager.close();
            if ((!isChecked) && (DualScreenPresentation.getInstance() != null)) {
                DualScreenPresentation.getInstance().showProducts(false);
            }
        });

        // The request code is 1 while adverts are on and 2 while they are off. The local flag and
        // the toggles change only when a reply reaches the callback's onResult.
        views.advertCheckContainer.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            //判断是否强制关闭外部广告
            if (RootApplication.getDbHelper().isDualScreenAdvertClosed()) {
                ToastUtils.INSTANCE.showResource(R.string.forced_closure_of_external_advertisements);
                return;
            }
            if (NetworkUtils.isNetworkAvailable(DualScreenSettingsActivity.this)) {
                AdvertManage manage = AdvertManage.Companion.getInstance();
                // The request runs on the io scheduler and the callback runs on the main thread,
                // because the callback changes views and fragments.
                manage.clientOnlineRequest(advertEnabled ? 1 : 2)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribe(new DualScreenAdvertCallback(this, manage));
            } else {
                ToastUtils.INSTANCE.showText(getString(R.string.advert_network_exception));
            }

        });

        // Unlike products, member display is stored through the db helper directly; switching it
        // off also hides member info on a running presentation.
        views.memberLayout.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                RootApplication.getDbHelper().setDualScreenShowMember(isChecked);
                if ((!isChecked) && (DualScreenPresentation.getInstance() != null)) {//如果是关会员显示就把显示去掉
                    DualScreenPresentation.getInstance().setMemberVisible(false);
                }
            }
        });
    }


    /**
     * Switches the container between 1 (settings) and 2 (advert). Asking for the type already
     * shown does nothing. Any other type logs an error and leaves the container unchanged. The
     * first call replaces too, because after a recreation fragmentType is 0 again while the
     * container holds the restored fragment. commitAllowingStateLoss lets this run from the
     * network callback even after state has been saved.
     */
    final void replaceFragment(int type) {
        if (type == fragmentType) {
            return;
        }
        Fragment fragment = null;
        switch (type) {
            case 1:
                fragment = new DualScreenSettingFragment();
                break;
            case 2:
                fragment = new DualScreenAdvertFragment2();
                break;
        }
        if (fragment == null) {
            Logger2.INSTANCE.error(TAG, "create fragment failed?");
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both numbered branches do the same replace. The default branch is reached only if
        // fragmentType holds some other value; it logs the requested type and adds nothing to the
        // transaction, yet type is still recorded and the commit still runs.
        switch (fragmentType) {
            case 0:
                transaction.replace(views.fragmentContainer.getId(), fragment);
                break;
            case 1:
            case 2:
                transaction.replace(views.fragmentContainer.getId(), fragment);
                break;
            default:
                Logger2.INSTANCE.error(TAG, "Wrong argument: %d", type);
        }
        fragmentType = type;
        transaction.commitAllowingStateLoss();
    }

    /**
     * The left toggle means adverts on and the right means off. Call this after every change to
     * advertEnabled so the two stay opposite.
     */
    public void refreshToggles(){
        views.leftToggle.setChecked(advertEnabled);
        views.rightToggle.setChecked(!advertEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is set, which happens in
        // DualScreenSettingsViews.create below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // fragmentManager and views are assigned before setupViews because it calls
        // replaceFragment and reads views.
        fragmentManager = getSupportFragmentManager();
        views = DualScreenSettingsViews.create(this);
        ActivityTitleBar.attachToActivity(this);
        CommonUtil.initActivity(this);
        setupViews();
    }

}
