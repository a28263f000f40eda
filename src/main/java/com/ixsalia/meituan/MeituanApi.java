/*
 * Static helpers that each make one network call for the shop's coupon and authorization work,
 * returning the raw or parsed response, or null after catching any Exception. The three coupon
 * calls (queryCoupon, cancelCoupon, executeCouponConsume) build the same JSON envelope of shop_id,
 * device_id, a nested data object and version "1". They post it through
 * HttpClient2.postEncryptedForData to a ServerUrls endpoint and record the code and response with
 * TrackLogger. requestPoiInfo and requestAuthToken use OkHttp's blocking execute(), so they hold
 * the calling thread until the reply arrives. The shop id, device id, stored credentials and token
 * are read from RootApplication's db helper, DeviceIdProvider and
 * AppConfiguration.ShopSettingsHolder(), so the shop must be set up before any call.
 */
package com.ixsalia.meituan;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.meituan.api.MeituanUrlProvider;
import com.ixsalia.meituan.api.MeituanUrls;
import com.ixsalia.meituan.util.StringLongPair;
import com.ixsalia.network.HttpClientHolder;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.device.DeviceIdProvider;
import com.ixsalia.util.log.Logger;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkDataResponse;
import com.ixsalia.util.numeral.JsonUtil;

import app.jaldevia.TrackLogger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeituanApi {

    /**
     * Returns the raw response body, or null when poiID is null (no request is made) or when
     * building, sending or reading throws.
     */
    public static String requestPoiInfo(String poiID, Context context) {
        if (poiID == null) {
            return null;
        }
        try {
            Map<String, String> params = new HashMap<>();
            // ePoiIds carries this device's stored shop id, while the poiID argument is handed to
            // buildUrl separately.
            params.put("ePoiIds", RootApplication.getDbHelper().getShopId());

            String url = MeituanUrlProvider.buildUrl(MeituanUrls.POI_INFO_URL, poiID, params);
            Logger.logFormat("requestUrl", url, new Object[0]);

            OkHttpClient client = HttpClientHolder.client;
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("User-Agent", "OkHttp Example");
            Response response = client.newCall(builder.build()).execute();
            // string() reads the whole body into memory; the body is closed only after it has been
            // read and logged.
            String respBody = response.body().string();
            Logger.log("response", (Object) ("response=====" + respBody));
            response.body().close();
            return respBody;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a body shaped like {"shop_id":…,"device_id":…,"data":{"code":code},"version":"1"} to
     * the mtCouponPrepare endpoint and returns the reply, or null if anything throws.
     */
    public static LqkDataResponse<String> queryCoupon(String code) {
        try {
            PreferenceManager2 db = RootApplication.getDbHelper();
            String shopId = db.getShopId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shop_id", shopId);
            String deviceId = DeviceIdProvider.instance.getDeviceId(RootApplication.getInstance());
            jsonObject.put("device_id", deviceId);
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("code", code);
            jsonObject.put("data", dataJsonObject);
            jsonObject.put("version", "1");
            LqkDataResponse<String> response = HttpClient2.INSTANCE.postEncryptedForData(
                jsonObject.toString(),
                ServerUrls.instance.mtCouponPrepare(),
                1);
            // Track entries pair the coupon code with the response's string form so a lookup can
            // be matched to its reply.
            TrackLogger.INSTANCE.log("newQueryCouponPrepare", (Object) (code + " " + response));
            return response;
        } catch (Exception e) {
            TrackLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /*
        请求授权，获取token
     */
    public static HashMap<String, Object> requestAuthToken(String ePoiIds, boolean isSandbox, Context mContext) {
        // Returns the token endpoint's JSON reply as a map, or null when no token is stored or any
        // step throws.
        try {
            // Without a stored token there is nothing to request with; the form's appAuthToken and
            // the sign carry it.
            if (AppConfiguration.ShopSettingsHolder().getMeituanToken() == null) {
                return null;
            }
            // Seconds, not milliseconds: 12345678 ms becomes 12345. The same pair feeds both the
            // timestamp field and the sign, so they are computed from identical values.
            StringLongPair data = new StringLongPair(AppConfiguration.ShopSettingsHolder().getMeituanToken(), System.currentTimeMillis() / 1000);
            // A short-timeout client is built here instead of the shared HttpClientHolder.client
            // used by requestPoiInfo.
            OkHttpClient client = HttpClientHolder.createShortTimeoutClient();

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("appAuthToken", data.name);
            formBuilder.add("charset", "UTF-8");
            formBuilder.add("version", "1");
            formBuilder.add("timestamp", "" + data.time);
            formBuilder.add("sign", MeituanUrlProvider.sign(data, null));
            FormBody form = formBuilder.build();
            Request.Builder builder = new Request.Builder();
            // isSandbox picks TOKEN_URL_TEST over TOKEN_URL; the form is the same for both.
            builder.url(isSandbox ? MeituanUrls.TOKEN_URL_TEST : MeituanUrls.TOKEN_URL);
            builder.post(form);
            String respBody = client.newCall(builder.build()).execute().body().string();
            Logger.log("response", (Object) ("response=====" + respBody));
            return JsonUtil.jsonToMap(respBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses a coupon through mtCouponReverse, sending the shop id as eId and the truncated shop
     * name as eName alongside the code; null on any exception.
     */
    public static LqkDataResponse<String> cancelCoupon(String code) {
        try {
            PreferenceManager2 db = RootApplication.getDbHelper();
            String shopId = db.getShopId();
            ShopDao dd = new ShopDao(RootApplication.getInstance());
            ShopDao.ShopData shopData = dd.findShopData();
            // The DAO is closed as soon as the shop row is read, before the JSON is built and the
            // network call starts.
            dd.close();
            // Names longer than 32 characters are cut to their first 32; a 40-character name keeps
            // characters 0 to 31, and a name of 32 or fewer passes unchanged.
            String shopName = shopData.name.length() > 32 ? shopData.name.substring(0, 32) : shopData.name;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shop_id", shopId);
            String deviceId = DeviceIdProvider.instance.getDeviceId(RootApplication.getInstance());
            jsonObject.put("device_id", deviceId);
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("eId", shopId);
            dataJsonObject.put("eName", shopName);
            dataJsonObject.put("couponCode", code);
            dataJsonObject.put("type", 1);
            jsonObject.put("data", dataJsonObject);
            jsonObject.put("version", "1");
            LqkDataResponse<String> response = HttpClient2.INSTANCE.postEncryptedForData(
                jsonObject.toString(),
                ServerUrls.instance.mtCouponReverse(),
                1);
            TrackLogger.INSTANCE.log("newCancelCoupon", (Object) (code + " " + response));
            return response;
        } catch (Exception e) {
            TrackLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Posts the stored user name, password and shop id as a form with auth_type "0" to
     * thirdPlatformFeeInfo and returns the parsed reply. It returns null when the reply is empty,
     * does not parse, or anything throws.
     */
    public static HashMap<String, Object> loginShop(Context context) {
        try {
            HashMap<String, String> params = new HashMap<>();
            PreferenceManager2 db = RootApplication.getDbHelper();
            String user = db.getUserName();
            String password = db.getPassword();
            String shopId = db.getShopId();
            db.close();
            params.put("user_name", user);
            params.put("password", password);
            params.put("auth_type", "0");
            params.put("shop_id", shopId);
            params.put("version", "1");

            String result = HttpUtil.post(ServerUrls.instance.thirdPlatformFeeInfo(), context, params);
            // An empty or null reply skips parsing and falls through to the null return.
            if (!TextUtils.isEmpty(result)) {
                HashMap<String, Object> response = JsonUtil.jsonToMap(result);
                if (response != null)
                    return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Redeems num uses of a coupon code through mtCouponConsume; poiId is not sent and appears
     * only in the track log line.
     */
    public static LqkDataResponse<String> executeCouponConsume(String code, int num, final String poiId) {
        try {
            PreferenceManager2 db = RootApplication.getDbHelper();
            String shopId = db.getShopId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shop_id", shopId);
            String deviceId = DeviceIdProvider.instance.getDeviceId(RootApplication.getInstance());
            jsonObject.put("device_id", deviceId);
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("code", code);
            dataJsonObject.put("num", num);
            dataJsonObject.put("extendChannel", 1004);
            jsonObject.put("data", dataJsonObject);
            jsonObject.put("version", "1");
            LqkDataResponse<String> response = HttpClient2.INSTANCE.postEncryptedForData(
                jsonObject.toString(),
                ServerUrls.instance.mtCouponConsume(),
                1);
            // Logs code, count, poiId and response together, the only place poiId is used.
            TrackLogger.INSTANCE.log("newExecuteCouponConsume", (Object) (code + " " + num + " " + poiId + " " + response));
            return response;
        } catch (Exception e) {
            TrackLogger.INSTANCE.logError(e);
        }
        return null;
    }

}
