// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): the JobScheduler service base.
package com.birbit.android.jobqueue.scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.birbit.android.jobqueue.JobManager;

/**
 * The app's subclass hands over its JobManager. Jobs here run in-process on the JobManager's own
 * worker threads, so a wake-up from the system scheduler has nothing left to start.
 */
public abstract class FrameworkJobSchedulerService extends JobService {

    protected abstract JobManager getJobManager();

    @Override
    public boolean onStartJob(JobParameters params) {
        getJobManager();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
