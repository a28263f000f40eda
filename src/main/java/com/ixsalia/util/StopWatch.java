/*
 * Measures elapsed wall-clock milliseconds between start and stop, logging each through an
 * optional PrettyLogger. stop returns the time and resets the watch, so each measurement needs a
 * fresh start.
 */
package com.ixsalia.util;

import androidx.annotation.Nullable;

import com.ixsalia.basic.LQKVersion;
import com.ixsalia.util.logger.PrettyLogger;

import java.util.ArrayList;

public class StopWatch {

    private long startTime = 0;

    @Nullable
    private PrettyLogger logger = null;
    
    private ArrayList<Long> laps = new ArrayList<>();

    static {
        new StopWatch(LQKVersion.isDebug() ? new PrettyLogger(StopWatch.class.getSimpleName()) : null);
    }

    public StopWatch() {
        this(null);
    }

    public StopWatch(@Nullable PrettyLogger logger) {
        this.logger = logger;
    }

    public void start(@Nullable String message) {
        this.startTime = System.currentTimeMillis();

        if (null != this.logger) {
            this.logger.logDebug("start. " + ((null == message) ? "" : message));
        }
    }

    public long stop(String message) {
        long time = this.elapsedTime();

        if (null != this.logger) {
            // The time fills the %d placeholder; the caller's message is appended after it.
            this.logger.logDebug("stop, time is %d. " + ((null == message) ? "" : message), time);
        }

        this.reset();

        return time;
    }

    private void reset() {
        this.startTime = 0;
        this.laps.clear();
    }

    private long elapsedTime() {
        // Zero marks a watch that was never started or was just reset, so stop without start
        // returns 0 instead of the time since the epoch.
        if (this.startTime == 0) return 0;

        long now = System.currentTimeMillis();
        return now - this.startTime;
    }

}
