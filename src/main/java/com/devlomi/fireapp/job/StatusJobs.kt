/*
 * Schedules a one-off DeleteStatusJobService job per status, passing the user and status ids in
 * the job's extras.
 */
package com.devlomi.fireapp.job

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import com.devlomi.fireapp.utils.MyApp
import com.devlomi.fireapp.utils.RealmManager
import com.devlomi.fireapp.utils.TimeUtils

object StatusJobs {
    const val EXTRA_USER_ID = "userId"
    const val EXTRA_STATUS_ID = "statusId"

    //removes the status when it expires: when its timestamp falls behind the live threshold (24 hours)
    fun schedule(userId: String, statusId: String) {
        // Example: timestamp 5000 and threshold 2000 give a 3000 ms delay; a status already past
        // the threshold gets 0 and runs at once.
        val delay = maxOf(0L, RealmManager.getInstance().getStatus(statusId).timestamp - TimeUtils.getTimeThreshold())
        val context = MyApp.context()
        // DeleteStatusJobService reads both ids back under these keys; the job id is statusId's
        // hash, so scheduling the same status again replaces its earlier job.
        val extras = PersistableBundle().apply {
            putString(EXTRA_USER_ID, userId)
            putString(EXTRA_STATUS_ID, statusId)
        }
        //one job per status
        val job = JobInfo.Builder(statusId.hashCode(), ComponentName(context, DeleteStatusJobService::class.java))
                .setMinimumLatency(delay)
                .setOverrideDeadline(delay)
                .setExtras(extras)
                .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }
}
