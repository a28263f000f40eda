package com.ixsalia.util.view;

import android.content.Context;

/** A system service through the application context, so no screen is held by it. */
public final class SystemServiceHelper {
    private SystemServiceHelper() {
    }

    public static Object getSystemService(Context context, String name) {
        return context.getApplicationContext().getSystemService(name);
    }
}
