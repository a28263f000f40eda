/*
 * Runs FutureTasks on a thread pool of 8 core and 16 maximum threads with a 4-slot work queue.
 * Callers hand tasks to enqueue, which puts them on an unbounded deque. A dispatch loop, started
 * by the constructor on one of the pool's own threads, takes each task off the deque and submits
 * it to the pool. When all threads are busy and the work queue is full, the rejection handler
 * wraps the task and puts it back on the deque, so it is retried instead of dropped. One shared
 * instance is created eagerly.
 */
package com.ixsalia.network;

import com.ixsalia.util.log.Logger2;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkTaskExecutor {
    private static final String TAG = "l";

    private final static NetworkTaskExecutor instance = new NetworkTaskExecutor();

    public static NetworkTaskExecutor getInstance() {
        return instance;
    }

    private LinkedBlockingDeque<Future<?>> pendingTasks = new LinkedBlockingDeque<>();
    /**
     * Up to 16 running plus 4 queued fit before rejection, and the dispatch loop permanently holds
     * one of those threads.
     */
    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(8, 16, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), new QueueOnRejectHandler());

    private NetworkTaskExecutor() {
        // Field initializers run before the constructor body, so dispatchLoop is already set here
        // even though it is declared further down.
        threadPool.execute(dispatchLoop);
    }

    public <T> void enqueue(FutureTask<T> task) throws InterruptedException {
        // The deque has no capacity bound, so put does not wait for space.
        pendingTasks.put(task);
    }

    // Runs on the pool itself and moves queued tasks into the pool one by one.
    private Runnable dispatchLoop = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    Logger2.logMessage(NetworkTaskExecutor.TAG, "当前等待队列:" + pendingTasks.size());
                    // take blocks until a task arrives. The cast holds because enqueue and the
                    // rejection handler only ever add FutureTasks.
                    FutureTask<?> task = (FutureTask<?>) pendingTasks.take();
                    if (task != null)
                        threadPool.execute(task);
                    Logger2.logMessage(NetworkTaskExecutor.TAG, "线程池大小:" + threadPool.getPoolSize());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    // Puts rejected work back into the pending queue so it is dispatched again later.
    class QueueOnRejectHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(final Runnable runnable, ThreadPoolExecutor executor) {
            try {
                // Wrapping the rejected runnable lets it go back on the same FutureTask deque,
                // where the dispatch loop will submit it again.
                pendingTasks.put(new FutureTask<Object>(runnable, null) {
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
