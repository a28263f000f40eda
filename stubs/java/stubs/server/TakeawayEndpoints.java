/*
 * Stand-in endpoints of the takeaway part: the Douyin (group-buying coupon) shop binding as the till asks for it
 * ("new/client/dy/set"). Not the real service and not the platform: a shop's binding is what an earlier call
 * stored under "takeaway.douyin.<shop_id>" (a JSON object with the binding's fields); a shop with nothing stored
 * is unbound (status 0) and gets a link to authorise on the platform. Bodies and replies are encoded the way the
 * app's client encodes them (encoding 1, the JSON in the form field ixsalia_encrypt); replies have the form
 * {result, msg_no, message, data}.
 */
package stubs.server;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONException;
import org.json.JSONObject;

public final class TakeawayEndpoints {

    private TakeawayEndpoints() {
    }

    public static void register() {
        StandInServer.register("/new/client/dy/set", r -> {
            String shopId = body(r).optString("shop_id");
            Object saved = StandInServer.STORE.get("takeaway.douyin." + shopId);
            JSONObject binding = saved != null ? new JSONObject(saved.toString())
                    : new JSONObject().put("bindStatus", 0).put("errorMsg", "").put("mode", 0).put("oAuthAccountId", "")
                    .put("oAuthPoiId", "").put("open", false).put("shopName", "")
                    .put("oauthLink", StandInServer.baseUrl() + "dy/oauth?shop_id=" + shopId);
            return reply(binding);
        });
    }

    private static JSONObject body(StandInServer.Request r) throws JSONException {
        String field = r.param("ixsalia_encrypt");
        String text = field != null ? Encryptor.SignatureHelper.decryptAlt(field) : r.body;
        return new JSONObject(text == null || text.trim().isEmpty() ? "{}" : text);
    }

    private static String reply(JSONObject data) throws JSONException {
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", true).put("msg_no", "0")
                .put("message", "").put("data", data.toString()).toString());
    }
}
