/*
 * Sends a member search as a message through OrderMessageHelper: the query map is serialized to a
 * JSON object of string pairs and addressed to the member search service number.
 */
package com.ixsalia.member.query;

import android.content.Context;

import com.ixsalia.member.QueryParams;
import com.ixsalia.ordertool.OrderMessageHelper;
import com.ixsalia.util.helpers.JsonUtils;
import com.squareup.moshi.Types;

import java.util.HashMap;
import java.util.Map;

public class OrderToolQuery implements CallbackQueryRunner {

    private Context context;
    public OrderToolQuery(Context context) {
        this.context=context;
    }
    @Override
    public void runQueryWithCallback(int bPartnerType, int action, QueryParams params,QueryCallback callback) {
        try {
            HashMap<String, String> sendData=QueryMapBuilder.build(action,params);
            // The key is bPartnerType with a fixed "5", so the caller's bPartnerType argument does
            // not reach this request.
            sendData.put("bPartnerType","5");
            String sendMessage= JsonUtils.moshi.adapter(Types.newParameterizedType(Map.class, String.class, String.class)).toJson(sendData);
            int serviceId=3008;//会员搜索服务号

            OrderMessageHelper.send(OrderMessageHelper.buildMessage(context, serviceId, sendMessage, 1));

        } catch (Exception e) {
            // Failures in building or sending are only printed, and this method never calls the
            // callback.
            e.printStackTrace();
        }
    }
}
