/*
 * Opens SQLite databases for the app. The create paths run synchronous=NORMAL and auto_vacuum=1 on
 * every open. The open-only paths open an existing file read-write with localized collators turned
 * off.
 */
package com.ixsalia.db.util

import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import java.io.File

object DatabaseOpener {

    fun openOrCreateDatabase(filePath: File): SQLiteDatabase {
        val db = SQLiteDatabase.openOrCreateDatabase(filePath, null)
        db.execSQL("PRAGMA synchronous=NORMAL")
        // auto_vacuum only takes effect on a database that has no tables yet; an existing file
        // created without it needs a VACUUM first.
        db.execSQL("PRAGMA auto_vacuum=1")
        return db
    }

    fun openOrCreateDatabase(path: String, errorHandler: DatabaseErrorHandler): SQLiteDatabase {
        val db = SQLiteDatabase.openOrCreateDatabase(path, null, errorHandler)
        db.execSQL("PRAGMA synchronous=NORMAL")
        db.execSQL("PRAGMA auto_vacuum=1")
        return db
    }

    fun openOrCreateDatabase(path: String): SQLiteDatabase {
        return openOrCreateDatabase(File(path))
    }

    fun openDatabase(filePath: File): SQLiteDatabase {
        return DatabaseOpener.openDatabase(filePath.absolutePath)
    }

    fun openDatabase(path: String): SQLiteDatabase {
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
    }

    fun closeDatabase(db: SQLiteDatabase) {
        db.close()
    }
}
