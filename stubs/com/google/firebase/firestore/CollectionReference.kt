// Stand-in for com.google.firebase.firestore.CollectionReference of Firebase, which no registry
// serves. Written from the app's callers: a query over a whole collection of the in-process store
// (see FirebaseFirestore.kt), and the way to one of its documents.
package com.google.firebase.firestore

class CollectionReference internal constructor(
    firestore: FirebaseFirestore,
    collectionPath: String,
) : Query(firestore, collectionPath, emptyList(), null) {

    fun document(documentPath: String): DocumentReference {
        require(documentPath.isNotEmpty() && '/' !in documentPath) {
            "Invalid document id '$documentPath' (this stand-in has no subcollections)"
        }
        return DocumentReference(firestore, collectionPath, documentPath)
    }
}
