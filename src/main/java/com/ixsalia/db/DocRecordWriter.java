package com.ixsalia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;

/** Base of the small readers that look names up in the shop database (shop and user names) through its open connection. */
public class DocRecordWriter {
    protected final SQLiteDatabase db;

    public DocRecordWriter(Context context) {
        db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }
}
