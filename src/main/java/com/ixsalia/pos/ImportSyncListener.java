/*
 * Links a DownloadDialog's callback to its sync manager: starting syncs the
 * SyncTableNames.bpartnerTableAlt table with the dialog's user id and password, and finishing does
 * nothing.
 */
package com.ixsalia.pos;

import com.ixsalia.db.sync.SyncTableNames;

class ImportSyncListener implements DownloadDialog.DownloadCallback {

    final DownloadDialog owner;

    ImportSyncListener(DownloadDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void startSync() {
        this.owner.syncManager.sync(SyncTableNames.bpartnerTableAlt, this.owner.userId, this.owner.password);
    }

    @Override
    public void onFinish() {
    }

}
