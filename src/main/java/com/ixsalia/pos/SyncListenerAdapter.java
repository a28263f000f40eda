/*
 * SyncTask callback that, when a sync starts, syncs the SyncTableNames.bpartnerTableAlt table with
 * the task's user id and password; progress and finish events are ignored.
 */
package com.ixsalia.pos;

import com.ixsalia.db.sync.SyncTableNames;

 class SyncListenerAdapter implements SyncTask.SyncCallback {

    final SyncTask owner;

    SyncListenerAdapter(SyncTask task) {
        this.owner = task;
    }

    @Override
    public void startSync() {
        this.owner.syncManager.sync(SyncTableNames.bpartnerTableAlt, this.owner.userId, this.owner.password);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFinish() {
    }



}
