package app.task;

import io.reactivex.schedulers.Schedulers;

/** Runs background work (server calls of the wallet screens) on the I/O thread pool. */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        Schedulers.io().scheduleDirect(task);
    }
}
