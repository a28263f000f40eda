/*
 * Records one analytics event per finished sale through TrackManager, under the name the caller
 * passes. Its properties hold one entry per payment method, plus the received amount and the order
 * source.
 */
package app.pos.analytics;

import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.track.TrackManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 销售统计埋点：一笔销售完成后，把支付方式、实收金额和订单来源记成一条事件。
 */
public class SaleAnalytics {

    public static void trackSale(List<PosActivityPayTypeItem> payTypeList, double receivedAmount, long orderSource, String eventName) {
        try {
            JSONArray payTypes = new JSONArray();
            // A null list still sends the event, with an empty payTypes array.
            if (payTypeList != null) {
                for (PosActivityPayTypeItem item : payTypeList) {
                    payTypes.put(new JSONObject().put("payTypeID", item.payTypeID).put("name", item.name).put("amount", item.amount));
                }
            }
            JSONObject properties = new JSONObject()
                    .put("payTypes", payTypes)
                    .put("receivedAmount", receivedAmount)
                    .put("orderSource", orderSource);
            TrackManager.INSTANCE.track(eventName, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
