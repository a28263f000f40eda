package com.ixsalia.meituan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.eleme.ElemeApiClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.helpers.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The Meituan screens' state for a business: 1 group buying (TuanGouActivity: bound once the authorisation page
 * handed over the shop's token, kept in the shop settings with the shop's name), 2 takeaway (MeituanActivity: the
 * binding and paid service as the server tells it, list.meituan of the platforms' state).
 */
class MeituanPresenter {
    private final Context context;
    private final TuanGouView view;
    private final int businessId;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The platform's binding address from the last load, shown as a QR code to scan. */
    String bindCode;

    MeituanPresenter(Context context, TuanGouView view, int businessId) {
        this.context = context;
        this.view = view;
        this.businessId = businessId;
    }

    void start() {
        refresh();
    }

    void refresh() {
        if (businessId == 1) {
            loadShopInfo();
            return;
        }
        view.onBindStart();
        new Thread(() -> {
            HashMap<String, Object> reply = ElemeApiClient.getShopInfo(context);
            main.post(() -> showTakeaway(reply));
        }).start();
    }

    /** Group buying: the shop named when the token was handed over, or the binding when there is no token. */
    void loadShopInfo() {
        if (businessId != 1) {
            refresh();
            return;
        }
        String token = AppConfiguration.ShopSettingsHolder().getMeituanToken();
        if (StringUtils.isBlank(token)) {
            view.onBindFailed();
            return;
        }
        ArrayList<ShopAuthInfo> shops = new ArrayList<>();
        shops.add(new ShopAuthInfo(AppConfiguration.ShopSettingsHolder().getMeituanPoiName(), ""));
        view.showShopInfo(shops);
    }

    /** Asks the server for the takeaway orders whose customer phone numbers are missing; its answer is shown. */
    void checkPhoneNumberErrors() {
        new Thread(() -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("shop_id", RootApplication.getDbHelper().getShopId());
            String reply = HttpUtil.post(ServerUrls.instance.meituanBatchPullPhoneNumbers(), context, params);
            main.post(() -> {
                try {
                    JSONObject jo = new JSONObject(reply);
                    RootApplication.getDbHelper().setMeituanError(!jo.optBoolean("result"));
                    view.showMessage(jo.optString("message"));
                } catch (Exception e) {
                    view.showErrorMessage(context.getString(R.string.get_eleme_shop_fail));
                }
            });
        }).start();
    }

    private void showTakeaway(HashMap<String, Object> reply) {
        view.hideProgress();
        if (reply == null || !Boolean.parseBoolean(String.valueOf(reply.get("result")))) {
            view.onLoginRequired();
            return;
        }
        try {
            JSONObject data = new JSONObject(String.valueOf(reply.get("data")));
            JSONObject item = data.getJSONObject("list").getJSONObject("meituan");
            bindCode = item.optString("bindUrl");
            if (item.optBoolean("isBind")) {
                ArrayList<ShopAuthInfo> shops = new ArrayList<>();
                JSONArray list = item.getJSONObject("bindInfo").optJSONArray("shops");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject shop = list.getJSONObject(i);
                    shops.add(new ShopAuthInfo(shop.optString("name"), shop.optString("id")));
                }
                view.showShopInfo(shops);
            } else {
                view.onBindFailed();
            }
            boolean renewable = item.optBoolean("showRenewalButton");
            boolean needPay = item.optBoolean("isNeedPay");
            view.setLoadingVisible(renewable);
            view.setBindEnabled(needPay);
            if (needPay) {
                view.showMessage(item.optString("chargeInfo"));
            }
            long expireTime = item.optLong("expireTime");
            view.showErrorMessage(expireTime > 0
                    ? new SimpleDateFormat(context.getString(R.string.pos_pos_SimpleDateFormatDay)).format(new Date(expireTime))
                    : context.getString(R.string.permanent));
            view.setButtonEnabled(renewable);
            view.setWebVisible(!renewable);
        } catch (Exception e) {
            e.printStackTrace();
            view.onLoginRequired();
        }
    }
}
