/*
 * Stand-in endpoints of the settings' data service (part setting), on the stand-in server; not the real
 * service. A data delete request is kept as posted (shop and type), so a test can read what the till asked.
 */
package stubs.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SettingEndpoints {
    /** The data delete requests: their form fields (shop_id, type) in the order they came. */
    public static final String DATA_DELETES = "setting.data.deletes";

    private SettingEndpoints() {
    }

    @SuppressWarnings("unchecked")
    public static void register() {
        StandInServer.register("/data/delete", request -> {
            Map<String, String> fields = StandInServer.parseForm(request.body);
            if (fields.getOrDefault("shop_id", "").isEmpty()) {
                return "{\"result\":false,\"msg_no\":-1,\"message\":\"no shop\"}";
            }
            ((List<Map<String, String>>) StandInServer.STORE.computeIfAbsent(DATA_DELETES,
                    k -> new CopyOnWriteArrayList<Map<String, String>>())).add(fields);
            return "{\"result\":true,\"msg_no\":1,\"message\":\"\"}";
        });
    }
}
