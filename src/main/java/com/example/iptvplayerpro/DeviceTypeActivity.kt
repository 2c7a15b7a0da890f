/*
 * First-run screen for choosing a mobile or TV device type. Once a type is set, later visits
 * redirect straight away without showing any layout. The app goes to MainActivity when
 * autoLoginProfileId matches a stored profile, which then becomes the current profile, and
 * otherwise to ProfileSelectionActivity. Choosing a card stores the type and the flag, then opens
 * profile selection. Back clears the flag and returns to language selection.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.cardview.widget.CardView
import com.example.iptvplayerpro.utils.PrefManager

class DeviceTypeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the device type is already set, go to the auto-login profile or profile selection
        if (PrefManager.isDeviceTypeSet) {
            val autoLoginId = PrefManager.autoLoginProfileId
            // An auto-login id with no matching profile falls through to profile selection.
            if (autoLoginId != null && PrefManager.getProfiles().any { it.id == autoLoginId }) {
                PrefManager.currentProfileId = autoLoginId
                startActivity(Intent(this, MainActivity::class.java))
                // finish() keeps this screen out of the back stack after redirecting.
                finish()
                return
            }
            startActivity(Intent(this, ProfileSelectionActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_device_type)

        val cardMobile = findViewById<CardView>(R.id.cardMobile)
        val cardTv = findViewById<CardView>(R.id.cardTv)

        cardMobile.setOnClickListener {
            PrefManager.deviceType = "mobile"
            PrefManager.isDeviceTypeSet = true
            proceedToLogin()
        }

        cardTv.setOnClickListener {
            PrefManager.deviceType = "tv"
            PrefManager.isDeviceTypeSet = true
            proceedToLogin()
        }

        val btnBack = findViewById<Button>(R.id.btnBack)
        btnBack?.setOnClickListener {
            // Clearing the flag makes this screen ask again on the next visit instead of
            // redirecting.
            PrefManager.isDeviceTypeSet = false
            startActivity(Intent(this, LanguageSelectionActivity::class.java))
            finish()
        }
    }

    private fun proceedToLogin() {
        startActivity(Intent(this, ProfileSelectionActivity::class.java))
        finish()
    }
}
