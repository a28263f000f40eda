/*
 * Opens a Room database of provinces, cities and areas that ships as the asset city.db. On the
 * first getDatabase call the asset is copied into the app's private database directory, and Room
 * is then pointed at that absolute path, so CityDao queries read the bundled rows. The single
 * instance is built under a class lock and cached. A null return means the copy failed, and
 * nothing was cached.
 */
package com.ixsalia.dualscreenadvert.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ixsalia.dualscreenadvert.room.dao.CityDao
import com.ixsalia.dualscreenadvert.room.entity.AreaEntity
import com.ixsalia.dualscreenadvert.room.entity.CityEntity
import com.ixsalia.dualscreenadvert.room.entity.ProvinceEntity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

@Database(entities = [ProvinceEntity::class,CityEntity::class,AreaEntity::class],version = 3, exportSchema = true)
abstract class CityDatabase :RoomDatabase(){
    abstract fun cityDao(): CityDao


    companion object {
        /**
         * Volatile lets threads that take the unlocked null check see an instance built by another
         * thread.
         */
        @Volatile
        private var instance: CityDatabase? = null

        fun getDatabase(context: Context): CityDatabase? {
            val name = "city.db"
            if (instance == null) {
                synchronized(CityDatabase::class.java) {
                    if (instance == null) {
                        // The copy is skipped whenever this file exists; its content is never
                        // compared with the asset.
                        var file  = File(context.applicationContext.getDir("database", Context.MODE_PRIVATE).absolutePath+ File.separator + name)
                        // Copy the bundled database out of the assets on first use
                        if (!file.exists()) {
                            // A copy failure is printed, the partial file is removed and null is
                            // returned, so a later call copies again.
                            var input: InputStream? = null
                            var output: OutputStream? = null
                            try {
                                input = context.applicationContext.assets.open("city.db")
                                output = FileOutputStream(file)
                                // Streams the asset into the file in 1024-byte chunks.
                                input.copyTo(output, 1024)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                file.delete()
                                return null
                            } finally {
                                // This block also runs on the failure path, after the partial file
                                // is deleted and before null reaches the caller.
                                output?.flush()
                                output?.close()
                                input?.close()
                            }
                        }

                        // Passing an absolute path makes Room open the copied file rather than a
                        // file in its default database folder.
                        instance = Room.databaseBuilder(
                            context.applicationContext,
                            CityDatabase::class.java, file.absolutePath
                        ).fallbackToDestructiveMigration().allowMainThreadQueries()
                                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE).build()
                    }
                }
            }
            return instance
        }
    }
}
