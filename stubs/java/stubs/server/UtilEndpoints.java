/*
 * Stand-in endpoints of the app's log service (part util), on the stand-in server; not the real
 * service. A log line is stored as posted, so a test can read what the till sent; the mail account is
 * answered from what a test stored.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UtilEndpoints {
    public static final String LOG_LINES = "util.log.lines";
    /** The mail sending account (JSON: name, password, host, port ...) that the mail settings hold. */
    public static final String MAIL_ACCOUNT = "util.mail.account";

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
        // The stored sending account, Base64 as the server sends it; nothing when none is stored.
        StandInServer.register("/mail/account", request -> {
            Object account = StandInServer.STORE.get(MAIL_ACCOUNT);
            return account == null ? "" : Base64.getEncoder().encodeToString(account.toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
