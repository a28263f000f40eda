/*
 * One-shot check of an order's status. doInBackground posts the RefundParamsBuilder parameters to
 * the order-status URL on AsyncTask's worker thread. onPostExecute then maps the reply, on the
 * main thread, to a FlaggedResponseCallback. A 404 yields code 40004, a blank body the
 * order-does-not-exist text, and a non-true result the server's msg_no and message. For data, 0
 * goes to onResult, -1 and unknown values to onSuccess, and 1 to onError.
 */
package app.pay.refund;

import android.os.AsyncTask;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network.model.ApiResult;
import com.ixsalia.util.response.NetworkResponse;
import app.jaldevia.TrackLogger;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderStatusTask extends AsyncTask<Void, Void, NetworkResponse<String>> {

    private String orderNo;
    private String shopId;
    private int pageSize;
    private final int startDate;
    private final int endDate;
    /**
     * Must be set before the request finishes, since onPostExecute drops the reply when it is
     * null.
     */
    FlaggedResponseCallback listener;
    //重试次数
    private int attemptCount = 0;


    public OrderStatusTask(String orderNo, String shopId, int startDate, int pageSize, int endDate) {
        this.orderNo = orderNo;
        this.shopId = shopId;
        this.pageSize = pageSize;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected NetworkResponse<String> doInBackground(Void... voids) {
        HashMap<String, String> posHashMap = RefundParamsBuilder.INSTANCE.buildRefundParams(orderNo, shopId, pageSize, startDate, endDate);
        String sSocketUrl = CommonUtil.getOrderStatusUrl();
        return HttpUtil.post(sSocketUrl, posHashMap);
    }

    @Override
    protected void onPostExecute(NetworkResponse<String> response) {
        if(listener == null) return;
        // The status code is checked before the body, so a 404 never reaches JSON parsing.
        if (response.getCode() == 404) {
            listener.onSuccess(new ApiResult(false, 40004, ""));
            return;
        }
        String body = response.getBody();
        if (StringUtils.isBlank(body)) {
            listener.onSuccess(new ApiResult(false,
                    0,
                    RootApplication.getAppResources().getString(R.string.order_number_does_not_exist)));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (!jsonObject.has("result")) {
                listener.onSuccess(new ApiResult(false, 0, ""));
                return;
            }
            if (!jsonObject.get("result").toString().equals("true")) {
                // Unlike the unknown-data branch below, a non-true result carries the msg_no code
                // instead of 0.
                listener.onSuccess(new ApiResult(false, StringUtils.toInt(jsonObject.optString("msg_no")), jsonObject.getString("message")));
                return;
            }
            //支付状态 0.未支付 1.已支付 -1.支付失败
            if ("0".equals(String.valueOf(jsonObject.get("data")))) {
                // Code 303 goes with data 0, and the flag is true only once attemptCount reaches
                // 9.
                listener.onResult(
                        new ApiResult(false, 303, jsonObject.getString("message")),
                        attemptCount >= 9);
            } else if ("-1".equals(String.valueOf(jsonObject.get("data")))) {
                listener.onSuccess(
                        new ApiResult(false, StringUtils.toInt(jsonObject.optString("msg_no")), jsonObject.getString("message")));
            } else if ("1".equals(String.valueOf(jsonObject.get("data")))) {
                listener.onError(
                        new ApiResult(true, 0, jsonObject.getString("message")));
            } else {
                listener.onSuccess(
                        new ApiResult(false, 0, jsonObject.getString("message")));
            }

        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
            // Also reached when message is missing, since getString throws for an absent key.
            listener.onSuccess(new ApiResult(false, 0, ""));
        }

    }

    public void setListener(FlaggedResponseCallback listener) {
        this.listener = listener;
    }
}
