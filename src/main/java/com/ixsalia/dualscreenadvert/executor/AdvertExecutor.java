package com.ixsalia.dualscreenadvert.executor;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the advert play loop off the main thread. remove() cancels every task handed in so far,
 * interrupting one that is running (the play loop ends on the InterruptedException).
 */
public final class AdvertExecutor {
    private static volatile AdvertExecutor instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "advert-play");
        thread.setDaemon(true);
        return thread;
    });
    private final ConcurrentLinkedQueue<Future<?>> tasks = new ConcurrentLinkedQueue<>();

    private AdvertExecutor() {
    }

    public static AdvertExecutor getInstance() {
        if (instance == null) {
            synchronized (AdvertExecutor.class) {
                if (instance == null) {
                    instance = new AdvertExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        for (Iterator<Future<?>> it = tasks.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        tasks.add(executor.submit(task));
    }

    public void remove() {
        Future<?> task;
        while ((task = tasks.poll()) != null) {
            task.cancel(true);
        }
    }
}
