// Stand-in for com.google.firebase.firestore.DocumentReference of Firebase, which no registry
// serves. Written from the app's callers: one document of the in-process store (see
// FirebaseFirestore.kt). set(data) replaces the document; set(data, SetOptions.merge()) writes
// the given fields and keeps the others (nested maps are merged too), FieldValue.delete()
// removing a field; FieldValue.serverTimestamp() stores the time of the write as a Timestamp.
// delete() removes the document (a test can start from a fresh state with it).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String,
    private val id: String,
) {
    /**
     * The read happens here, on the calling thread, while Firebase reads asynchronously.
     */
    fun get(): Task<DocumentSnapshot> = Task(firestore.read(collectionPath, id))

    fun set(data: Map<String, Any?>): Task<Void?> = write(data, merge = false)

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void?> = write(data, options.merge)

    fun delete(): Task<Void?> {
        firestore.write(collectionPath, id) { null }
        return Task(null)
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.watch(collectionPath, id, listener)

    private fun write(data: Map<String, Any?>, merge: Boolean): Task<Void?> {
        // The time is taken on the device when set is called, whereas Firebase fills
        // serverTimestamp() in on its server.
        val now = Timestamp.now()
        val fields = data.mapValues { (_, value) -> toStored(value, now, allowDelete = merge) }
        firestore.write(collectionPath, id) { old -> if (merge) merged(old.orEmpty(), fields) else fields }
        return Task(null)
    }

    @Suppress("UNCHECKED_CAST")
    private fun merged(old: Map<String, Any?>, changes: Map<String, Any?>): Map<String, Any?> {
        val result = LinkedHashMap(old)
        for ((field, value) in changes) {
            when (value) {
                FieldValue.delete() -> result.remove(field)
                is Map<*, *> -> result[field] =
                    merged(result[field] as? Map<String, Any?> ?: emptyMap(), value as Map<String, Any?>)
                else -> result[field] = value
            }
        }
        return result
    }
}
