/*
 * Stand-in endpoints of the app's log service (part util), on the stand-in server; not the real
 * service. A log line is stored as posted, so a test can read what the till sent; the mail account is
 * answered from what a test stored. The message centre: a message that a test's own call queued for a
 * till (queueMessage) is signalled by the till's page (/SHOP/DEVICE.html), listed by its type
 * (/news/get-news-status), handed out (/news/get-news-data) and dropped once the till deletes it
 * (/news/delete-news); these requests come encoded with the app's encryption type 0.
 */
package stubs.server;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONArray;
import org.json.JSONObject;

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
        // the message centre: the types with messages waiting, a type's messages, and the deletion of those consumed
        StandInServer.register("/news/get-news-status", request -> {
            JSONArray types = new JSONArray();
            for (String key : StandInServer.STORE.keySet()) {
                if (key.startsWith("util.news.") && !messages(key.substring(10)).isEmpty()) {
                    types.put(new JSONObject().put(key.substring(10), 1));
                }
            }
            return newsReply(types.toString());
        });
        StandInServer.register("/news/get-news-data", request -> {
            JSONArray list = new JSONArray();
            for (Map<String, String> message : messages(newsBody(request).optString("type"))) {
                list.put(new JSONObject(message));
            }
            return newsReply(list.toString());
        });
        StandInServer.register("/news/delete-news", request -> {
            JSONObject body = newsBody(request);
            List<String> ids = List.of(body.optString("msg_id").split(","));
            messages(body.optString("type")).removeIf(message -> ids.contains(message.get("msg_id")));
            return newsReply("");
        });
    }

    /** A test's own call: the server has [message] of [type] for the till of [shopId] and [deviceId]; its page signals it. */
    public static void queueMessage(String shopId, String deviceId, String type, String msgId, String message) {
        messages(type).add(Map.of("msg_id", msgId, "msg", message));
        StandInServer.register("/" + shopId + "/" + deviceId + ".html", request -> "<html></html>");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> messages(String type) {
        return (List<Map<String, String>>) StandInServer.STORE.computeIfAbsent("util.news." + type,
                k -> new CopyOnWriteArrayList<Map<String, String>>());
    }

    private static JSONObject newsBody(StandInServer.Request request) throws Exception {
        return new JSONObject(Encryptor.SignatureHelper.decrypt(request.param("ixsalia_encrypt")));
    }

    private static String newsReply(String message) throws Exception {
        return Encryptor.SignatureHelper.encrypt(new JSONObject().put("result", true).put("msg_no", 0)
                .put("message", message).toString());
    }
}
