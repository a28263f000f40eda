package com.ixsalia.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ixsalia.backup.BackupHelper;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;

import java.io.File;

/**
 * The debug screen's page: a press copies the app's databases into the debug backup folder (the app's
 * external files, "debugBackup") and the button then tells how many files the folder holds.
 */
public class BackupFileDebugFragment extends FragmentRoot {
  AsyncSyncDebugFragment.ViewHolder holder;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    holder = AsyncSyncDebugFragment.ViewHolder.inflate(inflater);
    holder.startButton.setText("Backup");
    holder.startButton.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      BackupHelper.handleBackup(requireContext());
      String[] files = new File(requireContext().getExternalFilesDir(null), "debugBackup").list();
      holder.startButton.setText("Backup (" + (files == null ? 0 : files.length) + ")");
    });
    return holder.root;
  }
}
