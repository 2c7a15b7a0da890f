// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException of Firebase, which no
// registry serves. Written from the app's callers, who get it (always null here: the in-process
// store does not fail) as the error of a snapshot listener.
package com.google.firebase.firestore

/**
 * Takes only a message, while Firebase's constructor also takes an error code.
 */
class FirebaseFirestoreException(message: String) : Exception(message)
