package com.ixsalia.backup;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.ixsalia.track.util.TrackViewHelper;

/** The title bar's help button of the upgrade file list: tells what the list holds (the button is hidden by default). */
class FileListHelpClickListener implements View.OnClickListener {
    private final Activity activity;

    FileListHelpClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        Toast.makeText(activity, com.ixsalia.diamond.R.string.backup_load_file_tips, Toast.LENGTH_LONG).show();
    }
}
