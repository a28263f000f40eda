/*
 * Runs the post-login download of the shop's product sync tables on an I/O thread, then opens the
 * app's main screen and closes itself. Success arrives through the sync manager's listener, which
 * is posted to the UI thread. Failure is read afterwards from the progress total and shown with a
 * retry button that starts the same download again. The sync manager lives as long as the screen
 * and is closed in onDestroy.
 */
package com.ixsalia.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.crash.model.CrashApplication;
import com.ixsalia.db.sync.SyncTableNames;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

import app.pay.cloud.sync.PaySettingView;

/**
 * After login, before the main screen: downloads the shop's data (products, members, settings) to
 * this till, then opens the main screen. A failed download can be tried again.
 */
public class PosDownloaderAfterLogin extends ActivityRoot {
    private PaySettingView syncManager;
    private TextView stateText;
    private View retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetNoTitle(com.ixsalia.diamond.R.layout.pos_downloader_after_login);
        stateText = findViewById(com.ixsalia.diamond.R.id.pos_download_state);
        retryButton = findViewById(com.ixsalia.diamond.R.id.pos_download_retry);
        retryButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            startDownload();
        });
        syncManager = new PaySettingView(this);
        // The download runs on an I/O thread, so the switch to the main screen is posted back to
        // the UI thread.
        syncManager.setOnSyncSuccessListener(() -> runOnUiThread(this::openMainScreen));
        startDownload();
    }

    private void startDownload() {
        retryButton.setVisibility(View.GONE);
        stateText.setText(com.ixsalia.diamond.R.string.pos_download_after_login_running);
        // Cleared before each attempt, so a retry is not judged by the previous attempt's total.
        syncManager.getProgress().reset();
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
            syncManager.getProgress().setSyncing(true);
            syncManager.getProgress().setServiceType("download_after_login");
            syncManager.download(SyncTableNames.productSyncTables, 0, System.currentTimeMillis());
            syncManager.getProgress().setSyncing(false);
            // Any total other than 1 after the download counts as failure. The views are touched
            // only through runOnUiThread because this block runs on the I/O scheduler.
            if (syncManager.getProgress().getTotal() != 1) {
                runOnUiThread(() -> {
                    stateText.setText(com.ixsalia.diamond.R.string.pos_download_after_login_failed);
                    retryButton.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    private void openMainScreen() {
        // A success that arrives after the screen began closing starts no second main screen.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, CrashApplication.mainActivityClass));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        syncManager.close();
    }
}
