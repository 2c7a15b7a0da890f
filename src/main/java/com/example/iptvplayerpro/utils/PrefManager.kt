/*
 * Keeps the app's settings and its IPTV account profiles in SharedPreferences, behind a singleton
 * that must get a Context through init before any other call, because every accessor reads the
 * lateinit prefs. Profiles are stored as one Gson JSON list under "profiles_list". The per-account
 * properties (server, credentials, status, alias, avatar) load that whole list, find the entry
 * whose id equals currentProfileId, change it and save the list back. saveProfiles keeps
 * currentProfileId pointing at a stored profile, or null. Resume positions for playback live in a
 * separate preferences file as one "id:ms" string, which each save reads and rewrites in full.
 */
package com.example.iptvplayerpro.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import com.example.iptvplayerpro.models.Profile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object PrefManager {
    private const val PREF_NAME = "IPTVPlayerProPrefs"
    private const val PREF_PLAYBACK_POSITIONS = "playback_positions"
    private const val POSITIONS_KEY = "positions_map"
    /**
     * Assigned only in init; reading any property or profile before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    private val gson = Gson()

    /**
     * prefs is assigned first because both the TV check and the migration below go through
     * accessors that read it.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        
        // --- DETECCIÓN AUTOMÁTICA DE TV (solo si el tipo aún no se ha fijado) ---
        if ((context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            // A device type fixed earlier, by this check or by an explicit setter call, is not
            // overwritten. On non-TV devices nothing is written, and deviceType falls back to
            // "mobile".
            if (!isDeviceTypeSet) {
                deviceType = "tv"
                isDeviceTypeSet = true
            }
        }
        
        // This runs on every init. It does nothing once a profile list can be read, so repeated
        // launches do not migrate twice.
        migrateLegacyDataToProfile()
    }

    private fun migrateLegacyDataToProfile() {
        // getProfiles also returns an empty list when the stored JSON cannot be parsed, so an
        // unreadable list lets migration run again if legacy credentials remain.
        val profiles = getProfiles()
        // Any readable profile list means migration already ran or profiles exist. Legacy
        // credentials that an older version left beside them are dropped, so an emptied profile
        // list does not bring them back.
        if (profiles.isNotEmpty()) {
            prefs.edit().remove("username").remove("password").apply()
            return
        }

        val oldUsername = prefs.getString("username", "") ?: ""
        // Migration needs a non-empty legacy username; without one nothing is created and
        // currentProfileId is left as it was.
        if (oldUsername.isNotEmpty()) {
            // An empty or missing alias falls back to the username, so a legacy account "u1" with
            // no alias becomes a profile named "u1".
            val oldAlias = prefs.getString("profile_alias", "")?.takeIf { it.isNotEmpty() } ?: oldUsername
            val oldServer = prefs.getString("server_url", "") ?: ""
            val oldPassword = prefs.getString("password", "") ?: ""
            val oldStatus = prefs.getString("account_status", "Unknown") ?: "Unknown"
            val oldExp = prefs.getString("exp_date", "0") ?: "0"
            val oldConn = prefs.getString("max_connections", "1") ?: "1"
            val oldCreated = prefs.getString("created_at", "0") ?: "0"
            val oldLastRef = prefs.getLong("last_refresh_date", 0L)

            val migratedProfile = Profile(
                name = oldAlias,
                serverUrl = oldServer,
                username = oldUsername,
                password = oldPassword,
                accountStatus = oldStatus,
                expDateTimestamp = oldExp,
                maxConnections = oldConn,
                lastRefreshDate = oldLastRef,
                createdAtTimestamp = oldCreated,
                avatarId = 0
            )
            // saveProfiles already points currentProfileId at this profile when the old id matches
            // nothing, and the line below sets it explicitly.
            saveProfiles(listOf(migratedProfile))
            // The legacy credentials are consumed, so an emptied profile list does not bring them back.
            prefs.edit().remove("username").remove("password").apply()
            currentProfileId = migratedProfile.id
        }
    }

    /**
     * Separates the "mobile" default of deviceType from a value that was actually chosen, so init
     * can tell whether auto-detection may still apply.
     */
    var isDeviceTypeSet: Boolean
        get() = prefs.getBoolean("is_device_type_set", false)
        set(value) = prefs.edit().putBoolean("is_device_type_set", value).apply()

    var deviceType: String
        get() = prefs.getString("device_type", "mobile") ?: "mobile"
        set(value) = prefs.edit().putString("device_type", value).apply()

    var parentalPin: String?
        get() = prefs.getString("parental_pin", null)
        set(value) = prefs.edit().putString("parental_pin", value).apply()

    var useHardwareDecoder: Boolean
        get() = prefs.getBoolean("use_hardware_decoder_v2", true)
        set(value) = prefs.edit().putBoolean("use_hardware_decoder_v2", value).apply()

    var use24HourFormat: Boolean
        get() = prefs.getBoolean("use_24_hour_format", true)
        set(value) = prefs.edit().putBoolean("use_24_hour_format", value).apply()

    var autoStartLiveTv: Boolean
        get() = prefs.getBoolean("auto_start_live_tv", false)
        set(value) = prefs.edit().putBoolean("auto_start_live_tv", value).apply()

    var autoResumeLastChannel: Boolean
        get() = prefs.getBoolean("auto_resume_last_channel", false)
        set(value) = prefs.edit().putBoolean("auto_resume_last_channel", value).apply()

    var fastZapping: Boolean
        get() = prefs.getBoolean("fast_zapping", false)
        set(value) = prefs.edit().putBoolean("fast_zapping", value).apply()

    var useExternalPlayer: Boolean
        get() = prefs.getBoolean("use_external_player", false)
        set(value) = prefs.edit().putBoolean("use_external_player", value).apply()

    var networkBufferSize: Int
        get() = prefs.getInt("network_buffer_size_v2", 2)
        set(value) = prefs.edit().putInt("network_buffer_size_v2", value).apply()

    /**
     * -1 is returned when no stream id has been stored.
     */
    var lastPlayedStreamId: Int
        get() = prefs.getInt("last_played_stream_id", -1)
        set(value) = prefs.edit().putInt("last_played_stream_id", value).apply()

    var lastPlayedStreamUrl: String
        get() = prefs.getString("last_played_stream_url", "") ?: ""
        set(value) = prefs.edit().putString("last_played_stream_url", value).apply()

    var lastPlayedStreamName: String
        get() = prefs.getString("last_played_stream_name", "") ?: ""
        set(value) = prefs.edit().putString("last_played_stream_name", value).apply()

    var lastPlayedCategoryId: String
        get() = prefs.getString("last_played_category_id", "") ?: ""
        set(value) = prefs.edit().putString("last_played_category_id", value).apply()

    var lastPlayedContentType: String
        get() = prefs.getString("last_played_content_type", "live") ?: "live"
        set(value) = prefs.edit().putString("last_played_content_type", value).apply()

    var dataSaverMode: Boolean
        get() = prefs.getBoolean("data_saver_mode", false)
        set(value) = prefs.edit().putBoolean("data_saver_mode", value).apply()

    var errorLogsEnabled: Boolean
        get() = prefs.getBoolean("error_logs_enabled", true)
        set(value) = prefs.edit().putBoolean("error_logs_enabled", value).apply()

    var colorTheme: Int
        get() = prefs.getInt("color_theme", 0)
        set(value) = prefs.edit().putInt("color_theme", value).apply()

    // --- CONFIGURACIÓN DE BORDE RGB PERSONALIZABLE ---
    var rgbBorderEnabled: Boolean
        get() = prefs.getBoolean("rgb_border_enabled", false)
        set(value) = prefs.edit().putBoolean("rgb_border_enabled", value).apply()

    var rgbBorderSpeed: Int
        get() = prefs.getInt("rgb_border_speed", 2)
        set(value) = prefs.edit().putInt("rgb_border_speed", value).apply()

    var rgbBorderThickness: Int
        get() = prefs.getInt("rgb_border_thickness", 1)
        set(value) = prefs.edit().putInt("rgb_border_thickness", value).apply()

    var rgbBorderStyle: Int
        get() = prefs.getInt("rgb_border_style", 0)
        set(value) = prefs.edit().putInt("rgb_border_style", value).apply()

    var useDeinterlace: Boolean
        get() = prefs.getBoolean("use_deinterlace_v2", false)
        set(value) = prefs.edit().putBoolean("use_deinterlace_v2", value).apply()

    /**
     * Not backed by preferences: reads always give "vlc" and writes are discarded.
     */
    var defaultPlayer: String
        get() = "vlc"
        set(_) {}

    var adisEnabled: Boolean
        get() = prefs.getBoolean("adis_enabled", true)
        set(value) = prefs.edit().putBoolean("adis_enabled", value).apply()

    var appLanguage: String?
        get() = prefs.getString("app_language", null)
        set(value) = prefs.edit().putString("app_language", value).apply()

    var autoLoginProfileId: String?
        get() = prefs.getString("auto_login_profile_id", null)
        set(value) = prefs.edit().putString("auto_login_profile_id", value).apply()

    /**
     * Null means no active profile. The per-account properties below then return their defaults,
     * and their setters store nothing.
     */
    var currentProfileId: String?
        get() = prefs.getString("current_profile_id", null)
        set(value) = prefs.edit().putString("current_profile_id", value).apply()

    fun getProfiles(): List<Profile> {
        // A missing key yields an empty list without touching Gson.
        val json = prefs.getString("profiles_list", null) ?: return emptyList()
        // The TypeToken keeps the element type, so Gson builds Profile objects rather than generic
        // maps despite type erasure.
        val type = object : TypeToken<List<Profile>>() {}.type
        return try {
            // fromJson returns null for empty or "null" JSON, which is mapped to an empty list.
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun saveProfiles(profiles: List<Profile>) {
        val json = gson.toJson(profiles)
        prefs.edit().putString("profiles_list", json).apply()
        
        // The active id is re-checked against the saved list. With the active id "b" and a saved
        // list [a, c], currentProfileId becomes "a"; an empty list clears it to null.
        if (profiles.isEmpty()) {
            currentProfileId = null
        } else if (profiles.none { it.id == currentProfileId }) {
            currentProfileId = profiles.first().id
        }
    }

    fun addProfile(profile: Profile) {
        // The profile is appended without checking for an existing id, so adding the same id twice
        // stores two entries.
        val list = getProfiles().toMutableList()
        list.add(profile)
        saveProfiles(list)
        if (currentProfileId == null) {
            currentProfileId = profile.id
        }
    }

    fun updateProfile(profile: Profile) {
        val list = getProfiles().toMutableList()
        val index = list.indexOfFirst { it.id == profile.id }
        // An id not found in the list is ignored, and nothing is written.
        if (index != -1) {
            list[index] = profile
            saveProfiles(list)
        }
    }

    fun deleteProfile(profileId: String) {
        val list = getProfiles().toMutableList()
        // Every entry with the id is removed. If it was the active profile, saveProfiles switches
        // to the first remaining one, or to null.
        list.removeAll { it.id == profileId }
        saveProfiles(list)
    }

    fun getCurrentProfile(): Profile? {
        // Each call decodes the full JSON list, so every per-account getter and setter below
        // parses it again.
        val id = currentProfileId ?: return null
        return getProfiles().find { it.id == id }
    }

    var serverUrl: String
        get() = getCurrentProfile()?.serverUrl ?: ""
        set(value) {
            // The profile is a fresh object decoded from JSON, so changing it has no effect until
            // updateProfile saves the list. With no active profile the value is dropped.
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.serverUrl = value
                updateProfile(profile)
            }
        }

    var username: String
        get() = getCurrentProfile()?.username ?: ""
        set(value) {
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.username = value
                updateProfile(profile)
            }
        }

    var password: String
        get() = getCurrentProfile()?.password ?: ""
        set(value) {
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.password = value
                updateProfile(profile)
            }
        }

    /**
     * A currentProfileId that matches no stored profile counts as logged out.
     */
    fun isLoggedIn(): Boolean {
        return getCurrentProfile() != null
    }

    fun setLoggedIn(value: Boolean) {}

    var accountStatus: String
        get() = getCurrentProfile()?.accountStatus ?: "Unknown"
        set(value) {
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.accountStatus = value
                updateProfile(profile)
            }
        }

    var expDateTimestamp: String
        get() = getCurrentProfile()?.expDateTimestamp ?: "0"
        set(value) {
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.expDateTimestamp = value
                updateProfile(profile)
            }
        }

    var maxConnections: String
        get() = getCurrentProfile()?.maxConnections ?: "1"
        set(value) {
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.maxConnections = value
                updateProfile(profile)
            }
        }

    var createdAtTimestamp: String
        get() = getCurrentProfile()?.createdAtTimestamp ?: "0"
        set(value) {
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.createdAtTimestamp = value
                updateProfile(profile)
            }
        }

    var profileAlias: String
        get() = getCurrentProfile()?.name ?: ""
        set(value) {
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.name = value
                updateProfile(profile)
            }
        }

    var lastRefreshDate: Long
        get() = getCurrentProfile()?.lastRefreshDate ?: 0L
        set(value) {
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.lastRefreshDate = value
                updateProfile(profile)
            }
        }

    var avatarId: Int
        get() = getCurrentProfile()?.avatarId ?: 0
        set(value) {
            val profile = getCurrentProfile()
            if (profile != null) {
                profile.avatarId = value
                updateProfile(profile)
            }
        }

    /**
     * Only the active id is cleared; the stored profiles, credentials included, remain, and
     * isLoggedIn turns false.
     */
    fun logout() {
        currentProfileId = null
    }

    fun savePlaybackPosition(context: Context, streamId: Int, positionMs: Long, durationMs: Long) {
        // A separate preferences file, so positions are not mixed with the settings kept in prefs.
        val prefs = context.getSharedPreferences(PREF_PLAYBACK_POSITIONS, Context.MODE_PRIVATE)
        val existingData = prefs.getString(POSITIONS_KEY, "") ?: ""
        // The stored form is "id:ms" pairs joined by commas. An empty string splits into one empty
        // piece, which the ":" filter drops. A piece whose part after the colon is not a number
        // makes toLong throw NumberFormatException.
        val positionsMap = existingData.split(",").filter { it.contains(":") }.associate { 
            val parts = it.split(":")
            parts[0] to parts[1].toLong()
        }.toMutableMap()

        // Positions in the first or last 5% are treated as unstarted or finished and removed. With
        // durationMs = 100000, 3000 (< 5000) and 96000 (> 95000) are removed, while 50000 is
        // stored. With durationMs ≤ 0 the position is always stored.
        if (durationMs > 0 && (positionMs < durationMs * 0.05 || positionMs > durationMs * 0.95)) {
            positionsMap.remove(streamId.toString())
        } else {
            positionsMap[streamId.toString()] = positionMs
        }

        // Example output: "12:34000,15:500". Each save rewrites the whole string, so the cost
        // grows with the number of saved streams.
        val serializedData = positionsMap.entries.joinToString(",") { "${it.key}:${it.value}" }
        prefs.edit().putString(POSITIONS_KEY, serializedData).apply()
    }

    fun getSavedPlaybackPosition(context: Context, streamId: Int): Long {
        val prefs = context.getSharedPreferences(PREF_PLAYBACK_POSITIONS, Context.MODE_PRIVATE)
        val existingData = prefs.getString(POSITIONS_KEY, "") ?: ""
        // Same parsing as in savePlaybackPosition, with the same exception on a malformed number.
        val positionsMap = existingData.split(",").filter { it.contains(":") }.associate { 
            val parts = it.split(":")
            parts[0] to parts[1].toLong()
        }
        // 0 is returned when no position is saved, including after a position near the start or
        // end was removed, so playback starts from the beginning.
        return positionsMap[streamId.toString()] ?: 0L
    }
}
