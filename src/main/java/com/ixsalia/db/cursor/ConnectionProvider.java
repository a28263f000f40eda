package com.ixsalia.db.cursor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.ConfigStore;

import com.ixsalia.db.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The app's shared database connections. */
public class ConnectionProvider {

    /**
     * The main database, ixsalia.db in the app's data folder: one connection for the whole app,
     * opened on first use. A missing file is first copied from the bundled raw resource, as
     * BaseModel and DatabaseHelper do.
     */
    public static class Ixsalia {
        private static SQLiteDatabase database;

        public static synchronized SQLiteDatabase getIxsaliaDatabaseConnection() {
            if (database == null || !database.isOpen()) {
                Context context = ConfigStore.appContext();
                File file = databaseFile(context);
                file.getParentFile().mkdirs();
                if (!file.exists()) {
                    copyBundled(context, file);
                }
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
            }
            return database;
        }

        public static File databaseFile(Context context) {
            return new File(context.getApplicationInfo().dataDir, "ixsalia.db");
        }

        private static void copyBundled(Context context, File file) {
            try (InputStream in = context.getResources().openRawResource(R.raw.ixsalia);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } catch (IOException e) {
                file.delete();
                throw new IllegalStateException("cannot copy the shop database", e);
            }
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
