/*
 * Holds the sync settings: a server URL, an enabled flag and a debug flag, made through the nested
 * Builder. The constructor only checks and copies the URL. build() then copies the two flags, so a
 * SyncConfig created straight from a Builder leaves both flags false.
 */
package com.ixsalia.db.sync;

import android.text.TextUtils;

public class SyncConfig {
    public String url;
    public boolean syncEnabled = false;
    public boolean debug = false;
    public static SyncConfig instance;

    public SyncConfig(Builder builder) {
        // A null URL and an empty URL both fail here, before any field is set.
        if (TextUtils.isEmpty(builder.url)) {
            throw new IllegalArgumentException("url is not set");
        }
        url = builder.url;
    }

    public static class Builder {

        private String url;
        private boolean syncEnabled = false;
        private boolean debug = false;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setSyncEnabled(boolean syncEnabled) {
            this.syncEnabled = syncEnabled;
            return this;
        }

        public SyncConfig build() {
            SyncConfig syncConfig = new SyncConfig(this);
            // The flags are copied after construction because the constructor reads only the URL
            // from the builder.
            syncConfig.syncEnabled = this.syncEnabled;
            syncConfig.debug = this.debug;
            return syncConfig;
        }
    }
}
