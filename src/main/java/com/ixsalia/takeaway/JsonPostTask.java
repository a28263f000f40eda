/*
 * Posts a string map as a JSON object to the URL in args[0] on a background thread. It then hands
 * the status code, the response body and the optional args[1] value to a ResultCallback on the UI
 * thread. Tracking messages for each stage are sent only if enableLogging turned them on before
 * execute.
 */
package com.ixsalia.takeaway;

import android.os.AsyncTask;

import app.jaldevia.TrackLogger;

import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.log.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostTask extends AsyncTask<String, Void, Triple<Integer, String, String>> {
    private ResultCallback callback;
    private HashMap<String, String> params;
    private boolean logEnabled = false;
    private String logTag = "";

    public JsonPostTask(HashMap<String, String> params, ResultCallback callback) {
        this.callback = callback;
        this.params = params;
    }

    /**
     * Returns this so the call can be chained between construction and execute.
     */
    public JsonPostTask enableLogging(boolean enable, String tag) {
        logEnabled = enable;
        logTag = tag;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (logEnabled) {
            TrackLogger.INSTANCE.trackTocMessage(logTag + "->onPreExecute");
        }
    }

    @Override
    protected Triple<Integer, String, String> doInBackground(String... args) {
        Logger2.debug("onClick", (Object) "doInBackground ");
        if (logEnabled) {
            TrackLogger.INSTANCE.trackTocMessage(logTag + "->doInBackground");
        }
        String url = args[0];
        // Entries with a null key are skipped. Values are put as-is.
        Iterator iterator = params.entrySet().iterator();
        org.json.JSONObject jsonObject = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getKey() != null) {
                try {
                    // If a put fails, the exception is printed and only that entry is dropped.
                    jsonObject.put((String) entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Pair<Integer, String> response;
        try {
            // postWithCode returns a pair of the response code and the response body.
            response = HttpClient2.INSTANCE.postWithCode(jsonObject.toString(), url, 1);
        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
            e.printStackTrace();
            // Any failure becomes code 0 with an empty body, so the callback still runs. For
            // example, execute(url, "x") still passes "x" as the third value.
            return new Triple<>(0, "", args.length > 1 ? args[1] : "");
        }
        return new Triple<>(response.getFirst(), response.getSecond(), args.length > 1 ? args[1] : "");
    }

    @Override
    protected void onPostExecute(Triple<Integer, String, String> result) {
        if (logEnabled) {
            TrackLogger.INSTANCE.trackTocMessage(logTag + "->onPostExecute");
        }
        // AsyncTask runs this on the UI thread, so the callback can touch views.
        callback.onResult(result.getFirst(), result.getSecond(), result.getThird());
    }
}
