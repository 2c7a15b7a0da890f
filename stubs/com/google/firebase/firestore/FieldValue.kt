// Stand-in for com.google.firebase.firestore.FieldValue of Firebase, which no registry serves.
// Written from the app's callers: the two markers they write into a document, delete() (remove
// the field; only with SetOptions.merge()) and serverTimestamp() (the time of the write), and the
// values the in-process store (see FirebaseFirestore.kt) keeps.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

sealed class FieldValue {
    private object Delete : FieldValue()
    private object ServerTimestamp : FieldValue()

    companion object {
        @JvmStatic
        fun delete(): FieldValue = Delete

        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp
    }
}

/**
 * The value kept for [value]: whole numbers as Long, Float as Double, maps and lists copied,
 * serverTimestamp() as [now]; FieldValue.delete() stays as a marker where [allowDelete].
 */
internal fun toStored(value: Any?, now: Timestamp, allowDelete: Boolean): Any? = when (value) {
    null, is Boolean, is Long, is Double, is String, is Timestamp -> value
    is Int -> value.toLong()
    is Short -> value.toLong()
    is Byte -> value.toLong()
    is Float -> value.toDouble()
    is Map<*, *> -> value.entries.associate { (key, item) ->
        require(key is String) { "Map keys must be strings, got $key" }
        key to toStored(item, now, allowDelete)
    }
    is List<*> -> value.map { toStored(it, now, allowDelete = false) }
    FieldValue.serverTimestamp() -> now
    FieldValue.delete() -> {
        require(allowDelete) { "FieldValue.delete() can only be used with set(data, SetOptions.merge())" }
        value
    }
    else -> throw IllegalArgumentException("Unsupported value type: ${value.javaClass.name}")
}
