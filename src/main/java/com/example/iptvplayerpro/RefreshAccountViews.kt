/*
 * Applies a login response's account info to the account screen: status, expiry and connection
 * limit are saved to PrefManager with fallback defaults, then read back and shown. Cached streams
 * and the API disk cache are then cleared, and the refresh time is recorded. When userInfo is
 * null, no view, preference or cache is touched.
 */
package com.example.iptvplayerpro

import android.graphics.Color
import android.widget.TextView
import android.widget.Toast

import com.example.iptvplayerpro.models.LoginResponse
import com.example.iptvplayerpro.network.ApiClient
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun MainActivity.refreshAccountViews(
    response: LoginResponse,
    tvAccountStatus: TextView,
    tvExpDate: TextView,
    tvMaxConn: TextView,
    tvLastUpdate: TextView
) {
    response.userInfo?.let { userInfo ->
        PrefManager.accountStatus = userInfo.status ?: "Unknown"
        // A missing expiry defaults to "0", which the display below shows as unlimited.
        PrefManager.expDateTimestamp = userInfo.expDate ?: "0"
        PrefManager.maxConnections = userInfo.maxConnections ?: "1"
        val accountStatus = PrefManager.accountStatus
        tvAccountStatus.text = accountStatus.replaceFirstChar { it.uppercase() }
        // Any status other than Active, including the Unknown default, is shown in red.
        if (accountStatus.equals("Active", ignoreCase = true)) {
            tvAccountStatus.setTextColor(Color.parseColor("#10B981"))
        } else {
            tvAccountStatus.setTextColor(Color.parseColor("#EF4444"))
        }
        try {
            val expTimestamp = PrefManager.expDateTimestamp
            if (expTimestamp != "0" && expTimestamp.isNotEmpty()) {
                // Keep only the seconds part of longer timestamps
                val timestampStr = if (expTimestamp.length > 10) expTimestamp.substring(0, 10) else expTimestamp
                // For example, "1700000000123" has 13 characters, is cut to "1700000000" seconds
                // and becomes 1700000000000 milliseconds.
                val timestamp = timestampStr.toLong() * 1000
                val expDate = Date(timestamp)
                val formatter = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
                tvExpDate.text = formatter.format(expDate)
            } else {
                tvExpDate.text = getString(R.string.unlimited)
            }
        } catch (e: Exception) {
            // A non-numeric timestamp makes toLong throw, which lands here.
            tvExpDate.text = getString(R.string.not_defined)
        }
        tvMaxConn.text = PrefManager.maxConnections
        // The caches are cleared only when userInfo is present.
        StreamRepository.clearAll()
        ApiClient.clearDiskCache(this)
        PrefManager.lastRefreshDate = System.currentTimeMillis()
        updateLastRefreshText(tvLastUpdate)
        Toast.makeText(this, getString(R.string.account_content_updated), Toast.LENGTH_SHORT).show()
    }
}
