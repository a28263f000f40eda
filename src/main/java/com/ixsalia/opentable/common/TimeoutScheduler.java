package com.ixsalia.opentable.common;

import android.os.Handler;

/**
 * Arms a timeout for a pending request on a handler. If the request is neither finished nor
 * cancelled when the delay runs out, the handler gets message 0, or the callback runs instead
 * when one was given. One scheduler holds at most one pending timeout.
 */
public class TimeoutScheduler {

    public interface TimeoutCallback {
        void onTimeout();
    }

    /** The message the handler gets when a request timed out. */
    public static final int MSG_TIMEOUT = 0;

    private Handler handler;
    private Runnable pending;
    private volatile boolean finished;

    public void schedule(Handler handler, long delayMillis) {
        schedule(handler, delayMillis, null);
    }

    public synchronized void schedule(final Handler handler, long delayMillis, final TimeoutCallback callback) {
        cancel();
        finished = false;
        this.handler = handler;
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (TimeoutScheduler.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                if (finished) {
                    return;
                }
                if (callback != null) {
                    callback.onTimeout();
                } else {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                }
            }
        };
        handler.postDelayed(pending, delayMillis);
    }

    public void start(Handler handler, long delayMillis) {
        schedule(handler, delayMillis);
    }

    /** Marks the request done: a timeout that fires later does nothing. */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** Drops the pending timeout, if any. */
    public synchronized void cancel() {
        if (handler != null && pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = null;
    }

    /** Drops the pending timeout and records whether the request finished. */
    public void cancel(boolean finished) {
        setFinished(finished);
        cancel();
    }

    /** Drops the pending timeout and makes the scheduler ready for the next request. */
    public void reset() {
        cancel();
        finished = false;
    }
}
