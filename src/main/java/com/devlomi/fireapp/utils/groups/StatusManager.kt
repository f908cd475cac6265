/*
 * StatusManager wraps Firebase Realtime Database and Storage operations on statuses in RxJava
 * types and mirrors each successful remote change into the local Realm store through RealmManager.
 * Media uploads go to Storage first, then the status map is written under the current user's
 * status node, and only then is the status saved locally and a StatusJobs job scheduled. View
 * lists are read from the statusSeen node, their uids resolved to users through UsersFetcher, and
 * the result cached in Realm. The downloadingIds list is the only state shared across calls.
 */
package com.devlomi.fireapp.utils.groups

import android.net.Uri
import com.devlomi.fireapp.extensions.download
import com.devlomi.fireapp.extensions.getDownloadUrlRx
import com.devlomi.fireapp.extensions.observeSingleValueEvent
import com.devlomi.fireapp.extensions.putFileRx
import com.devlomi.fireapp.extensions.setValueRx
import com.devlomi.fireapp.extensions.updateChildrenRx
import com.devlomi.fireapp.job.StatusJobs
import com.devlomi.fireapp.model.realms.SeenBy
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.FileNames
import com.devlomi.fireapp.utils.FireConstants
import com.devlomi.fireapp.utils.RealmManager
import com.devlomi.fireapp.utils.StatusCreator
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File
import java.util.concurrent.Callable

class StatusManager {
    /**
     * Ids with a download in flight; an id is added before the download starts and removed in
     * doFinally, so it is cleared on success, error or disposal alike.
     */
    private val downloadingIds = mutableListOf<String>()

    fun deleteStatus(statusId: String, type: Int): Completable {
        val ref = FireConstants.getMyStatusRef(type).child(statusId)
        // The Realm row is removed only after the remote delete completes, so a failed remote
        // delete leaves the local copy in place.
        return ref.setValueRx(null).doOnComplete {
            RealmManager.getInstance().deleteStatus(FireManager.uid, statusId)
        }
    }

    fun deleteStatuses(statuses: List<Status>): Completable {
        // Deletions run concurrently; the result completes once all have completed and fails on
        // the first error.
        return Observable.fromIterable(statuses)
                .flatMapCompletable { deleteStatus(it.statusId, it.type) }
    }

    fun downloadStatus(id: String, url: String, file: File): Single<String> {
        // A second request for the same id while one is running fails at once instead of writing
        // the same file twice.
        return if (downloadingIds.contains(id))
            Single.error(Throwable("already downloading"))
        else {
            downloadingIds.add(id)
            FireConstants.storageRef.child(url).download(file)
                .map { file.path }
                .doOnSuccess { RealmManager.getInstance().setStatusLocalPath(id, file.path) }
                .doFinally { downloadingIds.remove(id) }
        }
    }


    /**
     * If the seen node does not exist, SeenUsersMapper emits nothing, so this stream completes
     * empty and Realm is not updated.
     */
    fun getStatusViews(statusId: String): Observable<Pair<String, List<SeenBy>>> = FireConstants
            .statusSeen.child(FireManager.uid).child(statusId)
            .observeSingleValueEvent()
            .flatMapObservable(SeenUsersMapper)
            .map { pair ->
                val users = pair.first
                val snapShot = pair.second
                val seenBy = mutableListOf<SeenBy>()
                snapShot.children.forEach {
                    val uid = it.key ?: ""
                    // A missing or non-Long seenAt becomes 0.
                    val seenAt = it.child("seenAt").value as? Long ?: 0

                    //users that could not be found are skipped
                    val user = users.find { it.uid == uid } ?: return@forEach

                    val seenByObject = SeenBy(user, seenAt)
                    seenBy.add(seenByObject)
                }

                return@map Pair<String, List<SeenBy>>(statusId, seenBy)
            }.doOnNext { (first, second) -> RealmManager.getInstance().addSeenByUsers(statusId, second) }


    fun addStatusSeen(uid: String, statusId: String): Completable {
        val map = mapOf("uid" to FireManager.uid,
                "seenAt" to ServerValue.TIMESTAMP)
        // Writing under the viewer's own uid means repeated views overwrite one entry instead of
        // adding more; seenAt is filled in by the server clock.
        return FireConstants.statusSeen.child(uid).child(statusId).child(FireManager.uid).setValueRx(map).doOnComplete {
            RealmManager.getInstance().setStatusSeenCountSent(statusId)
        }
    }

    fun uploadStatus(filePath: String, type: Int, isVideo: Boolean): Single<Status> {
        val fileName = FileNames.getFileName(filePath)
        val status = if (isVideo) StatusCreator.createVideoStatus(filePath) else StatusCreator.createImageStatus(filePath)
        //storage reference for the uploaded status file
        return FireManager.getRef(8888, fileName)
                .putFileRx(Uri.fromFile(File(filePath))).flatMap { uploadTask ->
                    val storage = uploadTask.storage
                    // Videos store the Storage path as content, while images store a download URL
                    // fetched after the upload.
                    if (isVideo) {
                        status.content = storage.path
                        val ref = FireConstants.getMyStatusRef(type).child(status.statusId)
                        // toSingle turns the completed write into a Single, and its value is
                        // replaced by the status in the next step.
                        ref.updateChildrenRx(status.toMap()).toSingle(UploadDoneCallable)
                            .map { status }
                    }

                    //if it is an image, save the download url as the content
                    else {
                        //get actual download url from storage that has been uploaded
                        storage.getDownloadUrlRx()
                                .flatMap { downloadUrl ->
                                    status.content = downloadUrl.toString()
                                    val ref = FireConstants.getMyStatusRef(type).child(status.statusId)
                                    ref.updateChildrenRx(status.toMap())
                                            .toSingle(TextUploadDoneCallable)
                                            .map { status }
                                }
                    }

                }.doOnSuccess(StatusSavedHandler)


    }

    fun uploadTextStatus(textStatus: TextStatus): Completable {
        // Text statuses have no file, so the map is written directly; the follow-up local save and
        // job scheduling match StatusSavedHandler.
        val status = StatusCreator.createTextStatus(textStatus)
        val ref = FireConstants.getMyStatusRef(StatusCreator.TYPE_TEXT).child(status.statusId)

        return ref.updateChildrenRx(status.toMap()).doOnComplete {
            RealmManager.getInstance().addStatusToUserStatuses(FireManager.uid, status)
            StatusJobs.schedule(status.userId, status.statusId)
        }
    }

    /**
     * Runs only after both the file upload and the database write have succeeded, in either branch
     * of uploadStatus.
     */
    private object StatusSavedHandler : Consumer<Status> {
        override fun accept(t: Status) {
            RealmManager.getInstance().addStatusToUserStatuses(FireManager.uid, t)
            StatusJobs.schedule(t.userId, t.statusId)
        }
    }

    private object SeenUsersMapper : Function<DataSnapshot, Observable<Pair<List<User>, DataSnapshot>>> {
        override fun apply(snapshot: DataSnapshot): Observable<Pair<List<User>, DataSnapshot>> {
            return if (snapshot.exists()) {
                // Each child key under the status is a viewer's uid, so these keys are the users
                // to fetch.
                val keys = snapshot.children.map { it.key }.toList()
                UsersFetcher.fetchUsers(keys)
                        .map { Pair(it, snapshot) }
            } else Observable.empty()

        }

    }


    /**
     * call returns nothing useful; the object only gives toSingle something to call.
     */
    private object UploadDoneCallable : Callable<Any> {
        override fun call() {

        }
    }

    private object TextUploadDoneCallable : Callable<Any> {
        override fun call() {

        }
    }

}
