package com.ixsalia.db.util;

import com.ixsalia.db.ConfigStore;
import com.ixsalia.db.DbQueryHelper;

/**
 * Whether the device has a connected network now; the 10-second timer asks before its server
 * calls (push state, server time, pay states).
 */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return DbQueryHelper.isNetworkConnected(ConfigStore.appContext());
    }
}
