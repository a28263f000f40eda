package com.ixsalia.binding;

import android.app.Activity;
import android.content.Intent;

import com.ixsalia.ui.webview.SimpleWebViewActivity;

/** Opens a web page for the user under a title (the number plate shop page of the QR export). */
public class BrowserHelper {
    private final Activity activity;

    public BrowserHelper(Activity activity) {
        this.activity = activity;
    }

    /** Shows url in the app's web page screen; type is the caller's page kind and changes nothing here. */
    public void open(int type, String url, String title) {
        activity.startActivity(new Intent(activity, SimpleWebViewActivity.class).putExtra("url", url).putExtra("title", title));
    }
}
