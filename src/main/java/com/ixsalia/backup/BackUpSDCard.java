package com.ixsalia.backup;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

/**
 * The SD-card backup screen that the settings' data page opens: lists the backups of the shop database in
 * the backup folder (newest first) and writes a new one there on request.
 */
public class BackUpSDCard extends ActivityRoot {
    protected TextView stateView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.backup_menu_activity);
        setTitleTextViewHideRightView(getTitleRes());
        stateView = findViewById(R.id.backup_menu_state);
        listView = findViewById(R.id.backup_menu_list);
        View backUpNow = findViewById(R.id.backup_menu_now);
        backUpNow.setVisibility(View.VISIBLE);
        backUpNow.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            backUp();
        });
        showBackups();
    }

    protected int getTitleRes() {
        return R.string.backup_sd_card_title;
    }

    /** Writes one backup of the shop database where this screen keeps them; its path, or null when none was written. */
    protected String writeBackup() {
        if (!BackupFileManager.isSdCardReady()) {
            return null;
        }
        Pair<Boolean, Object> written = BackupFileManager.createBackup(this, false);
        return written.getFirst() ? (String) written.getSecond() : null;
    }

    private void backUp() {
        String path = writeBackup();
        if (path == null) {
            stateView.setText(R.string.backup_menu_failed);
            return;
        }
        BackupFileManager.onBackupSuccess(this);
        stateView.setText(getString(R.string.backup_menu_done, path));
        showBackups();
    }

    protected void showBackups() {
        List<HashMap<String, Object>> backups = BackupFileManager.getListOfFiles(
                BackupFileManager.backupDirectory(this).getAbsolutePath(), ".lq", true);
        listView.setAdapter(new SimpleAdapter(this, backups, R.layout.simpletextview_4,
                new String[]{"name"}, new int[]{R.id.um_useracount}));
    }
}
