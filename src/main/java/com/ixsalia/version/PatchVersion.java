package com.ixsalia.version;

import android.content.Context;

import com.ixsalia.util.AppGlobals;

/**
 * The number of the hot-fix patch applied to the installed version, as the patch check sends it
 * to the server; "0" while no patch has been applied.
 */
public final class PatchVersion {
    private static final String PREFS = "patch_version";

    private PatchVersion() {
    }

    public static String getPatchNo() {
        Context context = AppGlobals.INSTANCE.getApplication();
        if (context == null) {
            return "0";
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("patchNo", "0");
    }
}
