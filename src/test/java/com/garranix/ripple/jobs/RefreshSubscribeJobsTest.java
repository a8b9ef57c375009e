package com.garranix.ripple.jobs;

import static com.garranix.ripple.service.ServiceSession.LAT;
import static com.garranix.ripple.service.ServiceSession.LON;
import static com.garranix.ripple.service.ServiceSession.await;
import static com.garranix.ripple.service.ServiceSession.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.garranix.ripple.R;
import com.garranix.ripple.service.ServiceSession;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;

@RunWith(RobolectricTestRunner.class)
public class RefreshSubscribeJobsTest {

    private ServiceSession session;

    @Before
    public void reset() throws ReflectiveOperationException {
        session = new ServiceSession();
        LocationPrefs.areaCache = null;
        LocationPrefs.notificationFlags = 0;
    }

    @After
    public void stop() throws InterruptedException {
        session.stop();
    }

    /** Each job's watched cells around (lat, lon) are all there, and those around the other place gone. */
    private static boolean subscribedAround(double lat, double lon, double oldLat, double oldLon) {
        Object[][] jobs = {
                {PubSubHelper.watchedTags, "", 2000}, {PubSubHelper.localPosts, "", 1000},
                {PubSubHelper.cityPosts, "", 20000}, {PubSubHelper.localGroupPosts, "team:", 2000},
                {PubSubHelper.cityGroupPosts, "team:", 20000}};
        for (Object[] job : jobs) {
            List<?> watched = (List<?>) job[0];
            int size = (Integer) job[2];
            if (!watched.contains(job[1] + cell(lat, lon, size)) || watched.contains(job[1] + cell(oldLat, oldLon, size))) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theFiveJobsFollowTheUserFromCellToCell() throws Exception {
        // A private label of the user, as LabelHelper.updatePrivateLabels keeps it.
        session.app.getSharedPreferences(session.app.getString(R.string.ripple_store), 0).edit()
                .putString("owner_private_labels", "team").commit();
        session.start("5551234567");
        assertTrue(await(() -> subscribedAround(LAT, LON, LAT + 0.55, LON)));

        // A restriction published for the user's cell reaches the app.
        String here = cell(LAT, LON, 2000);
        FirebaseDatabase.getInstance().getReference("pubsub/location_permission").child(here).child("r1")
                .child("blackout").setValue(LAT + "," + LON + ",500,4");
        assertTrue(await(() -> LocationPrefs.notificationFlags == 4));

        // 60 km north every job moves its listeners; the old cell's restriction no longer applies.
        session.moveTo(LAT + 0.55, LON);
        assertTrue(await(() -> subscribedAround(LAT + 0.55, LON, LAT, LON) && LocationPrefs.notificationFlags == 0));
        FirebaseDatabase.getInstance().getReference("pubsub/location_permission").child(here).child("r2")
                .child("blackout").setValue((LAT + 0.55) + "," + LON + ",500,2");
        Thread.sleep(200);
        assertEquals(0, LocationPrefs.notificationFlags);

        // Zone 33 east of 17.7E, near the equator, uses the last 100 km column letter of its set.
        Location east = ServiceSession.fix(1.0, 17.9);
        east.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(1));  // one update interval later
        shadowOf(session.app.getSystemService(LocationManager.class)).simulateLocation(east);
        assertTrue(await(() -> subscribedAround(1.0, 17.9, LAT + 0.55, LON)));
    }
}
