/*
 * Runs the login screen for adding a playlist profile. It sends the user to activation when the
 * trial is not valid, or to profile selection when profiles already exist and no new one was
 * requested. Otherwise it shows the device ID, PIN and a QR code for the web portal, plus a manual
 * form for Xtream or M3U sources. Manual input passes through authenticateXtream or
 * authenticateM3u, which build a Profile, save it through PrefManager, show a status message and
 * then, after a short delay, either finish or restart the task on ProfileSelectionActivity. A
 * local broadcast receiver, registered at the end of onCreate and removed in onDestroy, leads to
 * the same exit when a portal sync arrives. The fields isAddingNewProfile and initialProfileCount
 * decide which exit is taken.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.iptvplayerpro.models.Profile
import com.example.iptvplayerpro.network.ApiClient
import com.example.iptvplayerpro.utils.ActivationManager
import com.example.iptvplayerpro.utils.PlaylistSyncManager
import com.example.iptvplayerpro.utils.PrefManager
import com.journeyapps.barcodescanner.BarcodeEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : BaseActivity() {
    /**
     * Read from the IS_ADDING_NEW_PROFILE extra; true means the caller expects this screen to
     * finish after a profile is added, and false means success replaces the whole task with
     * profile selection.
     */
    private var isAddingNewProfile = false
    /**
     * Profile count taken at the start of onCreate; onResume compares against it, so in add mode a
     * count going from 2 to 3 finishes the screen.
     */
    private var initialProfileCount = 0
    /**
     * Stays null until the layout is inflated, so showStatusMessage does nothing on the early-exit
     * paths of onCreate.
     */
    private var tvLoginStatusBox: TextView? = null
    /**
     * Limits the synced message to once per activity instance, while the delayed navigation is
     * still scheduled for every synced broadcast.
     */
    private var syncToastShown = false

    // Listens for profile sync results
    private val profileSyncReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: Intent?) {
            // Both actions are delivered through LocalBroadcastManager, matching the filter built
            // at the end of onCreate.
            if (intent?.action == PlaylistSyncManager.ACTION_PROFILE_SYNCED) {
                if (!syncToastShown) {
                    showStatusMessage(getString(R.string.playlist_synced))
                    syncToastShown = true
                }
                
                // The one-second delay keeps the synced message on screen before leaving; each
                // broadcast posts its own delayed exit.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isAddingNewProfile) {
                        finish()
                    } else {
                        val intent = Intent(this@LoginActivity, ProfileSelectionActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from
                        // profile selection cannot return to this login screen.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                }, 1000)
            } else if (intent?.action == PlaylistSyncManager.ACTION_PROFILE_SYNC_FAILED) {
                // Falls back to a fixed text when the broadcast carries no error extra; the
                // receiver shows the toast and does not navigate.
                val errorMsg = intent?.getStringExtra(PlaylistSyncManager.EXTRA_ERROR_MESSAGE) ?: "Erreur de synchronisation"
                Toast.makeText(this@LoginActivity, "⚠️ Sync Error: $errorMsg", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Fades the status box in over 500 ms and schedules a 500 ms fade-out after 60000 ms. An
     * earlier call's pending fade-out is not cancelled, so it can hide a newer message before its
     * full minute.
     */
    fun showStatusMessage(message: String) {
        tvLoginStatusBox?.let { box ->
            box.text = message
            box.visibility = View.VISIBLE
            // Alpha is reset to 0 so the fade-in starts from invisible even when the box is
            // already showing.
            box.alpha = 0f
            box.animate().alpha(1f).setDuration(500).start()
            
            Handler(Looper.getMainLooper()).postDelayed({
                box.animate().alpha(0f).setDuration(500).withEndAction {
                    box.visibility = View.GONE
                }
            }, 60000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken before the trial check, so it holds the count from the moment this instance was
        // created.
        initialProfileCount = PrefManager.getProfiles().size
        
        // CHECK TRIAL STATUS
        if (!ActivationManager.isTrialValid()) {
            // The activation screen replaces this one; finish keeps Back from returning to a
            // locked login.
            startActivity(Intent(this, ActivationActivity::class.java))
            finish()
            return
        }
        
        isAddingNewProfile = intent.getBooleanExtra("IS_ADDING_NEW_PROFILE", false)

        // Only a first-run launch with no saved profiles goes on to show the form; add mode always
        // continues.
        if (!isAddingNewProfile && PrefManager.getProfiles().isNotEmpty()) {
            startActivity(Intent(this, ProfileSelectionActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_login)
        
        val rgLoginType = findViewById<RadioGroup>(R.id.rgLoginType)
        val rbWebPortal = findViewById<RadioButton>(R.id.rbWebPortal)
        val rbXtream = findViewById<RadioButton>(R.id.rbXtream)
        val rbM3u = findViewById<RadioButton>(R.id.rbM3u)
        
        val llWebPortal = findViewById<LinearLayout>(R.id.llWebPortal)
        val llManualForm = findViewById<LinearLayout>(R.id.llManualForm)
        val etName = findViewById<EditText>(R.id.etNameXtream)
        val etUrl = findViewById<EditText>(R.id.etServerUrl)
        val etUser = findViewById<EditText>(R.id.etUsername)
        val etPassword = findViewById<EditText>(R.id.etPassword)
        val btnLogin = findViewById<Button>(R.id.btnLogin)
        val btnBack = findViewById<Button>(R.id.btnBackDevice)
        
        tvLoginStatusBox = findViewById<TextView>(R.id.tvLoginStatusBox)
        
        // Retrieve and display Device Attributes
        val currentDeviceId = ActivationManager.getDeviceId()
        val currentPin = ActivationManager.getDevicePin()
        
        val tvLoginDeviceId = findViewById<TextView>(R.id.tvLoginDeviceId)
        val tvLoginVirtualMac = findViewById<TextView>(R.id.tvLoginVirtualMac)
        val tvLoginDevicePin = findViewById<TextView>(R.id.tvLoginDevicePin)
        val ivLoginQrCode = findViewById<ImageView>(R.id.ivLoginQrCode)
        
        tvLoginDeviceId.text = getString(R.string.device_id_label, currentDeviceId)
        tvLoginVirtualMac?.visibility = View.GONE
        tvLoginDevicePin?.text = getString(R.string.device_pin_label, currentPin)

        // The ID label scales to 110% while it holds focus and back to 100% when focus leaves.
        tvLoginDeviceId.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start()
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start()
            }
        }

        // Clicking the ID opens the dialog that changes or resets it, and that dialog also redraws
        // the label and QR code.
        tvLoginDeviceId.setOnClickListener {
            showModifyIdDialog(tvLoginDeviceId, ivLoginQrCode)
        }
        
        // Report the current device status
        PlaylistSyncManager.updateDeviceStatus(this, currentDeviceId)

        // Draws the QR code once for the current ID; the dialog redraws it after an ID change.
        refreshQrCode(currentDeviceId, ivLoginQrCode)

        val llManagePlaylistMobile = findViewById<LinearLayout>(R.id.llManagePlaylistMobile)
        val btnOpenWebPortal = findViewById<Button>(R.id.btnOpenWebPortal)
        val btnManagePlaylistMobile = findViewById<Button>(R.id.btnManagePlaylistMobile)
        val tvScanInstruction = findViewById<TextView>(R.id.tvScanInstruction)

        // Any device type other than "tv" gets the web portal option, the portal button and a
        // portal-first layout with the manual form and login button hidden. On "tv" the M3U option
        // and the portal button are hidden, and the layout keeps its inflated defaults.
        if (PrefManager.deviceType != "tv") {
            rbWebPortal.visibility = View.VISIBLE
            ivLoginQrCode.visibility = View.VISIBLE
            tvScanInstruction.text = getString(R.string.scan_to_add)
            
            btnOpenWebPortal.visibility = View.VISIBLE
            btnOpenWebPortal.setOnClickListener {
                // Language defaults to "fr"; the device ID is URL-encoded and sent as both mac and
                // id, while the PIN is appended as is. refreshQrCode builds the same URL.
                val lang = PrefManager.appLanguage ?: "fr"
                val macParam = Uri.encode(ActivationManager.getDeviceId())
                val url = "${getString(R.string.website_url)}?mac=$macParam&id=$macParam&pin=$currentPin&lang=$lang"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }
            
            llManagePlaylistMobile.visibility = View.GONE
            
            llWebPortal.visibility = View.VISIBLE
            llManualForm.visibility = View.GONE
            btnLogin.visibility = View.GONE
        } else {
            ivLoginQrCode.visibility = View.VISIBLE
            tvScanInstruction.text = getString(R.string.scan_to_add)
            
            rbM3u.visibility = View.GONE
            btnOpenWebPortal.visibility = View.GONE
            llManagePlaylistMobile.visibility = View.GONE
        }
        
        if (btnBack != null) {
            // Back is offered only on a first run with no profiles; clearing isDeviceTypeSet makes
            // DeviceTypeActivity ask for the device type again.
            if (!isAddingNewProfile && PrefManager.getProfiles().isEmpty()) {
                btnBack.visibility = View.VISIBLE
                btnBack.setOnClickListener {
                    PrefManager.isDeviceTypeSet = false
                    val intent = Intent(this@LoginActivity, DeviceTypeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            } else {
                btnBack.visibility = View.GONE
            }
        }

        // Switching to web portal hides the form and login button; any other choice shows them and
        // adapts the fields to Xtream or M3U.
        rgLoginType.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbWebPortal) {
                llWebPortal.visibility = View.VISIBLE
                llManualForm.visibility = View.GONE
                btnLogin.visibility = View.GONE
            } else {
                llWebPortal.visibility = View.GONE
                llManualForm.visibility = View.VISIBLE
                btnLogin.visibility = View.VISIBLE

                // M3U needs only a name and a URL, so the credential fields are hidden.
                if (checkedId == R.id.rbM3u) {
                    etUser.visibility = View.GONE
                    etPassword.visibility = View.GONE
                    etName.hint = getString(R.string.playlist_name_hint)
                    etUrl.hint = getString(R.string.server_url_hint_m3u)
                } else{
                    etUser.visibility = View.VISIBLE
                    etPassword.visibility = View.VISIBLE
                    etName.hint = getString(R.string.playlist_name_hint)
                    etUrl.hint = getString(R.string.server_url_hint)
                }
            }
        }
        
        btnLogin.setOnClickListener {
            // Any selection other than rbXtream, including no selection, is handled as M3U below.
            val isXtream = rgLoginType.checkedRadioButtonId == R.id.rbXtream
            val playlistNameInput = etName.text.toString().trim()
            val inputUrl = etUrl.text.toString().trim()
            val username = etUser.text.toString().trim()
            val password = etPassword.text.toString().trim()

            // Check for magic 'demo' credentials
            if ((isXtream && username.equals("demo", ignoreCase = true) && password.equals("demo", ignoreCase = true)) ||
                inputUrl.equals("demo", ignoreCase = true) ||
                inputUrl.equals("http://demo", ignoreCase = true) ||
                inputUrl.equals("https://demo", ignoreCase = true)) {
                // This runs before the empty-URL check, so typing "demo" as the URL works in
                // either mode and needs no credentials.
                authenticateXtream("https://demo.streamhost.example", "demo", "demo", playlistNameInput)
                return@setOnClickListener
            }

            if (inputUrl.isEmpty()) {
                Toast.makeText(this, getString(R.string.error_empty_url), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            var baseUrl = inputUrl
            if (!baseUrl.startsWith("http://", ignoreCase = true) && !baseUrl.startsWith("https://", ignoreCase = true)) {
                baseUrl = "http://$baseUrl"
            }

            // Only Xtream requires both credentials; the M3U path takes the URL alone.
            if (isXtream) {
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(this, getString(R.string.error_credentials_required), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                authenticateXtream(baseUrl, username, password, playlistNameInput)
            } else {
                authenticateM3u(baseUrl, playlistNameInput)
            }
        }

        val filter = android.content.IntentFilter().apply {
            addAction(PlaylistSyncManager.ACTION_PROFILE_SYNCED)
            addAction(PlaylistSyncManager.ACTION_PROFILE_SYNC_FAILED)
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(profileSyncReceiver, filter)
    }

    /**
     * Also covers profiles added elsewhere, such as through the web portal, while this screen was
     * paused. A first-run launch moves on to profile selection, and add mode finishes once the
     * count exceeds the snapshot from onCreate.
     */
    override fun onResume() {
        super.onResume()
        if (!isAddingNewProfile && PrefManager.getProfiles().isNotEmpty()) {
            startActivity(Intent(this, ProfileSelectionActivity::class.java))
            finish()
        } else if (isAddingNewProfile && PrefManager.getProfiles().size > initialProfileCount) {
            finish()
        }
    }

    /**
     * Unregisters the receiver that onCreate registered on its full path.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(profileSyncReceiver)
    }

    private fun authenticateM3u(url: String, playlistName: String) {
        // An empty name falls back to the localized default M3U playlist name; the same name is
        // passed on when the link is rerouted to Xtream.
        val profileName = if (playlistName.isEmpty()) getString(R.string.playlist_m3u) else playlistName

        try {
            val uri = Uri.parse(url)
            if ((uri.path ?: "").contains("get.php")) {
                val username = uri.getQueryParameter("username")
                val pw = uri.getQueryParameter("password")
                if (!username.isNullOrEmpty() && !pw.isNullOrEmpty()) {
                    // It's actually an Xtream codes link, parse server base url
                    val scheme = uri.scheme ?: "http"
                    val host = uri.host ?: ""
                    // Uri.port is -1 when the URL has no explicit port, and in that case no
                    // ":port" part is added.
                    val portStr = if (uri.port != -1) ":${uri.port}" else ""
                    val xUrl = "$scheme://$host$portStr"
                    authenticateXtream(xUrl, username, pw, profileName)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // createdAtTimestamp is in seconds, while lastRefreshDate is in milliseconds.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // A plain M3U link gives no account details, so status, expiry and connection count are
        // fixed values.
        val newProfile = Profile(
            name = profileName,
            serverUrl = url,
            username = "",
            password = "",
            accountStatus = "Active",
            expDateTimestamp = "Unlimited",
            maxConnections = "1",
            lastRefreshDate = System.currentTimeMillis(),
            createdAtTimestamp = timestamp,
        )
        // The profile is saved locally first and then pushed for sync.
        PrefManager.addProfile(newProfile)
        
        // Push to Firestore
        PlaylistSyncManager.pushProfileToFirestore(newProfile)
        
        showStatusMessage(getString(R.string.m3u_added_success))
        
        // The delayed exit matches the Xtream success path: finish in add mode, otherwise restart
        // the task on profile selection.
        runOnUiThread {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAddingNewProfile) {
                    finish()
                } else {
                    val intent = Intent(this@LoginActivity, ProfileSelectionActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                }
            }, 1000)
        }
    }

    private fun authenticateXtream(url: String, user: String, pass: String, playlistName: String) {
        // Shown first, so the demo path also briefly displays the connecting message.
        showStatusMessage(getString(R.string.connecting))
        
        // MAGIC DEMO CREDENTIALS HANDLER
        if (user.equals("demo", ignoreCase = true) && pass.equals("demo", ignoreCase = true)) {
            val profileName = if (playlistName.isEmpty()) "Demo Store" else playlistName
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            // The server URL is always the demo host, whatever URL was passed in.
            val newProfile = Profile(
                name = profileName,
                serverUrl = "https://demo.streamhost.example",
                username = "demo",
                password = "demo",
                accountStatus = "Active",
                expDateTimestamp = "Unlimited",
                maxConnections = "5",
                lastRefreshDate = System.currentTimeMillis(),
                createdAtTimestamp = timestamp,
            )
            PrefManager.addProfile(newProfile)
            showStatusMessage(getString(R.string.profile_added_success))
            
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAddingNewProfile) {
                    finish()
                } else {
                    val intent = Intent(this@LoginActivity, ProfileSelectionActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                }
            }, 800)
            return
        }
        
        // Run network calls in IO background dispatcher
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val service = ApiClient.getService(this@LoginActivity, url)
                val response = service.authenticate(user, pass)
                
                withContext(Dispatchers.Main) {
                    // Only auth equal to 1 counts as success; a missing userInfo or any other
                    // value shows the invalid-credentials toast.
                    if (response.userInfo?.auth == 1) {
                        // An empty playlist name falls back to the username.
                        val profileName = if (playlistName.isEmpty()) user else playlistName
                        
                        // Missing server fields fall back to fixed defaults. createdAtTimestamp keeps the
                        // server's value as given.
                        val newProfile = Profile(
                            name = profileName,
                            serverUrl = url,
                            username = user,
                            password = pass,
                            accountStatus = response.userInfo.status ?: "Unknown",
                            expDateTimestamp = response.userInfo.expDate ?: "0",
                            maxConnections = response.userInfo.maxConnections ?: "1",
                            lastRefreshDate = System.currentTimeMillis(),
                            createdAtTimestamp = response.userInfo.createdAt ?: "0",
                        )
                        PrefManager.addProfile(newProfile)
                        
                        // Push to Firestore
                        PlaylistSyncManager.pushProfileToFirestore(newProfile)
                        showStatusMessage(getString(R.string.profile_added_success))
                        
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (isAddingNewProfile) {
                                finish()
                            } else {
                                val intent = Intent(this@LoginActivity, ProfileSelectionActivity::class.java).apply {
                                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                startActivity(intent)
                            }
                        }, 1000)
                    } else {
                        Toast.makeText(this@LoginActivity, getString(R.string.invalid_credentials), Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception from building the service or from the request is shown on the main
                // thread with its message.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@LoginActivity, getString(R.string.connection_error_prefix, e.message), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Encodes the portal URL for the given ID, with the current PIN and language, into a 500 by
     * 500 QR bitmap. On failure the error is logged and the previous image stays.
     */
    private fun refreshQrCode(mac: String, ivLoginQrCode: ImageView) {
        try {
            val pin = ActivationManager.getDevicePin()
            val macParam = Uri.encode(mac)
            val url = "${getString(R.string.website_url)}?mac=$macParam&id=$macParam&pin=$pin&lang=${PrefManager.appLanguage ?: "fr"}"
            val writer = BarcodeEncoder()
            val bitmap = writer.encodeBitmap(url, com.google.zxing.BarcodeFormat.QR_CODE, 500, 500)
            ivLoginQrCode.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The field is prefilled with the current ID, shows capital letters and is limited to 17
     * characters, the length of the colon-separated hint. Save validates the input, Cancel does
     * nothing, and the neutral button goes back to the default ID.
     */
    private fun showModifyIdDialog(tvLoginDeviceId: TextView, ivLoginQrCode: ImageView) {
        val input = EditText(this).apply {
            setText(ActivationManager.getDeviceId())
            hint = "00:1A:79:XX:XX:XX"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            filters = arrayOf(android.text.InputFilter.LengthFilter(17))
            setSingleLine()
        }

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.modify_device_id_title))
            .setMessage(getString(R.string.modify_device_id_desc))
            .setView(input)
            .setPositiveButton(getString(R.string.save)) { _, _ ->
                val inputValue = input.text.toString()
                // normalizeMacAddress returns null for input it rejects; only a non-null result is
                // stored and shown.
                val mac = ActivationManager.normalizeMacAddress(inputValue)
                if (mac != null) {
                    ActivationManager.setCustomDeviceId(mac)
                    tvLoginDeviceId.text = getString(R.string.device_id_label, mac)
                    refreshQrCode(mac, ivLoginQrCode)
                    // Called after the stored ID changes, so sync is set up again with the new
                    // value.
                    PlaylistSyncManager.init(this)
                    Toast.makeText(this, getString(R.string.id_modified_success), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, getString(R.string.device_id_must_be_6_digits), Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .setNeutralButton(getString(R.string.reset_default)) { _, _ ->
                ActivationManager.setCustomDeviceId(null)
                val defaultMac = ActivationManager.getDeviceId()
                tvLoginDeviceId.text = getString(R.string.device_id_label, defaultMac)
                refreshQrCode(defaultMac, ivLoginQrCode)
                PlaylistSyncManager.init(this)
            }
            .show()
    }
}
