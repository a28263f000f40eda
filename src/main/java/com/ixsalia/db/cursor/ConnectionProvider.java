package com.ixsalia.db.cursor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.ConfigStore;

import java.io.File;

/** The app's shared database connections. */
public class ConnectionProvider {

    /** The main database, ixsalia.db: one connection for the whole app, opened on first use. */
    public static class Ixsalia {
        private static SQLiteDatabase database;

        public static synchronized SQLiteDatabase getIxsaliaDatabaseConnection() {
            if (database == null || !database.isOpen()) {
                File file = databaseFile(ConfigStore.appContext());
                file.getParentFile().mkdirs();
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
            }
            return database;
        }

        public static File databaseFile(Context context) {
            return context.getDatabasePath("ixsalia.db");
        }

        /** Closes the shared connection; the next call opens it again. */
        public static synchronized void close() {
            if (database != null) {
                database.close();
                database = null;
            }
            AttachRegistry.getInstance().clear();
        }
    }
}
