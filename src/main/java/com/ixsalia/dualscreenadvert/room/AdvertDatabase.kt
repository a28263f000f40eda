/*
 * Holds one process-wide Room database in advert.db for the play-log table; the first getDatabase
 * call builds it and later calls reuse it.
 */
package com.ixsalia.dualscreenadvert.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ixsalia.dualscreenadvert.room.dao.AdvertDao
import com.ixsalia.dualscreenadvert.room.entity.PlayLog

@Database(entities = [PlayLog::class],version = 2,exportSchema = true)
abstract class AdvertDatabase:RoomDatabase() {
    abstract fun playLogDao(): AdvertDao


    companion object {
        /**
         * Volatile lets the unlocked null check see an instance that another thread has already
         * built.
         */
        @Volatile
        private var instance: AdvertDatabase? = null

        fun getDatabase(context: Context): AdvertDatabase? {
            val name="advert.db"
            if (instance == null) {
                synchronized(AdvertDatabase::class.java) {
                    // The check is repeated under the lock so that two racing threads never build
                    // two databases.
                    if (instance == null) {
                        // If the schema version changes and no migration is given, the tables are
                        // dropped and rebuilt empty.
                        instance = Room.databaseBuilder(
                            context.applicationContext,
                            AdvertDatabase::class.java, name
                        ).fallbackToDestructiveMigration()
                                .allowMainThreadQueries()
                                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE).build()
                    }
                }
            }
            return instance
        }
    }
}
