/*
 * Timer task that asks the server about an order's status on each run and reports the outcome to a
 * FlaggedResponseCallback. Each run posts RefundParamsBuilder parameters to the order-status URL
 * and counts itself. It then maps a 404, a blank body, a missing or non-true result, and the data
 * field to listener calls. Replies with data 0 carry a flag derived from that count. Replies that
 * arrive while no listener is set are dropped.
 */
package app.pay.refund;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network.model.ApiResult;
import com.ixsalia.util.response.NetworkResponse;
import app.jaldevia.TrackLogger;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

public class OrderStatusPoller extends TimerTask {

    private String orderNo;
    private String shopId;
    private int pageSize;
    private final int startDate;
    private final int endDate;
    FlaggedResponseCallback listener;
    private int runCount = 0;

    public OrderStatusPoller(String orderNo, String shopId, int startDate, int pageSize, int endDate) {
        this.orderNo = orderNo;
        this.shopId = shopId;
        this.pageSize = pageSize;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    private NetworkResponse<String> fetchStatus() {
        HashMap<String, String> posHashMap = RefundParamsBuilder.INSTANCE.buildRefundParams(orderNo, shopId, pageSize, startDate, endDate);
        String sSocketUrl = CommonUtil.getOrderStatusUrl();
        return HttpUtil.post(sSocketUrl, posHashMap);
    }

    @Override
    public void run() {

        NetworkResponse<String> response = fetchStatus();
        // Counted before the listener check, so runs made while no listener is set still advance
        // the count.
        runCount++;

        if (listener == null) return;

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
            // The result is compared as text, so both a JSON true and the string "true" pass.
            if (!jsonObject.get("result").toString().equals("true")) {
                listener.onSuccess(new ApiResult(false, 0, jsonObject.getString("message")));
                return;
            }
            //支付状态 0.未支付 1.已支付 -1.支付失败
            if ("0".equals(String.valueOf(jsonObject.get("data")))) {
                // The flag is false for runs 1 to 8 and true from the ninth run on; for example,
                // runCount 9 gives 9 >= 9.
                listener.onResult(
                        new ApiResult(false, 303, jsonObject.getString("message")),
                        runCount >= 9);
            } else if ("1".equals(String.valueOf(jsonObject.get("data")))) {
                // Data 1 goes to onError, carrying a true flag in the ApiResult.
                listener.onError(new ApiResult(true, 0, jsonObject.getString("message")));

            } else {
                // optString yields an empty string when msg_no is absent, and StringUtils.toInt
                // converts that into the code.
                listener.onSuccess(new ApiResult(false, StringUtils.toInt(jsonObject.optString("msg_no")), jsonObject.getString("message")));
            }

        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
            listener.onSuccess(new ApiResult(false, 0, ""));
        }
    }

    public void setListener(FlaggedResponseCallback listener) {
        this.listener = listener;
    }
}
