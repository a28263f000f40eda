/*
 * Builds a paged, sorted request for the raw-material ranking report, posts it to the
 * rawRankReport URL, logs the raw JSON, and wraps its result, msg_no and message fields in an
 * LqkResponse.
 */
package com.ixsalia.report.models.rawmaterial;

import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.util.network.model.LqkResponse;

import java.util.HashMap;

import org.json.JSONObject;

import app.jaldevia.TrackLogger;

public class RawMaterialFetcher implements RawMaterialLoader {

  @Override
  public LqkResponse load(ReportCondition reportCondition, String sortFiled, boolean isAsc, int page, int pageSize) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("start", reportCondition.getStartTime());// 開始時間
    params.put("end", reportCondition.getEndTime());// 結束時間

    // Example: sortFiled "qty" with isAsc true gives " qty  asc", and with false gives " qty  desc
    // ", spaces included.
    String orderBy = " " + sortFiled + " " + (isAsc ? " asc" : " desc ");
    params.put("orderBy", orderBy);
    params.put("limit", pageSize);
    params.put("page", page);
    params.put("showType", 0);

    //发起请求
    NetworkClient networkClient = new NetworkClient();
    try {
      String json = networkClient.postRequest(networkClient.buildRequestBody(params), ServerUrls.instance.rawRankReport(), 1);
      TrackLogger.INSTANCE.trackInfoLog("getRawMaterialData", (Object) json);

      JSONObject response = new JSONObject(json);
      return new LqkResponse(response.getBoolean("result"), response.getInt("msg_no"), response.getString("message"));
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, such as bad JSON or a missing key, yields result false, msg_no 0 and the
      // exception text.
      return new LqkResponse(false, 0, e.getMessage());
    }
  }
}
