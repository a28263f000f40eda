// Stand-in for the Zhuge analytics SDK's ZhugeSDK, which no registry serves: there is no analytics
// server here, so the switches that the app turns on at start are kept on the instance.
package com.zhuge.analysis.stat;

public class ZhugeSDK {
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();
    private boolean logEnabled;
    private boolean debugEnabled;

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void openLog() {
        logEnabled = true;
    }

    public void openDebug() {
        debugEnabled = true;
    }

    /** Records an event: no analytics server, so it is only logged while the log switch is on. */
    public void track(android.content.Context context, String event) {
        if (logEnabled) {
            android.util.Log.d("Zhuge", event);
        }
    }

    /** Records an event with its properties: logged like track(context, event). */
    public void track(android.content.Context context, String event, org.json.JSONObject properties) {
        if (logEnabled) {
            android.util.Log.d("Zhuge", event + " " + properties);
        }
    }
}
