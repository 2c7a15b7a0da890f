// Stand-in for com.google.firebase.firestore.Query of Firebase, which no registry serves. Written
// from the app's callers: equality filters and a limit over one collection of the in-process
// store (see FirebaseFirestore.kt); get() answers the matching documents in document id order.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val equalities: List<Pair<String, Any?>>,
    private val limit: Long?,
) {
    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, equalities + (field to toStored(value, Timestamp.now(), false)), limit)

    fun limit(limit: Long): Query {
        require(limit > 0) { "Invalid Query. Query limit ($limit) is invalid. Limit must be positive." }
        return Query(firestore, collectionPath, equalities, limit)
    }

    /**
     * The query runs here, on the calling thread, while Firebase runs it asynchronously.
     */
    fun get(): Task<QuerySnapshot> = Task(firestore.query(collectionPath, equalities, limit))
}
