/*
 * Gives implementers of an interface, who supply only a SQLiteDatabase, default helpers for
 * running SQL, reading typed columns, walking cursor rows and moving row data into ContentValues.
 * Every typed reader goes through the private readColumn, which falls back to a default on SQL
 * NULL, and the short aliases just forward to those readers. exec and query build their SQL from a
 * lambda and bind the vararg strings as arguments. yieldList and first rewind the cursor
 * themselves, so callers may pass a cursor at any position.
 */
package com.ixsalia.db.cursor

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

interface DbHelper {
    fun getDatabase(): SQLiteDatabase

    /**
     * These non-null readers apply !! to readColumn's result, so a NULL column read without a
     * default throws NullPointerException; readInt("age", 0) on a NULL cell returns 0.
     */
    fun Cursor.readInt(columnName: String, default: Int? = null): Int = readColumn(this, columnName, default, Cursor::getInt)!!
    fun Cursor.readLong(columnName: String, default: Long? = null): Long = readColumn(this, columnName, default, Cursor::getLong)!!
    fun Cursor.readDouble(columnName: String, default: Double? = null): Double = readColumn(this, columnName, default, Cursor::getDouble)!!
    fun Cursor.readString(columnName: String, default: String? = null): String = readColumn(this, columnName, default, Cursor::getString)!!
    /**
     * SQL NULL comes back as null here instead of throwing.
     */
    fun Cursor.readNullableString(columnName: String): String? = readColumn(this, columnName, null, Cursor::getString)
    fun Cursor.int(columnName: String, default: Int? = null): Int = readInt(columnName, default)
    fun Cursor.long(columnName: String, default: Long? = null): Long = readLong(columnName, default)
    fun Cursor.double(columnName: String, default: Double? = null): Double = readDouble(columnName, default)
    fun Cursor.string(columnName: String, default: String? = null): String = readString(columnName, default)
    fun Cursor.nullableString(columnName: String): String? = readNullableString(columnName)

    /**
     * The lambda runs once per call and each vararg string fills the next ? placeholder in order.
     */
    fun exec(vararg args: String = emptyArray(), sql: () -> String) {
        getDatabase().execSQL(sql(), args)
    }

    fun query(vararg args: String = emptyArray(), block: () -> String): Cursor {
        return getDatabase().rawQuery(block(), args)
    }

    fun <T> Cursor.yieldList(skipNulls: Boolean = false, block: (cursor: Cursor) -> T): List<T> {
        // Rewinding to -1 makes the first moveToNext land on row 0; afterwards the cursor sits
        // past the last row.
        moveToPosition(-1)
        val result = ArrayList<T>()
        while (moveToNext()) {
            block(this).also {
                // The labelled return skips only the add, so null results are kept unless
                // skipNulls is true.
                if (skipNulls && it == null) return@also
                result.add(it)
            }
        }
        return result
    }

    fun <T> Cursor.first(block: (cursor: Cursor) -> T): T {
        moveToPosition(-1)
        return when {
            // Only the first row is read, and an empty cursor throws instead of returning a value.
            moveToNext() -> block(this)
            else -> throw Exception("Assert Cursor#moveToNext is true.")
        }
    }

    fun Cursor.toContentValues(): ContentValues {
        val result = ContentValues()
        columnNames.forEach {
            val index = getColumnIndex(it)
            // The type is checked per column in the current row, so columns of other types, NULL
            // included, are stored through getString.
            when (getType(index)) {
                Cursor.FIELD_TYPE_FLOAT -> result.put(it, getDouble(index))
                Cursor.FIELD_TYPE_INTEGER -> result.put(it, getLong(index))
                else -> result.put(it, getString(index))
            }
        }
        return result
    }

    fun ContentValues.copy(): ContentValues
            = ContentValues().also {
        it.putAll(this)
    }

    /**
     * Null becomes putNull, so the key is present with a SQL NULL value rather than missing.
     */
    fun ContentValues.setString(key: String, value: String?) {
        when {
            value == null -> putNull(key)
            else -> put(key, value)
        }
    }

    fun ContentValues.setLong(key: String, value: Long?) {
        when {
            value == null -> putNull(key)
            else -> put(key, value)
        }
    }

    fun ContentValues.setDouble(key: String, value: Double?) {
        when {
            value == null -> putNull(key)
            else -> put(key, value)
        }
    }

    // Reads the column with [reader], or returns [default] when the value is SQL NULL.
    private fun <T> readColumn(cursor: Cursor, columnName: String, default: T, reader: Cursor.(Int) -> T?): T? {
        val columnIndex = cursor.getColumnIndex(columnName)
        return if (!cursor.isNull(columnIndex)) cursor.reader(columnIndex) else default
    }
}
