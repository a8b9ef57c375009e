package com.garranix.ripple.ui.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.birbit.android.jobqueue.TagConstraint;
import com.garranix.ripple.Host;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.label.TagFilter;
import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;
import e.j.a.follow.PersonBlockStore;

/** What the notes tests share: a signed-in user with a location fix, notes from others, own notes. */
final class NoteFixtures {

    private NoteFixtures() {
    }

    private static int users;

    /**
     * Signs a new user in on an empty database and gives the bound service its first location fix.
     * Each test has its own user: listeners of earlier tests' sessions stay on their users' nodes.
     */
    static UpdatesForegroundService startSession() {
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        // What the app keeps in statics from its first Application: jobs run with this test's one,
        // and the lists are read again from this test's store.
        AppPreferences.initJobManager(RuntimeEnvironment.getApplication());
        PersonBlockStore.loaded = false;
        TagFilter.neighbourhoodTags = null;
        SignIn.withPhone(String.format("556%07d", ++users));
        return startService();
    }

    /** The service bound by the screens, with its first location fix (which starts a session). */
    static UpdatesForegroundService startService() {
        UpdatesForegroundService service = Host.bindUpdatesService();
        Location here = new Location("test");
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        service.updateLocation(here);
        ShadowLooper.idleMainLooper();
        return service;
    }

    /**
     * Ends the session as the app does. Its queued jobs are dropped, as they would read the next
     * test's statics with this test's context. The service leaves its rating listeners attached
     * (they read PubSubHelper.rootRef), so the reference is kept for the next database reset.
     */
    static void stopSession(UpdatesForegroundService service) {
        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY,
                "REFRESH_LOCATION_PERMISSION_SUBSCRIBE_JOB", "REFRESH_PUBLIC_LOCAL_SUBSCRIBE_JOB",
                "REFRESH_PUBLIC_CITY_SUBSCRIBE_JOB", "REFRESH_PRIVATE_LOCAL_SUBSCRIBE_JOB",
                "REFRESH_PRIVATE_CITY_SUBSCRIBE_JOB", "CLEANUP_JOB", "BLOCKING_JOB",
                "RECHECK_FILTERED_OUT_MSGS_JOB", "REFRESH_UNLINKED_MSGS_JOB", "PRESENCE_COUNT_UPDATE_JOB");
        service.onDestroy();
        PubSubHelper.rootRef = FirebaseDatabase.getInstance().getReference("pubsub");
    }

    /** A note of another user as the area subscription hands it to the service; more is raw record text. */
    static void receive(String author, String title, String tags, String more) {
        String version = "-N" + author + title.length();
        String text = "##Ripple: ##1:" + tags + " ##2:" + title + " ##3:About " + title + " ##5:" + author
                + " ##9:" + author + "-id ##10:" + author + "-group" + more + " ##11:" + version + " ##12:" + version
                + " ##13:12.9705,77.5905,1";
        Intent intent = new Intent(PubSubHelper.rcvdLocalMessagesAction)
                .putExtra("channel_received_text", text)
                .putExtra("channel_received_keypath", "public:local:43PGQ8035:" + version)
                .putExtra("channel_received_timestamp", version)
                .putExtra("channel_received_creation_date", System.currentTimeMillis())
                .putExtra("channel_received_ttl_secs", 86400L);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** The note screen with title, text and the first tagCount offered tags chosen. */
    static EditNoteActivity writeNote(Intent intent, String title, int tagCount) {
        EditNoteActivity screen = Robolectric.buildActivity(EditNoteActivity.class, intent).setup().get();
        screen.titleEdit.setText(title);
        screen.contentEdit.setText("About " + title);
        screen.addLabelsButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ChipGroup chips = dialog.findViewById(R.id.select_labels_group);
        for (int i = 0; i < tagCount; i++) {
            chips.getChildAt(i).performClick();
        }
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    /** Writes a new note with one tag and sends it. */
    static void postNote(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNoteActivity.class).putExtra("type", "NEW_NOTE");
        shadowOf(writeNote(intent, title, 1)).clickMenuItem(R.id.action_send);
        ShadowLooper.idleMainLooper();
    }

    static void clickLatestDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The card that shows this title. */
    static View card(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (title.contentEquals(((TextView) card.findViewById(R.id.custom_title)).getText())) {
                return card;
            }
        }
        throw new AssertionError("no card " + title);
    }

    static Object dbValue(String path) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return out[0];
    }
}
