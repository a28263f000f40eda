package com.ixsalia.crash.model;

import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.util.ThreadDbPoolManager;
import com.ixsalia.dualscreenadvert.utils.LocationHelper;
import com.ixsalia.main.TimeIntervalSingle;
import com.squareup.picasso.Picasso;

import android.os.AsyncTask;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The Application of the tests (Robolectric takes the manifest's Application with "Test" before its name): Robolectric
 * makes a new Application, with a new data folder, for every test in one process, while the program keeps process-wide
 * instances made once, as on a device at process start: Picasso's, the location helper, the shop database's
 * connection, the stored values' manager, the sync queue, the main screen's timer, the mail library's default session (it keeps the first mail server's
 * settings), the WeChat shop's settings store (it keeps the first Application) and the member levels that the member
 * settings keep once read. The previous test's instances are let go first.
 */
public class TestCrashApplication extends CrashApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        // the main screen's sync queue and 10-second timer, if the previous test left them running
        Object syncQueue = clear(ThreadDbPoolManager.class, null, "instance");
        if (syncQueue != null) ((ThreadDbPoolManager) syncQueue).stopThreadPool();
        TimeIntervalSingle.INSTANCE.timerCancel();
        Object database = clear(ConnectionProvider.Ixsalia.class, ConnectionProvider.Ixsalia.INSTANCE, "database");
        if (database != null) ((SQLiteDatabase) database).close();
        clear(Picasso.class, null, "singleton");
        clear(LocationHelper.class, null, "instance");
        clear(DbQueryHelper.class, null, "helper");
        clear(javax.mail.Session.class, null, "defaultSession");
        clear(com.ixsalia.pos.industry.weiorder.PaySettingsStore.class, null, "instance");
        clear(com.ixsalia.member.setting.MemberSettings.class, com.ixsalia.member.setting.MemberSettings.getInstance(), "ranks");
        super.onCreate();
        // The crash handler's restart ends the process: here that would end every test left in the JVM. An exception
        // that a thread does not catch is printed instead (its crash screen has its own test).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * A screen's background tasks (AsyncTask, e.g. a settings upload) end, and their results reach the main thread,
     * within the test that started them: otherwise they are delivered while the next test's Application is being made.
     */
    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // their results, posted to the main thread, are delivered now, not while the next test is being set up
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Object clear(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object previous = field.get(owner);
            field.set(owner, null);
            return previous;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
