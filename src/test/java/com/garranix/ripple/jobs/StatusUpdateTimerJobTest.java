/*
 * Checks that a StatusUpdateTimerJob scheduled with a 300 ms delay broadcasts STATUS_TIMER_ACTION
 * no sooner than that. waitForBroadcast, also used by NoteTTLTimerJobTest, times a local broadcast
 * from just before a start action runs until a receiver sees it.
 */
package com.garranix.ripple.jobs;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.birbit.android.jobqueue.JobManager;
import app.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class StatusUpdateTimerJobTest {

    /** Nanos from start until the action arrives on the main looper, or -1 after 5 s. */
    static long waitForBroadcast(String action, Runnable start) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // -1 marks nothing received yet.
        AtomicLong arrived = new AtomicLong(-1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                arrived.set(System.nanoTime());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        try {
            // t0 is taken before start runs, so the measured time includes queuing the job.
            long t0 = System.nanoTime();
            start.run();
            while (arrived.get() < 0 && System.nanoTime() - t0 < 5_000_000_000L) {
                Thread.sleep(10);
                // LocalBroadcastManager delivers to receivers through the main looper, which runs
                // here only when idled, so each pass idles it; the loop stops at 5,000,000,000 ns,
                // 5 s.
                ShadowLooper.idleMainLooper();
            }
            return arrived.get() < 0 ? -1 : arrived.get() - t0;
        } finally {
            // Unregistered in finally, so the receiver doesn't stay on after a timeout or an
            // exception from start.
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
    }

    @Test
    public void broadcastsStatusCheckOnceTheDelayHasPassed() throws Exception {
        JobManager jobManager = AppPreferences.getJobManager();

        long elapsed = waitForBroadcast(StatusUpdateTimerJob.STATUS_TIMER_ACTION,
                () -> jobManager.addJobInBackground(new StatusUpdateTimerJob(300L, "STATUS_UPDATE_JOB")));

        assertTrue("no status check broadcast", elapsed >= 0);
        // 300 ms is 300,000,000 ns; dividing by 1,000,000 gives ms for the failure message.
        assertTrue("fired after " + elapsed / 1_000_000 + " ms", elapsed >= 300_000_000L);
    }
}
