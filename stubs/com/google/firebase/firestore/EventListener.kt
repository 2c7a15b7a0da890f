// Stand-in for com.google.firebase.firestore.EventListener of Firebase, which no registry serves.
// Written from the app's callers, who pass a lambda (snapshot, error) to addSnapshotListener.
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
