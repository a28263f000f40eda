/*
 * Reads the stored client ID and shop ID on a background thread and posts both to the push-upload
 * server endpoint; nothing is sent when no client ID is stored.
 */
package com.ixsalia.pos;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.HttpUtil;

import java.util.HashMap;

/**
 * 上传客户端ID和店铺ID到服务器
 */
public class ClientInfoUploadThread extends Thread {
    private Context context;

    public ClientInfoUploadThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PreferenceManager2 sp = new PreferenceManager2(context);

        String cid = sp.getClientId();
        // The preferences handle is closed on this early exit too, because the later close is
        // skipped.
        if (cid == null) {
            sp.close();
            return;
        }
        final String shop_id = sp.getShopId();
        sp.close();

        HashMap<String, String> para = new HashMap<String, String>();
        para.put("clientId", cid);
        para.put("shopId", shop_id);
        HttpUtil.post(ServerUrls.INSTANCE.pushUpload(), context, para);
    }
}
