/*
 * One-shot payment-status check. doInBackground posts the order, shop, amount, date range, page
 * size and flag, built by RefundParamsBuilder, to the payment-status URL. onPostExecute maps the
 * reply to the ExtendedResponseCallback given to the constructor. There is no 404 branch: a blank
 * body, a missing result or any parse failure all report onSuccess with false, code 0 and an empty
 * message. Data 0 reports code 203, data 1 goes to onError with a true flag, and other values
 * carry msg_no.
 */
package app.pay.refund;

import android.os.AsyncTask;

import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network.model.ApiResult;
import com.ixsalia.util.response.NetworkResponse;
import app.jaldevia.TrackLogger;

import java.util.HashMap;

import org.json.JSONObject;

public class PaymentStatusTask extends AsyncTask<Void, Void, NetworkResponse<String>> {

    private String orderNo;
    private String shopId;
    private int pageSize;
    private double amount;
    private final int startDate;
    private final int endDate;
    private int flag;

    /**
     * Fixed at construction; there is no setter.
     */
    private ExtendedResponseCallback listener;

    public PaymentStatusTask(String orderNo, String shopId, double amount, int startDate, int pageSize, int endDate, int flag, ExtendedResponseCallback listener) {
        this.orderNo = orderNo;
        this.shopId = shopId;
        this.amount = amount;
        this.startDate = startDate;
        this.endDate = endDate;
        this.flag = flag;
        this.pageSize = pageSize;
        this.listener = listener;
    }

    @Override
    protected NetworkResponse<String> doInBackground(Void... voids) {
        HashMap<String, String> posHashMap = RefundParamsBuilder.INSTANCE.buildRefundParamsWithAmount(orderNo, shopId, amount, pageSize, startDate, endDate, flag);
        String shortUrl = CommonUtil.getPaymentStatusUrl();
        return HttpUtil.post(shortUrl, posHashMap);
    }

    @Override
    protected void onPostExecute(NetworkResponse<String> response) {
        if(listener == null) return;
        String body = response.getBody();
        if (StringUtils.isBlank(body)) {
            listener.onSuccess(new ApiResult(false, 0, ""));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(body);
            if (!jsonObject.has("result")) {
                listener.onSuccess(new ApiResult(false, 0, ""));
                return;
            }
            if (!jsonObject.get("result").toString().equals("true")) {
                // getInt throws when msg_no is absent or not numeric, which sends this case to the
                // catch block's empty result.
                listener.onSuccess(new ApiResult(false, jsonObject.getInt("msg_no"), jsonObject.getString("message")));
                return;
            }
            //支付状态 0.未支付 1.已支付 -1.支付失败
            if ("0".equals(String.valueOf(jsonObject.get("data")))) {
                listener.onSuccess(
                        new ApiResult(false, 203, jsonObject.getString("message")));
            } else if ("1".equals(String.valueOf(jsonObject.get("data")))) {
                listener.onError(new ApiResult(true, 0, jsonObject.getString("message")));
            } else {
                // optString does not throw on a missing msg_no; StringUtils.toInt then converts
                // whatever it returns.
                listener.onSuccess(new ApiResult(false, StringUtils.toInt(jsonObject.optString("msg_no")), jsonObject.getString("message")));
            }

        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
            // A missing message key also lands here, because getString throws for it.
            listener.onSuccess(new ApiResult(false, 0, ""));
        }
    }
}
