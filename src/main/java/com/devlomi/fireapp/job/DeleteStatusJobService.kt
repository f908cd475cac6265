package com.devlomi.fireapp.job

import android.app.job.JobParameters
import android.app.job.JobService
import com.devlomi.fireapp.utils.RealmManager

//the job StatusJobs schedules: removes the expired status from this device
class DeleteStatusJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        RealmManager.getInstance().deleteStatus(params.extras.getString(StatusJobs.EXTRA_USER_ID),
                params.extras.getString(StatusJobs.EXTRA_STATUS_ID))
        // The deletion runs here, on the main thread, so the job is finished when this returns.
        return false
    }

    /**
     * No background work is left to stop, so the job is not rescheduled.
     */
    override fun onStopJob(params: JobParameters): Boolean = false
}
