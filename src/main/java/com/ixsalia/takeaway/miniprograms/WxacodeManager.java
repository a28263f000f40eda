package com.ixsalia.takeaway.miniprograms;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network.ApiClient;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The shop's WeChat mini-program codes (takeaway and scan-order): asks the server for each code's picture address
 * (ServerUrls.wxacodeUrl) and has the view load it; a loaded code is kept as a file, which mail export attaches.
 */
public class WxacodeManager {
    public static final int TYPE_TAKEAWAY = 1;
    public static final int TYPE_SCANORDER = 2;

    private final Application application;
    private final WechatMiniProgramsView view;

    public WxacodeManager(Application application, WechatMiniProgramsView view) {
        this.application = application;
        this.view = view;
    }

    /** Asks for both codes off the main thread; the view shows them, or its refresh area when a code can't be had. */
    public void requestWxacode() {
        view.showProgress();
        new Thread(() -> {
            String takeaway = fetchUrl(TYPE_TAKEAWAY);
            String scanOrder = fetchUrl(TYPE_SCANORDER);
            ThreadUtil.runOnMainThread(() -> {
                view.hideProgress();
                if (takeaway == null || scanOrder == null) {
                    view.showRefresh();
                    return;
                }
                view.hideRefresh();
                view.loadWxacode(TYPE_TAKEAWAY, takeaway);
                view.loadWxacode(TYPE_SCANORDER, scanOrder);
            });
        }).start();
    }

    /** The code picture's address for the shop; null when the server can't be asked or says no. */
    private String fetchUrl(int type) {
        try {
            PreferenceManager2 pref = new PreferenceManager2(application);
            String shopId = pref.getShopId();
            pref.close();
            JSONObject body = new JSONObject().put("shop_id", shopId).put("type", type);
            String reply = ApiClient.postDecrypted(body.toString(), ServerUrls.instance.wxacodeUrl(), 1);
            if (StringUtils.isBlank(reply)) {
                return null;
            }
            JSONObject jo = new JSONObject(reply);
            JSONObject message = jo.optJSONObject("message");
            if (!jo.optBoolean("result", false) || message == null || StringUtils.isBlank(message.optString("url"))) {
                return null;
            }
            return message.optString("url");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Keeps the code as a JPEG file at path. */
    public void saveWxacode(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Where the code of the type is kept. */
    public static String getWxacodePath(Context context, int type) {
        return new File(context.getFilesDir(), "wxacode_" + type + ".jpg").getPath();
    }
}
