/*
 * Stand-in endpoints of the online-pay service that the pay part's jobs call: barcode pay, its status query and its
 * reversal, the pay QR code, the WanYue create/query pair, refunds and the merchant certification result.
 * Not the real service: an order is kept (in STORE) from the call that opened it and stays unpaid
 * until a test's own call marks it paid (setPaid); a reversed order is closed; a shop's certification
 * is at the stage a test's own call set (setCertification), unknown before. Bodies and replies are
 * encoded the way the app's client encodes them (encoding 1; refunds: form fields and plain JSON).
 */
package stubs.server;

import static stubs.server.StandInServer.body;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayEndpoints {

    private static final String ORDER = "pay.order.";
    private static final String CERT = "pay.certification.";

    private PayEndpoints() {
    }

    /** A test's own call: the customer has paid this order. */
    public static void setPaid(String orderNo) {
        StandInServer.STORE.put(ORDER + orderNo + ".paid", Boolean.TRUE);
    }

    public static void register() {
        StandInServer.register("/wxservice/barcodepay", r -> {
            JSONObject body = body(r);
            String no = open(body.optString("out_trade_no"), body);
            return reply(!no.isEmpty(), 0, "\"" + barcodeState(no) + "\"");
        });
        StandInServer.register("/wxservice/barcodepayquery", r -> {
            String no = body(r).optString("out_trade_no");
            return reply(StandInServer.STORE.containsKey(ORDER + no), 0, "\"" + barcodeState(no) + "\"");
        });
        StandInServer.register("/wxservice/reverse", r -> {
            String no = body(r).optString("out_trade_no");
            boolean known = StandInServer.STORE.containsKey(ORDER + no);
            if (known) {
                StandInServer.STORE.put(ORDER + no + ".closed", Boolean.TRUE);
            }
            return reply(known, known ? 0 : 40004, "\"\"");
        });
        StandInServer.register("/onlinepaybind/qrcode", r -> {
            JSONObject body = body(r);
            String no = open(body.optString("out_trade_no"), body);
            return reply(!no.isEmpty(), 0, JSONObject.quote(StandInServer.baseUrl() + "/pay/" + no));
        });
        StandInServer.register("/wanyue/index/create", r -> {
            JSONObject body = body(r);
            String no = open(body.optString("orderNo"), body);
            return raw(!no.isEmpty(), no.isEmpty() ? "no order number" : "");
        });
        StandInServer.register("/wanyue/index/query", r -> {
            String no = body(r).optString("orderNo");
            Object order = StandInServer.STORE.get(ORDER + no);
            if (order == null) {
                return raw(false, "");
            }
            JSONObject info = new JSONObject().put("status", String.valueOf(status(no)));
            if (status(no) == 2) {
                info.put("amount_real", new JSONObject(order.toString()).optString("amount", "0"));
            }
            return raw(true, info.toString());
        });
        StandInServer.register("/wxservice/refund", PayEndpoints::refund);
        StandInServer.register("/wxservice/refundquery", r -> {
            Object refunded = StandInServer.STORE.get(ORDER + r.param("out_trade_no") + ".refunded");
            boolean known = refunded != null && refunded.equals(r.param("out_refund_no"));
            return new JSONObject().put("result", known).put("msg_no", known ? 0 : 40004).put("data", known ? 1 : -1)
                    .put("message", known ? "refunded" : "no such refund").toString();
        });
        StandInServer.register("/sxf/alipay-apply-result", r -> certification("alipay", r));
        StandInServer.register("/sxf/wechat-apply-result", r -> certification("wechat", r));
    }

    /** A test's own call: the shop's certification on this channel (alipay, wechat) is at this stage (applying, cancel, confirmed). */
    public static void setCertification(String channel, String shopId, String status) {
        StandInServer.STORE.put(CERT + channel + "." + shopId, status);
    }

    /** The stage a test set for the shop, "unknown" before; while applying, the message carries the QR code to scan. */
    private static String certification(String channel, StandInServer.Request r) throws JSONException {
        String shop = body(r).optString("shop_id");
        Object stage = StandInServer.STORE.get(CERT + channel + "." + shop);
        String status = stage == null ? "unknown" : stage.toString();
        String message = "applying".equals(status)
                ? new JSONObject().put("qrcode", StandInServer.baseUrl() + "/certify/" + channel + "/" + shop).toString() : "";
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", true).put("msg_no", 0)
                .put("status", status).put("message", message).toString());
    }

    /**
     * A refund (form fields, plain JSON reply): only an order that a test's own call set paid is refunded, once;
     * data 1 tells it went through. An order not paid, or refunded already, is refused with the reason.
     */
    private static String refund(StandInServer.Request r) throws JSONException {
        String no = r.param("out_trade_no");
        String reason = !StandInServer.STORE.containsKey(ORDER + no + ".paid") ? "the order was not paid"
                : StandInServer.STORE.containsKey(ORDER + no + ".refunded") ? "the order was refunded already" : null;
        if (reason != null) {
            return new JSONObject().put("result", false).put("msg_no", 40002).put("message", reason).toString();
        }
        StandInServer.STORE.put(ORDER + no + ".refunded", String.valueOf(r.param("out_refund_no")));
        return new JSONObject().put("result", true).put("msg_no", 0).put("data", 1).put("message", "refunded").toString();
    }

    /** Keeps the order as the request gave it (first call wins); the order number, "" when none came. */
    private static String open(String no, JSONObject body) {
        if (!no.isEmpty()) {
            StandInServer.STORE.putIfAbsent(ORDER + no, body.toString());
        }
        return no;
    }

    /** A barcode pay's state as the pay task reads it (QrPayHandler): 0 waiting for the customer, 1 paid, -1 closed. */
    private static int barcodeState(String no) {
        int status = status(no);
        return status == 2 ? 1 : status == 4 ? -1 : 0;
    }

    /** 1 waiting for the customer, 2 paid, 4 closed. */
    private static int status(String no) {
        if (StandInServer.STORE.containsKey(ORDER + no + ".closed")) {
            return 4;
        }
        return StandInServer.STORE.containsKey(ORDER + no + ".paid") ? 2 : 1;
    }

    private static String reply(boolean result, int code, String data) {
        return Encryptor.SignatureHelper.encryptAlt("{\"result\":" + result + ",\"msg_no\":" + code
                + ",\"message\":\"\",\"data\":" + data + "}");
    }

    private static String raw(boolean result, String info) throws JSONException {
        return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", result).put("msg_no", 0)
                .put("info", info).toString());
    }
}
