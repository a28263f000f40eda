/*
 * Stand-in endpoints of the app's server for part start (sign-in, QR sign-in, real-time sync); not
 * the real server. Requests come as the app sends them: the JSON in the form field
 * "ixsalia_encrypt", encoded with the app's encryption type 1; replies are encoded the same way.
 * Accounts are what a test stored under "account/<phone>" (JSON with password, shop_id,
 * shop_name). A sync download answers the rows a test stored under "sync/rows/<shop_id>/<table>" (a JSON
 * array) whose nOperationTime is in the asked range.
 * The upgrade check (/interface/check-apk, plain form fields) offers the release that a test's own
 * call published (offerRelease) when it is newer than the asking app's version. The system update check
 * (/interface/check-systempack) offers the system package a test's own call published (offerSystemPack) when it is
 * newer than the asking device's system version; the patch check (/interface/check-patch) offers the patch a test's
 * own call published (offerPatch) for the asking app's version when its number is above the asking app's patch.
 * Each names the package's folder (path) and file (name) in the object store's app package bucket. A SYNC push's
 * merge (fileSender.php) is answered done, with no rows.
 */
package stubs.server;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public final class StartEndpoints {
    private StartEndpoints() {
    }

    public static void register() {
        StandInServer.register("/api/v1/login", StartEndpoints::login);
        StandInServer.register("/interface/check-apk", StartEndpoints::checkApk);
        StandInServer.register("/interface/check-systempack", request -> offer("systempack", request.param("version")));
        StandInServer.register("/interface/check-patch", request -> offer("patch/" + request.param("version"), request.param("patchNo")));
        // the merge of a SYNC push (fileSender.php on the file domain): the server has no changed rows to hand here
        StandInServer.register("/fileSender.php", request -> encode(result(true, 0, "")));
        StandInServer.register("/api/v1/get-qrcode", request -> {
            String uuid = UUID.randomUUID().toString();
            StandInServer.STORE.put("qrlogin/" + uuid, "NOT_SCAN");
            return encode(new JSONObject().put("result", true)
                    .put("data", new JSONObject().put("QRCode", "sabao://login.action?uuid=" + uuid)));
        });
        StandInServer.register("/api/v1/query", request -> {
            JSONObject body = decode(request);
            Object status = StandInServer.STORE.get("qrlogin/" + body.optString("uuid"));
            if (status == null) {
                return encode(new JSONObject().put("result", false).put("message", "QRCODE_EXPIRE"));
            }
            // a scan answered by the assistant is stored as its whole answer (status, phone, password, shop and clerk)
            String data = status.toString().startsWith("{") ? status.toString() : new JSONObject().put("status", status).toString();
            return encode(new JSONObject().put("result", true).put("data", data));
        });
        StandInServer.register("/new/data/sync", request -> {
            JSONObject body = decode(request);
            String user = body.optString("user_name", body.optString("username"));
            JSONObject account = account(user);
            if (account == null || !account.optString("password").equals(body.optString("password"))) {
                return encode(result(false, 1, "account or password is wrong"));
            }
            StandInServer.STORE.put("sync/" + account.optString("shop_id") + "/" + System.nanoTime(), body.toString());
            JSONArray tables = body.optJSONArray("tables");
            if (tables == null) {
                return encode(result(true, 0, ""));
            }
            // a download: each asked table's rows that a test's own call stored for the shop, in the asked time range
            JSONObject rows = new JSONObject();
            for (int i = 0; i < tables.length(); i++) {
                JSONObject asked = tables.optJSONObject(i);
                if (asked == null || !asked.has("table")) {
                    continue;
                }
                Object stored = StandInServer.STORE.get("sync/rows/" + account.optString("shop_id") + "/" + asked.optString("table"));
                JSONArray all = new JSONArray(stored == null ? "[]" : stored.toString());
                JSONArray inRange = new JSONArray();
                for (int j = 0; j < all.length(); j++) {
                    long time = all.getJSONObject(j).optLong("nOperationTime");
                    if (time >= asked.optLong("start_time") && time <= asked.optLong("end_time")) {
                        inRange.put(all.getJSONObject(j));
                    }
                }
                rows.put(asked.optString("table"), inRange);
            }
            return encode(result(true, 0, rows.toString()));
        });
    }

    /** A test's own call: the channel's latest release, its version code and what it brings. */
    public static void offerRelease(int version, String notes) {
        StandInServer.STORE.put("release/version", version);
        StandInServer.STORE.put("release/notes", notes);
    }

    /** A test's own call: the channel's latest system package [version] ([info]), kept as [path]/[name] in the store. */
    public static void offerSystemPack(int version, String path, String name, String info) throws Exception {
        StandInServer.STORE.put("offer/systempack", new JSONObject().put("version", version).put("path", path)
                .put("name", name).put("info", info).toString());
    }

    /** A test's own call: patch [number] of app version [appVersion], kept as [path]/[name] in the store. */
    public static void offerPatch(String appVersion, int number, String path, String name) throws Exception {
        StandInServer.STORE.put("offer/patch/" + appVersion, new JSONObject().put("version", number).put("path", path)
                .put("name", name).toString());
    }

    /** The offer kept under [kind] when its version is above [asked] (none asked: 0). */
    private static String offer(String kind, String asked) throws Exception {
        Object offer = StandInServer.STORE.get("offer/" + kind);
        JSONObject answer = new JSONObject(offer == null ? "{\"version\":0}" : offer.toString());
        boolean newer = answer.getInt("version") > Integer.parseInt(asked == null || asked.isEmpty() ? "0" : asked);
        return answer.put("bIsUpgradeNeeded", newer ? "TRUE" : "FALSE").toString();
    }

    private static String checkApk(StandInServer.Request request) throws Exception {
        Object latest = StandInServer.STORE.get("release/version");
        String asked = request.param("version");
        if (latest == null || (int) latest <= Integer.parseInt(asked == null || asked.isEmpty() ? "0" : asked)) {
            return new JSONObject().put("bIsUpgradeNeeded", "FALSE").toString();
        }
        JSONObject popUp = new JSONObject().put("bIsAlertInPopUp", "TRUE").put("bIsForcedUpgrade", "FALSE");
        return new JSONObject().put("bIsUpgradeNeeded", "TRUE")
                .put("downloadUrl", StandInServer.baseUrl() + "/apk/pos_" + latest + ".apk")
                .put("customUrl", StandInServer.STORE.get("release/notes"))
                .put("info", new JSONObject().put("fVersion", String.valueOf(latest)).put("sVersionName", "V" + latest)
                        .put("sUpgradeDesc", StandInServer.STORE.get("release/notes"))
                        .put("sClientSettingsInJson", popUp.toString())).toString();
    }

    /** Checks the account; the reply is a result (result, msg_no, message) with the shop. */
    private static String login(StandInServer.Request request) throws Exception {
        JSONObject body = decode(request);
        JSONObject account = account(body.optString("userName"));
        JSONObject answer;
        if (account == null || !account.optString("password").equals(body.optString("password"))) {
            answer = result(false, -10001, "account or password is wrong");
        } else {
            answer = result(true, 0, "").put("shop_id", account.optString("shop_id"))
                    .put("shop_name", account.optString("shop_name"));
            StandInServer.STORE.put("login/" + body.optString("userName"), body.optString("deviceID"));
        }
        return encode(answer);
    }

    private static JSONObject account(String phone) throws Exception {
        Object stored = StandInServer.STORE.get("account/" + phone);
        return stored == null ? null : new JSONObject(stored.toString());
    }

    private static JSONObject result(boolean ok, int code, String message) throws Exception {
        return new JSONObject().put("result", ok).put("msg_no", code).put("message", message);
    }

    private static JSONObject decode(StandInServer.Request request) throws Exception {
        String field = request.param("ixsalia_encrypt");
        return new JSONObject(field == null ? request.body : Encryptor.SignatureHelper.decryptAlt(field));
    }

    private static String encode(JSONObject json) {
        return Encryptor.SignatureHelper.encryptAlt(json.toString());
    }
}
