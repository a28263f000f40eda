/*
 * Stand-in endpoints of the settings' data service (part setting), on the stand-in server; not the real
 * service. A data delete request is kept as posted (shop and type), so a test can read what the till asked.
 * The shop's promotions (new/client/activity/list) are the JSON array a test's own call put under STORE key
 * "setting.promotions.SHOP", its member charge settings (new/client/activity/vipChargeSettings) the JSON object
 * under "setting.vipChargeSettings.SHOP" (none: {}); bodies and replies in the client's encoding 1.
 */
package stubs.server;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SettingEndpoints {
    /** The data delete requests: their form fields (shop_id, type) in the order they came. */
    public static final String DATA_DELETES = "setting.data.deletes";

    private SettingEndpoints() {
    }

    @SuppressWarnings("unchecked")
    public static void register() {
        StandInServer.register("/data/delete", request -> {
            Map<String, String> fields = StandInServer.parseForm(request.body);
            if (fields.getOrDefault("shop_id", "").isEmpty()) {
                return "{\"result\":false,\"msg_no\":-1,\"message\":\"no shop\"}";
            }
            ((List<Map<String, String>>) StandInServer.STORE.computeIfAbsent(DATA_DELETES,
                    k -> new CopyOnWriteArrayList<Map<String, String>>())).add(fields);
            return "{\"result\":true,\"msg_no\":1,\"message\":\"\"}";
        });
        StandInServer.register("/new/client/activity/list", r -> shopReply(r, "setting.promotions.", "[]"));
        StandInServer.register("/new/client/activity/vipChargeSettings", r -> shopReply(r, "setting.vipChargeSettings.", "{}"));
    }

    /** The shop's stored data (or the empty value) as the reply's data. */
    private static String shopReply(StandInServer.Request r, String key, String none) throws Exception {
        String field = r.param("ixsalia_encrypt");
        String text = field != null ? Encryptor.SignatureHelper.decryptAlt(field) : r.body;
        JSONObject body = new JSONObject(text == null || text.trim().isEmpty() ? "{}" : text);
        Object saved = StandInServer.STORE.get(key + body.optString("shop_id"));
        String data = saved == null ? none : saved.toString();
        return Encryptor.SignatureHelper.encryptAlt("{\"result\":true,\"msg_no\":0,\"message\":\"\",\"data\":" + data + "}");
    }
}
