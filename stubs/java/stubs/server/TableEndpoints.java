/*
 * Stand-in endpoints of the table part: the shop's areas and tables that table management lists and edits
 * ("table.areas.<shop_id>", "table.tables.<shop_id>", JSON arrays of rows), the shop's table timer and print
 * settings ("table.setting.<shop_id>", a JSON object), a table's current order ("table.order.<shop_id>.<table id>"),
 * the tables copied on the switch to new scan ordering ("table.scanOrderTables.<shop_id>"),
 * and the orders that diners place by
 * scanning a table's code,
 * as the till lists and confirms them. Not the real service: a shop's pending diner orders are what
 * an earlier call stored under "table.userOrders.<shop_id>" (a JSON array of order groups, each
 * with its "orders", as the till reads them); confirming or rejecting an order takes it off that list. Bodies
 * and replies are encoded the way the app's client encodes them (encoding 1, the JSON in the form
 * field ixsalia_encrypt); scan-order replies have the form {result, msg_no, message, data}, table management
 * replies the order service's {result, info} (a refusal: result false, code, info the reason).
 */
package stubs.server;

import static stubs.server.StandInServer.body;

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

        // Table management: the shop's areas and their tables, as the till lists, adds, edits and deletes them.
        StandInServer.register("/new/order/area/list", r -> {
            // each area with its free and occupied (open) table counts, as the table list shows them
            JSONObject body = body(r);
            JSONArray areas = rows(body, "areas");
            JSONArray tables = rows(body, "tables");
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.getJSONObject(i);
                int idle = 0;
                int occupied = 0;
                for (int j = 0; j < tables.length(); j++) {
                    JSONObject table = tables.getJSONObject(j);
                    if (table.optString("areaId").equals(area.optString("id"))) {
                        if (tableOrder(body.optString("shop_id"), table.optString("id")) != null) {
                            occupied++;
                        } else {
                            idle++;
                        }
                    }
                }
                area.put("idleCount", idle).put("occupiedCount", occupied);
            }
            return answer(areas);
        });
        StandInServer.register("/new/order/area/add", r -> {
            JSONObject body = body(r);
            String id = nextId();
            save(body, "areas", rows(body, "areas").put(new JSONObject().put("id", id).put("name", body.optString("name"))));
            return answer(new JSONObject().put("id", id));
        });
        StandInServer.register("/new/order/area/edit", r -> {
            JSONObject body = body(r);
            JSONArray areas = rows(body, "areas");
            JSONObject area = find(areas, body.optString("id"));
            if (area == null) {
                return refused("no such area");
            }
            area.put("name", body.optString("name"));
            save(body, "areas", areas);
            return answer("");
        });
        StandInServer.register("/new/order/area/del", r -> remove(body(r), "areas", "id"));
        StandInServer.register("/new/order/table/list", r -> {
            JSONObject body = body(r);
            JSONArray all = rows(body, "tables");
            JSONArray tables = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("areaId").equals(body.optString("areaId"))) {
                    tables.put(all.getJSONObject(i));
                }
            }
            return answer(new JSONObject().put("setting", setting(body)).put("tables", tables));
        });
        StandInServer.register("/new/order/table/add", r -> {
            JSONObject body = body(r);
            String id = nextId();
            save(body, "tables", rows(body, "tables").put(table(new JSONObject().put("id", id), body)));
            return answer(new JSONObject().put("id", id));
        });
        StandInServer.register("/new/order/table/edit", r -> {
            JSONObject body = body(r);
            JSONArray tables = rows(body, "tables");
            JSONObject table = find(tables, body.optString("tableId"));
            if (table == null) {
                return refused("no such table");
            }
            table(table, body);
            save(body, "tables", tables);
            return answer("");
        });
        StandInServer.register("/new/order/table/del", r -> remove(body(r), "tables", "tableId"));

        // A table's current order, as the till fetches it to settle or show it: what an earlier call stored under
        // "table.order.<shop_id>.<tableId>" (the order service's info text); a table with none stored is free.
        StandInServer.register("/new/order/order/tableOrderInfo", r -> {
            JSONObject body = body(r);
            Object saved = StandInServer.STORE.get("table.order." + body.optString("shop_id") + "." + body.optString("tableId"));
            return answer(saved != null ? saved.toString() : new JSONObject().put("allTableOrders", new JSONArray())
                    .put("tableInfo", new JSONObject()).toString());
        });

        // The open-table dialog (new open table): an area's tables with their open state, opening a table (its order is
        // kept as the table's order, "table.order.<shop_id>.<tableId>", in the form the till reads it back), adding
        // dishes (each submission is one of the order's "userOrders", its products as sent) and giving an order back.
        StandInServer.register("/new/order/order/areaTables", r -> {
            JSONObject body = body(r);
            JSONArray all = rows(body, "tables");
            JSONArray tables = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject row = new JSONObject(all.getJSONObject(i).toString());
                if (!row.optString("areaId").equals(body.optString("id"))) {
                    continue;
                }
                JSONObject info = tableOrder(body.optString("shop_id"), row.optString("id"));
                JSONArray orders = new JSONArray();
                if (info != null) {
                    JSONObject order = info.getJSONObject("order");
                    orders.put(new JSONObject().put("sNote", order.optString("sNote")).put("nDateTime", order.optString("nDateTime")));
                }
                tables.put(row.put("areaName", areaName(body, row.optString("areaId"))).put("status", info != null ? 1 : 0)
                        .put("orders", orders).put("orderStatus", info != null ? "1" : "")
                        .put("orderTotalPerson", info != null ? info.optString("totalPerson") : ""));
            }
            return answer(new JSONObject().put("setting", setting(body)).put("tables", tables));
        });
        StandInServer.register("/new/order/order/open", r -> {
            JSONObject body = body(r);
            String shop = body.optString("shop_id");
            JSONObject table = find(rows(body, "tables"), body.optString("tableId"));
            if (table == null) {
                return refused("no such table");
            }
            if (tableOrder(shop, table.optString("id")) != null) {
                return refused("the table is open");
            }
            String id = nextId();
            long now = System.currentTimeMillis();
            String area = areaName(body, table.optString("areaId"));
            JSONObject order = new JSONObject().put("id", Long.parseLong(id)).put("nOrderStatus", 1)
                    .put("nPerson", body.optString("person", "1")).put("fEachFee", body.optString("eachFee", "0"))
                    .put("nFeeType", body.optString("feeType", "1")).put("nDateTime", now)
                    .put("nStartTimerTime", String.valueOf(body.optLong("startTimerTime"))).put("nExceptEndTime", String.valueOf(body.optLong("exceptEndTime")))
                    .put("nIsOpenTiming", 0).put("nSerialNumber", "1").put("sOrderNo", "T" + id)
                    .put("nTableID", Long.parseLong(table.optString("id"))).put("sAreaName", area).put("sTableName", table.optString("tableName"))
                    .put("sNote", body.optString("orderNote")).put("sPayOrderNo", "").put("fSaleAmount", "0").put("fTableAmount", "0")
                    .put("fRebateAmount", "0").put("sVipInfo", "").put("nMemberID", "0").put("fVipDiscountAmount", "0")
                    .put("fReceivedAmount", "0").put("nPayWay", "0").put("sPayName", "").put("sPayOpenID", "");
            JSONObject number = new JSONObject().put("nTableID", order.get("nTableID")).put("id", order.get("id"))
                    .put("nSerialNumber", "1").put("nOrderStatus", 1).put("nPerson", Integer.parseInt(order.getString("nPerson")))
                    .put("nBusinessType", 0).put("nOperationTime", now).put("nExceptEndTime", 0).put("nStartTimerTime", 0)
                    .put("nIsOpenTiming", 0).put("sNote", order.getString("sNote"));
            JSONObject tableInfo = new JSONObject().put("id", table.optString("id")).put("nAreaID", table.optString("areaId"))
                    .put("sName", table.optString("tableName")).put("areaName", area).put("fEachFee", table.optString("eachFee", "0"))
                    .put("nFeeType", table.optString("feeType", "1")).put("nMaxPerson", table.optString("maxPerson"))
                    .put("nTableStatus", "1").put("nStatus", "0");
            StandInServer.STORE.put("table.order." + shop + "." + table.optString("id"), new JSONObject().put("order", order)
                    .put("tableInfo", tableInfo).put("totalPerson", order.getString("nPerson"))
                    .put("allTableOrders", new JSONArray().put(number)).put("userOrders", new JSONArray()).toString());
            return answer(new JSONObject().put("order", order).put("autoProducts", new JSONArray()));
        });
        StandInServer.register("/new/order/order/updateOrder", r -> {
            JSONObject body = body(r);
            String shop = body.optString("shop_id");
            JSONObject info = tableOrder(shop, body.optString("tableId"));
            if (info == null || !info.getJSONObject("order").optString("id").equals(body.optString("orderId"))) {
                return refused("no such order");
            }
            info.getJSONArray("userOrders").put(new JSONObject().put("id", Long.parseLong(nextId()))
                    .put("nDateTime", System.currentTimeMillis()).put("nRelatedID", 0)
                    .put("sOrderInfo", body.optJSONArray("products") != null ? body.getJSONArray("products").toString() : "[]"));
            StandInServer.STORE.put("table.order." + shop + "." + body.optString("tableId"), info.toString());
            return answer("");
        });
        StandInServer.register("/new/client/table/cancelPay", r -> {
            JSONObject body = body(r);
            String prefix = "table.order." + body.optString("shop_id") + ".";
            for (String key : new java.util.ArrayList<>(StandInServer.STORE.keySet())) {
                if (key.startsWith(prefix) && new JSONObject(StandInServer.STORE.get(key).toString()).getJSONObject("order")
                        .optString("id").equals(body.optString("order_id"))) {
                    StandInServer.STORE.remove(key);
                    return answer("");
                }
            }
            return refused("no such order");
        });

        // Moving an order to another table (new/order/order/moveTable, id = the order, newTableId = a free table): the
        // order kept for its table is kept for the new one, with the new table's name and info.
        StandInServer.register("/new/order/order/moveTable", r -> {
            JSONObject body = body(r);
            String shop = body.optString("shop_id");
            JSONObject table = find(rows(body, "tables"), body.optString("newTableId"));
            if (table == null || tableOrder(shop, table.optString("id")) != null) {
                return refused("the table is not free");
            }
            String prefix = "table.order." + shop + ".";
            for (String key : new java.util.ArrayList<>(StandInServer.STORE.keySet())) {
                JSONObject info = key.startsWith(prefix) ? new JSONObject(StandInServer.STORE.get(key).toString()) : null;
                if (info != null && info.getJSONObject("order").optString("id").equals(body.optString("id"))) {
                    long tableId = Long.parseLong(table.optString("id"));
                    info.getJSONObject("order").put("nTableID", tableId).put("sTableName", table.optString("tableName"));
                    info.getJSONObject("tableInfo").put("id", table.optString("id")).put("nAreaID", table.optString("areaId"))
                            .put("sName", table.optString("tableName")).put("nMaxPerson", table.optString("maxPerson"));
                    for (int i = 0; i < info.getJSONArray("allTableOrders").length(); i++) {
                        info.getJSONArray("allTableOrders").getJSONObject(i).put("nTableID", tableId);
                    }
                    StandInServer.STORE.remove(key);
                    StandInServer.STORE.put(prefix + table.optString("id"), info.toString());
                    return answer("");
                }
            }
            return refused("no such order");
        });

        // Merging orders (new/order/order/mergeTable, fromOrderIds = [the order merged], toOrderId = the order it
        // joins): the merged order's submissions join the other order, and the merged order's table is free again.
        StandInServer.register("/new/order/order/mergeTable", r -> {
            JSONObject body = body(r);
            String prefix = "table.order." + body.optString("shop_id") + ".";
            String from = new JSONArray(String.valueOf(body.opt("fromOrderIds"))).optString(0);
            String fromKey = null;
            String toKey = null;
            for (String key : new java.util.ArrayList<>(StandInServer.STORE.keySet())) {
                if (key.startsWith(prefix)) {
                    String id = new JSONObject(StandInServer.STORE.get(key).toString()).getJSONObject("order").optString("id");
                    fromKey = id.equals(from) ? key : fromKey;
                    toKey = id.equals(body.optString("toOrderId")) ? key : toKey;
                }
            }
            if (fromKey == null || toKey == null || fromKey.equals(toKey)) {
                return refused("no such order");
            }
            JSONObject to = new JSONObject(StandInServer.STORE.get(toKey).toString());
            JSONArray merged = new JSONObject(StandInServer.STORE.get(fromKey).toString()).getJSONArray("userOrders");
            for (int i = 0; i < merged.length(); i++) {
                to.getJSONArray("userOrders").put(merged.get(i));
            }
            StandInServer.STORE.put(toKey, to.toString());
            StandInServer.STORE.remove(fromKey);
            return answer("");
        });

        // The switch to the new scan-order tables: the server copies the shop's tables ("table.tables.<shop_id>") to
        // them ("table.scanOrderTables.<shop_id>"); a shop with no tables has nothing to copy and is refused.
        StandInServer.register("/new/client/table/switchNewScanOrder", r -> {
            JSONObject body = body(r);
            JSONArray tables = rows(body, "tables");
            if (tables.length() == 0) {
                return refused("no tables to copy");
            }
            save(body, "scanOrderTables", tables);
            return answer(new JSONObject().put("count", tables.length()));
        });

        // The shop's table timer and print settings (box-seat time charging): info is the settings' JSON as text.
        StandInServer.register("/new/order/setting/detail", r -> answer(setting(body(r)).toString()));
        StandInServer.register("/new/order/setting/update", r -> {
            JSONObject body = body(r);
            JSONObject setting = setting(body);
            for (String key : new String[]{"id", "isOpenTimer", "everyHourFee", "timerRule", "isOpenPrint"}) {
                if (body.has(key)) {
                    setting.put(key, body.get(key));
                }
            }
            StandInServer.STORE.put("table.setting." + body.optString("shop_id"), setting.toString());
            return answer("");
        });
    }

    /** A table's open order as kept by the open-table endpoints (null: the table is free). */
    private static JSONObject tableOrder(String shop, String tableId) throws JSONException {
        Object saved = StandInServer.STORE.get("table.order." + shop + "." + tableId);
        return saved == null ? null : new JSONObject(saved.toString());
    }

    private static String areaName(JSONObject body, String areaId) throws JSONException {
        JSONObject area = find(rows(body, "areas"), areaId);
        return area == null ? "" : area.optString("name");
    }

    /** The shop's table settings ("table.setting.<shop_id>"); a shop with none stored: no timer, no fee, no print. */
    private static JSONObject setting(JSONObject body) throws JSONException {
        Object saved = StandInServer.STORE.get("table.setting." + body.optString("shop_id"));
        return saved != null ? new JSONObject(saved.toString()) : new JSONObject().put("id", 0).put("isOpenTimer", 0)
                .put("everyHourFee", 0).put("timerRule", 0).put("isOpenPrint", 0);
    }

    /** The shop's areas or tables ("table.areas.<shop_id>", "table.tables.<shop_id>"): a JSON array of rows by "id". */
    private static JSONArray rows(JSONObject body, String kind) throws JSONException {
        Object saved = StandInServer.STORE.get("table." + kind + "." + body.optString("shop_id"));
        return new JSONArray(saved == null ? "[]" : saved.toString());
    }

    private static void save(JSONObject body, String kind, JSONArray rows) {
        StandInServer.STORE.put("table." + kind + "." + body.optString("shop_id"), rows.toString());
    }

    private static JSONObject find(JSONArray rows, String id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString("id").equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static String remove(JSONObject body, String kind, String idKey) throws JSONException {
        JSONArray rows = rows(body, kind);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (!rows.getJSONObject(i).optString("id").equals(body.optString(idKey))) {
                kept.put(rows.getJSONObject(i));
            }
        }
        if (kept.length() == rows.length()) {
            return refused("no such row");
        }
        save(body, kind, kept);
        return answer("");
    }

    /** A table row as the till's table list reads it, from the fields the till sends. */
    private static JSONObject table(JSONObject row, JSONObject body) throws JSONException {
        return row.put("areaId", body.optString("areaId")).put("tableName", body.optString("tableName"))
                .put("maxPerson", body.optString("maxPerson")).put("eachFee", body.optString("hourFee", "0"))
                .put("feeType", 1).put("status", 0);
    }

    private static String nextId() {
        Object last = StandInServer.STORE.get("table.lastId");
        String id = String.valueOf(last == null ? 1 : Long.parseLong(last.toString()) + 1);
        StandInServer.STORE.put("table.lastId", id);
        return id;
    }

    /** The order service's reply form: {result, info} (info: the rows, the new id, or nothing). */
    private static String answer(Object info) throws JSONException {
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", true).put("info", info).toString());
    }

    private static String refused(String why) throws JSONException {
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", false).put("code", 1).put("info", why)
                .toString());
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

    /** A success answer carrying [data] as its data text (TakeawayEndpoints answers so too). */
    static String reply(JSONObject data) throws JSONException {
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", true).put("msg_no", "0")
                .put("message", "").put("data", data.toString()).toString());
    }
}
