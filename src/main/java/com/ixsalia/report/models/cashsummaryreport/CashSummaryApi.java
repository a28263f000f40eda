/*
 * Posts a report condition's time range, user, type and order source fields to the reconciliation
 * report endpoint and wraps the reply as an LqkResponse. Any exception during sending or parsing
 * becomes an unsuccessful response, so callers only have to check the result flag.
 */
package com.ixsalia.report.models.cashsummaryreport;

import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.util.network.model.LqkResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class CashSummaryApi implements CashSummaryFetcher {

    @Override
    public LqkResponse fetchSummary(ReportCondition condition) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("from_time", condition.getStartTime());
        params.put("to_time", condition.getEndTime());
        params.put("user_id", condition.getUserId());
        params.put("type", condition.getType());
        params.put("order_source_id", condition.getOrderSourceId());
        params.put("order_source_tag", condition.getOrderSourceTag());

        NetworkClient client = new NetworkClient();
        try {
            String responseString = client.postRequest(client.buildRequestBody(params), ServerUrls.INSTANCE.reconciliationReport(), 1);
            JSONObject jsonObject = new JSONObject(responseString);
            // The info string is passed on unparsed; CashSummaryReport reads it as the JSON body
            // holding payTypeRank and the overviews.
            return new LqkResponse(jsonObject.getBoolean("result"), jsonObject.getInt("code"), jsonObject.getString("info"));
        } catch (Exception e) {
            e.printStackTrace();
            // Code 0 with the exception message marks a local failure.
            return new LqkResponse(false, 0, e.getMessage());
        }
    }

}
