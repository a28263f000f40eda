/*
 * A Runnable that toasts a SyncException's message, then resets the Sync's state, refreshes its
 * view and sets its sync status to 0.
 */
package com.ixsalia.sync.view;

import com.ixsalia.db.sync.SyncException;
import com.ixsalia.util.helpers.ToastUtils;

class SyncErrorTask implements Runnable {
    final Sync sync;
    final SyncException error;

    SyncErrorTask(Sync sync, SyncException e) {
        this.sync = sync;
        this.error = e;
    }

    @Override
    public void run() {
        ToastUtils.INSTANCE.showText(error.getMessage());
        sync.resetSyncState();
        sync.refreshView();
        sync.setSyncStatus(0);
    }
}
