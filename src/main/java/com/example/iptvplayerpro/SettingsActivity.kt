/*
 * Settings screen that shows stored preferences in switches and rows and writes each change back
 * to PrefManager as soon as it happens. onCreate finds the views, loads their current values,
 * attaches listeners and then resizes text and padding across the whole view tree for the device
 * type. Every list choice goes through showPremiumSelectionDialog, which passes the picked index
 * to a callback; the callback stores it, refreshes the row label and, for the RGB border options,
 * calls refreshRgbBorder. A receiver registered in onResume and removed in onPause closes the
 * screen when a profile sync broadcast arrives, and picking a language restarts the screen.
 */
package com.example.iptvplayerpro

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.iptvplayerpro.utils.LocaleHelper
import com.example.iptvplayerpro.utils.PlaylistSyncManager
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import com.example.iptvplayerpro.utils.UpdateChecker
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.zxing.BarcodeFormat
import java.util.Locale

class SettingsActivity : BaseActivity() {

    /**
     * Assigned in onCreate before the first call to updateLanguageDisplay; calling that method
     * earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var tvLanguageValue: TextView

    /**
     * Receives broadcasts only between onResume and onPause. On a sync it shows a toast and
     * finishes, so the user leaves the settings screen as soon as the synced playlist is
     * available.
     */
    private val profileSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The filter registered in onResume already matches only this action, so this check
            // mainly rejects a null intent.
            if (intent?.action == PlaylistSyncManager.ACTION_PROFILE_SYNCED) {
                Toast.makeText(this@SettingsActivity, getString(R.string.playlist_synced), Toast.LENGTH_LONG).show()
                this@SettingsActivity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // 1. Initialise les vues
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // These lookups are used later without null checks, so the layout must contain all of
        // these ids or the first use throws.
        val switchTimeFormat = findViewById<SwitchMaterial>(R.id.switchTimeFormat)
        val switchAutoLiveTv = findViewById<SwitchMaterial>(R.id.switchAutoLiveTv)
        val llSpeedTest = findViewById<LinearLayout>(R.id.llSpeedTest)
        val llClearCacheEpg = findViewById<LinearLayout>(R.id.llClearCacheEpg)
        val llClearCacheImages = findViewById<LinearLayout>(R.id.llClearCacheImages)
        val llSetPin = findViewById<LinearLayout>(R.id.llSetPin)
        val tvPinText = findViewById<TextView>(R.id.tvPinText)

        // Optional rows: every use goes through a safe call, so a layout without these ids simply
        // skips them.
        val switchHwDecoder = findViewById<SwitchMaterial?>(R.id.switchHwDecoder)
        val switchDeinterlace = findViewById<SwitchMaterial?>(R.id.switchDeinterlace)

        // Auto-start derniere chaine et ADIS
        val switchResumeLastChannel = findViewById<SwitchMaterial>(R.id.switchResumeLastChannel)
        val switchAdis = findViewById<SwitchMaterial>(R.id.switchAdis)

        // Language and Playlist sync
        val llLanguage = findViewById<LinearLayout>(R.id.llLanguage)
        tvLanguageValue = findViewById<TextView>(R.id.tvLanguageValue)
        val llManagePlaylist = findViewById<LinearLayout>(R.id.llManagePlaylist)

        // RGB border views, looked up defensively
        val switchRgbBorder = try { findViewById<SwitchMaterial?>(R.id.switchRgbBorder) } catch (e: Exception) { null }
        val llRgbStyle = try { findViewById<LinearLayout?>(R.id.llRgbStyle) } catch (e: Exception) { null }
        val tvRgbStyleValue = try { findViewById<TextView?>(R.id.tvRgbStyleValue) } catch (e: Exception) { null }
        val llRgbSpeed = try { findViewById<LinearLayout?>(R.id.llRgbSpeed) } catch (e: Exception) { null }
        val tvRgbSpeedValue = try { findViewById<TextView?>(R.id.tvRgbSpeedValue) } catch (e: Exception) { null }
        val llRgbThickness = try { findViewById<LinearLayout?>(R.id.llRgbThickness) } catch (e: Exception) { null }
        val tvRgbThicknessValue = try { findViewById<TextView?>(R.id.tvRgbThicknessValue) } catch (e: Exception) { null }

        // 2. Charge les préférences existantes
        switchTimeFormat.isChecked = PrefManager.use24HourFormat
        switchAutoLiveTv.isChecked = PrefManager.autoStartLiveTv
        switchHwDecoder?.isChecked = PrefManager.useHardwareDecoder
        switchDeinterlace?.isChecked = PrefManager.useDeinterlace
        switchResumeLastChannel.isChecked = PrefManager.autoResumeLastChannel
        switchAdis.isChecked = PrefManager.adisEnabled

        // Initialise visibilité sous-option auto-resume
        findViewById<LinearLayout>(R.id.llResumeLast).visibility = if (PrefManager.autoStartLiveTv) View.VISIBLE else View.GONE

        // Initialize human labels
        if (switchRgbBorder != null) {
            switchRgbBorder.isChecked = PrefManager.rgbBorderEnabled
        }
        if (tvRgbStyleValue != null) {
            updateRgbStyleText(tvRgbStyleValue)
        }
        if (tvRgbSpeedValue != null) {
            updateRgbSpeedText(tvRgbSpeedValue)
        }
        if (tvRgbThicknessValue != null) {
            updateRgbThicknessText(tvRgbThicknessValue)
        }
        // When the border is off, the style, speed and thickness rows are dimmed and disabled.
        // Their click handlers also re-check PrefManager.rgbBorderEnabled.
        setRgbSubOptionsEnabled(llRgbStyle, llRgbSpeed, llRgbThickness, PrefManager.rgbBorderEnabled)

        updatePinButtonText(tvPinText)

        // Localized Manage Playlist Instructions depending on deviceType
        val tvManagePlaylistTip = findViewById<TextView>(R.id.tvManagePlaylistTip)
        // Any deviceType other than exactly "tv" gets the web tip. Only the stored preference is
        // checked here, while adjustSettingsUIForDevice and showManagePlaylistDialog also look at
        // the system UI mode.
        val deviceType = PrefManager.deviceType
        if (deviceType != "tv") {
            // Mobile Scenario: Promote direct website login link
            tvManagePlaylistTip.text = getString(R.string.manage_playlist_web_tip)
        } else {
            // TV scenario: promote QR code sync
            tvManagePlaylistTip.text = getString(R.string.manage_playlist_qr_tip)
        }

        // 3. Configure les listeners
        switchTimeFormat.setOnCheckedChangeListener { _, isChecked -> PrefManager.use24HourFormat = isChecked }
        // Hiding the resume row does not reset autoResumeLastChannel; the stored value is kept and
        // comes back when auto-start is turned on again.
        switchAutoLiveTv.setOnCheckedChangeListener { _, isChecked ->
            PrefManager.autoStartLiveTv = isChecked
            findViewById<LinearLayout>(R.id.llResumeLast).visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        switchResumeLastChannel.setOnCheckedChangeListener { _, isChecked -> PrefManager.autoResumeLastChannel = isChecked }
        switchAdis.setOnCheckedChangeListener { _, isChecked -> PrefManager.adisEnabled = isChecked }

        switchHwDecoder?.setOnCheckedChangeListener { _, isChecked ->
            PrefManager.useHardwareDecoder = isChecked
        }

        // Clicking the whole row toggles the switch, which fires the switch's own listener, so the
        // preference is written in only one place.
        findViewById<LinearLayout?>(R.id.llHwDecoder)?.setOnClickListener {
            switchHwDecoder?.toggle()
        }

        switchDeinterlace?.setOnCheckedChangeListener { _, isChecked ->
            PrefManager.useDeinterlace = isChecked
        }

        findViewById<LinearLayout?>(R.id.llDeinterlace)?.setOnClickListener {
            switchDeinterlace?.toggle()
        }

        llLanguage.setOnClickListener {
            showLanguageSelectionDialog()
        }
        // Must run after tvLanguageValue is assigned above.
        updateLanguageDisplay()

        llSpeedTest.setOnClickListener {
            val intent = Intent(this, NetworkDiagnosticActivity::class.java)
            startActivity(intent)
        }

        llClearCacheEpg.setOnClickListener {
            StreamRepository.clearEpgCache()
            Toast.makeText(this, getString(R.string.epg_cache_cleared), Toast.LENGTH_SHORT).show()
        }

        // Clears Glide's memory cache on the main thread. The disk cache is cleared on a separate
        // thread because Glide does not allow clearDiskCache on the main thread. The toast appears
        // at once, before the disk clear has finished.
        llClearCacheImages.setOnClickListener {
            com.bumptech.glide.Glide.get(this).clearMemory()
            Thread { com.bumptech.glide.Glide.get(applicationContext).clearDiskCache() }.start()
            Toast.makeText(this, getString(R.string.image_cache_cleared), Toast.LENGTH_SHORT).show()
        }

        llSetPin.setOnClickListener {
            showPinDialog(tvPinText)
        }

        findViewById<LinearLayout>(R.id.llResumeLast).setOnClickListener {
            switchResumeLastChannel.toggle()
        }

        // RGB Animated Border Listeners
        if (switchRgbBorder != null) {
            // One change updates three things in order: the stored flag, how the sub-option rows
            // look, and the live border through refreshRgbBorder.
            switchRgbBorder.setOnCheckedChangeListener { _, isChecked ->
                PrefManager.rgbBorderEnabled = isChecked
                setRgbSubOptionsEnabled(llRgbStyle, llRgbSpeed, llRgbThickness, isChecked)
                refreshRgbBorder()
            }
        }

        // Opens the dialog only while the border is enabled and the label view exists, because the
        // dialog callback needs that label to refresh its text.
        llRgbStyle?.setOnClickListener {
            if (PrefManager.rgbBorderEnabled && tvRgbStyleValue != null) {
                showRgbStyleDialog(tvRgbStyleValue)
            }
        }

        llRgbSpeed?.setOnClickListener {
            if (PrefManager.rgbBorderEnabled && tvRgbSpeedValue != null) {
                showRgbSpeedDialog(tvRgbSpeedValue)
            }
        }

        llRgbThickness?.setOnClickListener {
            if (PrefManager.rgbBorderEnabled && tvRgbThicknessValue != null) {
                showRgbThicknessDialog(tvRgbThicknessValue)
            }
        }

        // Manage Playlist Listener
        llManagePlaylist.setOnClickListener {
            showManagePlaylistDialog()
        }

        // Settings Premium Cards Click Listeners
        findViewById<LinearLayout?>(R.id.llCheckUpdate)?.setOnClickListener {
            UpdateChecker.checkForUpdates(this, true)
        }
        findViewById<LinearLayout?>(R.id.llAbout)?.setOnClickListener {
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout?>(R.id.llContact)?.setOnClickListener {
            // A mailto URI with ACTION_SENDTO targets only email apps. If none is installed,
            // startActivity throws ActivityNotFoundException, which the catch turns into a toast.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:contact@app.example")
            }
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, getString(R.string.no_email_app), Toast.LENGTH_SHORT).show()
            }
        }

        // Runs last so it walks the fully set-up view tree. Because onCreate inflates a fresh
        // layout each time, the size increase is applied only once per instance and does not pile
        // up after a restart.
        adjustSettingsUIForDevice()
    }

    /**
     * A null row is skipped. Disabled rows are drawn at 40% opacity (0.4f).
     */
    private fun setRgbSubOptionsEnabled(
        llRgbStyle: LinearLayout?,
        llRgbSpeed: LinearLayout?,
        llRgbThickness: LinearLayout?,
        enabled: Boolean
    ) {
        llRgbStyle?.alpha = if (enabled) 1.0f else 0.4f
        llRgbStyle?.isEnabled = enabled
        llRgbSpeed?.alpha = if (enabled) 1.0f else 0.4f
        llRgbSpeed?.isEnabled = enabled
        llRgbThickness?.alpha = if (enabled) 1.0f else 0.4f
        llRgbThickness?.isEnabled = enabled
    }

    private fun adjustSettingsUIForDevice() {
        // A device is treated as TV if either the stored preference says "tv" or the system
        // reports a television UI mode.
        val isTv = PrefManager.deviceType == "tv" || (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        val metrics = resources.displayMetrics

        val rootView = findViewById<ViewGroup>(android.R.id.content)
        processViewGroup(this, isTv, metrics, rootView)
    }

    /**
     * Walks the tree depth-first. A clickable LinearLayout with an id gets 32dp of left and right
     * padding, and its top padding is reused as bottom padding; at density 2.0 that is 64px per
     * side. A LinearLayout is also a ViewGroup, so the walk still goes into it. TextView
     * subclasses such as Button and EditText are resized but never descended into.
     */
    private fun processViewGroup(activity: SettingsActivity, isTv: Boolean, metrics: DisplayMetrics, viewGroup: ViewGroup) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)

            if (child is LinearLayout) {
                if (child.isClickable && child.id != View.NO_ID) {
                    val pV = child.paddingTop
                    val pH = (32 * metrics.density).toInt()
                    child.setPadding(pH, pV, pH, pV)
                }
            }

            if (child is TextView) {
                // textSize reads in pixels, while assigning the property sets the size in sp,
                // hence the division. Example: 42px at scaledDensity 3 is 14sp; under 20sp it
                // becomes 17sp on TV or 15sp otherwise. Text at 20sp or above is left as is.
                val currentSpSize = child.textSize / metrics.scaledDensity
                if (currentSpSize < 20f) {
                    if (isTv) {
                        child.textSize = currentSpSize + 3f
                    } else {
                        child.textSize = currentSpSize + 1f
                    }
                }
            } else if (child is ViewGroup) {
                processViewGroup(activity, isTv, metrics, child)
            }
        }
    }

    /**
     * The indices match the order of the options array in showRgbStyleDialog. Any unknown stored
     * value is shown as the rainbow label.
     */
    private fun updateRgbStyleText(tv: TextView) {
        val style = PrefManager.rgbBorderStyle
        tv.text = when (style) {
            0 -> getString(R.string.rgb_style_rainbow)
            1 -> getString(R.string.rgb_style_neon)
            2 -> getString(R.string.rgb_style_fire)
            3 -> getString(R.string.rgb_style_ice)
            4 -> getString(R.string.rgb_style_galaxy)
            5 -> getString(R.string.rgb_style_royal)
            else -> getString(R.string.rgb_style_rainbow)
        }
    }

    /**
     * Unknown speed values are shown as "slow" (index 1), not as index 0.
     */
    private fun updateRgbSpeedText(tv: TextView) {
        val speed = PrefManager.rgbBorderSpeed
        tv.text = when (speed) {
            0 -> getString(R.string.rgb_speed_very_slow)
            1 -> getString(R.string.rgb_speed_slow)
            2 -> getString(R.string.rgb_speed_normal)
            3 -> getString(R.string.rgb_speed_fast)
            4 -> getString(R.string.rgb_speed_very_fast)
            else -> getString(R.string.rgb_speed_slow)
        }
    }

    /**
     * Unknown thickness values are shown as "medium" (index 1).
     */
    private fun updateRgbThicknessText(tv: TextView) {
        val thickness = PrefManager.rgbBorderThickness
        tv.text = when (thickness) {
            0 -> getString(R.string.rgb_thickness_thin)
            1 -> getString(R.string.rgb_thickness_medium)
            2 -> getString(R.string.rgb_thickness_thick)
            else -> getString(R.string.rgb_thickness_medium)
        }
    }

    private fun showRgbStyleDialog(tvStyle: TextView) {
        // The stored value is the position in this array, so its order must match the when in
        // updateRgbStyleText.
        val options = arrayOf(
            getString(R.string.rgb_style_rainbow),
            getString(R.string.rgb_style_neon),
            getString(R.string.rgb_style_fire),
            getString(R.string.rgb_style_ice),
            getString(R.string.rgb_style_galaxy),
            getString(R.string.rgb_style_royal)
        )
        // If the stored index is outside 0–5, no row gets the checkmark, but picking a row still
        // stores a valid index.
        val currentIndex = PrefManager.rgbBorderStyle
        val title = getString(R.string.setting_rgb_style)
        
        showPremiumSelectionDialog(title, options, currentIndex) { selectedIndex ->
            PrefManager.rgbBorderStyle = selectedIndex
            updateRgbStyleText(tvStyle)
            refreshRgbBorder()
        }
    }

    private fun showRgbSpeedDialog(tvSpeed: TextView) {
        // Order must match updateRgbSpeedText, for the same reason as the style array.
        val options = arrayOf(
            getString(R.string.rgb_speed_very_slow),
            getString(R.string.rgb_speed_slow),
            getString(R.string.rgb_speed_normal),
            getString(R.string.rgb_speed_fast),
            getString(R.string.rgb_speed_very_fast)
        )
        val currentIndex = PrefManager.rgbBorderSpeed
        val title = getString(R.string.setting_rgb_speed)
        
        showPremiumSelectionDialog(title, options, currentIndex) { selectedIndex ->
            PrefManager.rgbBorderSpeed = selectedIndex
            updateRgbSpeedText(tvSpeed)
            refreshRgbBorder()
        }
    }

    private fun showRgbThicknessDialog(tvThickness: TextView) {
        // Order must match updateRgbThicknessText.
        val options = arrayOf(
            getString(R.string.rgb_thickness_thin),
            getString(R.string.rgb_thickness_medium),
            getString(R.string.rgb_thickness_thick)
        )
        val currentIndex = PrefManager.rgbBorderThickness
        val title = getString(R.string.setting_rgb_thickness)
        
        showPremiumSelectionDialog(title, options, currentIndex) { selectedIndex ->
            PrefManager.rgbBorderThickness = selectedIndex
            updateRgbThicknessText(tvThickness)
            refreshRgbBorder()
        }
    }

    /**
     * Builds one deep-link URL and uses it for the QR code, the website button and the two
     * type-specific buttons.
     */
    private fun showManagePlaylistDialog() {
        val deviceId = com.example.iptvplayerpro.utils.ActivationManager.getDeviceId()
        val devicePin = com.example.iptvplayerpro.utils.ActivationManager.getDevicePin()

        // The device id is URL-encoded once and sent as both the mac and id parameters. The
        // language falls back to the system locale's language when no app language is stored.
        val encodedId = Uri.encode(deviceId)
        val lang = PrefManager.appLanguage ?: Locale.getDefault().language
        val deepLinkUrl = "${getString(R.string.website_url)}?mac=$encodedId&id=$encodedId&pin=$devicePin&lang=$lang"

        // The locale-wrapped context is used only to inflate the layout, so the dialog's strings
        // follow the app language. The Dialog itself is built on the activity.
        val wrappedContext = LocaleHelper.wrap(this)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val customView = LayoutInflater.from(wrappedContext).inflate(R.layout.dialog_manage_playlist, null)
        dialog.setContentView(customView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvDeviceId = customView.findViewById<TextView>(R.id.tvDeviceId)
        val tvVirtualMac = customView.findViewById<TextView?>(R.id.tvVirtualMac)
        val tvDevicePin = customView.findViewById<TextView?>(R.id.tvDevicePin)
        val tvInstr = customView.findViewById<TextView?>(R.id.tvManageInstructions)
        val ivQrCode = customView.findViewById<ImageView>(R.id.ivQrCode)
        val btnOpenWebsite = customView.findViewById<Button>(R.id.btnOpenWebsite)
        val btnXstream = customView.findViewById<Button>(R.id.btnXstream)
        val btnM3u = customView.findViewById<Button>(R.id.btnM3U)
        val btnClose = customView.findViewById<Button>(R.id.btnSpeedClose)

        tvDeviceId.text = deviceId
        tvVirtualMac?.visibility = View.GONE
        tvDevicePin?.text = getString(R.string.device_pin_label, devicePin)

        val deviceType = PrefManager.deviceType
        val isUiModeTv = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        // A device counts as mobile only when neither the preference nor the system UI mode says
        // TV. This is stricter than the tip text set in onCreate.
        val mobile = deviceType != "tv" && !isUiModeTv

        // 1. ALWAYS show QR Code (Both Mobile and TV)
        ivQrCode.visibility = View.VISIBLE
        try {
            val barcodeEncoder = com.journeyapps.barcodescanner.BarcodeEncoder()
            // Encodes the full deep link as a 500x500 QR bitmap. If encoding throws, the stack
            // trace is printed and the image view stays visible with no bitmap.
            val qrBitmap = barcodeEncoder.encodeBitmap(deepLinkUrl, BarcodeFormat.QR_CODE, 500, 500)
            ivQrCode.setImageBitmap(qrBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Both branches set the same instruction text; they differ only in whether the website
        // button is shown.
        if (mobile) {
            // MOBILE SCENARIO: Show QR code + Activate button opening the browser URL
            btnOpenWebsite.visibility = View.VISIBLE
            btnOpenWebsite.text = getString(R.string.activate_manage_playlist_btn)
            tvInstr?.text = getString(R.string.manage_playlist_qr_instructions)
        } else {
            // TV SCENARIO: Show QR Code scanning instruction only, hide activate button
            btnOpenWebsite.visibility = View.GONE
            tvInstr?.text = getString(R.string.manage_playlist_qr_instructions)
        }

        btnOpenWebsite.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl))
            startActivity(browserIntent)
        }

        btnXstream.setOnClickListener {
            // Adds a type parameter to the same deep link, so the Xtream and M3U buttons open the
            // same page with the type chosen in advance.
            val xstreamUrl = "$deepLinkUrl&type=xstream"
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(xstreamUrl))
            startActivity(browserIntent)
        }

        btnM3u.setOnClickListener {
            val m3uUrl = "$deepLinkUrl&type=m3u"
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(m3uUrl))
            startActivity(browserIntent)
        }

        btnClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Maps networkBufferSize 0, 1 and 2 to their labels; any other value, including 3, gets the
     * very-fast label.
     */
    private fun updateBufferSizeText(tvBufferSizeValue: TextView) {
        val labelsArray = arrayOf(
            getString(R.string.rgb_speed_slow).split(" ")[0],
            getString(R.string.value_buffer_medium),
            getString(R.string.rgb_thickness_thick).split(" ")[0]
        )
        val index = PrefManager.networkBufferSize
        tvBufferSizeValue.text = when (index) {
            0 -> getString(R.string.rgb_speed_slow)
            1 -> getString(R.string.value_buffer_medium)
            2 -> getString(R.string.rgb_speed_fast)
            else -> getString(R.string.rgb_speed_very_fast)
        }
    }

    private fun showBufferSizeDialog(tvBufferSizeValue: TextView) {
        val options = arrayOf(
            getString(R.string.rgb_speed_slow),
            getString(R.string.value_buffer_medium),
            getString(R.string.rgb_speed_fast),
            getString(R.string.rgb_speed_very_fast)
        )
        // Clamped to 0..3 so a stored value out of range still marks the nearest row in the
        // four-option list.
        val currentIndex = PrefManager.networkBufferSize.coerceIn(0, 3)
        val title = getString(R.string.setting_buffer_size)

        showPremiumSelectionDialog(title, options, currentIndex) { selectedIndex ->
            PrefManager.networkBufferSize = selectedIndex
            updateBufferSizeText(tvBufferSizeValue)
            Toast.makeText(this, getString(R.string.buffer_size_changed), Toast.LENGTH_SHORT).show()
        }
    }

    private fun updatePinButtonText(tvPinText: TextView) {
        val pin = PrefManager.parentalPin
        // Both null and empty mean no PIN is set, which matches how the PIN dialog clears the PIN
        // by storing null.
        if (pin.isNullOrEmpty()) {
            tvPinText.text = getString(R.string.configure_pin)
        } else {
            tvPinText.text = getString(R.string.modify_pin)
        }
    }

    private fun showPinDialog(tvPinText: TextView) {
        val wrappedContext = LocaleHelper.wrap(this)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val customView = LayoutInflater.from(wrappedContext).inflate(R.layout.dialog_pin, null)
        dialog.setContentView(customView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val etPin = customView.findViewById<EditText>(R.id.etPinInput)
        val btnSave = customView.findViewById<Button>(R.id.btnPinSave)
        val btnCancel = customView.findViewById<TextView>(R.id.btnPinCancel)

        // Empty input removes the PIN, and four or more characters save it; both close the dialog.
        // One to three characters, such as "12", only show a toast and leave the dialog open for
        // another try.
        btnSave.setOnClickListener {
            val pin = etPin.text.toString()
            if (pin.isEmpty()) {
                PrefManager.parentalPin = null
                Toast.makeText(this, getString(R.string.parental_pin_disabled), Toast.LENGTH_SHORT).show()
                updatePinButtonText(tvPinText)
                dialog.dismiss()
            } else if (pin.length >= 4) {
                PrefManager.parentalPin = pin
                Toast.makeText(this, getString(R.string.pin_saved), Toast.LENGTH_SHORT).show()
                updatePinButtonText(tvPinText)
                dialog.dismiss()
            } else {
                Toast.makeText(this, getString(R.string.pin_too_short), Toast.LENGTH_SHORT).show()
            }
        }
        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter(PlaylistSyncManager.ACTION_PROFILE_SYNCED)
        // PlaylistSyncManager sends its sync broadcasts through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(profileSyncReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        // Must stay paired with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileSyncReceiver)
    }

    private fun showLanguageSelectionDialog() {
        // labels and codes are parallel arrays: a label's position is the index of its language
        // code.
        val labels = arrayOf("Français", "English", "Español", "Português", "Deutsch")
        val codes = arrayOf("fr", "en", "es", "pt", "de")
        val currentVal = PrefManager.appLanguage ?: "fr"
        // An unknown stored code gives indexOf -1, which is raised to 0, so French is checked.
        // This matches the "fr" default in updateLanguageDisplay.
        val currentIndex = codes.indexOf(currentVal).coerceAtLeast(0)
        val title = getString(R.string.setting_change_lang)

        showPremiumSelectionDialog(title, labels, currentIndex) { i ->
            val langCode = codes[i]
            PrefManager.appLanguage = langCode
            
            val locales = LocaleListCompat.forLanguageTags(langCode)
            // Applies the chosen locale to the whole app through AppCompat. It is also stored in
            // PrefManager so code that reads appLanguage, such as the deep link and the label,
            // sees the same value.
            AppCompatDelegate.setApplicationLocales(locales)

            updateLanguageDisplay()
            
            // Immediate UI refresh within activity
            val intent = Intent(this, SettingsActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes every activity in the current task and starts a
            // fresh SettingsActivity as its root, so screens already open are rebuilt in the new
            // language when opened again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Draws one row per option, marks currentIndex with a checkmark and highlight colour, and
     * calls onItemSelected with the tapped row's index before closing. Cancel closes without a
     * callback, so nothing is stored.
     */
    private fun showPremiumSelectionDialog(
        title: String,
        options: Array<String>,
        currentIndex: Int,
        onItemSelected: (Int) -> Unit
    ) {
        val wrappedContext = LocaleHelper.wrap(this)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val customView = LayoutInflater.from(wrappedContext).inflate(R.layout.dialog_premium_selection, null)
        dialog.setContentView(customView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvTitle = customView.findViewById<TextView>(R.id.tvDialogTitle)
        val llOptionsContainer = customView.findViewById<LinearLayout>(R.id.llOptionsContainer)
        val btnCancel = customView.findViewById<Button>(R.id.btnCancel)

        tvTitle.text = title

        options.forEachIndexed { index, option ->
            val itemView = layoutInflater.inflate(R.layout.item_premium_selection_row, llOptionsContainer, false)
            val tvOptionName = itemView.findViewById<TextView>(R.id.tvOptionName)
            val ivCheckmark = itemView.findViewById<ImageView>(R.id.ivCheckmark)

            tvOptionName.text = option

            if (index == currentIndex) {
                ivCheckmark.visibility = View.VISIBLE
                tvOptionName.setTextColor(Color.parseColor("#D4AF37")) // Gold for the selected option
            } else {
                ivCheckmark.visibility = View.GONE
                tvOptionName.setTextColor(Color.WHITE)
            }

            itemView.setOnClickListener {
                // The callback runs before dismiss. For the language choice the callback has
                // already finished the activity by the time the dialog is dismissed.
                onItemSelected(index)
                dialog.dismiss()
            }

            llOptionsContainer.addView(itemView)
        }

        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun updateLanguageDisplay() {
        // Same "fr" default as showLanguageSelectionDialog, so the label and the checked row
        // always agree.
        val currentLang = PrefManager.appLanguage ?: "fr"
        tvLanguageValue.text = when (currentLang) {
            "en" -> "English"
            "es" -> "Español"
            "pt" -> "Português"
            "de" -> "Deutsch"
            else -> "Français"
        }
    }

    private fun showUpdateDialog() {
        val currentVersion = try {
            // If the version name cannot be read, "1.0.0" is shown in the message instead.
            packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }

        // This dialog is prepared but never shown; the alert below is displayed instead
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_manage_playlist)
        val builder = AlertDialog.Builder(this, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
        builder.setTitle(getString(R.string.setting_check_update))
        builder.setMessage(getString(R.string.update_dialog_msg, currentVersion))

        builder.setPositiveButton(getString(R.string.check_on_website_btn)) { d, _ ->
            val deviceId = android.net.Uri.encode(com.example.iptvplayerpro.utils.ActivationManager.getDeviceId())
            val pin = com.example.iptvplayerpro.utils.ActivationManager.getDevicePin()
            // Unlike the manage-playlist link, this URL has no lang parameter.
            val siteUrl = getString(R.string.website_url) + "?mac=$deviceId&id=$deviceId&pin=$pin"
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl))
            startActivity(browserIntent)
            d.dismiss()
        }

        builder.setNegativeButton(getString(R.string.cancel)) { d, _ ->
            d.dismiss()
        }

        val alert = builder.create()
        alert.window?.setBackgroundDrawableResource(android.R.color.background_dark)
        alert.show()

        // Set button colors to matched aesthetic
        alert.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.parseColor("#D4AF37"))
        alert.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(Color.WHITE)
    }
}
