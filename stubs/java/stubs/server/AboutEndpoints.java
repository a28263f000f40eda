/*
 * Stand-in endpoint of the app's version service for the settings' about page (part about); not
 * the real server. The feedback the till sends (/version/reply-more, plain form fields: versionId,
 * feature, submitType, feedbackContent) is kept in order so a test can read what was sent; the
 * answer accepts it, with the feedback's type, and no upgrade that answers it. The channel's seller of a shop
 * (/interface/channel-info, the shop id in the encrypted field): the seller a test's own call stored for that
 * shop, else no result.
 */
package stubs.server;

import com.ixsalia.util.base64.Encryptor;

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
        StandInServer.register("/interface/channel-info", request -> {
            String field = request.param("ixsalia_encrypt");
            JSONObject asked = new JSONObject(Encryptor.SignatureHelper.decryptAlt(field == null ? "" : field));
            Object seller = StandInServer.STORE.get("about/seller/" + asked.optString("shopid"));
            JSONObject answer = seller == null ? new JSONObject().put("result", false)
                    : new JSONObject().put("result", true).put("data", new JSONObject(seller.toString()));
            return Encryptor.SignatureHelper.encryptAlt(answer.toString());
        });
    }

    /** A test's own call: the seller (name, phone, WeChat code) of the shop's channel. */
    public static void storeSeller(String shopId, String name, String phone, String wechatCode) throws Exception {
        StandInServer.STORE.put("about/seller/" + shopId,
                new JSONObject().put("name", name).put("phone", phone).put("wechatCode", wechatCode).toString());
    }

    /** The feedback received so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> feedback() {
        return (List<JSONObject>) StandInServer.STORE.computeIfAbsent("about/feedback", k -> new CopyOnWriteArrayList<JSONObject>());
    }
}
