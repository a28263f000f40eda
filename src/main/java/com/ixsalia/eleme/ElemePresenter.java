package com.ixsalia.eleme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixsalia.db.ConfigStore;
import com.ixsalia.util.helpers.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The Eleme binding screen's state: the shop's Eleme binding and paid service as the server tells it
 * (ElemeApiClient, list.eleme), and which of its Eleme shops send orders to this till (kept on the till).
 */
class ElemePresenter {
    private static final ConfigStore STORE = new ConfigStore("takeaway");
    private static final String SELECTED = "elemeSelectedShops";

    private final Context context;
    private final ElemeView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The platform's binding address from the last load, shown as a QR code to scan. */
    String scanHandler;

    ElemePresenter(Context context, ElemeView view) {
        this.context = context;
        this.view = view;
    }

    void loadShops() {
        view.showLoading();
        new Thread(() -> {
            HashMap<String, Object> reply = ElemeApiClient.getShopInfo(context);
            main.post(() -> show(reply));
        }).start();
    }

    /** Keeps the ids of the shops whose orders come to this till. */
    void saveSelectedShops(String[] ids, boolean needUpload) {
        STORE.put(SELECTED, String.join(",", ids));
        view.markSelectedShops(ids, needUpload);
    }

    private void show(HashMap<String, Object> reply) {
        view.hideProgress();
        if (reply == null || !Boolean.parseBoolean(String.valueOf(reply.get("result")))) {
            view.showPendingBind();
            ToastUtils.instance.showResource(R.string.get_eleme_shop_fail);
            return;
        }
        try {
            JSONObject data = new JSONObject(String.valueOf(reply.get("data")));
            JSONObject item = data.getJSONObject("list").getJSONObject("eleme");
            scanHandler = item.optString("bindUrl");
            if (item.optBoolean("isBind")) {
                ArrayList<ShopItem> shops = new ArrayList<>();
                JSONArray list = item.getJSONObject("bindInfo").optJSONArray("shops");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject shop = list.getJSONObject(i);
                    shops.add(new ShopItem(shop.getLong("id"), shop.optString("name")));
                }
                String saved = STORE.str(SELECTED, "");
                view.showBound(shops, saved.isEmpty() ? new String[0] : saved.split(","));
            } else {
                view.showUnbound(item.optString("chargeInfo"));
            }
            showService(item, data.optLong("serverTime"));
        } catch (Exception e) {
            e.printStackTrace();
            view.showPendingBind();
            ToastUtils.instance.showResource(R.string.get_eleme_shop_fail);
        }
    }

    /** The paid service: pay or bind, its note, its term and whether it can be renewed. */
    private void showService(JSONObject item, long serverTime) {
        boolean renewable = item.optBoolean("showRenewalButton");
        boolean needPay = item.optBoolean("isNeedPay");
        view.setBindNoteVisible(renewable);
        view.updatePayState(needPay);
        if (needPay) {
            view.setBindNote(item.optString("chargeInfo"));
        }
        long expireTime = item.optLong("expireTime");
        if (expireTime > 0) {
            String date = new SimpleDateFormat(context.getString(R.string.pos_pos_SimpleDateFormatDay)).format(new Date(expireTime));
            view.setTermOfValidity(expireTime < serverTime ? date + " " + context.getString(R.string.has_expired) : date);
        } else {
            view.setTermOfValidity(context.getString(R.string.permanent));
        }
        view.setRenewVisible(renewable);
        view.setShowPayInfo(!renewable);
    }
}
