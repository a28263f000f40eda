/*
 * Buffers DbInfoEntity messages in an in-memory queue and hands them, one per tick, to a worker
 * pool as DbSyncRetryTask jobs. When the queue is empty, the tick refills it from the local
 * database, starting from the last record id already loaded. startThreadPool creates the pool and
 * a single-thread scheduler that runs the drain tick every 200 ms, and stopThreadPool shuts both
 * down. The pool's rejected tasks go back onto the buffer. The tick also tracks connectivity and
 * drains only while the network is usable. nextTimestamp separately hands out strictly increasing
 * millisecond values.
 */
package com.ixsalia.db.util;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.entity.DbInfoEntity;
import com.ixsalia.db.entity.DbMessageEntity;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network2.NetworkUtils;

import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadDbPoolManager {
    private final static Object timeLock = new Object();
    /**
     * Last value returned by nextTimestamp, read and written only under timeLock.
     */
    private static volatile long lastTimestamp;

    private final static Object lastIdLock = new Object();
    /**
     * Record id of the newest row taken from the database, passed to queryMessages as the starting
     * point so loaded rows are not queued again; resetLastId sets it back to 0.
     */
    private volatile long lastId = 0;
    private final LinkedBlockingQueue<DbInfoEntity> messageQueue = new LinkedBlockingQueue<>();
    private static final Gson serializer = new Gson();
    /**
     * Starts true; the drain tick sets it false when there is no connection, and while false each
     * tick needs a reachability check to pass before draining.
     */
    private volatile boolean internetAvailable = true;

    /*线程池*/
    private ThreadPoolExecutor workerPool = null;
    private ScheduledExecutorService scheduler = null;
    private ScheduledFuture<?> scheduledTask = null;

    /**
     * Runs on the scheduler thread every 200 ms and dispatches at most one entity per run, so at
     * most five per second.
     */
    private final Runnable queueDrainTask = new Runnable() {
        @Override
        public void run() {
            try {
                // With no connection the tick marks the manager offline and does nothing else.
                if (!DbQueryHelper.isNetworkConnected(DbApplication.Companion.getContext())) {
                    setInternetAvailable(false);
                    return;
                }

                // 网络不可用的情况
                if (!internetAvailable) {
                    // Coming back from offline needs real reachability, not just a connected
                    // network, before draining resumes.
                    if (!NetworkUtils.INSTANCE.isInternetReachable()) {
                        return;
                    }
                    // 网络从断网状态变为联网状态
                    if (!internetAvailable) {
                        setInternetAvailable(true);
                    } else {
                        return;
                    }
                }

                // Read into a local because stopThreadPool can null the field while a tick is
                // running.
                final ThreadPoolExecutor pool = workerPool;
                if (pool == null) {
                    return;
                }

                // Holding the queue lock makes the poll and any refill one step, so enqueue and
                // the startup load cannot interleave with it.
                synchronized (ThreadDbPoolManager.this.messageQueue) {
                    final DbInfoEntity entity = messageQueue.poll();
                    // 取队列中数据并创建任务
                    if (entity != null) {
                        TrackLogger.INSTANCE.debug("accessBufferThread", entity.toString());
                        pool.execute(new DbSyncRetryTask(entity, System.currentTimeMillis(), serializer));
                    } else {
                        // 从本地数据库中读取未发送出去的数据
                        loadUnsentEntities();
                    }
                }
            } catch (Exception e) {
                TrackLogger.INSTANCE.error(e);
            }
        }
    };

    /**
     * 线程池拒绝策略，将消息重新放置回缓冲队列等待执行
     */
    private final RejectedExecutionHandler rejectedHandler = (r, executor) -> {
        // The cast holds because DbSyncRetryTask is the only task type this class submits to the
        // pool.
        DbInfoEntity entity = ((DbSyncRetryTask) r).getMessageEntity();
        TrackLogger.INSTANCE.debug("rejectedHandler", entity.toString() + " 消息放入队列中重新等待执行");
        // The entity is re-added at the tail, so it runs after anything already buffered.
        messageQueue.offer(entity);
    };

    private static volatile ThreadDbPoolManager instance = null;

    public static ThreadDbPoolManager getInstance() {
        // Double-checked locking; the volatile field makes sure other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (ThreadDbPoolManager.class) {
                if (instance == null) {
                    TrackLogger.INSTANCE.debug("ThreadDbPoolManager", "构建");

                    instance = new ThreadDbPoolManager();
                }
            }
        }
        return instance;
    }

    private ThreadDbPoolManager() {}

    /**
     * Example: with last 1000 and the clock at 1000 it returns 1001; if the clock is still 1000 it
     * returns 1002; at clock 1005 it returns 1005. Values keep rising even if the clock goes back.
     */
    public static long nextTimestamp() {
        synchronized (timeLock) {
            long systemTimestamp = System.currentTimeMillis();
            if (lastTimestamp < systemTimestamp) {
                lastTimestamp = systemTimestamp;
            } else if (lastTimestamp == systemTimestamp) {
                lastTimestamp = systemTimestamp + 1L;
            } else {
                lastTimestamp += 1L;
            }
            return lastTimestamp;
        }
    }

    /**
     * Both callers hold the messageQueue lock. An empty result changes nothing. Otherwise lastId
     * ends at the record id of the last row returned.
     */
    private void loadUnsentEntities() {
        List<DbMessageEntity> messages = OrderMessageDao.INSTANCE.queryMessages(lastId, DbQueryHelper.getDbHelper().getMessageQueryScope());
        if (!messages.isEmpty()) {
            TrackLogger.INSTANCE.debug("loadDbDataById", serializer.toJson(messages));
        }

        for (DbMessageEntity messageEntity : messages) {
            synchronized (lastIdLock) {
                lastId = messageEntity.getRecordId();
            }

            synchronized (messageQueue) {
                messageQueue.offer(new DbInfoEntity(
                        messageEntity.getContent(),
                        StringUtils.toInt(messageEntity.getType()),
                        StringUtils.toInt(messageEntity.getSubtypeOperateType()),
                        messageEntity.getNotes(),
                        messageEntity.getRecordId(), 0, 3,
                        messageEntity.getCreateTime()));
            }
        }
    }

    @Deprecated
    public static ThreadDbPoolManager getSharedInstance() {
        return getInstance();
    }

    /**
     * Only writes to the database and does not touch the queue; the row reaches the pool later
     * through loadUnsentEntities.
     */
    public void saveEntity(DbInfoEntity entity) {

        TrackLogger.INSTANCE.debug("saveOrder", entity.toString());

        OrderMessageDao.INSTANCE.insertMessage(entity.getTime(), entity.getExecTime(), entity.getContent(), entity.getType(), entity.getSubtypeOperateType(), entity.getNotes());
    }

    /**
     * 异步存储到本地数据库
     */
    @MainThread
    public void saveAsync(final DbInfoEntity entity) {
        // Runs on the RxJava io scheduler so the calling thread does not wait on the database
        // write.
        Schedulers.io().scheduleDirect(() -> {
            saveEntityNow(entity);
        });

    }



    /**
     * 同步存储到本地数据库
     */

    @WorkerThread
    public synchronized void saveEntityNow(DbInfoEntity entity) {
        saveEntity(entity);
    }

    public void resetLastId() {
        synchronized (lastIdLock) {
            lastId = 0;
        }
    }

    public boolean isInternetAvailable() {
        return internetAvailable;
    }

    /**
     * 启动线程池
     */
    public void startThreadPool() {
        TrackLogger.INSTANCE.debug("initThreadPool", "start");
        // Four core threads, up to ten; extra threads stop after 30 s idle. Extra threads are
        // added only when the 10-slot queue is full, so up to 20 tasks are held before rejection.
        workerPool = new ThreadPoolExecutor(4, 10, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(10), rejectedHandler);
        scheduler = new ScheduledThreadPoolExecutor(1);
        // First tick runs at once, then every 200 ms.
        scheduledTask = scheduler.scheduleAtFixedRate(queueDrainTask, 0, 200, TimeUnit.MILLISECONDS);

        // The first database load runs on the io scheduler so the caller is not blocked.
        Schedulers.io().scheduleDirect(() -> {
            TrackLogger.INSTANCE.debug("initThreadPool", "loadDbDataById");
            synchronized (messageQueue) {
                loadUnsentEntities();
            }
        });
        TrackLogger.INSTANCE.debug("initThreadPool", "end");
    }

    /**
     * Adds to memory only; the entity is not saved to the database.
     */
    public void enqueue(DbInfoEntity entity) {
        TrackLogger.INSTANCE.debug("addMsgQueue", entity.toString());
        synchronized (messageQueue) {
            messageQueue.offer(entity);
        }
    }

    public void setInternetAvailable(boolean available) {
        TrackLogger.INSTANCE.debug("setInternetAvailable", String.valueOf(available));
        // Offline mode changes only when availability actually flips.
        if (internetAvailable != available) {
            DbQueryHelper.getDbHelper().setOfflineMode(!available);
        }
        internetAvailable = available;
    }

    public void stopThreadPool() {
        TrackLogger.INSTANCE.debug("initThreadPool", "close");
        if (scheduledTask != null) {
            // cancel(true) interrupts a tick that is already running.
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        if (workerPool != null) {
            // shutdown lets submitted tasks finish; entities still in messageQueue stay in memory.
            workerPool.shutdown();
            workerPool = null;
        }
    }
}
