/*
 * Hides the loading spinner and shows the load error, with "Inconnue" when the exception has no
 * message.
 */
package com.example.iptvplayerpro

import android.view.View

internal fun EpgGuideActivity.showLoadError(e: Exception) {
    pbEpgLoading.visibility = View.GONE
    tvEpgEmpty.visibility = View.VISIBLE
    tvEpgEmpty.text = "Erreur de chargement : ${e.message ?: "Inconnue"}"
}
