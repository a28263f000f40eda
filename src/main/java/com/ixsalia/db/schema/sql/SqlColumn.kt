package com.ixsalia.db.schema.sql

import com.ixsalia.db.schema.TableSchema

/** A column of a table, by name and value type (the DAOs' name for TableSchema.Column). */
class SqlColumn<T>(name: String, type: Class<T>) : TableSchema.Column<T>(name, type) {
    companion object {
        @JvmStatic fun newLongColumn(name: String) = SqlColumn(name, Long::class.javaObjectType)
        @JvmStatic fun newStringColumn(name: String) = SqlColumn(name, String::class.java)
        @JvmStatic fun newIntegerColumn(name: String) = SqlColumn(name, Int::class.javaObjectType)
    }
}
