/*
 * Stand-in endpoints of the advert service that the dual-screen advert jobs call (device registration,
 * on-line and play switch reports, strategy, play logs, play experience, photo monitor). Not the real
 * service: answers come from what the request carries and what earlier calls stored in STORE, keyed by
 * the clientUniqueNumber header. The advertisers of a strategy are whatever an earlier caller stored
 * under "advert.playStrategy" (a JSON array); none by default.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class AdvertEndpoints {

    private AdvertEndpoints() {
    }

    public static void register() {
        StandInServer.register("/api/client/register", r -> {
            JsonObject device = JsonParser.parseString(r.body).getAsJsonObject();
            String id = device.get("clientUniqueNumber").getAsString();
            StandInServer.STORE.put("advert.device." + id, r.body);
            return ok("null");
        });
        StandInServer.register("/api/client/online", r -> {
            StandInServer.STORE.put("advert.online." + device(r), operateType(r));
            return ok("null");
        });
        StandInServer.register("/api/client/play-switch", r -> {
            StandInServer.STORE.put("advert.switch." + device(r), operateType(r) == 1);
            return ok("null");
        });
        StandInServer.register("/api/client/heart-beat", r -> {
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            String id = body.has("clientUniqueNumber") ? body.get("clientUniqueNumber").getAsString() : device(r);
            boolean known = StandInServer.STORE.containsKey("advert.device." + id);
            return "{\"result\":" + known + ",\"msg_no\":" + (known ? 0 : 1) + ",\"message\":\"" + (known ? "ok" : "unregistered") + "\"}";
        });
        StandInServer.register("/api/client/get-strategy", r -> {
            String id = device(r);
            boolean registered = StandInServer.STORE.containsKey("advert.device." + id);
            Object switched = StandInServer.STORE.get("advert.switch." + id);
            boolean adSwitch = registered && !Boolean.FALSE.equals(switched);
            Object strategy = StandInServer.STORE.get("advert.playStrategy");
            JsonArray players = strategy == null ? new JsonArray() : JsonParser.parseString(strategy.toString()).getAsJsonArray();
            Object position = StandInServer.STORE.get("advert.positionId");
            return ok("{\"ad_position_id\":" + (position == null ? 0 : position) + ",\"is_register\":" + registered
                    + ",\"ad_switch\":" + adSwitch + ",\"play_logs_number\":" + logCount(id) + ",\"play_strategy\":" + players
                    + ",\"time\":\"" + System.currentTimeMillis() / 1000 + "\",\"config\":null"
                    + ",\"simulate\":{\"simulateStrategy\":[],\"switch_simulate\":false}}");
        });
        StandInServer.register("/api/ad-play-log/report", r -> {
            JsonArray logs = JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("playLogs");
            String key = "advert.playLogs." + device(r);
            StandInServer.STORE.merge(key, logs.size(), (a, b) -> (Integer) a + (Integer) b);
            return ok("null");
        });
        StandInServer.register("/api/exp/play-exp", r -> {
            int exp = JsonParser.parseString(r.body).getAsJsonObject().get("exp").getAsInt();
            StandInServer.STORE.merge("advert.exp." + device(r), exp, (a, b) -> (Integer) a + (Integer) b);
            return ok("null");
        });
        StandInServer.register("/api/image-monitor/is-monitor", r -> {
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            boolean monitored = StandInServer.STORE.containsKey("advert.monitor." + body.get("platformId").getAsInt());
            return ok("{\"isMonitor\":" + (monitored ? 1 : 0) + "}");
        });
    }

    private static String device(StandInServer.Request r) {
        String id = r.headers.get("clientuniquenumber");
        return id == null ? "" : id;
    }

    private static int operateType(StandInServer.Request r) {
        return JsonParser.parseString(r.body).getAsJsonObject().get("operateType").getAsInt();
    }

    private static int logCount(String id) {
        Object count = StandInServer.STORE.get("advert.playLogs." + id);
        return count == null ? 0 : (Integer) count;
    }

    private static String ok(String data) {
        return "{\"result\":true,\"msg_no\":0,\"message\":\"ok\",\"data\":" + data + "}";
    }
}
