/*
 * Stand-in endpoints of the app's version service for the evaluation and reply screens (part start); not the
 * real server. Both take a JSON body. An evaluation (/version/comment: versionId, ranks, titles) and a reply
 * (/version/reply: versionId, content) are kept in order so a test can read what was sent, and accepted with
 * msg_no 0 (a reply with the message "reply success", as the reply screen reads it). A version's comment
 * information (/version/comment-info: version) answers the newest evaluation kept for that version in its
 * message, else msg_no -1.
 */
package stubs.server;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VersionEndpoints {
    private VersionEndpoints() {
    }

    public static void register() {
        StandInServer.register("/version/comment", request -> {
            evaluations().add(new JSONObject(request.body));
            return new JSONObject().put("msg_no", 0).put("message", "comment success").toString();
        });
        StandInServer.register("/version/reply", request -> {
            replies().add(new JSONObject(request.body));
            return new JSONObject().put("msg_no", 0).put("message", "reply success").toString();
        });
        StandInServer.register("/version/comment-info", request -> {
            String version = new JSONObject(request.body).optString("version");
            for (int i = evaluations().size() - 1; i >= 0; i--) {
                JSONObject evaluation = evaluations().get(i);
                if (version.equals(evaluation.optString("versionId"))) {
                    return new JSONObject().put("msg_no", 0).put("message", evaluation).toString();
                }
            }
            return new JSONObject().put("msg_no", -1).put("message", "no comment").toString();
        });
    }

    /** The evaluations received so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> evaluations() {
        return (List<JSONObject>) StandInServer.STORE.computeIfAbsent("version/evaluations", k -> new CopyOnWriteArrayList<JSONObject>());
    }

    /** The replies received so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> replies() {
        return (List<JSONObject>) StandInServer.STORE.computeIfAbsent("version/replies", k -> new CopyOnWriteArrayList<JSONObject>());
    }
}
