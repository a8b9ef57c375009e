// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): reasons passed to Job.onCancel.
package com.birbit.android.jobqueue;

public @interface CancelReason {
    int REACHED_RETRY_LIMIT = 1;
    int CANCELLED_VIA_SHOULD_RE_RUN = 2;
    int CANCELLED_WHILE_RUNNING = 3;
    int SINGLE_INSTANCE_ID_QUEUED = 5;
}
