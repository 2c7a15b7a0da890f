/*
 * Keeps the device's Firestore record under the devices collection and the locally stored playlist
 * profiles in step, in both directions. init must run first, because it sets the context used for
 * broadcasts and cache clearing. It then fetches the device document once, attaches a live
 * listener, and runs a status pass. That pass restores the trial origin, activation and device
 * type, may look for a legacy record, and ends by merge-writing a status record with network
 * details. Each incoming snapshot becomes an M3U or Xtream profile, with Xtream credentials
 * authenticated on IO coroutines before they are saved, and outcomes are announced through local
 * broadcasts. Local changes go back up through pushProfileToFirestore and
 * clearProfileFromFirestore.
 */
package com.example.iptvplayerpro.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.example.iptvplayerpro.models.Profile
import com.example.iptvplayerpro.network.ApiClient
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

import com.google.firebase.firestore.SetOptions
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Synchronizes Xtream credentials and M3U playlist URLs with the device document in Firestore.
 */
object PlaylistSyncManager {

    private const val TAG = "PlaylistSyncManager"
    /**
     * One shared Firestore instance serves every read, write and listener in this object.
     */
    private val db = FirebaseFirestore.getInstance()
    /**
     * Set only by init; since it is lateinit, any broadcast or cache clear that runs before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    /**
     * Holds the single live document listener, so that startListening can remove the previous one
     * before attaching a new one.
     */
    private var listenerRegistration: ListenerRegistration? = null
    /**
     * Keys of Xtream authentications now running. Keys are added from Firestore callbacks and
     * removed on IO coroutines, hence the synchronized set.
     */
    private val authInFlight = Collections.synchronizedSet(mutableSetOf<String>())

    /**
     * Broadcast after a profile is added, renamed or re-authenticated and made current.
     */
    const val ACTION_PROFILE_SYNCED = "com.example.iptvplayerpro.ACTION_PROFILE_SYNCED"
    const val ACTION_PROFILE_SYNC_FAILED = "com.example.iptvplayerpro.ACTION_PROFILE_SYNC_FAILED"
    /**
     * Carries the readable error text on the ACTION_PROFILE_SYNC_FAILED broadcast.
     */
    const val EXTRA_ERROR_MESSAGE = "extra_error_message"

    /**
     * The listener and the status pass each read the same document independently. Their callbacks
     * may arrive in either order, and both end up in restoreExistingDeviceStateFromSnapshot.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        val deviceId = ActivationManager.getDeviceId()
        Log.d(TAG, "Initializing Firestore Sync for Device ID: $deviceId (MAC: ${ActivationManager.getVirtualMac()})")

        // Start listening for real-time changes under /devices/{deviceId}
        startListening(deviceId)

        // Update last active status & basic metadata in Firestore.
        // This also runs the Legacy Migration logic to restore 
        // older devices with 6-digit IDs or MAC-based IDs.
        syncAndUpdateDeviceStatus(deviceId)
    }

    /**
     * Synchronise l'état de l'appareil dans Firestore, en vérifiant si l'appareil est un ancien
     * appareil à restaurer (migration de 6 chiffres ou ancien VirtualMac).
     */
    fun updateDeviceStatus(context: Context? = null, customDeviceId: String? = null) {
        // Falls back to the current device id, so a caller can target a different document by
        // passing customDeviceId.
        val deviceId = customDeviceId ?: ActivationManager.getDeviceId()

        syncAndUpdateDeviceStatus(deviceId)
    }

    /**
     * Decision tree. An existing, activated document goes straight to the status push. An
     * existing, unactivated one gets a legacy check with isNewNativeDocument false, so createdAt
     * is not stamped again. A missing one gets a legacy check with true. Every path ends in
     * exactly one pushDeviceStatusToFirestore.
     */
    private fun syncAndUpdateDeviceStatus(deviceId: String) {
        val deviceRef = db.collection("devices").document(deviceId)

        deviceRef.get()
            .addOnSuccessListener { snapshot ->
                if (snapshot != null && snapshot.exists()) {
                    // 1. Document NATIF (basé sur le VirtualMac actuel) -> Restauration de l'origine et du paiement
                    restoreExistingDeviceStateFromSnapshot(snapshot)
                    // Either flag counts as activated; a missing field gives null, which does not
                    // equal true.
                    val isActivated = snapshot.getBoolean("isPaid") == true || snapshot.getBoolean("isActivated") == true
                    
                    if (!isActivated) {
                        // 1b. Vérification de migration de comptes/legacy si l'appareil n'est pas activé
                        checkLegacyMigration(deviceId, false)
                    } else {
                        pushDeviceStatusToFirestore(deviceId, false)
                    }
                } else {
                    // 2. Document NATIF introuvable -> Recherche d'un compte Legacy / 6 chiffres
                    checkLegacyMigration(deviceId, true)
                }
            }
            .addOnFailureListener {
                // A failed read passes false, so the push never stamps createdAt or isPaid=false
                // onto a document that may already exist.
                pushDeviceStatusToFirestore(deviceId, false)
            }
    }

    /**
     * Vérifie si un appareil existe dans la collection des devices sous un ancien identifiant.
     */
    private fun checkLegacyMigration(targetMacId: String, isNewNativeDocument: Boolean) {
        // Two former identities are tried in turn: a document named by the six-digit id, then any
        // document whose virtualMac field holds the deterministic MAC.
        val legacyId = ActivationManager.getLegacySixDigitId()
        val legacyMagMac = ActivationManager.getDeterministicMagMac()
        
        // When the current id already equals the legacy id, the legacy document is the native one
        // just read, so the search is skipped.
        if (legacyId == targetMacId) {
            pushDeviceStatusToFirestore(targetMacId, isNewNativeDocument)
            return
        }

        // Every branch, failures included, finishes with a status push to the target id, so the
        // device is never left without a status write.
        db.collection("devices").document(legacyId).get()
            .addOnSuccessListener { snapshot ->
                if (snapshot != null && snapshot.exists()) {
                    applyLegacySnapshot(targetMacId, snapshot, isNewNativeDocument)
                } else {
                    // Essayer via le champ virtualMac
                    db.collection("devices")
                        .whereEqualTo("virtualMac", legacyMagMac)
                        .limit(1)
                        .get()
                        .addOnSuccessListener { queryResult ->
                            val doc = queryResult?.documents?.firstOrNull()
                            if (doc != null && doc.exists()) {
                                applyLegacySnapshot(targetMacId, doc, isNewNativeDocument)
                            } else {
                                // No legacy record was found, so the isNewNativeDocument flag from
                                // the caller decides whether createdAt and the unpaid flags are
                                // written.
                                pushDeviceStatusToFirestore(targetMacId, isNewNativeDocument)
                            }
                        }
                        .addOnFailureListener {
                            pushDeviceStatusToFirestore(targetMacId, isNewNativeDocument)
                        }
                }
            }
            .addOnFailureListener {
                pushDeviceStatusToFirestore(targetMacId, isNewNativeDocument)
            }
    }

    /**
     * Fusionne le document Firestore découvert sous son ancien ID (6 chiffres ou ancien VirtualMac)
     * vers le nouvel identifiant matériel permanent.
     */
    private fun applyLegacySnapshot(targetMacId: String, legacySnap: DocumentSnapshot, isNewNativeDocument: Boolean) {
        // Restoring first puts the older trial origin and paid flag into local state before the
        // push below reports them.
        restoreExistingDeviceStateFromSnapshot(legacySnap)
        
        // Only playlist fields present as strings are copied. Absent ones are left out, so the
        // merge keeps whatever the target document already has.
        val mergedUpdates = hashMapOf<String, Any>()
        legacySnap.getString("serverUrl")?.let { mergedUpdates["serverUrl"] = it }
        legacySnap.getString("username")?.let { mergedUpdates["username"] = it }
        legacySnap.getString("password")?.let { mergedUpdates["password"] = it }
        legacySnap.getString("playlistUrl")?.let { mergedUpdates["playlistUrl"] = it }
        legacySnap.getString("playlistType")?.let { mergedUpdates["playlistType"] = it }
        legacySnap.getString("name")?.let { mergedUpdates["name"] = it }
        
        // Records which document the data came from; the target then carries this id as a trace of
        // the migration.
        mergedUpdates["migratedFromLegacyId"] = legacySnap.id

        if (mergedUpdates.isNotEmpty()) {
            // The merge write is not awaited and its outcome is not observed.
            db.collection("devices").document(targetMacId).set(mergedUpdates, SetOptions.merge())
        }
        
        // Synchronise directement les détails du profil si trouvés
        handleDocumentSnapshot(legacySnap)
        // The handleDocumentSnapshot call above imports the legacy playlist into local profiles.
        // This push then reports the restored trial and activation state under the new id.
        pushDeviceStatusToFirestore(targetMacId, isNewNativeDocument)
    }

    /**
     * Lit les données stockées dans Firestore pour récupérer le statut d'activation,
     * la date d'origine du compte et le type d'appareil.
     */
    private fun restoreExistingDeviceStateFromSnapshot(snapshot: DocumentSnapshot) {
        // Shared by the status pass, the legacy merge and every listener snapshot, so it must stay
        // idempotent.
        if (!snapshot.exists()) return

        ActivationManager.setKnownExistingDevice(true)

        // 1. Restauration de l'origine du compte
        var originMillis = snapshot.getLong("firstSeenTimestamp")
        // Origin fallbacks, in order: firstSeenTimestamp in epoch millis, then the createdAt
        // timestamp, then the activationDate timestamp, then a value derived from trialDaysLeft.
        if (originMillis == null) {
            originMillis = snapshot.getTimestamp("createdAt")?.toDate()?.time
        }
        if (originMillis == null) {
            originMillis = snapshot.getTimestamp("activationDate")?.toDate()?.time
        }
        if (originMillis == null) {
            // Calcul à rebours depuis les jours restants si on a uniquement cette donnée
            val daysLeft = snapshot.getLong("trialDaysLeft")
            if (daysLeft != null) {
                // Treats 10 days as the full span. For trialDaysLeft 3, consumed is 7 and the
                // origin is now minus 7 × 86,400,000 = 604,800,000 ms. A value of 15 is clamped to
                // 10 (origin now); a value of -2 is clamped to 0 (origin ten days back).
                val consumedDays = 10L - daysLeft.coerceIn(0, 10)
                originMillis = System.currentTimeMillis() - (consumedDays * 24L * 60L * 60_000L)
            }
        }

        // The origin only ever moves earlier. A recovered value at or after the local first
        // launch, or one that is zero or negative, is ignored, so a remote record can shorten the
        // local trial but never extend it.
        if (originMillis != null && originMillis > 0) {
            // Ne retarder la date que si l'origine récupérée est réellement plus ancienne que celle du local
            if (originMillis < ActivationManager.getFirstLaunchTime()) {
                ActivationManager.setFirstLaunchTime(originMillis)
                Log.d(TAG, "Ancien appareil reconnu ! Date d'origine restaurée : $originMillis (Jours restants: ${ActivationManager.getTrialDaysLeft()})")
            }
        }

        // 2. Synchroniser l'état d'activation si non activé localement mais actif sur Firestore
        val isPaid = snapshot.getBoolean("isPaid") ?: false
        val isActivatedRemote = snapshot.getBoolean("isActivated") ?: false
        // Activation only goes one way. A remote paid or activated flag switches local activation
        // on, while a remote false never clears it. The broadcast fires only on that transition.
        if ((isPaid || isActivatedRemote) && !ActivationManager.isActivated()) {
            ActivationManager.setActivated(true)
            // Notifier toutes les activités que l'application est passée Premium
            val premiumIntent = android.content.Intent("com.example.iptvplayerpro.ACTION_PREMIUM_ACTIVATED")
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(premiumIntent)
        }
        
        // 3. Synchroniser le type d'appareil si défini
        val remoteDeviceType = snapshot.getString("deviceType")
        // The remote type is adopted only if no type was chosen locally and it is exactly "tv" or
        // "mobile"; any other string is ignored.
        if (!PrefManager.isDeviceTypeSet && 
            (remoteDeviceType == "tv" || remoteDeviceType == "mobile")) {
            PrefManager.deviceType = remoteDeviceType
            PrefManager.isDeviceTypeSet = true
        }
    }

    /**
     * Runs on a fresh IO scope that no lifecycle owns. The network lookup is best effort: any
     * failure leaves the defaults, and the write still happens.
     */
    private fun pushDeviceStatusToFirestore(deviceId: String, isNewNativeDocument: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            var ip = "Unknown"
            var country = "Unknown"
            var isp = "Unknown"
            var lat = 0.0
            var lon = 0.0

            try {
                val url = URL("https://ipwho.is/")
                // Wrapped through Firebase Performance so the request appears in network traces.
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 3000
                connection.readTimeout = 3000
                
                // A non-200 response keeps every "Unknown" and 0.0 default.
                if (connection.responseCode == 200) {
                    val textResponse = connection.inputStream.bufferedReader().use { it.readText() }
                    val json = JSONObject(textResponse)
                    // A missing success field counts as success; only an explicit false discards
                    // the body.
                    if (json.optBoolean("success", true)) {
                        ip = json.optString("ip", "Unknown")
                        country = json.optString("country", "Unknown")
                        lat = json.optDouble("latitude", 0.0)
                        lon = json.optDouble("longitude", 0.0)
                        
                        val connObj = json.optJSONObject("connection")
                        if (connObj != null) {
                            val asn = connObj.optInt("asn", 0)
                            val org = connObj.optString("org", "")
                            // Example: asn 1234 with org "Example Net" gives "AS1234 Example Net".
                            // Asn 1234 with an empty org gives "AS1234" after trim. Asn 0 gives
                            // the org alone, which may be empty.
                            isp = if (asn > 0) "AS$asn $org".trim() else org
                        }
                    }
                }
            } catch (e: Exception) {
                // Fail gracefully if no internet or API blocked
            }

            // The same id is written under three field names. The trial values are read after any
            // restore has moved the first launch time earlier, so they reflect the recovered
            // origin.
            val updatesMap = hashMapOf<String, Any>(
                "deviceId" to deviceId,
                "macAddress" to deviceId,
                "virtualMac" to deviceId,
                "legacyDeviceId" to ActivationManager.getLegacySixDigitId(),
                "devicePin" to ActivationManager.getDevicePin(),
                "firstSeenTimestamp" to ActivationManager.getFirstLaunchTime(),
                "isTrialValid" to ActivationManager.isTrialValid(),
                "trialDaysLeft" to ActivationManager.getTrialDaysLeft(),
                "status" to "Online",
                "lastActive" to com.google.firebase.Timestamp.now(),
                "appVersion" to "2.0.1",
                "brand" to Build.BRAND,
                "model" to Build.MODEL,
                "ip" to ip,
                "country" to country,
                "asn" to isp,
                "lat" to lat,
                "lon" to lon
            )

            // Only a device type the user has chosen is sent, so the default is not read back as a choice.
            if (PrefManager.isDeviceTypeSet) updatesMap["deviceType"] = PrefManager.deviceType
            // The paid and activated flags are written as true for an activated device. For an
            // existing unactivated document they are left out, so the merge keeps the remote
            // values. For a new document they are written as false, with createdAt.
            if (ActivationManager.isActivated()) {
                updatesMap["isPaid"] = true
                updatesMap["isActivated"] = true
            } else if (isNewNativeDocument) {
                updatesMap["isPaid"] = false
                updatesMap["isActivated"] = false
                updatesMap["createdAt"] = com.google.firebase.Timestamp.now()
            }

            // Not awaited. Because the listener watches this same document, the write comes back
            // as a fresh snapshot.
            db.collection("devices").document(deviceId)
                .set(updatesMap, SetOptions.merge())
        }
    }

    /**
     * Runs for the initial fetch, every listener event and legacy imports, so the same playlist
     * values reach the sync functions many times; their equality checks keep repeats from adding
     * profiles.
     */
    private fun handleDocumentSnapshot(snapshot: DocumentSnapshot) {
        if (!snapshot.exists()) return

        // Restaurer l'état de paiement/trial dès que le document existe (même s'il n'y a pas de playlist)
        restoreExistingDeviceStateFromSnapshot(snapshot)

        val xtreamUrl = snapshot.getString("serverUrl")
        val xtreamUser = snapshot.getString("username")
        val xtreamPass = snapshot.getString("password")
        val m3uUrl = snapshot.getString("playlistUrl")
        val playlistType = snapshot.getString("playlistType")
        // An empty name is later replaced by "Playlist M3U" or the Xtream username.
        val listName = snapshot.getString("name") ?: ""

        // Precedence: an explicit M3U type with a URL wins. Otherwise a complete Xtream triple is
        // used. Otherwise any playlist URL is treated as M3U. For example, type "XTREAM" with a
        // URL but no password falls through to the M3U branch.
        if (playlistType == "M3U" && !m3uUrl.isNullOrEmpty()) {
            syncM3uProfile(m3uUrl, listName)
        } else if (!xtreamUrl.isNullOrEmpty() && !xtreamUser.isNullOrEmpty() && !xtreamPass.isNullOrEmpty()) {
            syncXtreamProfile(xtreamUrl, xtreamUser, xtreamPass, listName)
        } else if (!m3uUrl.isNullOrEmpty()) {
            syncM3uProfile(m3uUrl, listName)
        }
    }

    private fun startListening(deviceId: String) {
        // Dropping the old registration keeps repeated init calls from stacking listeners on the
        // document.
        listenerRegistration?.remove()
        
        // The one-time get and the listener's first event usually deliver the same document, so
        // handleDocumentSnapshot runs twice at startup.
        val docRef = db.collection("devices").document(deviceId)

        // 1. Explicitly fetch the document once at startup
        docRef.get()
            .addOnSuccessListener { snapshot ->
                if (snapshot != null && snapshot.exists()) {
                    Log.d(TAG, "Initial fetch success for existing device $deviceId")
                    handleDocumentSnapshot(snapshot)
                }
            }
            .addOnFailureListener { error ->
                Log.e(TAG, "Initial fetch failed for device $deviceId", error)
            }

        // 2. Set up real-time listener for later changes to the document
        listenerRegistration = docRef.addSnapshotListener { snapshot, error ->
            if (error != null) {
                // Errors are only logged, and the registration is kept in listenerRegistration.
                Log.e(TAG, "Listen failed for device $deviceId", error)
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                handleDocumentSnapshot(snapshot)
            }
        }
    }

    private fun syncM3uProfile(m3uUrl: String, listName: String) {
        // The default name applies to both the plain M3U profile and a converted Xtream one.
        val name = listName.ifEmpty { "Playlist M3U" }
        
        // Handle linking M3U Xtream style encoded into a get.php url to Xtream credentials
        // e.g. http://server.example:8080/get.php?username=xxx&password=yyy&type=m3u_plus&output=ts
        try {
            val uri = Uri.parse(m3uUrl)
            val path = uri.path ?: ""
            if (path.contains("get.php")) {
                val user = uri.getQueryParameter("username")
                val pass = uri.getQueryParameter("password")
                if (!user.isNullOrEmpty() && !pass.isNullOrEmpty()) {
                    val scheme = uri.scheme ?: "http"
                    val host = uri.host ?: ""
                    // Android's Uri returns -1 when the link has no explicit port, which leaves
                    // the port out of the base.
                    val port = uri.port
                    val portPart = if (port != -1) ":$port" else ""
                    val baseUrl = "$scheme://$host$portPart"
                    // We found it's an Xtream URL. Let's convert it to Xtream sync!
                    syncXtreamProfile(baseUrl, user, pass, name)
                    return
                }
            }
        } catch (e: Exception) {
            // A parse failure is only logged; the link is then handled as a plain M3U.
            Log.e(TAG, "Failed to parse M3U URL: ${e.message}")
        }

        // Standard M3U Handling
        val existingProfile = PrefManager.getProfiles().find { it.serverUrl == m3uUrl }
        if (existingProfile == null) {
            Log.d(TAG, "New M3U profile from portal. Adding...")
            // Epoch seconds as a string; for example, 12,345,678 ms becomes "12345".
            val lastUpdated = (System.currentTimeMillis() / 1000).toString()
            val newProfile = Profile(
                name = name,
                serverUrl = m3uUrl,
                username = "",
                password = "",
                accountStatus = "Active",
                expDateTimestamp = "Unlimited",
                maxConnections = "1",
                lastRefreshDate = System.currentTimeMillis(),
                createdAtTimestamp = lastUpdated,
            )
            PrefManager.addProfile(newProfile)
            // The new profile becomes current, and the stream caches are cleared so that the next
            // load reads from this source.
            PrefManager.currentProfileId = newProfile.id
            
            // Clean API disk cache
            StreamRepository.clearAll()
            ApiClient.clearDiskCache(appContext)
            
            notifyProfileSynced()
            clearPortalCredentials()
        } else {
            // Check for name changes
            if (existingProfile.name != name) {
                Log.d(TAG, "M3U profile name update from portal.")
                existingProfile.name = name
                PrefManager.updateProfile(existingProfile)
                StreamRepository.clearAll()
                ApiClient.clearDiskCache(appContext)
                notifyProfileSynced()
                clearPortalCredentials()
            } else {
                clearPortalCredentials()
            }
        }
    }

    private fun syncXtreamProfile(serverUrl: String, username: String, password: String, listName: String) {
        // An Xtream profile is identified by server URL plus username. A changed password or name
        // re-authenticates under the existing id, so the stored entry is replaced in place.
        val existingProfile = PrefManager.getProfiles().find { it.serverUrl == serverUrl && it.username == username }

        if (existingProfile == null) {
            Log.d(TAG, "New Xtream profile from portal. Authenticating...")
            authenticateAndAddProfile(serverUrl, username, password, listName)
        } else {
            // The name is compared with the same default that authenticateAndAddProfile stores, so
            // an empty portal name does not trigger re-authentication on every snapshot.
            if (existingProfile.password != password || existingProfile.name != listName.ifEmpty { username }) {
                Log.d(TAG, "Xtream profile update from portal. Re-authenticating...")
                authenticateAndAddProfile(serverUrl, username, password, listName, existingProfile.id)
            } else {
                clearPortalCredentials()
            }
        }
    }

    private fun authenticateAndAddProfile(serverUrl: String, username: String, password: String, listName: String, existingId: String? = null) {
        // Snapshots of the same playlist that arrive while it is being checked (the first fetch
        // and the listener's first delivery, a status write) start no second import.
        val key = "$serverUrl|$username|$password|$listName"
        // The key includes the password and name, so a snapshot with changed values still starts
        // its own check. An exact duplicate returns at once, with no broadcast.
        if (!authInFlight.add(key)) return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val apiService = ApiClient.getService(appContext, serverUrl)
                val authRes = apiService.authenticate(username, password)

                // Only auth == 1 is accepted; a missing userInfo counts as failed credentials.
                if (authRes.userInfo != null && authRes.userInfo.auth == 1) {
                    val name = listName.ifEmpty { username }
                    val status = authRes.userInfo.status ?: "Unknown"
                    // Fields the server leaves out get fixed defaults: "0" for dates, "1" for
                    // connections, "Unknown" for status.
                    val expDate = authRes.userInfo.expDate ?: "0"
                    val maxConns = authRes.userInfo.maxConnections ?: "1"
                    val createdAtStr = authRes.userInfo.createdAt ?: "0"

                    var profile = Profile(
                        name = name,
                        serverUrl = serverUrl,
                        username = username,
                        password = password,
                        accountStatus = status,
                        expDateTimestamp = expDate,
                        maxConnections = maxConns,
                        lastRefreshDate = System.currentTimeMillis(),
                        createdAtTimestamp = createdAtStr,
                    )

                    if (existingId != null) {
                        // Copying the existing id lets updateProfile replace the stored entry. A
                        // new profile keeps the id it was constructed with, which becomes current
                        // below.
                        profile = profile.copy(id = existingId)
                        PrefManager.updateProfile(profile)
                        Log.d(TAG, "Profile updated: $username")
                    } else {
                        PrefManager.addProfile(profile)
                        Log.d(TAG, "Profile added: $username")
                    }
                    
                    // The profile is made current on updates too, not only on additions.
                    PrefManager.currentProfileId = profile.id
                    // Clear caching to load immediately
                    StreamRepository.clearAll()
                    ApiClient.clearDiskCache(appContext)
                    
                    notifyProfileSynced()
                    clearPortalCredentials()
                } else {
                    Log.e(TAG, "Authentication failed for portal sync")
                    // Invalid credentials broadcast a failure and leave local profiles untouched.
                    notifyProfileSyncError("Identifiants Xtream invalides")
                    clearPortalCredentials()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to sync profile: ${e.message}")
                notifyProfileSyncError("Erreur de connexion: ${e.localizedMessage}")
                clearPortalCredentials()
            } finally {
                // The finally block releases the key on every path, so a later snapshot with the
                // same values can try again.
                authInFlight.remove(key)
            }
        }
    }
    
    /**
     * Pushes a local profile to Firestore so admins can view it in the dashboard.
     */
    fun pushProfileToFirestore(profile: Profile) {
        val deviceId = ActivationManager.getDeviceId()
        // An empty username and password mark an M3U list. Fields of the other type are deleted,
        // so handleDocumentSnapshot later sees only one playlist kind.
        val updatesMap = if (profile.username.isEmpty() && profile.password.isEmpty()) {
            // This is an M3U list. Clear Xtream specific fields and fill playlistUrl.
            hashMapOf<String, Any>(
                "playlistUrl" to profile.serverUrl,
                "name" to profile.name,
                "serverUrl" to FieldValue.delete(),
                "username" to FieldValue.delete(),
                "password" to FieldValue.delete(),
                "playlistType" to "M3U",
                "updatedAt" to FieldValue.serverTimestamp()
            )
        } else {
            // This is an Xtream list. Clear M3U fields and fill serverUrl, username, and password.
            hashMapOf<String, Any>(
                "serverUrl" to profile.serverUrl,
                "username" to profile.username,
                "password" to profile.password,
                "name" to profile.name,
                "playlistUrl" to FieldValue.delete(),
                "playlistType" to "XTREAM",
                "updatedAt" to FieldValue.serverTimestamp()
            )
        }

        val docRef = db.collection("devices").document(deviceId)
        // Merge changes only the listed fields; status and activation fields stay. The echoed
        // snapshot matches the local profile, so the sync functions' equality checks stop any
        // re-import.
        docRef.set(updatesMap, SetOptions.merge())
            .addOnSuccessListener {
                Log.d(TAG, "Profile successfully synced to Firestore: ${profile.name}")
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Error syncing profile to Firestore", e)
            }
            
        // Also refresh the device status document
        updateDeviceStatus()
    }

    /**
     * Both notifiers use appContext, so they require init to have run.
     */
    private fun notifyProfileSynced() {
        val intent = Intent(ACTION_PROFILE_SYNCED)
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    private fun notifyProfileSyncError(errorMsg: String) {
        val intent = Intent(ACTION_PROFILE_SYNC_FAILED).apply {
            putExtra(EXTRA_ERROR_MESSAGE, errorMsg)
        }
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }
    
    /**
     * Clears (deletes) active playlist credentials from the device document in Firestore.
     */
    fun clearProfileFromFirestore() {
        val deviceId = ActivationManager.getDeviceId()
        // Deleting all six playlist fields makes later snapshots match no branch in
        // handleDocumentSnapshot. Local profiles are not removed.
        val updatesMap = hashMapOf<String, Any>(
            "serverUrl" to FieldValue.delete(),
            "username" to FieldValue.delete(),
            "password" to FieldValue.delete(),
            "playlistUrl" to FieldValue.delete(),
            "playlistType" to FieldValue.delete(),
            "name" to FieldValue.delete()
        )

        // Merge keeps the status and activation fields; only failures are logged.
        db.collection("devices").document(deviceId)
            .set(updatesMap, SetOptions.merge())
            .addOnFailureListener { e ->
                Log.e(TAG, "Failed to clear profile from Firestore", e)
            }
    }

    /**
     * Called at the end of every sync path. Because the document keeps the playlist fields, later
     * snapshots repeat them, and the equality checks in the sync functions decide whether anything
     * changes.
     */
    private fun clearPortalCredentials() {
        // Les identifiants restent dans Firestore afin de rester visibles sur le dashboard Admin
        Log.d(TAG, "Conserving portal credentials in Firestore for Admin Dashboard visibility.")
    }
}
