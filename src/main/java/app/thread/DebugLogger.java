/*
 * Wraps android.util.Log under one tag. Each method logs only when enabled is true, and enabled
 * starts false.
 */
package app.thread;

import com.ixsalia.util.StringUtils;

/**
 * 调试日志
 *
 */
public class DebugLogger {
    private String tag;
    private boolean enabled = false; // 是否运行调试

    public DebugLogger(String tag) {
        // A tag that StringUtils.isEmpty rejects leaves tag unset.
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public void debug(String text) {
        if (enabled) {
            android.util.Log.d(tag, text);
        }
    }

    public void info(String text) {
        if (enabled) {
            android.util.Log.i(tag, text);
        }
    }

    public void error(String text) {
        if (enabled) {
            android.util.Log.e(tag, text);
        }
    }

    public void logException(Throwable t) {
        if (enabled && t != null) {
            // Logs the throwable's text together with its stack trace; a null throwable is
            // ignored.
            android.util.Log.e(tag, t.toString(), t);
        }
    }
}
