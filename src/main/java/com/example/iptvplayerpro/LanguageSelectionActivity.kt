/*
 * Screen where the user picks one of five app languages. The buttons get a focus zoom at once, but
 * they stay disabled for 300 ms. After that delay, the click handlers are attached, the buttons
 * are re-enabled and French takes focus. A pick is saved in PrefManager and applied app-wide
 * through AppCompat per-app locales. The flow then opens DeviceTypeActivity and closes this
 * screen.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.example.iptvplayerpro.utils.PrefManager

class LanguageSelectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_selection)

        val btnFr = findViewById<FrameLayout>(R.id.btnFrench)
        val btnEn = findViewById<FrameLayout>(R.id.btnEnglish)
        val btnEs = findViewById<FrameLayout>(R.id.btnSpanish)
        val btnPt = findViewById<FrameLayout>(R.id.btnPortuguese)
        val btnDe = findViewById<FrameLayout>(R.id.btnGerman)
        
        val buttons = listOf(btnFr, btnEn, btnEs, btnPt, btnDe)

        // 1. Animations de focus
        for (btn in buttons) {
            // A focused button grows to 115% and rises above its neighbours over 250 ms. Losing
            // focus reverses both changes.
            btn.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(250).start()
                    v.elevation = 20f
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start()
                    v.elevation = 0f
                }
            }
        }

        // 2. On désactive tous les boutons en attendant
        for (btn in buttons) {
            // The buttons stay unclickable and unfocusable until the delayed block runs, so no
            // language can be chosen during the first 300 ms.
            btn.isClickable = false
            btn.isFocusable = false
        }

        // 3. Après 300 ms, on branche les clics et on réactive tout
        btnFr.postDelayed({
            // Listeners are attached only at this point, so a click that arrives before the delay
            // finds no handler.
            btnFr.setOnClickListener { selectLanguage("fr") }
            btnEn.setOnClickListener { selectLanguage("en") }
            btnEs.setOnClickListener { selectLanguage("es") }
            btnPt.setOnClickListener { selectLanguage("pt") }
            btnDe.setOnClickListener { selectLanguage("de") }

            for (btn in buttons) {
                btn.isClickable = true
                btn.isFocusable = true
            }
            
            // Et SEULEMENT à la fin, on force le focus
            btnFr.requestFocus()
        }, 300)
    }

    /**
     * The preference is stored before the locale change, which may recreate activities. finish()
     * then removes this screen from the back stack, so Back does not return to it.
     */
    private fun selectLanguage(langCode: String) {
        // Sauvegarde de la préférence
        PrefManager.appLanguage = langCode
        
        // Application immédiate
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(langCode))
        
        // On passe à l'écran suivant du parcours
        val intent = Intent(this, DeviceTypeActivity::class.java)
        startActivity(intent)
        finish()
    }
}
