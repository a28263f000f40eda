package com.ixsalia.sync.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsalia.db.sync.SyncException;
import com.ixsalia.db.sync.SyncTableNames;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.PosUtils;
import com.ixsalia.util.helpers.ToastUtils;

import app.pay.cloud.sync.PaySettingView;
import io.reactivex.schedulers.Schedulers;

/**
 * The sync screen: sends the shop's rows not uploaded yet to the server, then takes the server's
 * product data. Opened from the settings' sync row and when a settlement finds the product data
 * out of date. The sync starts on open; the button starts it again once it has ended.
 */
public class Sync extends ActivityRoot {
    private TextView statusText;
    private ProgressBar progressBar;
    private View syncButton;
    /** 1 while a sync runs, 0 otherwise. */
    private int syncStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        statusText = findViewById(R.id.tv_sync_status);
        progressBar = findViewById(R.id.pb_sync);
        syncButton = findViewById(R.id.btn_sync);
        syncButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            startSync();
        });
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        startSync();
    }

    private void startSync() {
        if (syncStatus == 1) {
            return;
        }
        setSyncStatus(1);
        progressBar.setVisibility(View.VISIBLE);
        refreshView();
        Schedulers.io().scheduleDirect(() -> {
            Runnable result;
            try {
                PaySettingView sync = new PaySettingView(this);
                long now = System.currentTimeMillis();
                if (!sync.upload(false, SyncTableNames.getSyncTables(), 0, now)
                        || !sync.download(SyncTableNames.productSyncTables, 0, now)) {
                    throw new SyncException(getString(R.string.pos_sync_fail_by_network));
                }
                result = new SyncCleanupTask(this);
            } catch (SyncException e) {
                result = new SyncErrorTask(this, e);
            } catch (RuntimeException e) {
                result = new SyncFailureTask(this, e);
            }
            runOnUiThread(result);
        });
    }

    /** A sync has ended, either way: none runs now and the progress hides. */
    void resetSyncState() {
        syncStatus = 0;
        progressBar.setVisibility(View.GONE);
    }

    /** Shows whether a sync runs; the button works only when none does. */
    void refreshView() {
        statusText.setText(syncStatus == 1 ? R.string.sync_running : R.string.mainmenu_synchronize_sync);
        syncButton.setEnabled(syncStatus != 1);
    }

    void setSyncStatus(int status) {
        syncStatus = status;
    }

    /** The data is on both sides: the screens waiting on a download are told, and this one closes. */
    void onSyncComplete() {
        PosUtils.onSyncFinished(this);
        ToastUtils.INSTANCE.showResource(R.string.sync_successful);
        finish();
    }
}
