/*
 * When a package is tapped, this turns the list position into a file name from the static
 * UpgradeFromFileList.fileNames array. It resolves that name under the activity's backupPath and
 * starts an ACTION_VIEW intent typed as an Android package.
 */
package com.ixsalia.backup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.ixsalia.track.util.TrackViewHelper;

import java.io.File;

/** A tap on a package of the upgrade file list opens the system installer on it. */
class FileListItemClickListener implements AdapterView.OnItemClickListener {
    private final UpgradeFromFileList activity;

    FileListItemClickListener(UpgradeFromFileList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TrackViewHelper.trackViewOnClick(parent, view, position);
        // The position indexes fileNames directly, so the list's adapter must keep the same order
        // and length as that array.
        File apk = new File(activity.backupPath, UpgradeFromFileList.fileNames[position]);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer run as its own task. The read grant lets it open the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
