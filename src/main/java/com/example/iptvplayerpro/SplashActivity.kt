/*
 * Decides the first screen at launch. A device not yet marked as known looks up its record in the
 * Firestore "devices" collection, first under the current ID and then under the legacy six-digit
 * ID, while a 1.5-second timer runs alongside. Whichever finishes first (timer, found record,
 * missing record or failure) routes through checkActivationAndRoute, and the hasRouted flag stops
 * a later arrival from routing again. If the timer has already routed, a snapshot that arrives
 * afterwards still updates local state but does not route. checkActivationAndRoute sends an
 * invalid trial to activation; otherwise routeUser picks the next screen.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.example.iptvplayerpro.utils.ActivationManager
import com.example.iptvplayerpro.utils.PrefManager
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

class SplashActivity : BaseActivity() {

    // Tracks whether we already navigated so that the timeout handler
    // and the Firestore callback don't both route.
    private var hasRouted = false
    /**
     * Uses the main looper, so the timeout runnable runs on the UI thread, the same thread as the
     * default Firestore listeners, and the plain hasRouted flag is read and written from one
     * thread.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Known devices skip the network entirely and route at once; only unknown devices wait on
        // Firestore.
        if (!ActivationManager.isKnownExistingDevice()) {
            // Route anyway if Firestore hasn't answered within 1.5s
            val timeoutRunnable = Runnable {
                if (!hasRouted) {
                    hasRouted = true
                    checkActivationAndRoute()
                }
            }
            timeoutHandler.postDelayed(timeoutRunnable, 1500)

            val firestore = FirebaseFirestore.getInstance()
            val deviceId = ActivationManager.getDeviceId()

            // Applies the stored device record locally, then routes
            val applySnapshotAndRoute: (DocumentSnapshot) -> Unit = { snapshot ->
                ActivationManager.setKnownExistingDevice(true)

                // Trial start: keep the earlier of the server's and the local first-seen time
                val serverFirstSeenMs = snapshot.getLong("firstSeenTimestamp")
                    ?: snapshot.getTimestamp("createdAt")?.toDate()?.time
                    ?: snapshot.getTimestamp("activationDate")?.toDate()?.time
                    ?: snapshot.getLong("trialDaysLeft")?.let { daysLeft -> 
                        val daysUsed = (10L - daysLeft.coerceIn(0L, 10L))
                        // Used only when no timestamp field is present: it back-dates from
                        // trialDaysLeft clamped to 0..10. For example, 7 days left gives 3 used,
                        // so the result is now minus 3 × 86,400,000 ms; a negative count clamps to
                        // 0 and gives now minus 10 days.
                        System.currentTimeMillis() - (daysUsed * 24L * 60L * 60L * 1000L)
                    }

                if (serverFirstSeenMs != null && serverFirstSeenMs > 0) {
                    val currentFirstSeen = ActivationManager.getFirstLaunchTime()
                    // Only ever moves the stored first-launch time earlier; a server time later
                    // than the local one is ignored.
                    if (serverFirstSeenMs < currentFirstSeen) {
                        ActivationManager.setFirstLaunchTime(serverFirstSeenMs)
                    }
                }

                val isPaid = snapshot.getBoolean("isPaid") == true ||
                             snapshot.getBoolean("isActivated") == true
                if (isPaid) {
                    // Either flag being true activates the device; since nothing here sets
                    // activation to false, a record with neither flag leaves an existing local
                    // activation as it is.
                    ActivationManager.setActivated(true)
                }

                val remoteDeviceType = snapshot.getString("deviceType")
                if (!PrefManager.isDeviceTypeSet &&
                    (remoteDeviceType == "tv" || remoteDeviceType == "mobile")) {
                    // A device type already chosen locally wins; from the server only "tv" or
                    // "mobile" is accepted, and any other value is ignored.
                    PrefManager.deviceType = remoteDeviceType
                    PrefManager.isDeviceTypeSet = true
                }

                if (!hasRouted) {
                    hasRouted = true
                    checkActivationAndRoute()
                }
            }

            firestore.collection("devices").document(deviceId).get()
                .addOnSuccessListener { snapshot ->
                    if (snapshot != null && snapshot.exists()) {
                        // Cancels the timer so it cannot route a second time after this path has
                        // routed.
                        timeoutHandler.removeCallbacks(timeoutRunnable)
                        applySnapshotAndRoute(snapshot)
                    } else {
                        // Lets also check the OLD 6-digit ID if it's different
                        val legacyDeviceId = ActivationManager.getLegacySixDigitId()
                        // A second lookup is made only when the legacy ID differs; when the IDs
                        // are equal, the missing record leads straight to routing on local state.
                        if (legacyDeviceId != deviceId) {
                            firestore.collection("devices").document(legacyDeviceId).get()
                                .addOnSuccessListener { legacySnap ->
                                    timeoutHandler.removeCallbacks(timeoutRunnable)
                                    if (legacySnap != null && legacySnap.exists()) {
                                        applySnapshotAndRoute(legacySnap)
                                    } else {
                                        if (!hasRouted) {
                                            hasRouted = true
                                            checkActivationAndRoute()
                                        }
                                    }
                                }
                                .addOnFailureListener {
                                    timeoutHandler.removeCallbacks(timeoutRunnable)
                                    if (!hasRouted) {
                                        hasRouted = true
                                        checkActivationAndRoute()
                                    }
                                }
                        } else {
                            timeoutHandler.removeCallbacks(timeoutRunnable)
                            if (!hasRouted) {
                                hasRouted = true
                                checkActivationAndRoute()
                            }
                        }
                    }
                }
                .addOnFailureListener {
                    // Any failure of the first lookup, such as having no network, falls back to
                    // routing on local state alone.
                    timeoutHandler.removeCallbacks(timeoutRunnable)
                    if (!hasRouted) {
                        hasRouted = true
                        checkActivationAndRoute()
                    }
                }
        } else {
            // Known device: route right away.
            hasRouted = true
            checkActivationAndRoute()
        }
    }

    private fun checkActivationAndRoute() {
        // An invalid trial goes to ActivationActivity and skips routeUser's language, device-type
        // and profile checks.
        if (!ActivationManager.isTrialValid()) {
            startActivity(Intent(this, ActivationActivity::class.java))
            finish()
            return
        }
        routeUser()
    }

    // Routing order:
    //   1. Language not set  → LanguageSelectionActivity
    //   2. Device type not set → DeviceTypeActivity
    //   3. Auto-login active  → MainActivity
    //   4. Otherwise          → ProfileSelectionActivity
    private fun routeUser() {
        val destination: Intent = when {
            PrefManager.appLanguage     == null -> Intent(this, LanguageSelectionActivity::class.java)
            !PrefManager.isDeviceTypeSet             -> Intent(this, DeviceTypeActivity::class.java)
            // Auto-login applies only while the saved profile ID still matches an existing
            // profile; a stale ID falls through to profile selection.
            PrefManager.autoLoginProfileId != null &&
            PrefManager.getProfiles().any {
                it.id == PrefManager.autoLoginProfileId
            } -> {
                // Records the auto-login profile as the current one before MainActivity is
                // started.
                PrefManager.currentProfileId = 
                    PrefManager.autoLoginProfileId!!
                
                Intent(this, MainActivity::class.java)
            }
            else -> Intent(this, ProfileSelectionActivity::class.java)
        }
        startActivity(destination)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing removes the splash from the back stack, so Back from the destination does not
        // return here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Remove any pending timeout callbacks to prevent leaks
        timeoutHandler.removeCallbacksAndMessages(null)
    }
}
