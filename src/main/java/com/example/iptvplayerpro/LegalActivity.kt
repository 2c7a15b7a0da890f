/*
 * Shows one bundled HTML document (terms, privacy policy, licenses or user guide) in a read-only
 * WebView, chosen by an intent extra. onCreate binds the views, configures the WebView, resolves
 * the document type and hands it to loadDocument. loadDocument adds a language suffix to the asset
 * file name and keeps the page hidden behind the progress bar until onPageFinished reveals it.
 * D-pad up and down keys scroll the page in fixed steps.
 */
package com.example.iptvplayerpro

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.example.iptvplayerpro.utils.LocaleHelper
import com.example.iptvplayerpro.utils.PrefManager

class LegalActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvDocTitle: TextView

    /**
     * Values accepted under EXTRA_DOC_TYPE; TYPE_BOTH and TYPE_CGU have no branch of their own in
     * loadDocument, so both load the terms of service.
     */
    companion object {
        const val EXTRA_DOC_TYPE = "DOC_TYPE"
        const val TYPE_CGU = "cgu"
        const val TYPE_PRIVACY = "privacy"
        const val TYPE_BOTH = "both"
        const val TYPE_LICENSES = "licenses"
        const val TYPE_GUIDE = "guide"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal)

        webView = findViewById(R.id.webViewLegal)
        progressBar = findViewById(R.id.pbLegalLoading)
        tvDocTitle = findViewById(R.id.tvLegalTitle)

        findViewById<ImageView>(R.id.ivLegalBack).setOnClickListener { finish() }

        // ── Configuration WebView ────────────────────────────────────
        webView.setBackgroundColor(Color.parseColor("#0D1117"))

        with(webView.settings) {
            javaScriptEnabled = false                    // Pas besoin de JS
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = false
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            textZoom = 100
        }

        // The spinner stays up until the first page finishes, and returning true from
        // shouldOverrideUrlLoading stops any link in the document from navigating.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.visibility = View.GONE
                webView.visibility = View.VISIBLE
            }
            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest?
            ) = true  // bloquer toute navigation
        }

        // ── Chargement selon le type ─────────────────────────────────
        val docType = intent.getStringExtra(EXTRA_DOC_TYPE)
            ?: intent.getStringExtra("LEGAL_TYPE") // Ancienne clé en repli
            ?: TYPE_CGU
        // The new key is read first, then the old "LEGAL_TYPE" key, and terms are shown when
        // neither is set.
        loadDocument(docType)
    }

    /**
     * For example, with "de" and TYPE_PRIVACY this loads privacy_policy_de.html, while "fr" or any
     * other unlisted code gives an empty suffix and loads privacy_policy.html.
     */
    private fun loadDocument(type: String) {
        progressBar.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the WebView's layout space while the page loads.
        webView.visibility = View.INVISIBLE

        // 1. Récupérer la langue globale sauvegardée
        val langCode = PrefManager.appLanguage
            ?: LocaleHelper.getSelectedLanguageCode(this)

        // 2. Générer le suffixe du fichier
        val assetSuffix = when (langCode) {
            "en" -> "_en"
            "es" -> "_es"
            "pt" -> "_pt"
            "de" -> "_de"
            else -> ""
        }

        when (type) {
            TYPE_GUIDE -> {
                tvDocTitle.text = getString(R.string.user_guide_title)
                webView.loadUrl("file:///android_asset/user_guide$assetSuffix.html")
            }
            TYPE_PRIVACY -> {
                tvDocTitle.text = getString(R.string.privacy_policy_title)
                webView.loadUrl("file:///android_asset/privacy_policy$assetSuffix.html")
            }
            TYPE_LICENSES -> {
                tvDocTitle.text = getString(R.string.open_source_licenses_title)
                webView.loadUrl("file:///android_asset/open_source_licenses$assetSuffix.html")
            }
            else -> { // CGU
                tvDocTitle.text = getString(R.string.terms_of_service_title)
                webView.loadUrl("file:///android_asset/terms_of_service$assetSuffix.html")
            }
        }
        // Resets the position so a new document starts at its top.
        webView.scrollTo(0, 0)
    }

    /**
     * Only key presses are handled: each down arrow scrolls 120 px and each up arrow scrolls back
     * 120 px, and both are consumed. Key releases and all other keys, including back, go to the
     * default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    webView.scrollBy(0, 120); return true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    webView.scrollBy(0, -120); return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
