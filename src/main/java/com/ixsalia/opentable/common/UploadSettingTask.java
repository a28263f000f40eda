/*
 * Uploads the shop's open-table configuration to the server on a background thread and reports the
 * outcome to a listener. doInBackground calls uploadOpenTableSetting, and onPostExecute hands its
 * boolean to the listener on the main thread.
 */
package com.ixsalia.opentable.common;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.sync.SyncHelper;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.HttpUtil;

import app.jaldevia.TrackLogger;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadSettingTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * May stay null, in which case the result is dropped.
     */
    ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult(boolean result);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        if (uploadOpenTableSetting()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (null != listener) {
            listener.onResult(result);
        }
    }

    /**
     * Blocks on the network, so it should run off the main thread. It reads the login name,
     * password and shop id, closing the preference store before the request. It then posts these
     * with the device id and the shop's config. It returns true only when the reply is non-empty
     * JSON whose "result" reads "true". For example, {"result":true} gives true, {"result":"1"}
     * gives false, a missing field defaults to "false", and any parse exception is ignored and
     * yields false.
     */
    public boolean uploadOpenTableSetting() {
        PreferenceManager2 preferenceManager = new PreferenceManager2(RootApplication.getInstance());
        String userName = preferenceManager.getLoginName();
        String passWord = preferenceManager.getPassword();
        String shopId = preferenceManager.getShopId();
        preferenceManager.close();

        HashMap<String,String> hashMap2 = new HashMap<String,String>();
        hashMap2.put("user_name",userName);
        hashMap2.put("password",passWord);
        hashMap2.put("auth_type", "0");
        hashMap2.put("shop_id", shopId);
        hashMap2.put("version",1+"");
        hashMap2.put("device_id", SyncHelper.getDeviceId());

        AppConfiguration appConfiguration = AppConfiguration.getShopSettings();
        String lqkConfig = appConfiguration.getLqkConfig();
        hashMap2.put("lqk_config",lqkConfig);

        String logo_content = HttpUtil.post(ServerUrls.instance.vipUpdateLqkConfig(),RootApplication.getInstance(), hashMap2);
        TrackLogger.trackInfoLog("sendHolderOpenTableSetting", (Object) logo_content);
        if (!TextUtils.isEmpty(logo_content)) {
            try {
                JSONObject jObj = new JSONObject(logo_content);
                logo_content = jObj.optString("result","false");
                if ("true".equals(logo_content)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
