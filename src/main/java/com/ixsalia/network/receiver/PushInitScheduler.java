/*
 * Repeatedly asks the push SDK to initialize, using a timer. getInstance lazily builds one shared
 * instance using double-checked locking on a volatile field. configure should come before start
 * because InitTask reads context. reset cancels the timer and clears the instance, so the next
 * getInstance builds a new one.
 */
package com.ixsalia.network.receiver;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.ixsalia.util.log.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class PushInitScheduler {

    public static volatile PushInitScheduler instance = null;
    private Context context;

    private Timer timer;
    /**
     * Defaults to 500 ms between attempts unless configure replaces it.
     */
    private long intervalMs = 500;

    class InitTask extends TimerTask {
        @Override
        public void run() {
            Logger2.logObject("_LQK", (Object) "登陆中");
            PushManager.getInstance().initialize(context.getApplicationContext());
        }
    }

    //单例模式
    private PushInitScheduler() {

    }

    public static PushInitScheduler getInstance() {
        if (instance == null)
            synchronized (PushInitScheduler.class) {
                if (instance == null)
                    instance = new PushInitScheduler();
            }
        return instance;
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot schedule again, so clearing it lets start create a fresh
            // one.
            timer = null;
        }
        instance = null;
    }

    public void configure(Context context, long intervalMs) {
        this.context = context;
        this.intervalMs = intervalMs;
    }

    public void start() {
        if (timer == null)
            timer = new Timer();
        TimerTask task = new InitTask();
        // The first run happens immediately, then repeats every intervalMs. Each call to start
        // adds another repeating task to the same timer.
        timer.schedule(task, 0, intervalMs);
    }
}
