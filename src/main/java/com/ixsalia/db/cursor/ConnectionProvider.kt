package com.ixsalia.db.cursor

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.ixsalia.db.ConfigStore
import com.ixsalia.db.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** The app's shared database connections. */
object ConnectionProvider {

    /**
     * The main database, ixsalia.db in the app's data folder: one connection for the whole app,
     * opened on first use. A missing file is first copied from the bundled raw resource, as
     * BaseModel and DatabaseHelper do. Callers read it as getIxsaliaDatabaseConnection() or as
     * the property ixsaliaDatabaseConnection.
     */
    object Ixsalia {
        private var database: SQLiteDatabase? = null

        @JvmStatic
        @Synchronized
        fun getIxsaliaDatabaseConnection(): SQLiteDatabase {
            database?.let { if (it.isOpen) return it }
            val context = ConfigStore.appContext()
            val file = databaseFile(context)
            file.parentFile?.mkdirs()
            if (!file.exists()) {
                copyBundled(context, file)
            }
            return SQLiteDatabase.openOrCreateDatabase(file, null).also { database = it }
        }

        @get:JvmName("ixsaliaDatabaseConnectionProperty")
        val ixsaliaDatabaseConnection: SQLiteDatabase
            get() = getIxsaliaDatabaseConnection()

        @JvmStatic
        fun databaseFile(context: Context): File = File(context.applicationInfo.dataDir, "ixsalia.db")

        private fun copyBundled(context: Context, file: File) {
            try {
                context.resources.openRawResource(R.raw.ixsalia).use { input ->
                    FileOutputStream(file).use { output -> input.copyTo(output) }
                }
            } catch (e: IOException) {
                file.delete()
                throw IllegalStateException("cannot copy the shop database", e)
            }
        }

        /** Closes the shared connection; the next call opens it again. */
        @JvmStatic
        @Synchronized
        fun close() {
            database?.close()
            database = null
            AttachRegistry.getInstance().clear()
        }
    }
}
