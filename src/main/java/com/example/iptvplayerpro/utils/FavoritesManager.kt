/*
 * Stores the user's StreamItem favorites as a single Gson JSON string in SharedPreferences. Every
 * change decodes the whole list, edits a copy and writes the whole list back. init must be called
 * before any other member, because they all read prefs.
 */
package com.example.iptvplayerpro.utils

import android.content.Context
import android.content.SharedPreferences
import com.example.iptvplayerpro.models.StreamItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object FavoritesManager {
    private const val PREF_NAME = "IPTVPlayerProFavorites"
    private const val KEY_FAVORITES = "favorites_list"

    private lateinit var prefs: SharedPreferences
    private val gson = Gson()

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun addFavorite(item: StreamItem) {
        val currentList = getFavorites().toMutableList()
        // An entry counts as a duplicate when both streamId and name match; adding one again
        // changes nothing and skips the write.
        if (currentList.indexOfFirst { it.streamId == item.streamId && it.name == item.name } == -1) {
            currentList.add(item)
            saveFavorites(currentList)
        }
    }

    fun removeFavorite(streamId: Int?) {
        if (streamId == null) return
        val currentList = getFavorites().toMutableList()
        // Removal and lookup compare the id with either streamId or seriesId, so one call removes
        // every entry that matches on either field.
        currentList.removeAll { it.streamId == streamId || it.seriesId == streamId }
        saveFavorites(currentList)
    }

    fun isFavorite(streamId: Int?): Boolean {
        if (streamId == null) return false
        return getFavorites().any { it.streamId == streamId || it.seriesId == streamId }
    }

    fun getFavorites(): List<StreamItem> {
        val json = prefs.getString(KEY_FAVORITES, null) ?: return emptyList()
        // The TypeToken carries the generic List<StreamItem> type, so Gson builds the elements as
        // StreamItem.
        val type: Type = object : TypeToken<List<StreamItem>>() {}.type
        return try {
            // Malformed JSON, or a null result hit by the !!, is caught and returned as an empty
            // list.
            gson.fromJson<List<StreamItem>>(json, type)!!
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun saveFavorites(favorites: List<StreamItem>) {
        val json = gson.toJson(favorites)
        prefs.edit().putString(KEY_FAVORITES, json).apply()
    }
}
