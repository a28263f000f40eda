/*
 * Obtains the SQLiteDatabase a caller works with, either the shared Ixsalia connection or a file
 * opened on its own connection, and keeps it for getDatabase. The id constructor maps each id to a
 * name and a path through DatabaseNames and passes them to the string constructor, which takes the
 * shared connection.
 */
package com.ixsalia.db.cursor;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.ixsalia.db.constants.DbConstants;
import com.ixsalia.util.objects.ObjectEquality;

import java.util.List;

public class DbConnection {
    private SQLiteDatabase database;

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DbConnection(long databaseId, long attachDatabaseId) throws Exception {
        this(
                DatabaseNames.databaseFor(databaseId),
                DatabaseNames.pathFor(databaseId),
                DatabaseNames.databaseFor(attachDatabaseId),
                DatabaseNames.pathFor(attachDatabaseId)
        );
    }

    public DbConnection(String databaseId, String attachDatabaseId, String tableName, String condition) throws Exception {
        database = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        if (!DbConstants.LQ_DISABLE_SHOP_DATABASES) {
        }
    }

    /**
     * Clears DatabaseNames first. When simpleSearchRoot is true, the file at path nOrder is opened
     * on its own connection; otherwise it is attached to the shared connection.
     */
    public DbConnection(boolean simpleSearchRoot, String nOrder) {
        DatabaseNames.reset();
        if (simpleSearchRoot) {
            AttachRegistry.getInstance().register(nOrder);
            database = SQLiteDatabase.openDatabase(nOrder, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS, new LoggingErrorHandler());
        } else {
            database = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
            List<Pair<String, String>> attachedDbs = database.getAttachedDbs();

            boolean register = true;

            // getAttachedDbs yields name and path pairs, so a match on the path in second means
            // the file is already attached and is not registered or attached again.
            for (Pair<String, String> att : attachedDbs) {
                if (ObjectEquality.areEqual(att.second, (Object) nOrder)) {
                    register = false;

                    break;
                }
            }
            if (register) {
                AttachRegistry.getInstance().register(nOrder);
                // The alias from DatabaseNames.aliasFor names the attached schema.
                database.execSQL("ATTACH DATABASE '" + nOrder + "' AS '" + DatabaseNames.aliasFor(nOrder) + "';");
            }
        }
    }


}
