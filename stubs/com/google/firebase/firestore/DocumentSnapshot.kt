// Stand-in for com.google.firebase.firestore.DocumentSnapshot of Firebase, which no registry
// serves. Written from the app's callers: the fields of one document of the in-process store
// (see FirebaseFirestore.kt) as they were when it was read; no fields when it does not exist.
// Whole numbers are stored as Long, so getLong reads what was written as an Int or a Long.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

class DocumentSnapshot internal constructor(
    val id: String,
    private val fields: Map<String, Any?>?,
) {
    fun exists(): Boolean = fields != null

    val data: Map<String, Any?>?
        get() = fields?.let { LinkedHashMap(it) }

    /**
     * Only top-level keys are found, so a dotted path such as "a.b" gives null, while Firebase
     * follows it into nested maps.
     */
    operator fun get(field: String): Any? = fields?.get(field)

    fun getString(field: String): String? = get(field) as String?

    fun getLong(field: String): Long? = (get(field) as Number?)?.toLong()

    fun getBoolean(field: String): Boolean? = get(field) as Boolean?

    fun getTimestamp(field: String): Timestamp? = get(field) as Timestamp?
}
