package com.ixsalia.db.cursor;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/** Logs a corrupt database instead of deleting its file, so nothing is lost unseen. */
public class LoggingErrorHandler implements DatabaseErrorHandler {
    private final String name;

    public LoggingErrorHandler() {
        this(null);
    }

    /** name: the database's file name, for the log. */
    public LoggingErrorHandler(String name) {
        this.name = name;
    }

    @Override
    public void onCorruption(SQLiteDatabase db) {
        Log.e("LoggingErrorHandler", "database corrupt: " + (db == null ? name : db.getPath()));
    }
}
