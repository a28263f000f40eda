package com.ixsalia.db.util

import android.database.sqlite.SQLiteDatabase

/** Reads a table's column names from the database itself. */
object TableColumnsReader {
    @JvmStatic
    fun getColumnNames(database: SQLiteDatabase, tableName: String): Array<String> =
        database.rawQuery("select * from $tableName limit 0", null).use { it.columnNames }
}
