package com.garranix.ripple.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garranix.ripple.Host;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.pubsub.FirebasePubSubMessage;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.ixnoto.android.core.ChatManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.cache.PushIdGenerator;
import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.label.TagFilter;
import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;
import app.ui.listeners.Note;

/** The updates service bound as the main screen binds it, for the job tests (not a test). */
public final class ServiceSession {

    public static final double LAT = 40.7128, LON = -74.0060;

    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<UpdatesForegroundService> controller;
    public String me;

    /** Clears what earlier tests of this JVM left in statics, and the database. */
    public ServiceSession() throws ReflectiveOperationException {
        UpdatesForegroundService.userSessionInitialized = false;
        UpdatesForegroundService.chatInitialized = false;
        PubSubHelper.initialized = false;
        TagFilter.neighbourhoodTags = null;
        RippleUtil.prefix = null;
        AppPreferences.initJobManager(app);
        // Receivers of services other tests left running would take this test's broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("sInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Listeners of earlier sessions stay on the database and write through rootRef.
        PubSubHelper.rootRef = FirebaseDatabase.getInstance().getReference("pubsub");
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
    }

    public static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Moves the device; the service gets the fix through its location updates. */
    public void moveTo(double lat, double lon) {
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(lat, lon));
    }

    /** Signs in, puts the device at LAT, LON and binds the service as the main screen does. */
    public UpdatesForegroundService start(String phone) throws InterruptedException {
        SignIn.withPhone(phone);
        me = ChatManager.getInstance().getLoggedUser().getId();
        moveTo(LAT, LON);
        Intent bind = new Intent(app, UpdatesForegroundService.class);
        controller = Robolectric.buildService(UpdatesForegroundService.class, bind).create();
        UpdatesForegroundService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UpdatesForegroundService.class), service.onBind(bind));
        service.requestLocationUpdates();
        assertTrue(await(() -> PubSubHelper.localPosts != null && PubSubHelper.localPosts.contains(localCell(LAT, LON))));
        return service;
    }

    /** The updates service, bound as a test's own, after its first location fix (which starts its session). */
    public static UpdatesForegroundService bindAt(double lat, double lon) {
        UpdatesForegroundService service = Host.bindUpdatesService();
        Location here = new Location("test");
        here.setLatitude(lat);
        here.setLongitude(lon);
        service.updateLocation(here);
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** Unbinds, and reports the service in the foreground as the system then does. */
    public void toForeground() {
        controller.unbind();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UpdatesForegroundService.class);
        running.foreground = true;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
    }

    public void stop() throws InterruptedException {
        awaitJobs();
        if (controller != null) controller.destroy();
    }

    /** Stops a service that a test bound itself, once its jobs are done. */
    public static void stop(UpdatesForegroundService service) throws InterruptedException {
        awaitJobs();
        service.onDestroy();
    }

    /** Lets subscription jobs still running finish with the lists onDestroy walks. */
    private static void awaitJobs() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() >= end);
    }

    public static Object value(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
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
    public static boolean await(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (check.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    public static String cell(double lat, double lon, int size) {
        return PubSubHelper.toMgrs(lat, lon, PubSubHelper.getDigits(size), PubSubHelper.getStep(size));
    }

    public static String localCell(double lat, double lon) {
        return cell(lat, lon, 1000);
    }

    /** A post of another user, encoded as the app encodes it, written under posts/local/cell; its start id. */
    public static String writePost(String cell, String label, String title, String content, String linkedTo) {
        return writePost(cell, label, title, content, linkedTo, 3600);
    }

    public static String writePost(String cell, String label, String title, String content, String linkedTo, long ttlSecs) {
        String id = PushIdGenerator.nextPushId();
        String text = RippleUtil.encodeFullRecord(null, false, false, 1, label, title, content, null, "Bob",
                "bob-uid", "bob-group", null, id, id, linkedTo, 100, 1000, false, null, 0, 0, null, null);
        text = RippleUtil.appendLocation(text, LAT, LON, 1);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("pubsub/posts/local").child(cell).push();
        ref.setValue(new FirebasePubSubMessage(text, null, null, ServerValue.TIMESTAMP, ttlSecs));
        return id;
    }

    /** What the notes list shows: the text of each note, sorted. */
    public List<String> noteTexts() {
        List<String> texts = new ArrayList<>();
        for (Note note : PostStore.getPendingPosts(app)) texts.add(note.content);
        Collections.sort(texts);
        return texts;
    }
}
