/*
 * Gson models for the login answer. Every field is nullable, so a key absent from the JSON leaves
 * null.
 */
package com.example.iptvplayerpro.models

import com.google.gson.annotations.SerializedName

/** The panel's answer to player_api.php with credentials only. */
data class LoginResponse(
    @SerializedName("user_info") val userInfo: UserInfo?
)

data class UserInfo(
    val auth: Int?,
    val status: String?,
    @SerializedName("exp_date") val expDate: String?,
    @SerializedName("max_connections") val maxConnections: String?,
    @SerializedName("created_at") val createdAt: String?
)
