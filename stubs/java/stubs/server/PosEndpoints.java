/*
 * Stand-in endpoints of the takeaway (WeChat shop) settings that the pos part's settings screens
 * call: pay settings, payment settings (with coupons), shop information and payment authorisation;
 * and the sync acceleration packages on sale (what a test's own call put under "pos.accelerationPackages",
 * a JSON array) with their QR pay trades, which stay unpaid (trade_status 0, under
 * "pos.accelerationTrade.TRADE_NO") until a test's own call sets one paid (1); and the pending scan
 * orders of the news package's manager with the operations on them; and the receipt advert registration
 * (phone check, binding, status).
 * Not the real service: each setting is what an earlier call saved for the shop (in STORE, keyed
 * by the shop id); a shop with nothing saved gets an empty object. Bodies and replies are encoded
 * the way the app's client encodes them (encoding 1, the JSON in the form field ixsalia_encrypt).
 */
package stubs.server;

import static stubs.server.StandInServer.body;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONObject;

public final class PosEndpoints {

    private PosEndpoints() {
    }

    public static void register() {
        pair("/shop/gettingpay", "/shop/settingpay", "pos.paySettings.");
        pair("/shop/gettingshop", "/shop/settingshop", "pos.shopSettings.");
        pair("/shop/getshopinfo", "/shop/updateshopinfo", "pos.shopInfo.");
        StandInServer.register("/auth/auth-url", r -> {
            JSONObject body = body(r);
            String key = "pos.auth." + body.optString("shop_id");
            if (body.optInt("save", 0) == 1) {
                body.remove("save");
                StandInServer.STORE.put(key, body.toString());
            }
            Object saved = StandInServer.STORE.get(key);
            return reply(saved == null ? "{}" : saved.toString());
        });
        StandInServer.register("/new/cloudServiceVip/fee", r -> {
            Object packages = StandInServer.STORE.get("pos.accelerationPackages");
            return reply(true, JSONObject.quote(packages == null ? "[]" : packages.toString()));
        });
        StandInServer.register("/new/cloudServiceVip/qrcode", r -> {
            String tradeNo = body(r).optString("trade_no");
            StandInServer.STORE.put("pos.accelerationTrade." + tradeNo, 0);
            String payUrl = StandInServer.baseUrl() + "pay/accelerationPackage?trade_no=" + tradeNo;
            return reply(true, JSONObject.quote(new JSONObject().put("pay_url", payUrl).toString()));
        });
        StandInServer.register("/new/cloudServiceVip/query", r -> {
            Object status = StandInServer.STORE.get("pos.accelerationTrade." + body(r).optString("trade_no"));
            if (status == null) {
                return reply(false, JSONObject.quote("unknown trade"));
            }
            return reply(true, JSONObject.quote(new JSONObject().put("trade_status", status).toString()));
        });
        // The pending scan orders of a mode (0 pending, 1 received): what a test's own call put under
        // "pos.pendingOrders.<mode>" (a JSON array of orders, each {header, products, modifyEntries});
        // an operation on one is kept under "pos.pendingOrderOperation" and answered done.
        StandInServer.register("/scan-order/pending-order", r -> {
            Object orders = StandInServer.STORE.get("pos.pendingOrders." + body(r).optInt("mode"));
            return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", true).put("msg_no", "0")
                    .put("message", "").put("data", orders == null ? "[]" : orders.toString()).toString());
        });
        // The receipt advert registration: a phone number given is usable; binding keeps it for the shop under
        // "pos.advertPhone.<shop id>"; the status is registered (100003) once a phone is bound, else 100004.
        StandInServer.register("/advertisement/check-phone", r -> {
            boolean given = !body(r).optString("phone").isEmpty();
            return reply(given, JSONObject.quote(given ? "" : "no phone number"));
        });
        StandInServer.register("/advertisement/bind-phone", r -> {
            JSONObject body = body(r);
            StandInServer.STORE.put("pos.advertPhone." + body.optString("shop_id"), body.optString("phone"));
            return reply(true, JSONObject.quote(""));
        });
        StandInServer.register("/advertisement/check-status", r -> {
            boolean bound = StandInServer.STORE.containsKey("pos.advertPhone." + body(r).optString("shop_id"));
            return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", false)
                    .put("msg_no", bound ? 100003 : 100004).put("message", "").toString());
        });
        StandInServer.register("/scanorder/operate-pending-order", r -> {
            StandInServer.STORE.put("pos.pendingOrderOperation", body(r).toString());
            return reply(true, JSONObject.quote("done"));
        });
    }

    /** A getter answering what the setter last saved for the shop; the setter merges into it. */
    private static void pair(String getPath, String setPath, String prefix) {
        StandInServer.register(getPath, r -> {
            Object saved = StandInServer.STORE.get(prefix + body(r).optString("shop_id"));
            return reply(saved == null ? "{}" : saved.toString());
        });
        StandInServer.register(setPath, r -> {
            JSONObject body = body(r);
            String key = prefix + body.optString("shop_id");
            Object saved = StandInServer.STORE.get(key);
            JSONObject merged = saved == null ? new JSONObject() : new JSONObject(saved.toString());
            for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                String name = it.next();
                merged.put(name, body.get(name));
            }
            StandInServer.STORE.put(key, merged.toString());
            return reply("{}");
        });
    }

    private static String reply(String message) {
        return Encryptor.SignatureHelper.encryptAlt("{\"result\":true,\"message\":" + message + "}");
    }

    /** The reply with its result flag and message number, as the client's wrapped calls read it. */
    private static String reply(boolean result, String message) {
        return Encryptor.SignatureHelper.encryptAlt("{\"result\":" + result + ",\"msg_no\":0,\"message\":" + message + "}");
    }
}
