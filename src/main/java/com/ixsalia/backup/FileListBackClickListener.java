package com.ixsalia.backup;

import android.app.Activity;
import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

/** The title bar's back button of the upgrade file list: closes it. */
class FileListBackClickListener implements View.OnClickListener {
    private final Activity activity;

    FileListBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        activity.finish();
    }
}
