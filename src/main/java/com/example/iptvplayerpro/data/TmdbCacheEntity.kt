package com.example.iptvplayerpro.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A TMDB lookup kept by its cleaned title, prefixed with "series:" for a series. */
@Entity(tableName = "tmdb_cache")
data class TmdbCacheEntity(
    @PrimaryKey val key: String,
    val posterUrl: String?,
    val rating: String?,
    val timestampMs: Long
)
