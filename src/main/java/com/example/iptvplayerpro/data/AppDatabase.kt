/*
 * Room database holding only the TMDb cache table, opened once per process through getDatabase.
 */
package com.example.iptvplayerpro.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TmdbCacheEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun tmdbDao(): TmdbDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked locking: once the instance exists, the volatile read skips the lock, and
         * the second check inside synchronized stops two threads from building two databases.
         */
        fun getDatabase(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database")
                .build()
                .also { instance = it }
        }
    }
}
