/*
 * Runs a TimerTask on a private Timer, first at once and then every period milliseconds, five
 * seconds by default. Timer.schedule repeats with fixed delay, and after cancel the Timer accepts
 * no new tasks.
 */
package app.pay2;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PollScheduler {
    private Timer timer;
    private static long delay = TimeUnit.SECONDS.toMillis(0L);
    private static long period = TimeUnit.SECONDS.toMillis(5L);

    private static final long REPEAT_DURATION = TimeUnit.HOURS.toMillis(1);

    public PollScheduler() {
        timer = new Timer();
    }

    public void schedule(TimerTask task) {
        timer.schedule(task, delay, period);
    }

    public void cancel() {
        timer.cancel();
    }

    /**
     * period is static, so this changes the interval for later schedule calls on every instance,
     * not for tasks already running.
     */
    public void setPeriod(long period) {
        this.period = period;
    }


}
