/*
 * Stand-in endpoints of the pay-state questions that the db part's PayStatusRequest asks (on the
 * stand-in server; not the real service): the state of one order answered from the orders that the
 * pay endpoints keep (PayEndpoints: unpaid until a test's own call marks one paid, closed when
 * reversed), and whether the server holds an order, which it does once it is paid.
 */
package stubs.server;

import com.ixsalia.util.base64.Encryptor;

import org.json.JSONException;
import org.json.JSONObject;

public final class DbEndpoints {
    private static final String ORDER = "pay.order.";

    private DbEndpoints() {
    }

    public static void register() {
        // data: "1" paid, "-1" closed, "0" still waiting for the customer.
        StandInServer.register("/pay/status", r -> {
            String no = r.param("order_no");
            int status = status(no);
            return new JSONObject().put("result", true)
                    .put("data", status == 2 ? "1" : status == 4 ? "-1" : "0").toString();
        });
        // info.status: 2 paid, 4 closed, 1 waiting; amount_real as the order was opened with.
        StandInServer.register("/pay/order-info", r -> {
            String no = r.param("order_no");
            Object order = no == null ? null : StandInServer.STORE.get(ORDER + no);
            if (order == null) {
                return new JSONObject().put("result", false).put("info", "").toString();
            }
            JSONObject info = new JSONObject().put("status", status(no))
                    .put("amount_real", new JSONObject(order.toString()).optString("amount", "0"));
            return new JSONObject().put("result", true).put("info", info.toString()).toString();
        });
        StandInServer.register("/pay/upload-status", r -> {
            String no = StandInServer.body(r).optString("order_no");
            boolean uploaded = status(no) == 2;
            return Encryptor.SignatureHelper.encryptAlt(new JSONObject().put("result", true).put("msg_no", 0)
                    .put("message", new JSONObject().put("uploaded", uploaded).toString()).toString());
        });
    }

    private static int status(String no) throws JSONException {
        if (no == null || !StandInServer.STORE.containsKey(ORDER + no)) {
            return 1;
        }
        if (StandInServer.STORE.containsKey(ORDER + no + ".closed")) {
            return 4;
        }
        return StandInServer.STORE.containsKey(ORDER + no + ".paid") ? 2 : 1;
    }
}
