// Stand-in for com.google.firebase.firestore.SetOptions of Firebase, which no registry serves.
// Written from the app's callers: merge(), for DocumentReference.set(data, SetOptions.merge()).
package com.google.firebase.firestore

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}
