/*
 * Runs posted Runnables one after another, in post order, on a single background HandlerThread
 * that is created lazily on the first post.
 */
package com.ixsalia.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 使用方法：
 * <p/>
 * WorkerThread2 workerThread = new WorkerThread2();
 * workerThread.post(runnable1);
 * workerThread.post(runnable2);
 * workerThread.post(runnable3);
 * ...
 * workerThread.quit();
 * <p/>
 * 1. 新建一个工作线程，向工作线程中依次post n个Runnable，这n个Runnable会顺序被执行；
 * 2. 在当前界面finish()的时候，务必调用workerThread.quit()方法结束工作线程，否则工作线程会一直存在，不会自动结束；
 * <p/>
 * 注意：
 * 1. 多个界面如果都是用了workerThread的方式，注意使用workerThread的顺序关系，当用到同一个流程的时候，可能需要时序同步；
 */
public class WorkerThread2 {

    private Handler handler;

    private Looper looper;

    public void post(Runnable runnable) {
        if (null == this.handler) {
            // The thread keeps running until quit, so each thread started here needs a matching
            // quit call.
            HandlerThread handlerThread = new HandlerThread("[" + WorkerThread2.class + "]");
            handlerThread.start();
            this.looper = handlerThread.getLooper();
            this.handler = new Handler(this.looper);
        }

        this.handler.post(runnable);
    }

    /**
     * Quitting discards runnables still queued; a later post starts a new thread, since the
     * handler is reset to null.
     */
    public void quit() {
        if (null != this.handler) {
            this.looper.quit();
            this.handler = null;
            this.looper = null;
        }
    }

}
