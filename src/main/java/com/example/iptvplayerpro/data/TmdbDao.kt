/*
 * Reads and writes cached TMDb lookups by their key.
 */
package com.example.iptvplayerpro.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Called off the main thread (TmdbManager runs on Dispatchers.IO). */
@Dao
interface TmdbDao {
    /**
     * Returns null for a key never cached. Inserting an existing key replaces the whole row.
     */
    @Query("SELECT * FROM tmdb_cache WHERE `key` = :key")
    fun getCache(key: String): TmdbCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCache(entity: TmdbCacheEntity)
}
