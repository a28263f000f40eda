package com.ixsalia.util;

import android.content.Context;

import com.ixsalia.db.preference.IxsaliaPreferenceManager;

/** The stored values under the name the backup screens use (the backup path among them). */
public class BackupSettings extends IxsaliaPreferenceManager {
    public BackupSettings(Context context) {
        super(context);
    }
}
