/*
 * Creates threads that send uncaught exceptions to a new CrashHandler, for anything that accepts a
 * ThreadFactory, such as executors.
 */
package app.thread;

import com.ixsalia.crash.model.CrashHandler;

import java.util.concurrent.ThreadFactory;

/**
 * 线程工厂，后台线程捕获异常
 *
 */
public class UncaughtThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setUncaughtExceptionHandler(new CrashHandler());
        return thread;
    }
}
