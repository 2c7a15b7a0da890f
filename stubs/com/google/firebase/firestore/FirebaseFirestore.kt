// Stand-in for com.google.firebase.firestore.FirebaseFirestore of Firebase, which no registry
// serves. Written from the app's callers: one in-process document store per process
// (getInstance()), holding only what is written to it, with the documents of each collection kept
// in document id order. Snapshot listeners of a document get its current state at once and again
// after every change of its fields, on the main thread, until their registration is removed.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

class FirebaseFirestore private constructor() {

    private class Watcher(
        val collectionPath: String,
        val id: String,
        val listener: EventListener<DocumentSnapshot>,
    ) {
        @Volatile
        var active = true
    }

    private val lock = Any()
    /**
     * Documents live only in this map and are lost when the process ends, while Firebase keeps
     * them on its servers and caches them on the device.
     */
    private val collections = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val watchers = ArrayList<Watcher>()

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, collectionPath)

    internal fun read(collectionPath: String, id: String): DocumentSnapshot = synchronized(lock) {
        DocumentSnapshot(id, collections[collectionPath]?.get(id))
    }

    /** Replaces a document's fields (null: no document) by what [change] makes of the old ones. */
    internal fun write(
        collectionPath: String,
        id: String,
        change: (Map<String, Any?>?) -> Map<String, Any?>?,
    ) = synchronized(lock) {
        val documents = collections.getOrPut(collectionPath) { TreeMap() }
        val old = documents[id]
        val new = change(old)
        if (new == null) documents.remove(id) else documents[id] = new
        if (new != old) {
            val snapshot = DocumentSnapshot(id, new)
            watchers.filter { it.collectionPath == collectionPath && it.id == id }
                .forEach { deliver(it, snapshot) }
        }
    }

    internal fun query(
        collectionPath: String,
        equalities: List<Pair<String, Any?>>,
        limit: Long?,
    ): QuerySnapshot = synchronized(lock) {
        val matches = collections[collectionPath].orEmpty()
            .filter { (_, fields) ->
                equalities.all { (field, value) -> fields.containsKey(field) && fields[field] == value }
            }
            .map { (id, fields) -> DocumentSnapshot(id, fields) }
        QuerySnapshot(if (limit == null) matches else matches.take(limit.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()))
    }

    internal fun watch(
        collectionPath: String,
        id: String,
        listener: EventListener<DocumentSnapshot>,
    ): ListenerRegistration = synchronized(lock) {
        val watcher = Watcher(collectionPath, id, listener)
        watchers += watcher
        deliver(watcher, DocumentSnapshot(id, collections[collectionPath]?.get(id)))
        ListenerRegistration {
            watcher.active = false
            synchronized(lock) { watchers.remove(watcher) }
        }
    }

    private fun deliver(watcher: Watcher, snapshot: DocumentSnapshot) {
        Handler(Looper.getMainLooper()).post {
            if (watcher.active) watcher.listener.onEvent(snapshot, null)
        }
    }

    companion object {
        /**
         * Needs no setup, while Firebase's getInstance() throws until the default FirebaseApp is
         * initialized.
         */
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
