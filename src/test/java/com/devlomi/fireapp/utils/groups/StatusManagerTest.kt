/*
 * Drives StatusManager's upload, download, delete, seen and views flows under Robolectric, then
 * checks what lands in the Firebase tree, the storage folder, Realm and the JobScheduler. The me
 * id comes from System.nanoTime, so each test's records sit under their own paths in the
 * process-wide database and Realm. Database callbacks are posted to the main looper, so each test
 * subscribes with test() and then calls idle() before reading results. The read and job helpers
 * take exactly one value, so a test fails when a record or job is missing or doubled.
 */
package com.devlomi.fireapp.utils.groups

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.net.Uri
import android.os.Looper
import com.devlomi.fireapp.extensions.observeSingleValueEvent
import com.devlomi.fireapp.job.DeleteStatusJobService
import com.devlomi.fireapp.job.StatusJobs
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.utils.FireConstants
import com.devlomi.fireapp.utils.MyApp
import com.devlomi.fireapp.utils.RealmManager
import com.devlomi.fireapp.utils.StatusCreator
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StatusManagerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own uid, which is also the
     * path segment of every record it checks.
     */
    private val me = "me${System.nanoTime()}"
    private val manager = StatusManager()
    /**
     * A getter, so every access calls RealmManager.getInstance() again instead of keeping one
     * instance.
     */
    private val realm get() = RealmManager.getInstance()

    @Before
    fun signIn() = FirebaseAuth.getInstance().signIn(me, "+1$me")

    /**
     * Runs what was posted to the main looper, where listener callbacks are delivered; before
     * this, test() observers have seen nothing.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * single() throws if the read emitted no value or more than one.
     */
    private fun read(path: String): DataSnapshot = FirebaseDatabase.getInstance().reference.child(path)
            .observeSingleValueEvent().test().also { idle() }.values().single()

    private fun file(suffix: String, text: String) = File.createTempFile(me, suffix).apply { writeText(text) }

    /**
     * Fails when no pending job carries this statusId in its extras, or when more than one does.
     */
    private fun job(statusId: String): JobInfo =
            (MyApp.context().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                    .allPendingJobs.single { it.extras.getString("statusId") == statusId }

    @Test
    fun uploadImageStatus_savesDownloadUrl_storesItLocally_andSchedulesItsExpiry() {
        val photo = file(".jpg", "pixels")
        val status = manager.uploadStatus(photo.path, StatusCreator.TYPE_IMAGE, false).test().also { idle() }.values().single()

        val record = read("status/$me/${status.statusId}")
        assertEquals(1L, record.child("type").value)
        assertEquals(me, record.child("userId").value)
        //the download URL names the copy in storage
        val url = Uri.parse(record.child("content").value as String).path!!
        assertTrue(url.endsWith("/status/$me/${photo.name}"))
        // Opening the URL's path as a local file works because storage keeps real files, so this
        // proves the bytes were copied.
        assertEquals("pixels", File(url).readText())
        assertEquals(photo.path, realm.getUserStatusesById(me).statuses.single().localPath)
        val job = job(status.statusId)
        assertEquals(me, job.extras.getString("userId"))
        // This accepts any delay from 82,800,000 to 86,400,000 ms, that is, 23 to 24 hours.
        assertTrue(job.minLatencyMillis in TimeUnit.HOURS.toMillis(23)..TimeUnit.HOURS.toMillis(24))
    }

    @Test
    fun uploadVideoStatus_keepsTheStoragePath() {
        val video = file(".mp4", "frames")
        val status = manager.uploadStatus(video.path, StatusCreator.TYPE_VIDEO, true).test().also { idle() }.values().single()

        // Unlike the image upload, the stored content here is the storage path itself, not a
        // download URL.
        assertEquals("/status/$me/${video.name}", read("status/$me/${status.statusId}/content").value)
        assertEquals(status.content, realm.getStatus(status.statusId).content)
    }

    @Test
    fun uploadTextStatus_writesTheTextRecord_storesIt_andSchedulesItsExpiry() {
        manager.uploadTextStatus(TextStatus("hi", "serif", "#000")).test().also { idle() }.assertComplete()

        // Text records are keyed by the status id, so this child's key is the id used to find the
        // job.
        val record = read("textStatus/$me").children.single()
        assertEquals(3L, record.child("type").value)
        assertEquals("hi", JSONObject(record.child("content").value as String).getString("text"))
        assertEquals(3, realm.getUserStatusesById(me).statuses.single().type)
        // Called only for its single() check, which fails if no expiry job was scheduled.
        job(record.key!!)
    }

    @Test
    fun downloadStatus_refusesTheSameIdWhileItRuns_andAllowsItAfter() {
        val video = file(".mp4", "frames")
        // putFile copies at once, so the file is in storage before downloadStatus starts.
        FireConstants.storageRef.child("status/other/${video.name}").putFile(Uri.fromFile(video))
        val id = "dl$me"
        realm.saveObject(Status().apply { statusId = id; userId = "other" })
        val target = File(video.parentFile, "$id.mp4")
        val path = "/status/other/${video.name}"

        val first = manager.downloadStatus(id, path, target).test()
        // Made before idle(), while the first download is still pending, so the duplicate id must
        // be rejected.
        manager.downloadStatus(id, path, target).test().assertErrorMessage("already downloading")
        idle()
        first.assertValue(target.path)
        assertEquals("frames", target.readText())
        assertEquals(target.path, realm.getStatus(id).localPath)
        // Once the first download has finished, the same id is accepted again.
        manager.downloadStatus(id, path, target).test().also { idle() }.assertValue(target.path)
    }

    @Test
    fun deleteStatuses_removesServerRecordsAndLocalStatuses() {
        val statuses = listOf(StatusCreator.createImageStatus("/a.jpg"), StatusCreator.createTextStatus(TextStatus("a", "b", "c")))
        for (s in statuses) {
            // The reference is chosen by type, so the image and the text status go to different
            // roots, and both roots are checked below.
            FireConstants.getMyStatusRef(s.type).child(s.statusId).setValue(s.toMap())
            realm.addStatusToUserStatuses(me, s)
        }

        manager.deleteStatuses(statuses).test().also { idle() }.assertComplete()

        // exists() is false because the database drops a node once its last child is removed.
        assertFalse(read("status/$me").exists())
        assertFalse(read("textStatus/$me").exists())
        statuses.forEach { assertNull(realm.getStatus(it.statusId)) }
    }

    @Test
    fun addStatusSeen_recordsTheViewerAtServerTime_andMarksItSent() {
        val id = "seen$me"
        realm.saveObject(Status().apply { statusId = id; userId = "owner$me" })
        val before = System.currentTimeMillis()

        manager.addStatusSeen("owner$me", id).test().also { idle() }.assertComplete()

        val seen = read("statusSeen/owner$me/$id/$me")
        assertEquals(me, seen.child("uid").value)
        // The server timestamp is filled in at write time, so it can't be earlier than before.
        assertTrue(seen.child("seenAt").value as Long >= before)
        assertTrue(realm.getStatus(id).isSeenCountSent)
    }

    @Test
    fun getStatusViews_storesTheViewersFound_andSkipsTheOthers() {
        val id = "views$me"
        realm.saveObject(Status().apply { statusId = id; userId = me })
        val db = FirebaseDatabase.getInstance().reference
        db.child("users/a$me").setValue(mapOf("uid" to "a$me", "phone" to "+2", "userName" to "Ann"))
        // gone$me has no users record, so it must be left out of the result.
        db.child("statusSeen/$me/$id").setValue(mapOf(
                "a$me" to mapOf("uid" to "a$me", "seenAt" to 5),
                "gone$me" to mapOf("uid" to "gone$me", "seenAt" to 6)))

        val (statusId, seenBy) = manager.getStatusViews(id).test().also { idle() }.values().single()

        assertEquals(id, statusId)
        // The Int 5 that was written comes back as Long 5 because whole numbers are stored as
        // Long.
        assertEquals(listOf("a$me" to 5L), seenBy.map { it.user.uid to it.seenAt })
        assertEquals("Ann", realm.getUser("a$me").userName)
        assertEquals(1, realm.getStatus(id).seenBy.size)
    }

    @Test
    fun deleteStatusJob_removesTheExpiredStatus() {
        val status = StatusCreator.createTextStatus(TextStatus("bye", "f", "c"))
        realm.addStatusToUserStatuses(me, status)
        StatusJobs.schedule(me, status.statusId)
        val params = JobParameters(null, null, 0, job(status.statusId).extras, null, null, 0,
                false, false, false, null, null, null)

        // Calls onStartJob directly, so the service's work is tested without waiting for the
        // scheduler.
        Robolectric.setupService(DeleteStatusJobService::class.java).onStartJob(params)

        assertNull(realm.getStatus(status.statusId))
    }
}
