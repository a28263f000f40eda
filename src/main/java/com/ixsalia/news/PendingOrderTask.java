/*
 * Runs one network request off the main thread and hands the response, tagged with the caller's
 * request id, to a ResultCallback. An exception during the request becomes a failed response, and
 * a callback that throws is called again with a failed response.
 */
package com.ixsalia.news;

import android.os.AsyncTask;

import com.ixsalia.network.NetworkClient;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.util.network.model.LqkResponse;

import java.io.IOException;

import org.json.JSONException;

public class PendingOrderTask extends AsyncTask<String, Integer, LqkResponse> {
    int requestId;
    private ResultCallback callback;

    public PendingOrderTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected LqkResponse doInBackground(String... params) {
        // params must hold the id followed by two request arguments; a non-numeric id throws here,
        // before the try, so it does not become a failed response.
        requestId = Integer.parseInt(params[0]);
        try {
            return new NetworkClient().request(params[1], params[2], 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return new LqkResponse(false, 0, "");
    }

    @Override
    public void onPostExecute(LqkResponse result) {
        // If the callback throws, it is called once more with a failed response; exceptions from
        // that second call other than the two caught below propagate.
        try {
            callback.onResult(requestId, result);
        } catch (Exception e) {
            try {
                callback.onResult(requestId,  new LqkResponse(false, 0, ""));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            } catch (OpenTableException openTableException) {
                openTableException.printStackTrace();
            }
        }
    }
}
