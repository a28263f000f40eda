package com.ixsalia.eleme;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.numeral.JsonUtil;

import java.util.HashMap;

/**
 * The takeaway platforms' state of the shop (thirdPlatformFeeInfo): per platform (list.eleme, list.jd, ...) whether
 * it is bound, its binding address and its paid service.
 */
public final class ElemeApiClient {

    private ElemeApiClient() {
    }

    /** The server's reply as a map (result, message, data); null when it can't be asked or read. */
    public static HashMap<String, Object> getShopInfo(Context context) {
        PreferenceManager2 db = RootApplication.getDbHelper();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_name", db.getUserName());
        params.put("password", db.getPassword());
        params.put("shop_id", db.getShopId());
        params.put("version", "1");
        String reply = HttpUtil.post(ServerUrls.instance.thirdPlatformFeeInfo(), context, params);
        if (TextUtils.isEmpty(reply) || "-1".equals(reply)) {
            return null;
        }
        return JsonUtil.jsonToMap(reply);
    }
}
