/*
 * Keeps the activation flag, the trial clock and the device identifiers in one private
 * SharedPreferences file. init must run first, because it assigns prefs and androidId, and any
 * member that reads prefs throws until it has run. During init the hardware MAC is read from
 * sysfs, from the network interfaces or from the Wi-Fi service and then stored, with a hash of the
 * Android ID as the fallback, and the first launch time is recorded once. Device ID, PIN and trial
 * answers are all computed later from these stored values, and custom values written through the
 * setters take precedence.
 */
package com.example.iptvplayerpro.utils

import android.content.Context
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.provider.Settings
import java.io.File
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit

object ActivationManager {
    private const val PREF_NAME = "IPTVActivationPrefs"
    private const val KEY_IS_ACTIVATED = "is_activated"
    private const val KEY_FIRST_LAUNCH = "first_launch_time"
    private const val KEY_KNOWN_EXISTING_DEVICE = "known_existing_device"
    private const val KEY_CUSTOM_DEVICE_ID = "custom_device_id"
    private const val KEY_CUSTOM_DEVICE_PIN = "custom_device_pin"
    private const val KEY_DEVICE_MAC = "device_mac_address"

    private const val TRIAL_DAYS = 10L

    /**
     * Assigned only in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Filled by init from Settings.Secure, with a fixed placeholder when the system returns null;
     * the deterministic MAC, the six-digit ID and the PIN are all hashed from it.
     */
    private var androidId: String = ""

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown_device"
        val appContext = context.applicationContext
        // readHardwareMac already returns a normalized value or null, so a plain inequality
        // against the normalized stored value is enough to detect a change.
        val readHardwareMac = readHardwareMac(appContext)
        val currentStoredMac = normalizeMacAddress(prefs.getString(KEY_DEVICE_MAC, null))
        if (readHardwareMac != null) {
            // Priorité à l'adresse matérielle lue (système de fichiers, interfaces réseau
            // ou Wi-Fi) : elle remplace toujours une valeur enregistrée différente.
            if (currentStoredMac != readHardwareMac) {
                prefs.edit().putString(KEY_DEVICE_MAC, readHardwareMac).apply()
            }
        } else if (currentStoredMac == null) {
            // Dernier recours seulement : MAC déterministe, stable après redémarrage.
            prefs.edit().putString(KEY_DEVICE_MAC, getDeterministicMagMac()).apply()
        }
        // Register the first launch time once; the trial period is counted from it.
        if (prefs.getLong(KEY_FIRST_LAUNCH, 0L) == 0L) {
            prefs.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply()
        }
    }

    fun isActivated(): Boolean {
        return prefs.getBoolean(KEY_IS_ACTIVATED, false)
    }

    fun setActivated(value: Boolean) {
        prefs.edit().putBoolean(KEY_IS_ACTIVATED, value).apply()
    }

    fun isKnownExistingDevice(): Boolean {
        return prefs.getBoolean(KEY_KNOWN_EXISTING_DEVICE, false)
    }

    fun setKnownExistingDevice(value: Boolean) {
        prefs.edit().putBoolean(KEY_KNOWN_EXISTING_DEVICE, value).apply()
    }

    /**
     * When nothing is stored, this returns the current time, so the caller sees zero elapsed time
     * rather than the epoch.
     */
    fun getFirstLaunchTime(): Long {
        return prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
    }

    /**
     * Non-positive values are ignored, so this setter can never write the 0 that isTrialValid
     * reads as "not recorded".
     */
    fun setFirstLaunchTime(timestampMillis: Long) {
        if (timestampMillis > 0L) {
            prefs.edit().putLong(KEY_FIRST_LAUNCH, timestampMillis).apply()
        }
    }

    /**
     * Activation overrides the trial, and a missing timestamp counts as valid. toDays truncates,
     * so with TRIAL_DAYS at 10 a gap of 9 days 23 hours gives 9 and passes, while exactly 10 days
     * fails.
     */
    fun isTrialValid(): Boolean {
        if (isActivated()) return true
        val firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0L)
        if (firstLaunch == 0L) return true
        val currentTime = System.currentTimeMillis()
        val diffMillis = currentTime - firstLaunch
        val diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis)
        return diffDays < TRIAL_DAYS
    }

    /**
     * Activated devices get 999 as a sentinel above any trial count. With 3 days elapsed the
     * result is 7, and with 12 days it is -2, which is clamped to 0. A missing first launch
     * defaults to now and gives 10.
     */
    fun getTrialDaysLeft(): Long {
        if (isActivated()) return 999L
        val firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
        val currentTime = System.currentTimeMillis()
        val diffMillis = currentTime - firstLaunch
        val diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis)
        val left = TRIAL_DAYS - diffDays
        return if (left <= 0L) 0L else left
    }


    /**
     * Only the normalized MAC form is stored. Null or anything normalizeMacAddress rejects removes
     * the key, so getDeviceId falls back to the stored hardware MAC.
     */
    fun setCustomDeviceId(newId: String?) {
        val normalized = normalizeMacAddress(newId)
        if (normalized == null) {
            prefs.edit().remove(KEY_CUSTOM_DEVICE_ID).apply()
        } else {
            prefs.edit().putString(KEY_CUSTOM_DEVICE_ID, normalized).apply()
        }
    }

    /**
     * Null or blank clears the PIN, and any other value is stored trimmed with no length check;
     * getDevicePin ignores it unless it has exactly 4 characters.
     */
    fun setCustomDevicePin(newPin: String?) {
        if (newPin.isNullOrBlank()) {
            prefs.edit().remove(KEY_CUSTOM_DEVICE_PIN).apply()
        } else {
            prefs.edit().putString(KEY_CUSTOM_DEVICE_PIN, newPin.trim()).apply()
        }
    }

    /**
     * Normalise une adresse MAC au format uppercase avec deux-points. Les valeurs
     * vides, de longueur invalide, nulles (00:00:00:00:00:00) ou de diffusion
     * (FF:FF:FF:FF:FF:FF) sont rejetées.
     */
    fun normalizeMacAddress(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        // Every non-hex character is stripped after uppercasing, so "aa-bb-cc-dd-ee-ff" and
        // "AABB.CCDD.EEFF" both compact to "AABBCCDDEEFF" before the length check.
        val compact = raw.trim().uppercase(Locale.US).replace(Regex("[^0-9A-F]"), "")
        if (compact.length != 12) return null
        // Regroups the hex digits in pairs: "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF".
        val colon = compact.chunked(2).joinToString(":")
        if (colon == "00:00:00:00:00:00" || colon == "FF:FF:FF:FF:FF:FF") return null
        return colon
    }

    /**
     * A hardware candidate must normalize and must also differ from the fixed value
     * 02:00:00:00:00:00, which normalizeMacAddress on its own would accept.
     */
    private fun isValidHardwareMac(mac: String?): Boolean {
        val normalized = normalizeMacAddress(mac) ?: return false
        return normalized != "02:00:00:00:00:00"
    }

    /**
     * Tries three sources in order and returns the first acceptable normalized MAC. Each source
     * has its own try block, so an exception in one moves on to the next, and null is returned
     * only when all three fail.
     */
    private fun readHardwareMac(context: Context): String? {
        // eth0 is checked before wlan0, so a wired address wins when both files are readable.
        val sysPaths = listOf("/sys/class/net/eth0/address", "/sys/class/net/wlan0/address")
        for (path in sysPaths) {
            try {
                val file = File(path)
                if (file.exists() && file.canRead()) {
                    val mac = file.readText().trim()
                    if (isValidHardwareMac(mac)) return normalizeMacAddress(mac)
                }
            } catch (_: Exception) {
            }
        }

        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            // forEach is inline, so the return inside this lambda exits readHardwareMac itself.
            // The eth0 and wlan0 names are tried first, then any non-loopback interface in
            // enumeration order.
            listOf("eth0", "wlan0").forEach { name ->
                val intf = interfaces.firstOrNull { it.name.equals(name, ignoreCase = true) }
                val mac = intf?.hardwareAddress?.formatMacBytes()
                if (isValidHardwareMac(mac)) return normalizeMacAddress(mac)
            }
            for (intf in interfaces) {
                if (intf.isLoopback) continue
                val mac = intf.hardwareAddress?.formatMacBytes()
                if (isValidHardwareMac(mac)) return normalizeMacAddress(mac)
            }
        } catch (_: Exception) {
        }

        try {
            // The Wi-Fi service is the last source, and its address goes through the same
            // validation as the others.
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val mac = wifiManager?.connectionInfo?.macAddress
            if (isValidHardwareMac(mac)) return normalizeMacAddress(mac)
        } catch (_: Exception) {
        }

        return null
    }

    /**
     * Formats only arrays of exactly 6 bytes; %02X on a Byte prints it unsigned, so -1 becomes
     * "FF".
     */
    private fun ByteArray?.formatMacBytes(): String? {
        if (this == null || size != 6) return null
        return joinToString(":") { String.format(Locale.US, "%02X", it) }
    }

    /**
     * Identifiant de l'appareil.
     * Priorité : ID personnalisé, puis MAC enregistrée, puis MAC déterministe de repli.
     */
    fun getDeviceId(): String {
        // Stored values are normalized again, so a malformed entry falls through to the next
        // source instead of being returned.
        prefs.getString(KEY_CUSTOM_DEVICE_ID, null)?.let {
            normalizeMacAddress(it)?.let { mac -> return mac }
        }
        prefs.getString(KEY_DEVICE_MAC, null)?.let {
            normalizeMacAddress(it)?.let { mac -> return mac }
        }
        return getDeterministicMagMac()
    }

    // Alias de getDeviceId().
    fun getDeviceMac(): String = getDeviceId()

    /**
     * Returns the same value as getDeviceId; no separate virtual MAC is stored.
     */
    fun getVirtualMac(): String = getDeviceId()

    /**
     * Génère une MAC au format "00:1A:79:XX:XX:XX" dérivée de manière déterministe
     * à partir de l'ID d'appareil Android.
     */
    fun getDeterministicMagMac(): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            // The salt prefix keeps this digest distinct from the PIN digest of the same Android
            // ID. Only the first three digest bytes are used, each masked to 0..255 and printed as
            // two hex digits after the fixed prefix.
            val hashBytes = digest.digest("MAC_SALT_$androidId".toByteArray())
            val b4 = hashBytes[0].toInt() and 0xFF
            val b5 = hashBytes[1].toInt() and 0xFF
            val b6 = hashBytes[2].toInt() and 0xFF
            String.format(Locale.US, "00:1A:79:%02X:%02X:%02X", b4, b5, b6)
        } catch (e: Exception) {
            // If SHA-256 is unavailable, bits 16-23, 8-15 and 0-7 of the absolute String hash code
            // supply the three bytes, so the same Android ID still maps to the same MAC.
            val fallbackHash = Math.abs(androidId.hashCode())
            val b4 = (fallbackHash shr 16) and 0xFF
            val b5 = (fallbackHash shr 8) and 0xFF
            val b6 = fallbackHash and 0xFF
            String.format(Locale.US, "00:1A:79:%02X:%02X:%02X", b4, b5, b6)
        }
    }

    /**
     * Ancien identifiant à 6 chiffres : l'ID personnalisé s'il compte 6 chiffres,
     * sinon une valeur dérivée de l'ID d'appareil Android.
     */
    fun getLegacySixDigitId(): String {
        val customId = prefs.getString(KEY_CUSTOM_DEVICE_ID, null)?.trim()
        // Only an all-digit custom ID of exactly 6 characters is returned; any other value under
        // the custom key is ignored here.
        if (!customId.isNullOrBlank() && customId.length == 6 && customId.all { it.isDigit() }) {
            return customId
        }

        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(androidId.toByteArray())
            // The first four digest bytes are packed big-endian into an Int, which may be
            // negative; widening to Long before abs keeps the remainder non-negative.
            var num = 0
            for (i in 0 until 4) {
                num = num shl 8
                num = num or (hashBytes[i].toInt() and 0xFF)
            }
            // 100000 plus a remainder below 900000 always gives 100000..999999. For example, a
            // packed value of 1234567 gives 100000 + 334567 = 434567.
            val sixDigit = 100000L + (Math.abs(num.toLong()) % 900000L)
            sixDigit.toString()
        } catch (e: Exception) {
            val sixDigit = 100000L + (Math.abs(androidId.hashCode().toLong()) % 900000L)
            sixDigit.toString()
        }
    }

    /**
     * Retourne le code PIN à 4 chiffres : le PIN personnalisé s'il est valide,
     * sinon une valeur dérivée de l'ID d'appareil Android.
     */
    fun getDevicePin(): String {
        val customPin = prefs.getString(KEY_CUSTOM_DEVICE_PIN, null)
        // A stored PIN of any four characters is returned as it stands.
        if (!customPin.isNullOrBlank() && customPin.length == 4) return customPin

        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest("PIN_SALT_$androidId".toByteArray())
            var num = 0
            for (i in 0 until 4) {
                num = num shl 8
                num = num or (hashBytes[i].toInt() and 0xFF)
            }
            // 1000 plus a remainder below 9000 gives 1000..9999. For example, 12345 leaves 3345,
            // which gives 4345.
            val pin = 1000L + (Math.abs(num.toLong()) % 9000L)
            pin.toString()
        } catch (e: Exception) {
            // Reversing the Android ID makes this fallback hash differ from the six-digit
            // fallback's hash of the same ID.
            val pin = 1000L + (Math.abs(androidId.reversed().hashCode().toLong()) % 9000L)
            pin.toString()
        }
    }
}
