/*
 * Stand-in endpoints of the table part: the orders that diners place by scanning a table's code,
 * as the till lists and confirms them. Not the real service: a shop's pending diner orders are what
 * an earlier call stored under "table.userOrders.<shop_id>" (a JSON array of order groups, each
 * with its "orders", as the till reads them); confirming or rejecting an order takes it off that list. Bodies
 * and replies are encoded the way the app's client encodes them (encoding 1, the JSON in the form
 * field ixsalia_encrypt); replies have the scan-order form {result, msg_no, message, data}.
 */
package stubs.server;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TableEndpoints {

    private TableEndpoints() {
    }

    public static void register() {
        StandInServer.register("/new/client/table/userPendingOrders", r -> {
            JSONArray groups = pending(body(r).optString("shop_id"));
            return reply(new JSONObject().put("user_orders", groups.toString()).put("count", String.valueOf(count(groups))));
        });
        StandInServer.register("/new/client/table/confirmUserOrder", r -> reply(confirm(body(r))));
        // Rejecting (the till refunds the diner) also takes the orders off the list.
        StandInServer.register("/new/client/table/cancelUserOrder", r -> reply(confirm(body(r))));
        StandInServer.register("/new/client/table/autoConfirmUserOrder", r -> {
            JSONObject body = body(r);
            JSONObject result = confirm(body);
            return reply(result.put("leftCount", String.valueOf(count(pending(body.optString("shop_id"))))));
        });
    }

    private static JSONArray pending(String shopId) throws JSONException {
        Object saved = StandInServer.STORE.get("table.userOrders." + shopId);
        return new JSONArray(saved == null ? "[]" : saved.toString());
    }

    private static int count(JSONArray groups) {
        int n = 0;
        for (int i = 0; i < groups.length(); i++) {
            n += groups.optJSONObject(i).optJSONArray("orders").length();
        }
        return n;
    }

    /** Confirms the orders whose ids "order_id" lists (comma separated): succeed and fails by id. */
    private static JSONObject confirm(JSONObject body) throws JSONException {
        String shopId = body.optString("shop_id");
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(body.optString("order_id").split(",")));
        ids.remove("");
        JSONArray groups = pending(shopId);
        JSONArray left = new JSONArray();
        JSONArray succeed = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray orders = group.getJSONArray("orders");
            JSONArray kept = new JSONArray();
            for (int j = 0; j < orders.length(); j++) {
                String id = String.valueOf(orders.getJSONObject(j).opt("order_id"));
                if (ids.remove(id)) {
                    succeed.put(id);
                } else {
                    kept.put(orders.getJSONObject(j));
                }
            }
            if (kept.length() > 0) {
                left.put(group.put("orders", kept));
            }
        }
        StandInServer.STORE.put("table.userOrders." + shopId, left.toString());
        JSONArray fails = new JSONArray(ids);
        return new JSONObject().put("succeed", succeed).put("fails", fails).put("errorList", fails);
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
