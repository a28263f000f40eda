package com.ixsalia.pos.industry.weiorder;

import android.content.Context;

import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.db.entity.BindingConfig;
import com.ixsalia.db.entity.ShopInfo2;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.industry.weiorder.auth.AuthInfo;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The takeaway (WeChat shop) settings of this shop: kept on the server, with a local copy that
 * the screens fall back on (the payment settings in the preferences, the binding and the shop
 * information in the shop row). load and fetch ask the server; get reads the local copy. Every request carries the shop id; a reply is {"result": true, "message": {...}}.
 * Network calls block: call them off the main thread.
 */
public class PaySettingsStore {
    private static PaySettingsStore instance;

    private final Context context;

    private PaySettingsStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PaySettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PaySettingsStore(context);
        }
        return instance;
    }

    private String shopId() {
        PreferenceManager2 pref = new PreferenceManager2(context);
        String id = pref.getShopId();
        pref.close();
        return id;
    }

    private String source() {
        PreferenceManager2 pref = new PreferenceManager2(context);
        String source = pref.getSavedSource();
        pref.close();
        return source;
    }

    /** The reply's "message" object, or null when the call fails or the server says no. */
    private JSONObject request(String url, JSONObject body) {
        try {
            body.put("shop_id", shopId());
            String reply = ApiClient.postDecrypted(body.toString(), url, 1);
            if (StringUtils.isBlank(reply)) {
                return null;
            }
            JSONObject jo = new JSONObject(reply);
            if (!jo.optBoolean("result", false)) {
                return null;
            }
            JSONObject message = jo.optJSONObject("message");
            return message == null ? new JSONObject() : message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- pay settings (which payments the takeaway shop takes)

    public PaySettings loadPaySettings() {
        JSONObject m = request(ServerUrls.instance.gettingPayShop(), new JSONObject());
        if (m == null) {
            return null;
        }
        PaySettings s = new PaySettings(source());
        s.setWechatEnabled(m.optBoolean("wechatEnabled", s.isWechatEnabled()));
        s.setAlipayEnabled(m.optBoolean("alipayEnabled", s.isAlipayEnabled()));
        s.setArrivalPayEnabled(m.optBoolean("arrivalPayEnabled", s.isArrivalPayEnabled()));
        s.setCashierEnabled(m.optBoolean("cashierEnabled", s.isCashierEnabled()));
        s.setWechatPayOn(m.optBoolean("wechatPayOn", s.isWechatPayOn()));
        s.setAlipayPayOn(m.optBoolean("alipayPayOn", s.isAlipayPayOn()));
        s.setFeeRate(m.optDouble("feeRate", s.getFeeRate()));
        s.setAppId(m.optString("appId", s.getAppId()));
        s.setCallbackUrl(m.optString("callbackUrl", s.getCallbackUrl()));
        s.setAutoConfirm(m.optBoolean("autoConfirm", s.isAutoConfirm()));
        s.setPrintOrder(m.optBoolean("printOrder", s.isPrintOrder()));
        return s;
    }

    public boolean savePaySettings(PaySettings s) {
        try {
            JSONObject body = new JSONObject().put("wechatEnabled", s.isWechatEnabled()).put("alipayEnabled", s.isAlipayEnabled())
                    .put("arrivalPayEnabled", s.isArrivalPayEnabled()).put("cashierEnabled", s.isCashierEnabled())
                    .put("wechatPayOn", s.isWechatPayOn()).put("alipayPayOn", s.isAlipayPayOn()).put("feeRate", s.getFeeRate())
                    .put("appId", s.getAppId()).put("callbackUrl", s.getCallbackUrl()).put("autoConfirm", s.isAutoConfirm())
                    .put("printOrder", s.isPrintOrder());
            return request(ServerUrls.instance.settingPayShop(), body) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    // ---- payment settings (pay online, on arrival, minimum price, coupons)

    public PaymentSettings loadPaymentSettings() {
        JSONObject m = request(ServerUrls.instance.gettingShop(), new JSONObject());
        if (m == null) {
            return null;
        }
        PaymentSettings s = new PaymentSettings(m.toString());
        saveLocalPaymentSettings(s);
        return s;
    }

    public PaymentSettings fetchPaymentSettings() {
        return loadPaymentSettings();
    }

    /** The local copy of the payment settings; null when there is none. */
    public PaymentSettings getPaymentSettings() {
        PreferenceManager2 pref = new PreferenceManager2(context);
        String json = pref.getPaymentSettingsJson();
        pref.close();
        return StringUtils.isBlank(json) ? null : new PaymentSettings(json);
    }

    public boolean savePaymentSettings(PaymentSettings s) {
        try {
            if (request(ServerUrls.instance.settingShop(), new JSONObject(s.toJson())) == null) {
                return false;
            }
            saveLocalPaymentSettings(s);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** "success" when the server took the coupons and the local copy is saved, else null (the coupon screen reads the reply as text). */
    public String saveCoupons(List<DiscountRule> coupons) {
        PaymentSettings s = getPaymentSettings();
        if (s == null) {
            s = loadPaymentSettings();
        }
        if (s == null) {
            return null;
        }
        s.setCoupons(coupons);
        return savePaymentSettings(s) ? "success" : null;
    }

    private void saveLocalPaymentSettings(PaymentSettings s) {
        PreferenceManager2 pref = new PreferenceManager2(context);
        pref.setPaymentSettingsJson(s.toJson());
        pref.close();
    }

    // ---- binding (how the shop is bound to its WeChat shop), kept in the shop row

    /** The saved binding; null when none was saved. */
    public BindingConfig loadBindingConfig() {
        ShopDao dao = new ShopDao(context);
        BindingConfig config = dao.loadWeshopInfo();
        dao.close();
        return config;
    }

    public BindingConfig getConfig() {
        return getBindingConfig();
    }

    /** The saved binding; an unbound one when none was saved. */
    public BindingConfig getBindingConfig() {
        BindingConfig config = loadBindingConfig();
        return config == null ? new BindingConfig() : config;
    }

    /** Saves the binding in the shop row; remote also marks the row for upload. */
    public boolean saveBindingConfig(BindingConfig config, boolean remote) {
        ShopDao dao = new ShopDao(context);
        boolean saved = dao.saveWeshopConfig(config, remote);
        dao.close();
        return saved;
    }

    // ---- payment authorisation

    public AuthInfo fetchAuth() {
        JSONObject m = request(ServerUrls.instance.authUrl(), new JSONObject());
        if (m == null) {
            return null;
        }
        AuthInfo auth = new AuthInfo();
        auth.authId = m.optString("authId", null);
        auth.qrCodeUrl = m.optString("qrCodeUrl", null);
        auth.enabled = m.optBoolean("enabled", false);
        auth.verified = m.optBoolean("verified", false);
        auth.scanEnabled = m.optBoolean("scanEnabled", false);
        auth.arrivalPay = m.optBoolean("arrivalPay", false);
        return auth;
    }

    public boolean saveAuth(AuthInfo auth) {
        try {
            JSONObject body = new JSONObject().put("save", 1).put("authId", auth.authId).put("qrCodeUrl", auth.qrCodeUrl)
                    .put("enabled", auth.enabled).put("verified", auth.verified).put("scanEnabled", auth.scanEnabled)
                    .put("arrivalPay", auth.arrivalPay);
            return request(ServerUrls.instance.authUrl(), body) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    // ---- shop information shown in the WeChat shop

    /** Asks the server and keeps the answer in the shop row; null when the server can't be asked. */
    public ShopInfo2 loadShopInfo() {
        JSONObject m = request(ServerUrls.instance.getShopInfo(), new JSONObject());
        if (m == null) {
            return null;
        }
        try {
            ShopInfo2 info = ShopInfo2.fromJson(m);
            saveLocal(info);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The shop information kept in the shop row; null when there is no shop row. */
    public ShopInfo2 getShopInfo() {
        ShopDao dao = new ShopDao(context);
        ShopInfo2 info = dao.loadShopInfo();
        dao.close();
        return info;
    }

    public boolean saveLocal(ShopInfo2 info) {
        ShopDao dao = new ShopDao(context);
        boolean saved = dao.saveShopInfo(info);
        dao.close();
        return saved;
    }

    public boolean saveRemote(ShopInfo2 info) {
        try {
            return request(ServerUrls.instance.updateShopInfo(), new JSONObject(info.toJson().toString())) != null;
        } catch (JSONException e) {
            return false;
        }
    }
}
