/*
 * Stand-in endpoints of the Douyin group-buying coupons at the till, as the till asks the app's server for them
 * ("new/client/dy/prepareCheck", "new/client/dy/couponVerify"). Not the real service and not the platform: a coupon
 * code's check result is what a test's own call stored under "dy.coupon.<code>" (the check's JSON: certificates_v2,
 * verify_token, bindProducts, ...); an unknown code is refused. A verification is taken for the certificates of a
 * check answered before with that verify token, each once (kept under "dy.coupon.verified.<certificate_id>" with the order
 * number); an unknown token or a certificate verified before is refused. Bodies and replies are encoded the way the
 * app's client encodes them (the JSON in the form field ixsalia_encrypt); replies have the form
 * {result, msg_no, message, data}.
 */
package stubs.server;

import static stubs.server.StandInServer.body;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DyCouponEndpoints {

    private DyCouponEndpoints() {
    }

    public static void register() {
        StandInServer.register("/new/client/dy/prepareCheck", r -> {
            Object saved = StandInServer.STORE.get("dy.coupon." + body(r).optString("code"));
            if (saved == null) {
                return refuse("no coupon of this code");
            }
            StandInServer.STORE.put("dy.token." + new JSONObject(saved.toString()).optString("verify_token"), true);
            return reply(true, "", saved.toString());
        });
        StandInServer.register("/new/client/dy/couponVerify", r -> {
            JSONObject body = body(r);
            String token = body.optString("verifyToken");
            boolean known = !token.isEmpty() && StandInServer.STORE.containsKey("dy.token." + token);
            JSONArray codes = body.optJSONArray("encryptedCodes");
            if (!known || codes == null || codes.length() == 0) {
                return refuse("no check of this verify token");
            }
            for (int i = 0; i < codes.length(); i++) {
                if (StandInServer.STORE.containsKey("dy.coupon.verified." + codes.getJSONObject(i).optString("certificate_id"))) {
                    return refuse("coupon verified before");
                }
            }
            for (int i = 0; i < codes.length(); i++) {
                StandInServer.STORE.put("dy.coupon.verified." + codes.getJSONObject(i).optString("certificate_id"), body.optString("orderNo"));
            }
            return reply(true, "", "");
        });
    }

    private static String refuse(String message) throws JSONException {
        return reply(false, message, "");
    }

    private static String reply(boolean result, String message, String data) throws JSONException {
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", result).put("msg_no", result ? "0" : "1")
                .put("message", message).put("data", data).toString());
    }
}
