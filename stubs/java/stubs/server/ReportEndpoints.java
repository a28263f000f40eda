/*
 * Stand-in endpoints of the report service that the report part's jobs call (not the real service).
 * The sale lines the shop's tills uploaded are the ones a test's own call put under STORE key
 * "report.saleLines.SHOP": a JSON array of {sOrderNo, nDateTime (ms), fReceived, nProductQty, nUserID}; the shifts
 * handed over are the ones under "report.shifts.SHOP": {_id, nShiftBeginTime, nShiftEndTime (ms), sUserName,
 * sUserPhone, nUserID, imprest, amount}. A sale line may name its product for the sales ranking: nProductID, sProductName,
 * nTypeID (0: none), sTypeName. The payments of the shop's sales are the ones under "report.payments.SHOP":
 * {sOrderNo, nDateTime (ms), nUserID, accountId, accountName, orderType (order source), orderTypeName, amount (a
 * return's is negative), nProductQty}.
 * The lines of the shop's sales whose price was changed are the ones under "report.priceChanges.SHOP":
 * {sOrderNo, nDateTime (ms), nUserID, sProductName, nProductQty, amount (what the change took off or added)}.
 * Bodies and replies are encoded the way the app's client encodes them (encoding 1, the JSON in the
 * form field ixsalia_encrypt).
 */
package stubs.server;

import static stubs.server.StandInServer.body;
import static stubs.server.StandInServer.reply;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ReportEndpoints {

    private ReportEndpoints() {
    }

    public static void register() {
        // the day summary: per day of the period, newest first, the amount received, the number of
        // orders and of items; one employee's sales only when the request names one (id above 1)
        StandInServer.register("/sql/report/day-summary", r -> {
            JSONObject body = body(r);
            Object saved = StandInServer.STORE.get("report.saleLines." + body.optString("shop_id"));
            JSONArray lines = new JSONArray(saved == null ? "[]" : saved.toString());
            long start = body.optLong("start", 0), end = body.optLong("end", Long.MAX_VALUE);
            long employee = body.optLong("employeeID", 0);
            Map<LocalDate, double[]> days = new TreeMap<>();
            Map<LocalDate, Set<String>> orders = new TreeMap<>();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                long time = line.optLong("nDateTime");
                if (time < start || time > end || (employee > 1 && line.optLong("nUserID") != employee)) {
                    continue;
                }
                LocalDate day = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
                double[] sums = days.computeIfAbsent(day, d -> new double[2]);
                sums[0] += line.optDouble("fReceived", 0);
                sums[1] += line.optDouble("nProductQty", 0);
                orders.computeIfAbsent(day, d -> new HashSet<>()).add(line.optString("sOrderNo"));
            }
            JSONArray out = new JSONArray();
            for (LocalDate day : ((TreeMap<LocalDate, double[]>) days).descendingKeySet()) {
                double[] sums = days.get(day);
                out.put(new JSONObject()
                        .put("nDateTime", String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()))
                        .put("amount", String.valueOf(sums[0]))
                        .put("orderNoCount", String.valueOf(orders.get(day).size()))
                        .put("productCount", String.valueOf(sums[1])));
            }
            return reply(true, JSONObject.quote(out.toString()));
        });
        // the shifts that ended in the period, newest first, one employee's only when the request names one;
        // "shift-data" gives one page (page from 1, limit) and the count and takings of the whole period
        StandInServer.register("/sql/report/shift-data", r -> shifts(body(r), true));
        StandInServer.register("/sql/report/shift-data-all", r -> shifts(body(r), false));
        // the sales ranking: the period's sale lines summed a product (showType 0) or a category (1, id
        // 500000 for none), ranked by amount (orderBy 0) or quantity (1); "sales-rank" gives one page
        // (page from 0, limit), and both give the period's totals
        StandInServer.register("/sql/report/sales-rank", r -> salesRank(body(r), true));
        StandInServer.register("/sql/report/sales-rank-all", r -> salesRank(body(r), false));
        // the records the server keeps of one order (its lines, payments, member charges), which the order
        // details screen fetches before it shows the order, answered as the bare {table: [rows]} object: the
        // ones a test's own call stored under "report.orderRecords.ORDERNO", none before
        StandInServer.register("/new/client/transaction/getRelateRecords", r -> {
            Object saved = StandInServer.STORE.get("report.orderRecords." + body(r).optString("orderNo"));
            return Encryptor.SignatureHelper.encryptAlt(saved == null ? "{}" : saved.toString());
        });
        // the price change report: the period's orders with a changed price, the latest first, one page (page from 0,
        // limit); their count and the amount changed; the asked orders' lines joined as the report reads them
        StandInServer.register("/sql/record/order-number-list", r -> {
            JSONArray orders = new JSONArray();
            for (JSONObject order : priceChangeOrders(body(r), null)) {
                orders.put(new JSONObject().put("sOrderNo", order.getString("orderNo")));
            }
            JSONObject body = body(r);
            int limit = Math.max(1, body.optInt("limit", 20)), from = Math.max(0, body.optInt("page", 0)) * limit;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(orders.length(), from + limit); i++) {
                page.put(orders.get(i));
            }
            return reply(true, JSONObject.quote(page.toString()));
        });
        StandInServer.register("/sql/report/one-day-discount-summary", r -> {
            java.util.List<JSONObject> orders = priceChangeOrders(body(r), null);
            double amount = 0;
            for (JSONObject order : orders) {
                amount += order.getDouble("amount");
            }
            return reply(true, JSONObject.quote(new JSONObject().put("orderCount", String.valueOf(orders.size()))
                    .put("amount", String.valueOf(amount)).toString()));
        });
        StandInServer.register("/sql/report/discount-data", r -> {
            JSONObject body = body(r);
            return reply(true, JSONObject.quote(new JSONArray(priceChangeOrders(body, body.optString("orderNo"))).toString()));
        });
        // the cash summary of the period (reconciliation below)
        StandInServer.register("/new/client/report/reconciliation", r -> reconciliation(body(r)));
        // the raw materials' use in the period, the most used first (the product page's raw material
        // report asks for " amount  desc "), one page (page from 1, limit), each as its name and amount: the
        // rows a test's own call stored under "report.rawMaterials.SHOP" ({name, amount, nDateTime (ms)})
        StandInServer.register("/sql/report/raw-rank", r -> {
            JSONObject body = body(r);
            Object saved = StandInServer.STORE.get("report.rawMaterials." + body.optString("shop_id"));
            JSONArray all = new JSONArray(saved == null ? "[]" : saved.toString());
            long start = body.optLong("start", 0), end = body.optLong("end", Long.MAX_VALUE);
            java.util.List<JSONObject> used = new java.util.ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject row = all.getJSONObject(i);
                if (row.optLong("nDateTime") >= start && row.optLong("nDateTime") <= end) {
                    used.add(new JSONObject().put("name", row.optString("name")).put("amount", row.optDouble("amount")));
                }
            }
            used.sort((a, b) -> Double.compare(b.optDouble("amount"), a.optDouble("amount")));
            int limit = Math.max(1, body.optInt("limit", 20)), page = Math.max(1, body.optInt("page", 1));
            JSONArray data = new JSONArray();
            for (JSONObject row : used.subList(Math.min(used.size(), (page - 1) * limit), Math.min(used.size(), page * limit))) {
                data.put(row);
            }
            return reply(true, JSONObject.quote(new JSONObject().put("data", data).toString()));
        });
    }

    /** The period's orders with a changed price (of the asked ones when orderNos names them), the latest first. */
    private static java.util.List<JSONObject> priceChangeOrders(JSONObject body, String orderNos) throws JSONException {
        Object saved = StandInServer.STORE.get("report.priceChanges." + body.optString("shop_id"));
        JSONArray lines = new JSONArray(saved == null ? "[]" : saved.toString());
        long start = body.optLong("start", 0), end = body.optLong("end", Long.MAX_VALUE);
        long employee = body.optLong("employeeID", 0);
        Map<String, JSONObject> orders = new java.util.LinkedHashMap<>();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            long time = line.optLong("nDateTime");
            String orderNo = line.optString("sOrderNo");
            if (time < start || time > end || (employee > 1 && line.optLong("nUserID") != employee)
                    || (orderNos != null && !orderNos.contains("'" + orderNo + "'"))) {
                continue;
            }
            JSONObject order = orders.get(orderNo);
            if (order == null) {
                order = new JSONObject().put("orderNo", orderNo).put("dateTime", String.valueOf(time))
                        .put("productNames", line.optString("sProductName")).put("qtys", String.valueOf(line.optDouble("nProductQty")))
                        .put("productTransacTypes", "100001").put("amount", 0.0).put("profit", 0.0)
                        .put("fSpareField2", "0").put("filed", "0").put("sumfiled", "0").put("sumreceived", "0");
                orders.put(orderNo, order);
            } else {
                order.put("productNames", order.getString("productNames") + ",," + line.optString("sProductName"))
                        .put("qtys", order.getString("qtys") + ",," + line.optDouble("nProductQty"))
                        .put("productTransacTypes", order.getString("productTransacTypes") + ",,100001");
            }
            order.put("amount", order.getDouble("amount") + line.optDouble("amount", 0))
                    .put("profit", order.getDouble("profit") + line.optDouble("nProductQty", 0));
        }
        java.util.List<JSONObject> latestFirst = new java.util.ArrayList<>(orders.values());
        latestFirst.sort((a, b) -> Long.compare(b.optLong("dateTime"), a.optLong("dateTime")));
        return latestFirst;
    }

    // the cash summary (reconciliation) of the period, one user's when the request names one: the payments summed a
    // pay type (sales as "out", returns as "in", split by order source), the number of orders and items and the
    // income; no member charges, discounts or online/booked split (all 0), answered as {result, code, info}
    private static String reconciliation(JSONObject body) throws JSONException {
        Object saved = StandInServer.STORE.get("report.payments." + body.optString("shop_id"));
        JSONArray all = new JSONArray(saved == null ? "[]" : saved.toString());
        long start = body.optLong("from_time", 0), end = body.optLong("to_time", Long.MAX_VALUE);
        long user = body.optLong("user_id", 0);
        Map<String, JSONObject> accounts = new java.util.LinkedHashMap<>();
        Map<String, Map<String, double[]>> sources = new java.util.HashMap<>();
        Map<String, Set<String>> accountOrders = new java.util.HashMap<>();
        Set<String> orders = new HashSet<>();
        double qty = 0, income = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject pay = all.getJSONObject(i);
            long time = pay.optLong("nDateTime");
            if (time < start || time > end || (user > 0 && pay.optLong("nUserID") != user)) {
                continue;
            }
            String account = pay.optString("accountId");
            double amount = pay.optDouble("amount", 0);
            accounts.computeIfAbsent(account, k -> new JSONObject()).put("accountName", pay.optString("accountName"));
            double[] outIn = sources.computeIfAbsent(account, k -> new TreeMap<>())
                    .computeIfAbsent(pay.optInt("orderType") + "\t" + pay.optString("orderTypeName"), k -> new double[2]);
            outIn[amount >= 0 ? 0 : 1] += Math.abs(amount);
            accountOrders.computeIfAbsent(account, k -> new HashSet<>()).add(pay.optString("sOrderNo"));
            if (orders.add(pay.optString("sOrderNo"))) {
                qty += pay.optDouble("nProductQty", 0);
            }
            income += amount;
        }
        JSONObject none = new JSONObject().put("in", "0").put("out", "0");
        JSONObject noSplit = new JSONObject().put("mark", "0").put("online", "0");
        JSONArray rank = new JSONArray();
        for (Map.Entry<String, JSONObject> account : accounts.entrySet()) {
            JSONArray byType = new JSONArray();
            double sum = 0;
            for (Map.Entry<String, double[]> source : sources.get(account.getKey()).entrySet()) {
                String[] type = source.getKey().split("\t", 2);
                byType.put(new JSONObject().put("orderType", type[0]).put("payTypeName", type[1])
                        .put("out", String.valueOf(source.getValue()[0])).put("in", String.valueOf(source.getValue()[1])));
                sum += source.getValue()[0] - source.getValue()[1];
            }
            JSONObject detail = new JSONObject().put("orderTypeRank", byType).put("vipCharge", none)
                    .put("vipReturn", none).put("paySale", noSplit).put("payVip", noSplit);
            rank.put(new JSONObject().put("accountId", account.getKey())
                    .put("accountName", account.getValue().getString("accountName")).put("amt", String.valueOf(sum))
                    .put("orderCount", String.valueOf(accountOrders.get(account.getKey()).size()))
                    .put("detail", detail.toString()));
        }
        JSONObject info = new JSONObject().put("payTypeRank", rank).put("turnover", String.valueOf(income))
                .put("memberOverview", new JSONObject().put("consumeAmount", "0").put("chargeAmount", "0")
                        .put("giftAmount", "0").put("cardConsumeAmt", "0"))
                .put("saleOverview", new JSONObject().put("discountAmt", "0").put("totalOrders", String.valueOf(orders.size()))
                        .put("productQty", String.valueOf(qty)).put("incomeAmt", String.valueOf(income)));
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", true).put("code", 0)
                .put("info", info.toString()).toString());
    }

    private static String salesRank(JSONObject body, boolean paged) throws JSONException {
        Object saved = StandInServer.STORE.get("report.saleLines." + body.optString("shop_id"));
        JSONArray lines = new JSONArray(saved == null ? "[]" : saved.toString());
        long start = body.optLong("start", 0), end = body.optLong("end", Long.MAX_VALUE);
        long employee = body.optLong("employeeID", 0);
        boolean byType = body.optInt("showType") == 1;
        Map<String, JSONObject> rows = new java.util.LinkedHashMap<>();
        double qtys = 0, amount = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            long time = line.optLong("nDateTime");
            if (time < start || time > end || (employee > 1 && line.optLong("nUserID") != employee)) {
                continue;
            }
            String id = byType ? String.valueOf(line.optLong("nTypeID", 0) == 0 ? 500000 : line.optLong("nTypeID"))
                    : String.valueOf(line.optLong("nProductID"));
            JSONObject row = rows.computeIfAbsent(id, k -> new JSONObject());
            row.put("id", id).put("name", line.optString(byType ? "sTypeName" : "sProductName"))
                    .put("qty", row.optDouble("qty", 0) + line.optDouble("nProductQty", 0))
                    .put("amount", row.optDouble("amount", 0) + line.optDouble("fReceived", 0));
            qtys += line.optDouble("nProductQty", 0);
            amount += line.optDouble("fReceived", 0);
        }
        String key = body.optInt("orderBy") == 1 ? "qty" : "amount";
        java.util.List<JSONObject> ranked = new java.util.ArrayList<>(rows.values());
        ranked.sort((a, b) -> Double.compare(b.optDouble(key), a.optDouble(key)));
        int from = 0, to = ranked.size();
        if (paged) {
            int limit = Math.max(1, body.optInt("limit", 20)), page = Math.max(0, body.optInt("page", 0));
            from = Math.min(to, page * limit);
            to = Math.min(to, (page + 1) * limit);
        }
        JSONArray data = new JSONArray();
        for (JSONObject row : ranked.subList(from, to)) {
            data.put(new JSONObject().put("id", row.getString("id")).put("name", row.getString("name"))
                    .put("qty", String.valueOf(row.getDouble("qty"))).put("amount", String.valueOf(row.getDouble("amount"))));
        }
        JSONObject message = new JSONObject().put("data", data.toString())
                .put("sum", new JSONObject().put("qtys", String.valueOf(qtys)).put("amount", String.valueOf(amount)));
        return reply(true, JSONObject.quote(message.toString()));
    }

    private static String shifts(JSONObject body, boolean paged) throws JSONException {
        Object saved = StandInServer.STORE.get("report.shifts." + body.optString("shop_id"));
        JSONArray all = new JSONArray(saved == null ? "[]" : saved.toString());
        long start = body.optLong("start", 0), end = body.optLong("end", Long.MAX_VALUE);
        long employee = body.optLong("employeeID", 0);
        java.util.List<JSONObject> inPeriod = new java.util.ArrayList<>();
        double takings = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject shift = all.getJSONObject(i);
            long ended = shift.optLong("nShiftEndTime");
            if (ended >= start && ended <= end && (employee <= 1 || shift.optLong("nUserID") == employee)) {
                inPeriod.add(shift);
                takings += shift.optDouble("amount", 0);
            }
        }
        inPeriod.sort((a, b) -> Long.compare(b.optLong("nShiftEndTime"), a.optLong("nShiftEndTime")));
        int from = 0, to = inPeriod.size();
        if (paged) {
            int limit = Math.max(1, body.optInt("limit", 20)), page = Math.max(1, body.optInt("page", 1));
            from = Math.min(to, (page - 1) * limit);
            to = Math.min(to, page * limit);
        }
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject shift = inPeriod.get(i);
            JSONObject row = new JSONObject();
            for (String key : new String[]{"_id", "nShiftBeginTime", "nShiftEndTime", "sUserName", "sUserPhone", "imprest", "amount"}) {
                row.put(key, String.valueOf(shift.opt(key) == null ? "" : shift.opt(key)));
            }
            data.put(row);
        }
        JSONObject message = new JSONObject().put("data", data);
        if (paged) {
            message.put("sum", new JSONObject().put("count0", String.valueOf(inPeriod.size())).put("sum0", String.valueOf(takings)));
        }
        return reply(true, JSONObject.quote(message.toString()));
    }
}
