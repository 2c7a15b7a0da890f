// Stand-in for com.google.firebase.firestore.ListenerRegistration of Firebase, which no registry
// serves. Written from the app's callers: remove() ends a snapshot listener's deliveries.
package com.google.firebase.firestore

fun interface ListenerRegistration {
    fun remove()
}
