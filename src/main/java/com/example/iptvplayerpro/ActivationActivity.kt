/*
 * Shows the device's activation state and sends the user onward once the device is paid for. The
 * screen reads local state from ActivationManager and fills in the device id, PIN, status text and
 * a QR code. It then looks up the device's Firestore document to learn whether it is paid,
 * creating the document if it does not exist. A local broadcast receiver, live only between
 * onResume and onPause, re-runs that check or moves on to profile selection when other components
 * report activation or a finished sync. A paid result, or a sync while activated or in trial,
 * replaces the task with the next screen.
 */
package com.example.iptvplayerpro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ActivationActivity : com.example.iptvplayerpro.BaseActivity() {

    private lateinit var tvTitle: TextView
    private lateinit var tvSubtitle: TextView
    private lateinit var tvDeviceId: TextView
    private lateinit var ivQrCode: ImageView
    /**
     * Shared toast-like box used by every status message on this screen; it stays GONE until
     * showLuxuriousActivationMessage makes it visible.
     */
    private lateinit var tvActivationStatusBox: TextView

    /**
     * Fades the box in over 500 ms and schedules a 500 ms fade-out 60 000 ms later, after which
     * the box is set to GONE so it takes no layout space.
     */
    private fun showLuxuriousActivationMessage(message: String) {
        tvActivationStatusBox.text = message
        tvActivationStatusBox.visibility = View.VISIBLE
        tvActivationStatusBox.alpha = 0f
        tvActivationStatusBox.animate().alpha(1f).setDuration(500).start()

        Handler(Looper.getMainLooper()).postDelayed({
            tvActivationStatusBox.animate().alpha(0f).setDuration(500).withEndAction {
                tvActivationStatusBox.visibility = View.GONE
            }
        }, 60000)
    }

    /**
     * Reacts to two local broadcast actions. An activation notice triggers a visible Firestore
     * check. A sync notice moves to profile selection only when the device is activated or still
     * in trial.
     */
    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.example.iptvplayerpro.ACTION_PREMIUM_ACTIVATED") {
                checkActivationStatus(com.example.iptvplayerpro.utils.ActivationManager.getDeviceId(), silent = false)
            } else if (intent?.action == "com.example.iptvplayerpro.ACTION_PROFILE_SYNCED") {
                // If we were on activation screen but just synced, we can move to profile selection
                if (com.example.iptvplayerpro.utils.ActivationManager.isActivated() || com.example.iptvplayerpro.utils.ActivationManager.isTrialValid()) {
                    showLuxuriousActivationMessage("playlist_synced".let { getString(R.string.playlist_synced) })
                    // The 1500 ms delay leaves the sync message on screen briefly before
                    // CLEAR_TASK removes this activity along with the rest of the task.
                    Handler(Looper.getMainLooper()).postDelayed({
                        val intentMain = Intent(this@ActivationActivity, com.example.iptvplayerpro.ProfileSelectionActivity::class.java)
                        intentMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intentMain)
                    }, 1500)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val filter = android.content.IntentFilter().apply {
            addAction("com.example.iptvplayerpro.ACTION_PREMIUM_ACTIVATED")
            addAction("com.example.iptvplayerpro.ACTION_PROFILE_SYNCED")
        }
        // Registering here and unregistering in onPause keeps the receiver alive only while the
        // screen is in the foreground, so broadcasts sent while it is paused are not received.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation)

        tvTitle = findViewById(R.id.tvTitle)
        tvSubtitle = findViewById(R.id.tvSubtitle)
        tvDeviceId = findViewById(R.id.tvDeviceId)
        ivQrCode = findViewById(R.id.ivQrCode)
        tvActivationStatusBox = findViewById(R.id.tvActivationStatusBox)
        val btnRefresh = findViewById<android.widget.Button>(R.id.btnRefreshStatus)
        val btnQuit = findViewById<android.widget.Button>(R.id.btnQuit)
        val btnContinueTrial = findViewById<android.widget.Button>(R.id.btnContinueTrial)
        val tvWebsiteUrl = findViewById<TextView>(R.id.tvWebsiteUrl)
        val btnOpenWebsite = findViewById<android.widget.Button>(R.id.btnOpenWebsite)

        val btnLang = findViewById<View>(R.id.btnLanguageActivation)
        btnLang.setOnClickListener {
            startActivity(Intent(this, com.example.iptvplayerpro.LanguageSelectionActivity::class.java))
        }

        // Menu Buttons
        val btnHome = findViewById<TextView>(R.id.btnMenuHome)
        val btnSubs = findViewById<TextView>(R.id.btnMenuSubs)
        val btnContact = findViewById<TextView>(R.id.btnMenuContact)

        val openUrl = { url: String ->
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
            startActivity(intent)
        }

        // These menu entries open fixed pages in whatever app handles ACTION_VIEW.
        btnHome.setOnClickListener { openUrl("https://media-portal.example/") }
        btnSubs.setOnClickListener { openUrl("https://media-portal.example/tv-plan") }
        btnContact.setOnClickListener { openUrl("https://media-portal.example/contact/") }


        // refreshUI runs before the network check so the screen shows the locally stored state at
        // once; the check calls refreshUI again when Firestore answers.
        refreshUI()
        tvDeviceId.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start()
                v.setBackgroundColor(android.graphics.Color.parseColor("#33FFFFFF"))
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start()
                v.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
        }
        // Silent here, so opening the screen shows no status messages; a paid result still
        // navigates away after the delay.
        checkActivationStatus(com.example.iptvplayerpro.utils.ActivationManager.getDeviceId(), silent = true)
        tvDeviceId.setOnClickListener { showModifyIdDialog() }

        val isTv = com.example.iptvplayerpro.utils.PrefManager.deviceType == "tv"
        // On TV the subscriptions entry is hidden, while home and contact are made visible.
        if (isTv) {
            btnHome.visibility = View.VISIBLE
            btnSubs.visibility = View.GONE
            btnContact.visibility = View.VISIBLE
        }

        val tvActivationInstructions = findViewById<TextView>(R.id.tvActivationInstructions)
        ivQrCode.visibility = View.VISIBLE // ALWAYS VISIBLE

        // On TV the open-website button is hidden and only the URL text stays clickable; both
        // branches set the same instruction text.
        if (isTv) {
            tvWebsiteUrl.visibility = View.VISIBLE
            btnOpenWebsite.visibility = View.GONE
            
            tvActivationInstructions.text = getString(R.string.activation_instructions_tv)
        } else {
            tvWebsiteUrl.visibility = View.VISIBLE
            btnOpenWebsite.visibility = View.VISIBLE
            btnOpenWebsite.text = getString(R.string.activate_manage_playlist_btn)
            
            tvActivationInstructions.text = getString(R.string.activation_instructions_tv)
        }

        // Builds the activation page URL from the current device id, sent as both mac and id, plus
        // the PIN and the app language, which falls back to "fr" when none is stored. The id is
        // URI-encoded, but unlike generateQrCode it is not trimmed or uppercased.
        val openWeb = {
            val id = com.example.iptvplayerpro.utils.ActivationManager.getDeviceId()
            val pin = com.example.iptvplayerpro.utils.ActivationManager.getDevicePin()
            val encodedId = android.net.Uri.encode(id)
            val lang = com.example.iptvplayerpro.utils.PrefManager.appLanguage ?: "fr"
            val baseUrl = getString(R.string.website_url)
            
            // Pass the id as both mac and id parameters
            val url = "$baseUrl?mac=$encodedId&id=$encodedId&pin=$pin&lang=$lang"
            
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
            startActivity(intent)
        }

        tvWebsiteUrl.setOnClickListener { openWeb() }
        btnOpenWebsite.setOnClickListener { openWeb() }

        // The trial shortcut is offered only to devices that are in trial and not yet activated;
        // it opens login and finishes this screen.
        if (com.example.iptvplayerpro.utils.ActivationManager.isTrialValid() && !com.example.iptvplayerpro.utils.ActivationManager.isActivated()) {
            btnContinueTrial.visibility = View.VISIBLE
            btnContinueTrial.setOnClickListener {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        } else {
            btnContinueTrial.visibility = View.GONE
        }

        btnRefresh.setOnClickListener {
            // Uses the default silent = false, so the user sees progress and result messages.
            checkActivationStatus(com.example.iptvplayerpro.utils.ActivationManager.getDeviceId())
        }

        btnQuit.setOnClickListener {
            // Really quit the app (close all activities)
            finishAffinity()
        }
    }

    /**
     * Redraws everything derived from ActivationManager. It also reports the device to
     * PlaylistSyncManager and redraws the QR code, so every refresh repeats those two calls as
     * well.
     */
    private fun refreshUI() {
        val deviceId = com.example.iptvplayerpro.utils.ActivationManager.getDeviceId()
        val pin = com.example.iptvplayerpro.utils.ActivationManager.getDevicePin()
        
        tvDeviceId.text = deviceId
        findViewById<TextView>(R.id.tvVirtualMac)?.visibility = View.GONE
        
        val tvPin = findViewById<TextView>(R.id.tvDevicePin)
        tvPin?.text = getString(R.string.device_pin_label, pin)

        tvTitle.text = getString(R.string.activation_status_title)

        val isActivated = com.example.iptvplayerpro.utils.ActivationManager.isActivated()
        val isTrialValid = com.example.iptvplayerpro.utils.ActivationManager.isTrialValid()
        val daysLeft = com.example.iptvplayerpro.utils.ActivationManager.getTrialDaysLeft()

        // Activation wins over trial: an activated device shows the activated text even if its
        // trial is also still valid.
        val statusText = when {
            isActivated -> getString(R.string.activation_status_activated)
            isTrialValid -> getString(R.string.activation_status_trial)
            else -> getString(R.string.activation_status_expired)
        }

        val subtitleBuilder = StringBuilder()
        subtitleBuilder.append(statusText).append("\n\n")
        // Example: a trial device with daysLeft 3.7 gets the status line, a blank line, a
        // remaining-days line for 3 (toInt truncates), and then the validity label. An activated
        // device gets only the status line and the blank line.
        if (!isActivated) {
            if (isTrialValid) {
                subtitleBuilder.append(getString(R.string.trial_days_remaining, daysLeft.toInt())).append("\n")
            }
            subtitleBuilder.append(getString(R.string.trial_validity_label))
        }

        tvSubtitle.text = subtitleBuilder.toString()
        com.example.iptvplayerpro.utils.PlaylistSyncManager.updateDeviceStatus(this, deviceId)
        generateQrCode(deviceId, ivQrCode)
    }

    /**
     * Lets the user replace the device id with a custom one, or clear it back to the default.
     * Either change re-runs the visible status check and re-initialises PlaylistSyncManager for
     * the new id.
     */
    private fun showModifyIdDialog() {
        val inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        val etId = android.widget.EditText(this).apply {
            setText(com.example.iptvplayerpro.utils.ActivationManager.getDeviceId())
            hint = "00:1A:79:XX:XX:XX"
            this.inputType = inputType
            // Input is capped at 17 characters and uppercased while typing; the real acceptance
            // check is normalizeMacAddress.
            filters = arrayOf(android.text.InputFilter.LengthFilter(17))
            setSingleLine()
        }
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(getString(R.string.modify_device_id_title))
            .setMessage(getString(R.string.modify_device_id_desc))
            .setView(etId)
            .setPositiveButton(getString(R.string.save)) { _, _ ->
                val newId = com.example.iptvplayerpro.utils.ActivationManager.normalizeMacAddress(etId.text.toString())
                // A null result from normalizeMacAddress means the input was rejected: nothing is
                // stored and only the error message is shown.
                if (newId != null) {
                    // The id must be stored before refreshUI, because refreshUI and the QR code
                    // read the id back from ActivationManager.
                    com.example.iptvplayerpro.utils.ActivationManager.setCustomDeviceId(newId)
                    refreshUI()
                    checkActivationStatus(newId, silent = false)
                    com.example.iptvplayerpro.utils.PlaylistSyncManager.init(this)
                    showLuxuriousActivationMessage("id_modified_success".let { getString(R.string.id_modified_success) })
                } else {
                    showLuxuriousActivationMessage("device_id_must_be_6_digits".let { getString(R.string.device_id_must_be_6_digits) })
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .setNeutralButton(getString(R.string.reset_default)) { _, _ ->
                com.example.iptvplayerpro.utils.ActivationManager.setCustomDeviceId(null)
                // Passing null to setCustomDeviceId clears the custom id, so getDeviceId here
                // returns the default id that the check then uses.
                refreshUI()
                checkActivationStatus(com.example.iptvplayerpro.utils.ActivationManager.getDeviceId(), silent = false)
                com.example.iptvplayerpro.utils.PlaylistSyncManager.init(this)
            }
            .show()
    }

    /**
     * Encodes the same activation URL that openWeb uses as a 512×512 QR bitmap, but from a
     * trimmed, uppercased copy of the id. Any encoding exception is only printed, so the ImageView
     * keeps its previous image.
     */
    private fun generateQrCode(deviceId: String, imageView: ImageView) {
        try {
            val normalizedId = deviceId.trim().uppercase()
            val encodedId = android.net.Uri.encode(normalizedId)
            val pin = com.example.iptvplayerpro.utils.ActivationManager.getDevicePin()
            val detectedLang = com.example.iptvplayerpro.utils.PrefManager.appLanguage ?: "fr"
            
            val baseUrl = getString(R.string.website_url)
            val url = "$baseUrl?mac=$encodedId&id=$encodedId&pin=$pin&lang=${detectedLang}".trim()

            val barcodeEncoder = com.journeyapps.barcodescanner.BarcodeEncoder()
            val bitmap = barcodeEncoder.encodeBitmap(url, com.google.zxing.BarcodeFormat.QR_CODE, 512, 512)
            imageView.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads devices/<deviceId> from Firestore. An existing document can lower the local
     * first-launch time and mark the device activated. A missing document is created with default
     * values. silent suppresses all messages but not the navigation that follows a paid result.
     */
    private fun checkActivationStatus(deviceId: String, silent: Boolean = false) {
        if (!silent) showLuxuriousActivationMessage("activating_device".let { getString(R.string.activation_status_title) + "..." })
        val db = com.google.firebase.firestore.FirebaseFirestore.getInstance()
        val devCol = db.collection("devices")
        
        devCol.document(deviceId).get()
            .addOnSuccessListener { snap ->
                if (snap != null && snap.exists()) {
                    com.example.iptvplayerpro.utils.ActivationManager.setKnownExistingDevice(true)
                    // Remote first-seen time: firstSeenTimestamp, else createdAt, else activationDate
                    var remoteTs = snap.getLong("firstSeenTimestamp")
                    if (remoteTs == null) {
                        remoteTs = snap.getTimestamp("createdAt")?.toDate()?.time
                        if (remoteTs == null) remoteTs = snap.getTimestamp("activationDate")?.toDate()?.time
                    }
                    
                    // The local first-launch time only ever moves earlier. For example, a remote
                    // 1000 with a local 5000 sets 1000, while a remote 9000 or 0 changes nothing.
                    if (remoteTs != null && remoteTs > 0 && remoteTs < com.example.iptvplayerpro.utils.ActivationManager.getFirstLaunchTime()) {
                        com.example.iptvplayerpro.utils.ActivationManager.setFirstLaunchTime(remoteTs)
                    }

                    // Either flag counts; a field that is missing or not a boolean counts as
                    // false.
                    val isPaid = snap.getBoolean("isPaid") == true || snap.getBoolean("isActivated") == true
                    if (isPaid) {
                        com.example.iptvplayerpro.utils.ActivationManager.setActivated(true)
                        if (!silent) showLuxuriousActivationMessage("app_activated".let { getString(R.string.app_activated) })
                        // After 2 s the user goes to profile selection, clearing the task, if
                        // profiles exist; otherwise the user goes to login. This screen is
                        // finished in both cases.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (com.example.iptvplayerpro.utils.PrefManager.getProfiles().isNotEmpty()) {
                                // If we have profiles, go to profile selection
                                val intentMain = Intent(this@ActivationActivity, com.example.iptvplayerpro.ProfileSelectionActivity::class.java)
                                intentMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intentMain)
                            } else {
                                // If not, go to Login to set them up
                                startActivity(Intent(this@ActivationActivity, com.example.iptvplayerpro.LoginActivity::class.java))
                            }
                            finish()
                        }, 2000)
                    } else {
                        if (!silent) showLuxuriousActivationMessage("payment_not_validated".let { getString(R.string.payment_not_validated) })
                    }
                } else {
                    // A missing document is registered with unpaid flags, the local first-launch
                    // time, the id under three keys, the PIN and device build info. deviceType is
                    // written only if one has been chosen, and location fields are filled with
                    // default values.
                    val data = hashMapOf<String, Any?>(
                        "isPaid" to false,
                        "isActivated" to false,
                        "createdAt" to com.google.firebase.Timestamp.now(),
                        "firstSeenTimestamp" to com.example.iptvplayerpro.utils.ActivationManager.getFirstLaunchTime(),
                        "virtualMac" to deviceId,
                        "macAddress" to deviceId,
                        "devicePin" to com.example.iptvplayerpro.utils.ActivationManager.getDevicePin(),
                        "deviceType" to com.example.iptvplayerpro.utils.PrefManager.deviceType.takeIf { com.example.iptvplayerpro.utils.PrefManager.isDeviceTypeSet },
                        "status" to "Online",
                        "deviceId" to deviceId,
                        "appVersion" to "2.0.1",
                        "brand" to android.os.Build.BRAND,
                        "model" to android.os.Build.MODEL,
                        "ip" to "Unknown",
                        "country" to "Unknown",
                        "asn" to "Unknown",
                        "lat" to 0.0,
                        "lon" to lonDefault()
                    )
                    // The merge write is started but not awaited; its success or failure is not
                    // observed here.
                    db.collection("devices").document(deviceId).set(data, com.google.firebase.firestore.SetOptions.merge())
                    if (!silent) {
                        showLuxuriousActivationMessage("device_not_registered".let { getString(R.string.device_not_registered) })
                    }
                }
                // Runs after both success branches. It does not run on failure, so the screen
                // keeps its last local state.
                refreshUI()
            }
            .addOnFailureListener {
                // A failed read leaves activation state unchanged and only reports the error when
                // the check is not silent.
                if (!silent) showLuxuriousActivationMessage("server_connection_error".let { getString(R.string.server_connection_error) })
            }
    }

    /**
     * Back navigation is allowed only while isTrialValid is true; otherwise a toast asks for
     * activation and the screen stays.
     */
    override fun onBackPressed() {
        if (com.example.iptvplayerpro.utils.ActivationManager.isTrialValid()) {
            super.onBackPressed()
        } else {
            android.widget.Toast.makeText(this, getString(R.string.please_activate_app), android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Supplies the lon value written into a new device document.
     */
    private fun lonDefault(): Double = 0.0
}
