package com.garranix.ripple.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.garranix.ripple.SignIn;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.ixnoto.android.core.ChatManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdatesForegroundServiceTest {

    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
    }

    static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static Object value(DatabaseReference ref) {
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    /** Idles the main looper until the check holds, at most 5 s. */
    static boolean await(java.util.function.BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (check.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void firstFixStartsTheSessionAndUnbindGoesForeground() throws Exception {
        SignIn.withPhone("5551234567");
        String uid = ChatManager.getInstance().getLoggedUser().getId();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(fix(40.7128, -74.0060));

        ServiceController<UpdatesForegroundService> controller =
                Robolectric.buildService(UpdatesForegroundService.class).create();
        UpdatesForegroundService service = controller.get();
        controller.bind();
        service.requestLocationUpdates();
        ShadowLooper.idleMainLooper();

        DatabaseReference me = FirebaseDatabase.getInstance().getReference("pubsub/users/" + uid);
        System.out.println("ME " + value(me));
        System.out.println("ROOT " + value(FirebaseDatabase.getInstance().getReference("pubsub")));
        assertTrue(UpdatesForegroundService.userSessionInitialized);
        assertTrue(await(() -> PubSubHelper.localPosts.size() > 0));
        System.out.println("LOCAL " + PubSubHelper.localPosts + " CITY " + PubSubHelper.cityPosts + " PERM " + PubSubHelper.watchedTags);

        me.child("points").setValue(40);
        ShadowLooper.idleMainLooper();
        assertEquals(40, AppPreferences.getPoints(app));

        shadowOf(locationManager).simulateLocation(fix(40.9, -74.0060));
        ShadowLooper.idleMainLooper();
        assertTrue(await(() -> PubSubHelper.localPosts.size() > 0));
        System.out.println("LOCAL " + PubSubHelper.localPosts + " CITY " + PubSubHelper.cityPosts + " PERM " + PubSubHelper.watchedTags);

        controller.unbind();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        controller.destroy();
    }
}
