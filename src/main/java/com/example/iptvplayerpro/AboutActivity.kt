/*
 * Shows an about screen with the installed app version and four cards, each of which opens
 * LegalActivity with a different document type passed as an intent extra.
 */
package com.example.iptvplayerpro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { finish() }
        
        val tvVersion = findViewById<TextView>(R.id.tvAppVersion)
        // getPackageInfo throws if the package lookup fails, and versionName may be null; both
        // cases show the same fixed fallback version.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            tvVersion?.text = getString(R.string.version_display, pInfo.versionName ?: "2.0.1")
        } catch (e: Exception) {
            tvVersion?.text = getString(R.string.version_display, "2.0.1")
        }

        // Inside each listener lambda, this refers to the activity, which serves as the context
        // for the launch.
        findViewById<CardView>(R.id.cardGuide)?.setOnClickListener { openLegalDoc(this, LegalActivity.TYPE_GUIDE) }
        findViewById<CardView>(R.id.cardTos)?.setOnClickListener { openLegalDoc(this, LegalActivity.TYPE_CGU) }
        findViewById<CardView>(R.id.cardPrivacy)?.setOnClickListener { openLegalDoc(this, LegalActivity.TYPE_PRIVACY) }
        findViewById<CardView>(R.id.cardLicenses)?.setOnClickListener { openLegalDoc(this, LegalActivity.TYPE_LICENSES) }
    }

    /**
     * Builds an explicit intent with no flags, so each tap starts another LegalActivity on the
     * current task.
     */
    private fun openLegalDoc(context: Context, type: String) {
        context.startActivity(Intent(context, LegalActivity::class.java).putExtra(LegalActivity.EXTRA_DOC_TYPE, type))
    }
}
