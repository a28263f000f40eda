package com.ixsalia.print.diagnose;

import java.util.ArrayList;
import java.util.List;

/**
 * One check of a printer diagnosis. run() does the check on the runner's thread and reports
 * through markRunning / log / markPassed or markFailed; each change goes to the listener (the
 * step's row on screen).
 */
public abstract class DiagnoseStep implements Runnable {
    public static final int WAITING = 0;
    public static final int RUNNING = 1;
    public static final int PASSED = 2;
    public static final int FAILED = 3;

    public static class Result {
        public volatile int status = WAITING;
        public final List<String> logs = new ArrayList<>();
    }

    public interface Listener {
        void onChanged(DiagnoseStep step);
    }

    private final String title;
    private final Result result = new Result();
    private volatile Listener listener;

    protected DiagnoseStep(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Result getResult() {
        return result;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void changed() {
        Listener l = listener;
        if (l != null) {
            l.onChanged(this);
        }
    }

    /** Back to waiting, logs cleared, before a new run. */
    void reset() {
        synchronized (result.logs) {
            result.logs.clear();
        }
        result.status = WAITING;
        changed();
    }

    protected void markRunning() {
        result.status = RUNNING;
        changed();
    }

    protected void markPassed() {
        result.status = PASSED;
        changed();
    }

    protected void markFailed() {
        result.status = FAILED;
        changed();
    }

    protected void log(String line) {
        synchronized (result.logs) {
            result.logs.add(line);
        }
        changed();
    }

    /** The log lines so far, one a line. */
    public String getLog() {
        synchronized (result.logs) {
            return String.join("\n", result.logs);
        }
    }
}
