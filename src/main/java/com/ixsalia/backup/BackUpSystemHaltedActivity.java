/*
 * Finds the crash folder under the external storage root, using CrashConfig's folder name. It
 * keeps only the regular .log files, sorts them newest first by modification time, and shows their
 * names; an empty view appears when there are none.
 */
package com.ixsalia.backup;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsalia.crash.model.CrashConfig;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The system halted logs on the SD card (settings' about page): lists the crash logs that the crash
 * handler wrote to its crash folder, newest first.
 */
public class BackUpSystemHaltedActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_system_halted_logs);
        setTitleTextViewHideRightView(getString(R.string.about_system_halted_title));
        ListView list = findViewById(R.id.system_halted_list);
        // The empty view shows whenever the adapter has no items, including when the folder does
        // not exist.
        list.setEmptyView(findViewById(R.id.system_halted_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logNames()));
    }

    private List<String> logNames() {
        File dir = new File(Environment.getExternalStorageDirectory(), new CrashConfig().getCrashDirName());
        // The suffix match is case-sensitive, so "a.LOG" is left out, and folders named like logs
        // are skipped.
        File[] files = dir.listFiles(f -> f.isFile() && f.getName().endsWith(".log"));
        // listFiles returns null when the folder is missing, is not a directory, or cannot be
        // read. That case becomes an empty list.
        List<File> logs = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Comparing b to a gives descending order, so a file modified at 200 comes before one
        // modified at 100. Long.compare avoids the overflow that subtraction could cause.
        Collections.sort(logs, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File log : logs) {
            names.add(log.getName());
        }
        return names;
    }
}
