/*
 * Stand-in endpoints of the app's log service (part util), on the stand-in server; not the real
 * service. A log line is stored as posted, so a test can read what the till sent.
 */
package stubs.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UtilEndpoints {
    public static final String LOG_LINES = "util.log.lines";

    private UtilEndpoints() {
    }

    @SuppressWarnings("unchecked")
    public static void register() {
        // One log line a post: the form fields (content, event, client type ...) as posted.
        StandInServer.register("/log/upload", request -> {
            Map<String, String> fields = StandInServer.parseForm(request.body);
            if (!fields.containsKey("content")) {
                return "{\"result\":false,\"msg_no\":-1,\"message\":\"no content\"}";
            }
            List<Map<String, String>> lines = (List<Map<String, String>>)
                    StandInServer.STORE.computeIfAbsent(LOG_LINES, k -> new CopyOnWriteArrayList<Map<String, String>>());
            lines.add(fields);
            return "{\"result\":true,\"msg_no\":1,\"message\":\"\"}";
        });
    }
}
