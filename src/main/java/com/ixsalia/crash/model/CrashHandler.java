/*
 * Uncaught-exception handler for the whole process. init() keeps the application context,
 * remembers the handler installed before it, and puts itself in its place. On a crash it takes the
 * time, writes the stack trace to a new file under external storage, and when that works it starts
 * CrashMethod with the file's path and the time and then ends the process. When the file cannot be
 * written it passes the exception on to the handler it replaced.
 */
package com.ixsalia.crash.model;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.crash.CrashMethod;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The process's uncaught-exception handler: writes the stack trace to
 * "&lt;user&gt;-shop&lt;id&gt;-&lt;time&gt;.log" in the crash folder (the name CrashReporter reads
 * the account from), then opens the crash screen with the file's path and the crash time. When the
 * log can't be written the previous handler takes over.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created when the class loads. getInstance always returns this one object.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    /**
     * The default handler that was installed before init(), which may be null.
     */
    private Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Must be called before any crash is caught: without it the context is null and starting the
     * crash screen would fail.
     */
    public void init(Context context) {
        // The application context outlives activities, so the handler keeps no activity alive.
        this.context = context.getApplicationContext();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Taken before the log is written, in a fixed US format, for example "2024-01-31
        // 09:05:07".
        String crashTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String path = writeLog(ex);
        // With no log file and no previous handler, it only returns and the process goes on.
        if (path == null) {
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
            return;
        }
        Intent intent = new Intent(context, CrashMethod.class);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK starts
        // the crash screen in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("path", path);
        intent.putExtra("crashtime", crashTime);
        context.startActivity(intent);
        // The process is ended right after the start request, so no code runs in the crashed
        // state. System.exit(10) runs only if the process is still alive.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    private String writeLog(Throwable ex) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), new CrashConfig().getCrashDirName());
            // Fails when the folder is missing and cannot be made, and then the previous handler
            // takes over.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // For example, user "u1" in shop 7 gives "u1-shop7-1700000000000.log". The millisecond
            // time keeps names apart between crashes.
            String name = RootApplication.getDbHelper().getUserName() + "-shop"
                    + RootApplication.getDbHelper().getShopId() + "-" + System.currentTimeMillis() + ".log";
            File file = new File(dir, name);
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            // try-with-resources closes the writer even when the write throws.
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(trace.toString());
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
