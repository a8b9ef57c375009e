// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): outcome of a cancel by tag.
package com.birbit.android.jobqueue;

import java.util.HashSet;
import java.util.Set;

public class CancelResult {
    private final Set<Job> cancelledJobs = new HashSet<>();
    private final Set<Job> failedToCancel = new HashSet<>();

    public Set<Job> getCancelledJobs() {
        return cancelledJobs;
    }

    /** Jobs that were already running and finished anyway. */
    public Set<Job> getFailedToCancel() {
        return failedToCancel;
    }

    public interface AsyncCancelCallback {
        void onCancelled(CancelResult cancelResult);
    }
}
