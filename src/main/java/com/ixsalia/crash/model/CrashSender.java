package com.ixsalia.crash.model;

import android.content.Context;
import android.os.Handler;

import com.ixsalia.crash.CrashReporter;

import java.io.File;

import app.jaldevia.TrackLogger;

/**
 * Sends one crash log (the file at path) to the track log on a background thread, then tells the
 * handler: message 1 when the file was sent, 0 when it could not be read.
 */
public class CrashSender extends Thread {
    private final Context context;
    private final Handler handler;
    private final String path;
    private final String crashTime;

    public CrashSender(Context context, Handler handler, String path, String crashTime) {
        this.context = context;
        this.handler = handler;
        this.path = path;
        this.crashTime = crashTime;
    }

    @Override
    public void run() {
        File file = new File(path);
        boolean sent = file.isFile();
        if (sent) {
            TrackLogger.INSTANCE.trackInfoLog("crash " + crashTime, CrashReporter.readFileText(file));
        }
        handler.sendEmptyMessage(sent ? 1 : 0);
    }
}
