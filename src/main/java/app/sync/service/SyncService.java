package app.sync.service;

import android.content.Context;

import com.ixsalia.db.constants.DbConstants;
import com.ixsalia.db.sync.SyncManager;

/**
 * Sends one table of the shop to the server at a time, through the data sync. Nothing is sent
 * until the config is enabled.
 */
public class SyncService {
    private final SyncManager syncManager;
    private final Config config = new Config();

    public SyncService(Context context) {
        syncManager = new SyncManager(context);
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Sends the table's rows (every row of the shop when wholeTable, else the rows not uploaded
     * yet); true when the server took them. The table is sent whole, so the time range does not narrow it.
     */
    public boolean syncTable(boolean wholeTable, String table, long start, long end) {
        if (!config.isEnabled()) {
            return false;
        }
        syncManager.startTableSync(wholeTable, table, DbConstants.syncFlag, end);
        return syncManager.execute();
    }

    public static class Config {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
