/*
 * Shows the settings entry on the POS root screen and keeps its red dot current. On attach it
 * finds the settings view in the host activity, makes a click on it open MainSetting, and asks the
 * server once for coupon data. A reply whose first entry holds couponCode adds dot 100017 and
 * refreshes the settings dot from dot 100001. The request runs on the io scheduler and is disposed
 * in onStop, and couponCheckPending lets onStart send it again.
 */
package com.ixsalia.main.module.setting;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dotview.IconDotTextView;
import com.ixsalia.util.StartActivityClickListener;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.ApiResponse;
import com.ixsalia.util.numeral.JsonUtil;
import com.ixsalia.util.reddot.RedDotHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类功能:设置界面
 */
public class PosActivitySettingFragment extends FragmentRoot {
    /**
     * Holds the coupon request in flight; clear() in onStop disposes it and leaves size() at 0,
     * which onStart reads as no request running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True from the moment a coupon request is sent until its success or error callback runs; if
     * onStop disposes the request first, the flag stays true.
     */
    private boolean couponCheckPending;

    /**
     * Supplies settingsDotRelay, which a settings click sets to false.
     */
    PosActivityRootViewModel host;
    /**
     * Built in onAttach; anything that reads settingsView must run after that.
     */
    SettingsHolder settingsHolder;

    public PosActivitySettingFragment(PosActivityRootViewModel host) {
        this.host = host;
    }

    @SuppressLint("CheckResult")
    private void checkCouponCode() {
        // The body carries only the shop id; a JSONException is printed and the request is still
        // sent.
        JSONObject shop = new JSONObject();
        try {
            shop.put("shop_id", RootApplication.getDbHelper().getShopId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        couponCheckPending = true;
        // The encrypted post runs inside fromCallable, so subscribeOn(io) keeps it off the main
        // thread, and observeOn(mainThread) lets the callbacks touch views.
        disposables.add(Observable.fromCallable((Callable<ApiResponse>) () -> HttpClient2.INSTANCE.postEncrypted(shop.toString(), ServerUrls.INSTANCE.smsBase(), 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ApiResponse>) response -> {
                    couponCheckPending = false;
                    if (response.isResult()) {
                        // Only the first entry is checked: a message like [{"couponCode": ...}]
                        // passes, while a failed result, an empty or null list, or a first entry
                        // without couponCode leaves the dots untouched.
                        ArrayList<HashMap<String, Object>> hashMaps = JsonUtil.jsonArrayToObjectMaps((Object) response.getMessage());
                        if (null != hashMaps && !hashMaps.isEmpty() && hashMaps.get(0).containsKey("couponCode")) {
                            // The hasDot check means dot 100017 is added only when it is not
                            // already there.
                            RedDotHelper.hasDot("100017", hasDot -> {
                                if (!hasDot) {
                                    RedDotHelper.addDot("100017");
                                }
                            });
                            updateCouponState();
                        }
                    }
                }, throwable -> {
                    couponCheckPending = false;
                    throwable.printStackTrace();
                }));
    }

    /**
     * 刷新设置按钮红点
     */
    private synchronized void updateCouponState() {
        // The settings view's dot mirrors dot 100001; this needs settingsHolder, so it is only
        // valid after onAttach.
        RedDotHelper.hasDot("100001", hasDot -> settingsHolder.settingsView.setDotVisible(hasDot));
    }

    /**
     * 跳转至设置页面
     */
    private void bindSettingsClick() {
        // StartActivityClickListener opens MainSetting, and onAfterStart then pushes false into
        // the host's settingsDotRelay.
        settingsHolder.settingsView.setOnClickListener(new StartActivityClickListener(getActivity(), MainSetting.class) {
            @Override
            protected void onAfterStart(Intent intent) {
                super.onAfterStart(intent);
                host.settingsDotRelay.accept(false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // findViewById searches the activity layout, so R.id.settings must already be there at
        // attach time; the holder is built before the click binding and the request, which both
        // reach settingsView.
        settingsHolder = new SettingsHolder(activity);

        bindSettingsClick();
        checkCouponCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        JSONObject shop = new JSONObject();
        try {
            shop.put("shop_id", RootApplication.getDbHelper().getShopId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Re-reads dot 100001 on each resume, for example after returning from MainSetting.
        updateCouponState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resends only a request that onStop cut off, where the flag is still true and the
        // container is empty; on the first start the request from onAttach is still held, so
        // size() is 1 and nothing is resent.
        if (couponCheckPending && disposables.size() == 0) {
            checkCouponCode();
        }
    }

    @Override
    public void onStop() {
        // Disposes the request before the fragment stops, so its callbacks no longer reach the
        // views.
        disposables.clear();
        super.onStop();
    }

    static class SettingsHolder {
        IconDotTextView settingsView;

        public SettingsHolder(Activity activity) {
            this.settingsView = activity.findViewById(R.id.settings);
        }
    }
}
