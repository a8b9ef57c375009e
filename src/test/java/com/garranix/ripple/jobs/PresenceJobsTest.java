/*
 * Follows the presence count of a running ServiceSession from sign-in to a move. The user is first
 * counted alone in its cell, both as that cell's counter under pubsub/presence and as the cell
 * stored under its own user node. Counters are then written for two nearby cells and one far cell,
 * and a PresenceCountTimerJob with no delay triggers a recount. Moving the session 0.018° south
 * must shift the counter to the new cell and remove the old one.
 */
package com.garranix.ripple.jobs;

import static com.garranix.ripple.service.ServiceSession.LAT;
import static com.garranix.ripple.service.ServiceSession.LON;
import static com.garranix.ripple.service.ServiceSession.await;
import static com.garranix.ripple.service.ServiceSession.localCell;
import static com.garranix.ripple.service.ServiceSession.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garranix.ripple.service.ServiceSession;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.location.presence.PresenceUpdater;
import app.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PresenceJobsTest {

    private ServiceSession session;

    @Before
    public void reset() throws ReflectiveOperationException {
        session = new ServiceSession();
        // A static field, so it is set back to false before each session.
        PresenceUpdater.isUpdating = false;
    }

    @After
    public void stop() throws InterruptedException {
        session.stop();
    }

    @Test
    public void userIsCountedInItsCellWithThePeopleAroundAndMovesAlong() throws Exception {
        session.start("5551234567");
        String here = localCell(LAT, LON);
        // Alone in the cell, the local count is 1.
        assertTrue(await(() -> PresenceUpdater.getLocalPresenceCount(session.app) == 1));
        assertEquals(1L, value("pubsub/presence/" + here));
        assertEquals(here, value("pubsub/users/" + session.me + "/presence"));

        // Others around, and far away; when the timer is due the recount adds up the cells within reach.
        DatabaseReference presence = FirebaseDatabase.getInstance().getReference("pubsub/presence");
        presence.child(localCell(LAT + 0.012, LON)).setValue(3);
        presence.child(localCell(LAT, LON + 0.015)).setValue(4);
        presence.child(localCell(LAT + 0.5, LON)).setValue(9);   // 55 km away
        AppPreferences.getJobManager().addJobInBackground(new PresenceCountTimerJob(0, "TIMER_DUE_NOW"));
        // 8 = 1 (the user) + 3 + 4; the 9 in the far cell is left out.
        assertTrue(await(() -> PresenceUpdater.getLocalPresenceCount(session.app) == 8));

        // 2 km south the user leaves the old cell for a new one.
        session.moveTo(LAT - 0.018, LON);
        String there = localCell(LAT - 0.018, LON);
        // Both conditions in one await, since the new counter and the removal of the old one land
        // separately.
        assertTrue(await(() -> value("pubsub/presence/" + there) != null && value("pubsub/presence/" + here) == null));
        assertEquals(there, value("pubsub/users/" + session.me + "/presence"));
    }
}
