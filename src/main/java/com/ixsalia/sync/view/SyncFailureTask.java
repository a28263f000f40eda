/*
 * Runnable that reports a failed sync by showing the exception message as a toast, then resets the
 * owning Sync's state, refreshes its view and sets its status to 0.
 */
package com.ixsalia.sync.view;

import com.ixsalia.util.helpers.ToastUtils;

class SyncFailureTask implements Runnable {
    final Sync sync;
    final Exception exception;

    SyncFailureTask(Sync owner, Exception exception) {
        this.sync = owner;
        this.exception = exception;
    }

    @Override
    public void run() {
        ToastUtils.INSTANCE.showText(this.exception.getMessage());
        this.sync.resetSyncState();
        this.sync.refreshView();
        this.sync.setSyncStatus(0);
    }
}
