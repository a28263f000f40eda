/*
 * Stand-in endpoints of the report service that the report part's jobs call (not the real service).
 * The sale lines the shop's tills uploaded are the ones a test's own call put under STORE key
 * "report.saleLines.SHOP": a JSON array of {sOrderNo, nDateTime (ms), fReceived, nProductQty, nUserID}; the shifts
 * handed over are the ones under "report.shifts.SHOP": {_id, nShiftBeginTime, nShiftEndTime (ms), sUserName,
 * sUserPhone, nUserID, imprest, amount}. A sale line may name its product for the sales ranking: nProductID, sProductName,
 * nTypeID (0: none), sTypeName.
 * Bodies and replies are encoded the way the app's client encodes them (encoding 1, the JSON in the
 * form field ixsalia_encrypt).
 */
package stubs.server;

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

    private static JSONObject body(StandInServer.Request r) throws JSONException {
        String field = r.param("ixsalia_encrypt");
        String text = field != null ? Encryptor.SignatureHelper.decryptAlt(field) : r.body;
        return new JSONObject(text == null || text.trim().isEmpty() ? "{}" : text);
    }

    private static String reply(boolean result, String message) {
        return Encryptor.SignatureHelper.encryptAlt("{\"result\":" + result + ",\"msg_no\":0,\"message\":" + message + "}");
    }
}
