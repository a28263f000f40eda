package app.pay.sync.core;

import android.content.Context;

import com.ixsalia.db.sync.SyncManager;

import java.io.Closeable;

/**
 * One upload to the server over the sync manager: queue tables, execute, then the finish hook runs (the
 * callers check there for rows the upload left unsent). With the full-sync option every queued table is
 * sent whole; otherwise a table is sent whole only when queued so.
 */
public class SyncTask implements Closeable {

    public static class Options {
        private boolean fullSync;

        public void setFullSync(boolean fullSync) {
            this.fullSync = fullSync;
        }

        public boolean isFullSync() {
            return fullSync;
        }
    }

    private final SyncManager manager;
    private final Options options = new Options();
    private Runnable onFinished;

    public SyncTask(Context context) {
        manager = new SyncManager(context);
    }

    public Options getOptions() {
        return options;
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    /** mode goes to the server as the sync mode; time is the upload's time. */
    public void addTable(boolean wholeTable, String table, int mode, long time) {
        manager.startTableSync(wholeTable || options.isFullSync(), table, mode, time);
    }

    /** Sends the queued tables; true when all went. The finish hook runs either way. */
    public boolean execute() {
        boolean sent = manager.execute();
        if (onFinished != null) {
            onFinished.run();
        }
        return sent;
    }

    /** Drops the finish hook: a closed task reports nothing more. */
    @Override
    public void close() {
        onFinished = null;
    }
}
