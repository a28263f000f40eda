/*
 * Stand-in endpoints of the member service that the member part's jobs call (not the real service):
 * the shop's member configuration (points, notice switches), its SMS setting, member levels, the shop
 * wallet, member coupons, the member charge documents, SMS campaigns and a campaign's failed recipients, the switch to
 * online members. Each answers what earlier calls saved for the shop in STORE, keyed by the
 * shop id; the charge documents are the ones the shop holds on the server (STORE key
 * "member.chargeDocs.SHOP", a JSON array that a test's own call puts there). Bodies and replies are
 * encoded the way the app's client encodes them (encoding 1, the JSON in the form field
 * ixsalia_encrypt).
 */
package stubs.server;

import static stubs.server.StandInServer.body;
import static stubs.server.StandInServer.reply;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MemberEndpoints {

    private MemberEndpoints() {
    }

    public static void register() {
        registerWallet();
        registerCoupons();
        // the switch to online members, after the till put its member records in the object store: the request
        // (new/member/upgradeProcess) is kept under "member.upgrade.USER" and its state (queryProcessFinished) is done,
        // status 1, for the request kept
        StandInServer.register("/new/member/upgradeProcess", r -> {
            JSONObject body = body(r);
            StandInServer.STORE.put("member.upgrade." + body.optString("username"), body.optString("request_id"));
            return reply(true, "\"\"");
        });
        StandInServer.register("/new/member/queryProcessFinished", r -> {
            JSONObject body = body(r);
            boolean kept = body.optString("request_id").equals(StandInServer.STORE.get("member.upgrade." + body.optString("username")));
            return kept ? reply(true, "{\"status\":1}") : reply(false, "\"no such request\"");
        });
        // a member's password settings, as the forgot-password change on the member's password check sends them
        // (new/member/update, a plain form): kept under "member.password.SHOP.MEMBER" (the vip_password JSON)
        StandInServer.register("/new/member/update", r -> {
            java.util.Map<String, String> form = new java.util.HashMap<>();
            for (String pair : (r.body == null ? "" : r.body).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), java.net.URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            StandInServer.STORE.put("member.password." + form.get("shop_id") + "." + form.get("id"), form.get("vip_password"));
            return "{\"result\":\"TRUE\",\"message\":\"\"}";
        });
        StandInServer.register("/vip/update-lqk-config", r -> {
            JSONObject body = body(r);
            StandInServer.STORE.put("member.lqkConfig." + body.optString("shop_id"), body.optString("lqk_config", "{}"));
            return reply(true, "\"\"");
        });
        StandInServer.register("/vip/update-sms-setting", r -> {
            JSONObject body = body(r);
            StandInServer.STORE.put("member.smsSetting." + body.optString("shop_id"), body.optString("sms_setting", "{}"));
            return reply(true, "\"\"");
        });
        StandInServer.register("/vip/get-sms-setting", r -> {
            Object saved = StandInServer.STORE.get("member.smsSetting." + body(r).optString("shop_id"));
            return Encryptor.SignatureHelper.encryptAlt(
                    "{\"result\":true,\"msg_no\":0,\"message\":\"\",\"data\":" + (saved == null ? "{}" : saved) + "}");
        });
        StandInServer.register("/bpartner/update-level", r -> {
            JSONObject body = body(r);
            StandInServer.STORE.put("member.level." + body.optString("shop_id") + "." + body.optLong("level_id"),
                    body.toString());
            return reply(true, "\"\"");
        });
        StandInServer.register("/vip/charge-doc-list-api", r -> {
            JSONObject body = body(r);
            Object saved = StandInServer.STORE.get("member.chargeDocs." + body.optString("shop_id"));
            JSONArray all = new JSONArray(saved == null ? "[]" : saved.toString());
            long start = body.optLong("startTime", 0), end = body.optLong("endTime", Long.MAX_VALUE);
            List<JSONObject> inPeriod = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject doc = all.getJSONObject(i);
                long time = doc.optLong("nDateTime");
                if (time >= start && time <= end) {
                    inPeriod.add(doc);
                }
            }
            inPeriod.sort((a, b) -> Long.compare(a.optLong("nDateTime"), b.optLong("nDateTime")));
            int limit = Math.max(1, body.optInt("limit", 50)), page = Math.max(1, body.optInt("page", 1));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * limit; i < Math.min(inPeriod.size(), page * limit); i++) {
                out.put(inPeriod.get(i));
            }
            return reply(true, JSONObject.quote(out.toString()));
        });
        // an SMS campaign's failed recipients: the ones a test's own call put under "member.smsFailures.TASK" (a JSON
        // array), page by page
        StandInServer.register("/vip/failed-list", r -> {
            JSONObject body = body(r);
            Object saved = StandInServer.STORE.get("member.smsFailures." + body.optLong("id"));
            JSONArray all = new JSONArray(saved == null ? "[]" : saved.toString());
            int size = Math.max(1, body.optInt("pageSize", 20)), page = Math.max(1, body.optInt("page", 1));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
                out.put(all.get(i));
            }
            return reply(true, JSONObject.quote(out.toString()));
        });
        // a member's documents (the member document history): the ones a test's own call put under
        // "member.docs.SHOP.MEMBER" (a JSON array), page by page, in the paged list's nested reply
        StandInServer.register("/new/member/docs", r -> {
            JSONObject body = body(r);
            Object saved = StandInServer.STORE.get("member.docs." + body.optString("shop_id") + "." + body.optLong("id"));
            JSONArray all = new JSONArray(saved == null ? "[]" : saved.toString()), page = new JSONArray();
            int limit = Math.max(1, body.optInt("limit", 50)), number = Math.max(1, body.optInt("page", 1));
            for (int i = (number - 1) * limit; i < Math.min(all.length(), number * limit); i++) {
                page.put(all.get(i));
            }
            String inner = new JSONObject().put("result", true).put("msg_no", 0)
                    .put("message", new JSONObject().put("listOfData", page.toString()).toString()).toString();
            return Encryptor.SignatureHelper.encryptAlt(inner);
        });
        registerSmsCampaigns();
        // cloud service fee: the fees on offer are the ones a test's own call put under "member.cloudServiceFees"
        // (a JSON array); a created trade stays unpaid (trade_status 0) until a test's own call sets it paid
        StandInServer.register("/new/cloudService/fee", r -> {
            Object fees = StandInServer.STORE.get("member.cloudServiceFees");
            return reply(true, JSONObject.quote(fees == null ? "[]" : fees.toString()));
        });
        StandInServer.register("/new/cloudService/qrcode", r -> {
            JSONObject body = body(r);
            String tradeNo = body.optString("trade_no");
            StandInServer.STORE.put("member.cloudTrade." + tradeNo, 0);
            JSONObject pay = new JSONObject().put("pay_url", StandInServer.baseUrl() + "/pay/cloudService?trade_no=" + tradeNo
                    + "&amount=" + body.optInt("amount"));
            return reply(true, JSONObject.quote(pay.toString()));
        });
        StandInServer.register("/new/cloudService/query", r -> {
            Object status = StandInServer.STORE.get("member.cloudTrade." + body(r).optString("trade_no"));
            if (status == null) {
                return reply(false, JSONObject.quote("unknown trade"));
            }
            return reply(true, JSONObject.quote(new JSONObject().put("trade_status", status).toString()));
        });
        // the SMS code sent to a phone is kept under "member.smsCode.PHONE" (a test reads it there)
        StandInServer.register("/new/cloudService/sendCode", r -> {
            String phone = body(r).optString("phone");
            if (phone.isEmpty()) {
                return reply(false, JSONObject.quote("no phone"));
            }
            StandInServer.STORE.put("member.smsCode." + phone, String.format("%06d", new java.util.Random().nextInt(1_000_000)));
            return reply(true, "\"\"");
        });
        StandInServer.register("/new/cloudService/verifyPhone", r -> {
            JSONObject body = body(r);
            Object code = StandInServer.STORE.get("member.smsCode." + body.optString("phone"));
            boolean ok = code != null && code.equals(body.optString("code"));
            if (ok) {
                StandInServer.STORE.put("member.boundPhone", body.optString("phone"));
            }
            return reply(ok, JSONObject.quote(ok ? "" : "wrong code"));
        });
        // the service's paid-up time is what a test's own call put under "member.cloudService.checkTime" (none: 0)
        StandInServer.register("/new/cloudService/check", r -> {
            Object checkTime = StandInServer.STORE.get("member.cloudService.checkTime");
            JSONObject times = new JSONObject().put("checkTime", checkTime == null ? 0L : checkTime)
                    .put("currentTime", System.currentTimeMillis());
            return reply(true, JSONObject.quote(times.toString()));
        });
    }

    /**
     * The shop wallet: its password is what a test's own call put under "member.wallet.password.SHOP", its
     * balance JSON under "member.wallet.SHOP"; a bound Alipay account is kept under "member.wallet.alipay.SHOP".
     */
    private static void registerWallet() {
        StandInServer.register("/wallet/verify-password", r -> {
            JSONObject body = body(r);
            String shop = body.optString("shop_id");
            Object password = StandInServer.STORE.get("member.wallet.password." + shop);
            boolean ok = password != null && password.equals(body.optString("password"));
            return reply(ok, JSONObject.quote(ok ? walletToken(shop, password.toString()) : "wrong password"));
        });
        StandInServer.register("/wallet/bind-alipay", r -> {
            JSONObject body = body(r);
            String shop = body.optString("shop_id");
            Object password = StandInServer.STORE.get("member.wallet.password." + shop);
            if (password == null || !walletToken(shop, password.toString()).equals(body.optString("password"))) {
                return reply(false, JSONObject.quote("password not verified"));
            }
            StandInServer.STORE.put("member.wallet.alipay." + shop,
                    new JSONObject().put("name", body.optString("name")).put("account", body.optString("account")).toString());
            return reply(true, "\"\"");
        });
        StandInServer.register("/wallet/info", r -> {
            Object wallet = StandInServer.STORE.get("member.wallet." + body(r).optString("shop_id"));
            return reply(wallet != null, JSONObject.quote(wallet == null ? "no wallet" : wallet.toString()));
        });
        // each ask is counted under "member.wallet.statusAsked.SHOP" so a test can read that the till asked
        StandInServer.register("/wallet/status", r -> {
            String shop = body(r).optString("shop_id");
            StandInServer.STORE.merge("member.wallet.statusAsked." + shop, 1, (a, b) -> (Integer) a + (Integer) b);
            return reply(StandInServer.STORE.containsKey("member.wallet." + shop), "\"\"");
        });
        StandInServer.register("/wallet/refresh", r ->
                reply(StandInServer.STORE.containsKey("member.wallet.alipay." + body(r).optString("shop_id")), "\"\""));
    }

    /**
     * Member coupons (promotions): a shop's promotions are the ones a test's own call put under "member.promotions.SHOP"
     * (a JSON array of promotion rows: _id, sPromotionName, nPromotionType, nEndTime, nFitPeople, fGiftAmount, sText,
     * sIsActive). query-one answers the shop's promotion of the asked type; create changes the one with that _id: its
     * gift amount, or its state ("Y"/"N"), as the request carries them.
     */
    private static void registerCoupons() {
        StandInServer.register("/api/promotion/query-one", r -> {
            JSONObject body = body(r);
            JSONArray all = promotions(body.optString("shop_id"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject promotion = all.getJSONObject(i);
                if (promotion.optLong("nPromotionType") == body.optLong("promotion_type")) {
                    return reply(true, JSONObject.quote(promotion.toString()));
                }
            }
            return reply(true, "\"\"");
        });
        StandInServer.register("/api/promotion/create", r -> {
            JSONObject body = body(r);
            String shop = body.optString("shop_id");
            JSONArray all = promotions(shop);
            for (int i = 0; i < all.length(); i++) {
                JSONObject promotion = all.getJSONObject(i);
                if (promotion.optLong("_id") == body.optLong("_id")) {
                    if (body.has("gift_amount")) {
                        promotion.put("fGiftAmount", body.getDouble("gift_amount"));
                    }
                    if (body.has("status")) {
                        promotion.put("sIsActive", body.getString("status"));
                    }
                    StandInServer.STORE.put("member.promotions." + shop, all.toString());
                    return reply(true, "\"\"");
                }
            }
            return reply(false, JSONObject.quote("no promotion " + body.optLong("_id")));
        });
    }

    private static JSONArray promotions(String shop) throws JSONException {
        Object saved = StandInServer.STORE.get("member.promotions." + shop);
        return new JSONArray(saved == null ? "[]" : saved.toString());
    }

    /**
     * SMS campaigns (the campaign screen and the campaign list): a shop's campaigns are kept under
     * "member.smsTasks.SHOP" (a JSON array; a test's own call may put some there). A new one gets the next id and
     * status 1 (waiting); save replaces its text and conditions, pause sets status 5, delete removes it. The count
     * of a target's recipients is what a test's own call put under "member.smsRecipients.SHOP.TYPE" (none: 0).
     */
    private static void registerSmsCampaigns() {
        StandInServer.register("/vip/get-member-count", r -> {
            JSONObject body = body(r);
            Object count = StandInServer.STORE.get("member.smsRecipients." + body.optString("shop_id") + "."
                    + body.getJSONObject("targetUser").optInt("type"));
            return reply(true, JSONObject.quote(new JSONObject().put("count", count == null ? 0 : count).toString()));
        });
        StandInServer.register("/vip/add-send-task", r -> {
            JSONObject body = body(r);
            JSONArray tasks = smsTasks(body);
            long id = 1;
            for (int i = 0; i < tasks.length(); i++) {
                id = Math.max(id, tasks.getJSONObject(i).getLong("id") + 1);
            }
            JSONObject task = new JSONObject().put("id", id).put("status", 1).put("createdAt", System.currentTimeMillis())
                    .put("triggerTime", System.currentTimeMillis()).put("failed", 0).put("total", 0);
            tasks.put(copySms(body, task));
            StandInServer.STORE.put("member.smsTasks." + body.optString("shop_id"), tasks.toString());
            return reply(true, "\"\"");
        });
        StandInServer.register("/vip/send-task-list", r -> {
            JSONObject body = body(r);
            JSONArray tasks = smsTasks(body), out = new JSONArray();
            int size = Math.max(1, body.optInt("pageSize", 20)), page = Math.max(1, body.optInt("page", 1));
            for (int i = (page - 1) * size; i < Math.min(tasks.length(), page * size); i++) {
                out.put(tasks.get(i));
            }
            return reply(true, JSONObject.quote(out.toString()));
        });
        StandInServer.register("/vip/send-task-detail", r -> {
            JSONObject task = smsTask(body(r));
            return task == null ? reply(false, "\"\"") : reply(true, JSONObject.quote(task.toString()));
        });
        StandInServer.register("/vip/update-send-task", r -> changeSmsTask(body(r), "update"));
        StandInServer.register("/vip/pause-send-task", r -> changeSmsTask(body(r), "pause"));
        StandInServer.register("/vip/delete-send-task", r -> changeSmsTask(body(r), "delete"));
    }

    private static JSONArray smsTasks(JSONObject body) throws JSONException {
        Object saved = StandInServer.STORE.get("member.smsTasks." + body.optString("shop_id"));
        return new JSONArray(saved == null ? "[]" : saved.toString());
    }

    private static JSONObject smsTask(JSONObject body) throws JSONException {
        JSONArray tasks = smsTasks(body);
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getLong("id") == body.optLong("id")) {
                return tasks.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject copySms(JSONObject from, JSONObject to) throws JSONException {
        for (String key : new String[]{"smsType", "smsContent", "targetUser", "timeCondition"}) {
            to.put(key, from.get(key));
        }
        for (String key : new String[]{"targetUser", "timeCondition"}) {
            // the server sends an unset condition value as null
            if (!to.getJSONObject(key).has("value")) {
                to.getJSONObject(key).put("value", JSONObject.NULL);
            }
        }
        return to;
    }

    private static String changeSmsTask(JSONObject body, String change) throws JSONException {
        JSONArray tasks = smsTasks(body), kept = new JSONArray();
        boolean found = false;
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            if (task.getLong("id") != body.optLong("id")) {
                kept.put(task);
                continue;
            }
            found = true;
            if (change.equals("update")) {
                kept.put(copySms(body, task));
            } else if (change.equals("pause")) {
                kept.put(task.put("status", 5));
            }
        }
        StandInServer.STORE.put("member.smsTasks." + body.optString("shop_id"), kept.toString());
        return reply(found, "\"\"");
    }

    private static String walletToken(String shop, String password) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((shop + ":" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
