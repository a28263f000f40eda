package common.event.bus;

import io.reactivex.schedulers.Schedulers;

/**
 * Runs posted events off the caller's thread (the cash flow events post themselves on the app's event
 * bus when run).
 */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable event) {
        Schedulers.io().scheduleDirect(event);
    }
}
