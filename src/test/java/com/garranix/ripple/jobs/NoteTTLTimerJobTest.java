/*
 * Schedules a NoteTTLTimerJob with a 300 ms delay on the app's job manager and times
 * NOTE_TTL_TIMER_ACTION with StatusUpdateTimerJobTest.waitForBroadcast. The broadcast must arrive
 * within the helper's 5 s limit and no sooner than 300,000,000 ns after scheduling.
 */
package com.garranix.ripple.jobs;

import static org.junit.Assert.assertTrue;


import app.preferences.AppPreferences;
import com.birbit.android.jobqueue.JobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteTTLTimerJobTest {

    @Test
    public void broadcastsTtlCheckOnceTheDelayHasPassed() throws Exception {
        JobManager jobManager = AppPreferences.getJobManager();

        long elapsed = StatusUpdateTimerJobTest.waitForBroadcast(NoteTTLTimerJob.NOTE_TTL_TIMER_ACTION,
                () -> jobManager.addJobInBackground(new NoteTTLTimerJob(300L, "NOTE_TTL_JOB")));

        // -1 from the helper means nothing arrived within 5 s.
        assertTrue("no TTL check broadcast", elapsed >= 0);
        assertTrue("fired after " + elapsed / 1_000_000 + " ms", elapsed >= 300_000_000L);
    }
}
