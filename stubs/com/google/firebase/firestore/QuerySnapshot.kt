// Stand-in for com.google.firebase.firestore.QuerySnapshot of Firebase, which no registry serves.
// Written from the app's callers: the documents a Query matched, in document id order.
package com.google.firebase.firestore

/**
 * Holds plain DocumentSnapshots, where Firebase gives QueryDocumentSnapshots.
 */
class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean
        get() = documents.isEmpty()
}
