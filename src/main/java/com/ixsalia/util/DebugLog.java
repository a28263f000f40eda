package com.ixsalia.util;

import android.util.Log;

/** Debug log lines under a tag. */
public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
