/*
 * Stand-in endpoint of the app's version service for the settings' about page (part about); not
 * the real server. The feedback the till sends (/version/reply-more, plain form fields: versionId,
 * feature, submitType, feedbackContent) is kept in order so a test can read what was sent; the
 * answer accepts it, with the feedback's type, and no upgrade that answers it.
 */
package stubs.server;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AboutEndpoints {
    private AboutEndpoints() {
    }

    public static void register() {
        StandInServer.register("/version/reply-more", request -> {
            feedback().add(new JSONObject().put("versionId", request.param("versionId"))
                    .put("feature", request.param("feature")).put("submitType", request.param("submitType"))
                    .put("feedbackContent", request.param("feedbackContent")));
            return new JSONObject().put("bIsSuccess", "TRUE").put("sFeedbackType", request.param("submitType"))
                    .put("sUpgradeDescOfFeedback", "").toString();
        });
    }

    /** The feedback received so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> feedback() {
        return (List<JSONObject>) StandInServer.STORE.computeIfAbsent("about/feedback", k -> new CopyOnWriteArrayList<JSONObject>());
    }
}
