package com.ixsalia.wallet;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The shop wallet's server calls, on the wallet domain: the wallet password check, the Alipay account
 * binding, the balance, the refresh of the pay authorisation, and the record and help pages.
 */
public final class PayTypeItemLayout {

    private PayTypeItemLayout() {
    }

    static String url(String path) {
        return DomainManager.INSTANCE.getWalletDomain() + "wallet/" + path;
    }

    private static String shopId() {
        return RootApplication.getIxsaliaPreferenceManager().getShopId();
    }

    private static LqkResponse post(String path, Map<String, Object> params) {
        params.putIfAbsent("shop_id", shopId());
        NetworkClient client = new NetworkClient();
        return client.post(client.toJson(params), url(path), 1);
    }

    /**
     * Checks the wallet password (encrypted: whether it is given encrypted already) and returns the
     * encrypted form that the binding call carries.
     */
    public static String verifyPassword(boolean encrypted, String password) throws AlipayLayout {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put("encrypted", encrypted ? 1 : 0);
        LqkResponse response = post("verify-password", params);
        if (!response.isSuccess()) {
            throw new AlipayLayout(response.getMessage());
        }
        return response.getMessage();
    }

    /** Binds the Alipay account to the shop's wallet; null when bound, else the reason. */
    public static String bindAlipay(String shopId, String name, String account, String encryptedPassword) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("account", account);
        params.put("password", encryptedPassword);
        params.put("shop_id", shopId);
        LqkResponse response = post("bind-alipay", params);
        return response.isSuccess() ? null : response.getMessage();
    }

    /** The server's reply to the balance query (result, msg_no, message: the balance JSON as text). */
    public static JSONObject getWalletInfo() throws AlipayLayout {
        NetworkClient client = new NetworkClient();
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId());
        String reply = client.postString(client.toJson(params), url("info"), 1);
        try {
            return new JSONObject(reply);
        } catch (JSONException e) {
            throw new AlipayLayout(RootApplication.getInstance2().getString(R.string.pos_wallet_error_network));
        }
    }

    /** Asks the server to refresh the shop's pay authorisation; whether it did. */
    public static Boolean refresh() {
        return post("refresh", new HashMap<>()).isSuccess();
    }

    public static String getHelpUrl() {
        return url("help?shop_id=" + shopId());
    }

    /** The transactions page, or (transaction false) the withdrawals page. */
    public static String getRecordUrl(boolean transaction) {
        return url("record?type=" + (transaction ? "transaction" : "withdraw") + "&shop_id=" + shopId());
    }

    /** The page where the shop applies for a withdrawal. */
    static String getWithdrawUrl() {
        return url("withdraw?shop_id=" + shopId());
    }
}
