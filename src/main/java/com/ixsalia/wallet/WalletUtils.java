package com.ixsalia.wallet;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;

import java.util.HashMap;
import java.util.Map;

/** The shop wallet's status on the wallet server. */
public final class WalletUtils {

    private WalletUtils() {
    }

    /** Whether the shop has an open wallet (false when the server can't be reached). Blocking. */
    public static boolean queryWalletStatus() {
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", RootApplication.getIxsaliaPreferenceManager().getShopId());
        NetworkClient client = new NetworkClient();
        return client.post(client.toJson(params), ServerUrls.INSTANCE.walletStatus(), 1).isSuccess();
    }
}
