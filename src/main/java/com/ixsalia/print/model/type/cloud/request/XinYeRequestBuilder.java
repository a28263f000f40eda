/*
 * Builds the JSON request array for a XinYe cloud print. Contents that are only a beep are
 * removed. Each remaining PrintContent becomes one object with the printer identifier,
 * XinYeContentFormatter markup, copies, voice, and fixed mode and lqk_type values; unlike the
 * JiaBo builder, no brand field is added.
 */
package com.ixsalia.print.model.type.cloud.request;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.type.cloud.CloudPrinterInfo;
import com.ixsalia.print.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public enum XinYeRequestBuilder implements RequestBuilder{
    INSTANCE;

    /**
     * Puts the filtered list under "content" and voice 1 under "voice"; buildRequest casts both
     * back out by these keys.
     */
    private HashMap<String, Object> separateBeepContent(List<PrintContent> printContents) {
        List<PrintContent> contents = new ArrayList<>();
        for (PrintContent content : printContents) {
            if (ThreadUtil.isBeepContent(content))
                continue;
            contents.add(content);
        }


        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("voice", 1);
        resultMap.put("content", contents);
        return resultMap;
    }

    public JSONArray buildRequest(List<PrintContent> printContents, CloudPrinterInfo cloudPrinterInfo) {
        HashMap<String, Object> contentInfo = separateBeepContent(printContents);
        List<PrintContent> contents = (List<PrintContent>) contentInfo.get("content");
        int voice = (Integer) contentInfo.get("voice");
        // Prepare the array of request
        JSONArray requestArray = new JSONArray();
        XinYeContentFormatter formatter = new XinYeContentFormatter();
        int length = contents.size();
        for (int i = 0; i < length; i++) {
            PrintContent content = contents.get(i);
            String renderedString = formatter.formatContent(content);

            JSONObject printObject = new JSONObject();
            try {
                printObject.put("sn", cloudPrinterInfo.getIdentifier());
                printObject.put("content", renderedString);
                printObject.put("copies", content.getCopies());
                // An empty or all-beep list returns an empty array. Only the last object gets the
                // computed voice and the rest get 1; as that value is also 1, every object carries
                // voice 1.
                if (i == length - 1) {
                    printObject.put("voice", voice);
                } else {
                    printObject.put("voice", 1);
                }
                printObject.put("mode", 0);
                printObject.put("lqk_type", 294);
                requestArray.put(printObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return requestArray;
    }
}
