package com.ixsalia.meituan;

import android.app.Activity;

/** The takeaway screen's name for the authorisation page's bridge. */
class JavascriptBridge extends MeituanJsInterface {
    JavascriptBridge(Activity activity) {
        super(activity);
    }
}
