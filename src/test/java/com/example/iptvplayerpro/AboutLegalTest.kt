/*
 * Builds About, clicks each card in turn, and rebuilds LegalActivity from the intent that was
 * recorded. From that screen it reads the title and the last URL loaded into its WebView. The
 * language is set in PrefManager before About is built, and each test checks the four asset URLs
 * and titles for that language.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.example.iptvplayerpro.utils.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** About's four cards open LegalActivity, which loads the asset of the chosen language. */
@RunWith(RobolectricTestRunner::class)
class AboutLegalTest {
    /**
     * Pairs each card with its asset base name; the English tests expect an "_en" suffix on the
     * file name.
     */
    private val cards = listOf(
        R.id.cardGuide to "user_guide", R.id.cardTos to "terms_of_service",
        R.id.cardPrivacy to "privacy_policy", R.id.cardLicenses to "open_source_licenses")

    /** Clicks each card of About and returns, per card, the Legal screen's title and loaded asset. */
    private fun openEach(): List<Pair<String, String>> {
        val about = Robolectric.buildActivity(AboutActivity::class.java, Intent()).setup().get()
        return cards.map { (card, _) ->
            about.findViewById<View>(card).performClick()
            // nextStartedActivity takes the recorded intent off the queue, so each click's intent
            // is read exactly once.
            val next = shadowOf(about).nextStartedActivity
            assertEquals(LegalActivity::class.java.name, next.component?.className)
            val legal = Robolectric.buildActivity(LegalActivity::class.java, next).setup().get()
            val url = shadowOf(legal.findViewById<WebView>(R.id.webViewLegal)).lastLoadedUrl
            // The asset is in the app.
            legal.assets.open(url.removePrefix("file:///android_asset/")).close()
            legal.findViewById<TextView>(R.id.tvLegalTitle).text.toString() to url
        }
    }

    @Test
    fun aboutOpensEachDocumentInFrench() {
        PrefManager.appLanguage = "fr"
        val shown = openEach()
        assertEquals(cards.map { "file:///android_asset/${it.second}.html" }, shown.map { it.second })
        assertEquals(listOf("Guide d'utilisation", "Conditions d'utilisation", "Politique de confidentialité", "Licences open source"), shown.map { it.first })
    }

    @Test
    fun englishShowsTheEnglishDocuments() {
        PrefManager.appLanguage = "en"
        val shown = openEach()
        // The same cards in English must load the _en files, not the French ones.
        assertEquals(cards.map { "file:///android_asset/${it.second}_en.html" }, shown.map { it.second })
        assertEquals(listOf("User guide", "Terms of service", "Privacy policy", "Open source licenses"), shown.map { it.first })
    }
}
