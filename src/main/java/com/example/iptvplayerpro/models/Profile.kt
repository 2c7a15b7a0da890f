package com.example.iptvplayerpro.models

import java.util.UUID

/** A stored playlist account (Xtream, or M3U with empty credentials), kept as JSON by PrefManager. */
data class Profile(
    val id: String = UUID.randomUUID().toString(),
    var name: String,
    var serverUrl: String,
    var username: String,
    var password: String,
    var accountStatus: String,
    var expDateTimestamp: String,
    var maxConnections: String,
    var lastRefreshDate: Long,
    var createdAtTimestamp: String,
    var avatarId: Int = 0
)
