package com.ixsalia.meituan;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The Meituan authorisation page's bridge ("Android"): the page hands over the shop's token (JSON with "token"
 * and "poiName"), which the screen receives as the "msg-token" broadcast.
 */
public class MeituanJsInterface {
    private final Activity activity;

    public MeituanJsInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void sendToken(String value) {
        activity.sendBroadcast(new Intent("msg-token").putExtra("value", value).setPackage(activity.getPackageName()));
    }
}
