// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): base class of a job.
package com.birbit.android.jobqueue;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class Job {
    public static final int DEFAULT_RETRY_LIMIT = 20;

    private final int priority;
    private final String groupId;
    private final String singleId;
    private final long delayInMs;
    private final Set<String> tags;
    private volatile Context applicationContext;

    protected Job(Params params) {
        this.priority = params.getPriority();
        this.groupId = params.getGroupId();
        this.singleId = params.getSingleId();
        this.delayInMs = params.getDelayMs();
        this.tags = Collections.unmodifiableSet(new HashSet<>(params.getTags()));
    }

    /** Called once on the JobManager's worker thread when the job has been queued. */
    public abstract void onAdded();

    /** The job's work; a throwable asks {@link #shouldReRunOnThrowable} whether to run again. */
    public abstract void onRun() throws Throwable;

    /** Called when the job leaves the queue without having finished. */
    protected abstract void onCancel(int cancelReason, Throwable throwable);

    protected abstract RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount,
                                                              int maxRunCount);

    /** How many times the job may run before a failure cancels it. */
    protected int getRetryLimit() {
        return DEFAULT_RETRY_LIMIT;
    }

    /** The context of the JobManager's configuration; set when the job is added. */
    public final Context getApplicationContext() {
        return applicationContext;
    }

    public final Set<String> getTags() {
        return tags;
    }

    public final String getRunGroupId() {
        return groupId;
    }

    final String getSingleInstanceId() {
        return singleId;
    }

    final long getDelayInMs() {
        return delayInMs;
    }

    final int getPriority() {
        return priority;
    }

    final void setApplicationContext(Context context) {
        this.applicationContext = context;
    }
}
