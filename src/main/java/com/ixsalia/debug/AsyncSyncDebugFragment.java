/*
 * Debug screen whose single button toggles a background run of repeated sync requests. Starting
 * creates a one-thread executor running a SyncTask, which calls requestSync up to 5000 times.
 * Stopping, by tap or when the view is destroyed, shuts the executor down and restores the
 * button's saved label.
 */
package com.ixsalia.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ixsalia.db.constants.DbConstants;
import com.ixsalia.db.sync.SyncException;
import com.ixsalia.db.sync.SyncManager;
import com.ixsalia.db.sync.SyncTableNames;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.util.log.Logger2;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncSyncDebugFragment extends FragmentRoot {
  private static final String TAG = AsyncSyncDebugFragment.class.getSimpleName();
  ViewHolder viewHolder;
  /**
   * Set by startSync and cleared by stopSync. The click handler treats non-null as running, even
   * after the task's loop has finished.
   */
  ExecutorService executor = null;
  CharSequence startLabel;

  private void stopSync() {
    if (executor != null) {
      // shutdownNow interrupts the worker, and SyncTask checks that flag before each request, so
      // the run ends early.
      executor.shutdownNow();
      executor = null;
      viewHolder.startButton.setText(startLabel);
    }
  }

  private void startSync() {
    // Saved so stopSync can put the label back after it has shown "Stop".
    startLabel = viewHolder.startButton.getText();
    executor = Executors.newFixedThreadPool(1);
    // Submits exactly one task, matching the pool size of one.
    for (int num = 0; num < 1; num++) {
      executor.submit(new SyncTask(SyncManager.instance));
    }
    viewHolder.startButton.setText("Stop");
  }


  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState
  ) {
    View view = inflater.inflate(R.layout.fragment_async_sync_debug, null);
    viewHolder = new ViewHolder(view);
    viewHolder.startButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        if (executor != null) {
          stopSync();
        } else {
          startSync();
        }
      }
    });
    return view;
  }

  @Override
  public void onDestroyView() {
    // Stops any active run before the view goes away, so the worker is interrupted rather than
    // left requesting syncs.
    stopSync();
    super.onDestroyView();
  }


  private static class SyncTask implements Runnable {

    private SyncManager syncer;

    public SyncTask(SyncManager syncer) {
      this.syncer = syncer;
    }


    @Override
    public void run() {
      // At most 5000 iterations. Each passes the current time and the comma-separated table list
      // split into a list of names.
      for (int i = 0; i < 5000 && !Thread.currentThread().isInterrupted(); i++) {
        try {
          syncer.requestSync(DbConstants.syncTarget, System.currentTimeMillis(),
              Arrays.asList(SyncTableNames.allSyncTables.split(",")));
          Logger2.debug(TAG, "requesting index: " + i);
        } catch (SyncException e) {
          e.printStackTrace();
        }
      }
    }
  }

  static final class ViewHolder {
    RelativeLayout root;
    Button startButton;

    ViewHolder(View view) {
      root = (RelativeLayout) view;
      startButton = (Button) view.findViewById(R.id.btn_start);
    }

    /**
     * Inflates with no parent. SqliteDebugFragment reuses this to share the same layout.
     */
    static ViewHolder inflate(LayoutInflater inflater) {
      return new ViewHolder(inflater.inflate(R.layout.fragment_async_sync_debug, null));
    }
  }
}
