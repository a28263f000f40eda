/*
 * Runs a member list query over HTTP on an RxJava io scheduler thread and passes the parsed rows
 * to the callback on that same background thread. The request map comes from QueryMapBuilder plus
 * bpartner_type, and a setting chooses between two server URLs. The callback gets an empty list
 * when the response is empty or its result field is not TRUE.
 */
package com.ixsalia.member.query;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.member.QueryParams;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.numeral.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalQuery implements CallbackQueryRunner {

    public LocalQuery(Context context) {

    }

    @Override
    public void runQueryWithCallback(int bPartnerType, int action, QueryParams params, QueryCallback callback) {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
            ArrayList arrList = new ArrayList<>();
            String url;
            HashMap<String, String> pMap = QueryMapBuilder.build(action, params);
            pMap.put("bpartner_type", bPartnerType + "");
            if(RootApplication.getSettings().useMemberListUrl()){
                url=ServerUrls.instance.memberList();
            }else{
                url=ServerUrls.instance.bpartnerMemberList();
            }
            String json = HttpUtil.request(
                    url,
                    RootApplication.getInstance2().getApplicationContext(),
                    pMap);
            if (!TextUtils.isEmpty(json)) {
                HashMap<String, Object> jsonResult = JsonUtil.jsonToMap(json);
                // String.valueOf is used for the comparison, so a Boolean true, which prints as
                // "true", does not match; only the exact text TRUE counts.
                if (jsonResult.containsKey("result") && "TRUE".equals(String.valueOf(jsonResult.get("result")))) {
                    arrList = JsonUtil.jsonArrayToMapList(jsonResult.get("message"));
                    Logger2.instance.debug("arrList", arrList.size() + "", new Object[0]);
                }
            }

            // This runs on the io thread, so callers must switch threads before they touch views.
            callback.onResult(arrList, action);
        });
    }
}
