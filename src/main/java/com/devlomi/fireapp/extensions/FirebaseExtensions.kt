/*
 * Rx wrappers over Firebase tasks and listeners. All but observeSingleValueEvent start the
 * Firebase call as soon as the wrapper is called and attach listeners only on subscribe, so the
 * write or upload runs even with no subscriber; a finished task still reports to listeners added
 * later.
 */
package com.devlomi.fireapp.extensions

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

//Rx over the Firebase calls: each completes when the call's task (or first value) arrives

fun DatabaseReference.setValueRx(value: Any?): Completable = setValue(value).toCompletable()

fun DatabaseReference.updateChildrenRx(map: Map<String, Any>): Completable = updateChildren(map).toCompletable()

/**
 * Unlike the others, this reads only on subscribe, and each subscription reads again.
 */
fun Query.observeSingleValueEvent(): Single<DataSnapshot> = Single.create { emitter ->
    addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            emitter.onSuccess(snapshot)
        }

        override fun onCancelled(error: DatabaseError) {
            // The database error becomes an exception so Rx can carry it.
            emitter.onError(error.toException())
        }
    })
}

fun StorageReference.putFileRx(uri: Uri): Single<UploadTask.TaskSnapshot> = putFile(uri).toSingle()

fun StorageReference.getDownloadUrlRx(): Single<Uri> = downloadUrl.toSingle()

fun StorageReference.download(file: File): Single<FileDownloadTask.TaskSnapshot> = getFile(file).toSingle()

fun FirebaseMessaging.subscribeToTopicRx(topic: String): Completable = subscribeToTopic(topic).toCompletable()

/**
 * Success and failure both end the Single; T excludes null because onSuccess does not accept one.
 */
private fun <T : Any> Task<T>.toSingle(): Single<T> = Single.create { emitter ->
    addOnSuccessListener { emitter.onSuccess(it) }
    addOnFailureListener { emitter.onError(it) }
}

/**
 * Task<Void> has no value to pass on, so success just completes.
 */
private fun Task<Void>.toCompletable(): Completable = Completable.create { emitter ->
    addOnSuccessListener { emitter.onComplete() }
    addOnFailureListener { emitter.onError(it) }
}
