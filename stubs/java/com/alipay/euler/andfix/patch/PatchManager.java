// Stand-in for AndFix's PatchManager, which no registry serves: patches (*.apatch) are kept in the
// app's files/apatch folder for the app version given to init; a new version drops the old patches.
// Hot-fixing methods needs AndFix's native library, so loadPatch only lists the patches it finds.
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PatchManager {
    private static final String PREFS = "_andfix_", VERSION = "version";
    private final Context context;
    private final File patchDir;
    private final List<File> loaded = new ArrayList<>();

    public PatchManager(Context context) {
        this.context = context;
        this.patchDir = new File(context.getFilesDir(), "apatch");
    }

    public void init(String appVersion) {
        patchDir.mkdirs();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (appVersion == null || !appVersion.equals(prefs.getString(VERSION, null))) {
            File[] old = patchDir.listFiles();
            if (old != null) {
                for (File f : old) {
                    f.delete();
                }
            }
            prefs.edit().putString(VERSION, appVersion).apply();
        }
    }

    public void loadPatch() {
        loaded.clear();
        File[] files = patchDir.listFiles((dir, name) -> name.endsWith(".apatch"));
        if (files != null) {
            for (File f : files) {
                loaded.add(f);
            }
        }
    }
}
