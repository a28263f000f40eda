/*
 * Activates a member card on the server and tells the user the outcome. submitActivate shows a
 * non-cancelable loading dialog, runs activateMember on an RxJava io thread, and then, on the
 * Android main thread, records activation in preferences, hides the dialog and shows a toast.
 * activateMember posts the member ID together with shop and login values read from the database
 * helper. It leaves its user-facing text in the shared message field, which the success handler
 * reads afterwards.
 */
package com.ixsalia.member.select;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.JsonUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

import app.jaldevia.TrackLogger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * 会员激活
 */
public class VipActivator {

    private Context context;
    private LoadingDialog progressDialog;
    /**
     * Each return path of activateMember writes this text, and the success handler shows it as a
     * toast.
     */
    public String message;

    public VipActivator(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the parsed response has result TRUE; no network, an empty response,
     * FALSE or any other result gives false.
     */
    private boolean activateMember(VipEntity vipEntity) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            message = context.getString(R.string.please_check_network);
            return false;
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", vipEntity.ID + "");
        hashMap.put("shop_id", RootApplication.getDbHelper().vipUpdateLqkConfig());
        hashMap.put("user_name", RootApplication.getDbHelper().dataSync());
        hashMap.put("password", RootApplication.getDbHelper().cloudServiceVipQuery());
        hashMap.put("auth_type", "0");
        hashMap.put("version", "1");

        final String response = HttpUtil.post(ServerUrls.INSTANCE.memberActivateCard(),
                RootApplication.getInstance2().getApplicationContext(), hashMap);

        // A null response is logged as an empty string, so the log line never shows the text null.
        if (TextUtils.isEmpty(response)) {
            TrackLogger.INSTANCE.trackInfoLog("会员激活失败", (Object) ((response == null ? "" : response) + "\r\n" + vipEntity.toString() + ""));
            message = context.getString(R.string.pos_member_card_activate_fail);
            return false;
        }

        TrackLogger.INSTANCE.trackInfoLog("会员激活", (Object) (response + "\r\n" + vipEntity.toString()));
        HashMap<String, Object> map = JsonUtils.parseJsonObject(response);
        // Only the exact text TRUE counts as success, so a lowercase true falls through to the
        // generic failure branch.
        if (map.containsKey("result") && "TRUE".equals(String.valueOf(map.get("result")))) {
            message = context.getString(R.string.pos_member_card_activate_success);
            return true;
        } else if (map.containsKey("result") && "FALSE".equals(String.valueOf(map.get("result")))) {
            // On FALSE the server's own message is shown to the user instead of a local string.
            message = String.valueOf(map.get("message"));
            return false;
        } else {
            message = context.getString(R.string.pos_member_card_activate_fail);
            return false;
        }
    }

    /**
     * Shows the dialog before subscribing and returns at once, because the result arrives later
     * through the subscribe handlers.
     */
    public void submitActivate(final VipEntity vipEntity) {
        showProgress(true);

        Observable.fromCallable(
                (Callable<Boolean>) () -> {
                    showProgress(true);
                    TrackLogger.INSTANCE.trackSyncLog("submitVipActivate", "submitVipActivate start");
                    return activateMember(vipEntity);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            TrackLogger.INSTANCE.trackSyncLog("submitVipActivate", "submitVipActivate end");
                            // Preferences are opened for each result and closed after the write,
                            // and a false result leaves any earlier stored flag unchanged.
                            PreferenceManager2 preferenceManager2 = new PreferenceManager2(context);
                            if (result) {
                                preferenceManager2.setVipActivated(true);
                            }
                            preferenceManager2.close();
                            showProgress(false);
                            ToastUtils.INSTANCE.showText(message);
                        },
                        throwable -> {
                            // An exception from activateMember ends up here, so message may be
                            // stale, and a generic failure text is shown instead.
                            throwable.printStackTrace();
                            showProgress(false);
                            ToastUtils.INSTANCE.showText(context.getString(R.string.pos_member_card_activate_fail));
                        }
                );

    }

    /**
     * Creates one dialog lazily and reuses it: showing is skipped if it is already visible, and
     * hiding cancels it without discarding it.
     */
    protected void showProgress(boolean onoff) {
        if (onoff) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(context);
                progressDialog.setCancelable(false);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            // The null check covers a hide request that comes before any dialog was created.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

}
