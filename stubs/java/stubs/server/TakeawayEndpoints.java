/*
 * Stand-in endpoints of the takeaway part: the Douyin (group-buying coupon) shop binding as the till asks for it
 * ("new/client/dy/set"). Not the real service and not the platform: a shop's binding is what an earlier call
 * stored under "takeaway.douyin.<shop_id>" (a JSON object with the binding's fields); a shop with nothing stored
 * is unbound (status 0) and gets a link to authorise on the platform. Bodies and replies are encoded the way the
 * app's client encodes them (encoding 1, the JSON in the form field ixsalia_encrypt); replies have the form
 * {result, msg_no, message, data}.
 * The platforms' state of the shop ("new/client/shop/thirdPlatformFeeInfo", a plain form post with a plain JSON
 * reply): per platform (eleme, jd, meituan) the state a test's own call stored under
 * "takeaway.platform.<platform>.<shop_id>" (a JSON object); a platform with nothing stored is unbound, with a link
 * to bind and no paid service. The mini-program codes ("wechat/wxacode", encoded like the others): the address of
 * the shop's code picture of the asked type. The Meituan phone number check ("meituan/batch-pull-phone-numbers",
 * plain form): what a test's own call stored under "takeaway.meituanPhones.<shop_id>", else no missing numbers.
 * The platforms' paid service ("new/client/platformFee/list" and ".../create", encoded like the others): the plans on
 * offer for a platform are what a test's own call stored under "takeaway.platformFee.plans.<platform>" (a JSON array;
 * none: no plans); a plan ordered is kept under "takeaway.platformFee.trade.<order_no>" unpaid, with a link to pay.
 * The shop's takeaway orders ("new/client/order/getOrderById" and ".../autoConfirm", encoded like the others, the asked
 * ids as {platform: [ids]} in "order_ids"): an order is what a test's own call stored under
 * "takeaway.order.<shop_id>.<id>" (the order as the server sends it, with its "businessType" and "status"); the
 * reply is {"orders": {platform: [orders]}}. Confirming moves a pending order to "confirmed_new" and keeps it so.
 * The delivery fee of an order ("new/client/order/pre-add-delivery-order", encoded like the others): the quote a
 * test's own call stored under "takeaway.deliveryFee.<order_id>" ({fee, info}); none: no quote (status false). The
 * asked request is kept under "takeaway.deliveryFee.asked.<order_id>".
 * The till's push client ("push/upload", plain form, sent when a platform's binding page ends): the client id is kept
 * as the shop's push client under "push.client.<shopId>".
 * Meituan's takeaway messages ("meituan/takeaway-callback", plain form; the Meituan test harness sends fake ones): each
 * is kept under "takeaway.meituanMessage.<ePoiId>.<n>" ({type, count}); the reply is {result, kept: n}.
 */
package stubs.server;

import static stubs.server.StandInServer.body;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TakeawayEndpoints {

    private TakeawayEndpoints() {
    }

    public static void register() {
        StandInServer.register("/push/upload", r -> {
            StandInServer.STORE.put("push.client." + r.param("shopId"), r.param("clientId"));
            return "{\"code\":200}";
        });
        StandInServer.register("/new/client/dy/set", r -> {
            String shopId = body(r).optString("shop_id");
            Object saved = StandInServer.STORE.get("takeaway.douyin." + shopId);
            JSONObject binding = saved != null ? new JSONObject(saved.toString())
                    : new JSONObject().put("bindStatus", 0).put("errorMsg", "").put("mode", 0).put("oAuthAccountId", "")
                    .put("oAuthPoiId", "").put("open", false).put("shopName", "")
                    .put("oauthLink", StandInServer.baseUrl() + "dy/oauth?shop_id=" + shopId);
            return TableEndpoints.reply(binding);
        });
        StandInServer.register("/new/client/shop/thirdPlatformFeeInfo", r -> {
            String shopId = r.param("shop_id");
            JSONObject list = new JSONObject();
            for (String platform : new String[]{"eleme", "jd", "meituan"}) {
                Object saved = StandInServer.STORE.get("takeaway.platform." + platform + "." + shopId);
                list.put(platform, saved != null ? new JSONObject(saved.toString())
                        : new JSONObject().put("isBind", false).put("payUrl", "").put("showRenewalButton", "false")
                        .put("isNeedPay", "false").put("bindUrl", StandInServer.baseUrl() + platform + "/bind?shop_id=" + shopId));
            }
            return new JSONObject().put("result", true).put("message", "")
                    .put("data", new JSONObject().put("serverTime", System.currentTimeMillis()).put("list", list)).toString();
        });
        registerPlatformFee();
        StandInServer.register("/new/client/order/pre-add-delivery-order", r -> {
            JSONObject asked = body(r);
            String orderId = asked.optString("order_id");
            StandInServer.STORE.put("takeaway.deliveryFee.asked." + orderId, asked.toString());
            Object saved = StandInServer.STORE.get("takeaway.deliveryFee." + orderId);
            JSONObject quote = saved != null ? new JSONObject(saved.toString()) : null;
            return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("status", quote != null)
                    .put("info", quote != null ? quote.optString("info") : "no quote")
                    .put("orders", new JSONObject().put("fee", quote != null ? quote.optString("fee") : "")).toString());
        });
        StandInServer.register("/new/client/order/getOrderById", r -> orders(body(r), false));
        StandInServer.register("/new/client/order/autoConfirm", r -> orders(body(r), true));
        StandInServer.register("/meituan/takeaway-callback", r -> {
            String prefix = "takeaway.meituanMessage." + r.param("ePoiId") + ".";
            long kept = StandInServer.STORE.keySet().stream().filter(k -> k.startsWith(prefix)).count() + 1;
            StandInServer.STORE.put(prefix + kept, new JSONObject().put("type", r.param("type")).put("count", r.param("count")).toString());
            return new JSONObject().put("result", true).put("kept", kept).toString();
        });
        StandInServer.register("/meituan/batch-pull-phone-numbers", r -> {
            Object saved = StandInServer.STORE.get("takeaway.meituanPhones." + r.param("shop_id"));
            return saved != null ? saved.toString() : new JSONObject().put("result", true).put("message", "").toString();
        });
        StandInServer.register("/wechat/wxacode", r -> {
            JSONObject body = body(r);
            String url = StandInServer.baseUrl() + "wxacode/" + body.optInt("type") + "?shop_id=" + body.optString("shop_id");
            return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", true)
                    .put("message", new JSONObject().put("url", url)).toString());
        });
    }

    private static void registerPlatformFee() {
        StandInServer.register("/new/client/platformFee/list", r -> {
            Object plans = StandInServer.STORE.get("takeaway.platformFee.plans." + body(r).optString("type"));
            return replyData(new JSONArray(plans == null ? "[]" : plans.toString()));
        });
        StandInServer.register("/new/client/platformFee/create", r -> {
            JSONObject order = body(r);
            String orderNo = "PF" + (StandInServer.STORE.keySet().stream().filter(k -> k.startsWith("takeaway.platformFee.trade.")).count() + 1);
            StandInServer.STORE.put("takeaway.platformFee.trade." + orderNo, order.put("paid", false).toString());
            return replyData(new JSONObject().put("order_no", orderNo)
                    .put("link", StandInServer.baseUrl() + "platformFee/pay?order_no=" + orderNo));
        });
    }

    private static String orders(JSONObject body, boolean confirm) throws JSONException {
        JSONObject asked = new JSONObject(body.optString("order_ids", "{}"));
        JSONObject groups = new JSONObject();
        for (java.util.Iterator<String> types = asked.keys(); types.hasNext(); ) {
            String type = types.next();
            JSONArray ids = asked.getJSONArray(type);
            JSONArray orders = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                String key = "takeaway.order." + body.optString("shop_id") + "." + ids.get(i);
                Object saved = StandInServer.STORE.get(key);
                if (saved == null) {
                    continue;
                }
                JSONObject order = new JSONObject(saved.toString());
                if (confirm && "pending".equals(order.optString("status"))) {
                    order.put("status", "confirmed_new");
                    StandInServer.STORE.put(key, order.toString());
                }
                orders.put(order);
            }
            groups.put(type, orders);
        }
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("orders", groups).toString());
    }

    private static String replyData(Object data) throws JSONException {
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", true).put("msg_no", "0")
                .put("message", "").put("data", data).toString());
    }
}
