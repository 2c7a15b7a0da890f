// Stand-in for com.google.android.gms.tasks.Task of Google Play services, which no registry
// serves. Written from the app's callers: the in-process document store in
// com.google.firebase.firestore answers every call at once, so a Task here is always complete
// and always successful; its listeners run on the main thread, posted through a Handler, as the
// callers expect.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

/**
 * Unlike Play services' abstract Task, this is a final class that only this module can construct.
 */
class Task<TResult> internal constructor(private val result: TResult) {

    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        return this
    }

    /** An in-process store does not fail, so the listener is kept by no one and never called. */
    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> = this
}
