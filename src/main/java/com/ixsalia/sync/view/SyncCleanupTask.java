/*
 * A Runnable that resets the held Sync's state, refreshes its view, then calls onSyncComplete, in
 * that order.
 */
package com.ixsalia.sync.view;

class SyncCleanupTask implements Runnable {
    final Sync sync;

    SyncCleanupTask(Sync sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        sync.resetSyncState();
        sync.refreshView();
        sync.onSyncComplete();
    }
}
