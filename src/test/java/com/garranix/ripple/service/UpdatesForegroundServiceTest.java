/*
 * Robolectric tests that drive UpdatesForegroundService through a ServiceSession, which is built
 * anew before each test and stopped after it. The session's constructor clears statics, local
 * broadcasts and the whole database, so each test starts empty. Most tests call start, which signs
 * in, places the device at LAT, LON, binds the service and returns only once the local cell is
 * subscribed. They then write to or read from the database, and idle the main looper through value
 * and await, before checking profile nodes, cell subscriptions, stored notes, notifications and
 * published posts.
 */
package com.garranix.ripple.service;

import static com.garranix.ripple.service.ServiceSession.LAT;
import static com.garranix.ripple.service.ServiceSession.LON;
import static com.garranix.ripple.service.ServiceSession.await;
import static com.garranix.ripple.service.ServiceSession.localCell;
import static com.garranix.ripple.service.ServiceSession.value;
import static com.garranix.ripple.service.ServiceSession.writePost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.cache.RippleUtil;
import app.label.TagFilter;
import app.location.LocationPrefs;
import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdatesForegroundServiceTest {

    /**
     * Replaced before every test, so static state is reset per test rather than once per class.
     */
    private ServiceSession session;

    @Before
    public void reset() throws ReflectiveOperationException {
        // Must run before any service is built: it resets the init flags and statics, drops
        // LocalBroadcastManager's instance so stale receivers miss this test's broadcasts, and
        // empties the database.
        session = new ServiceSession();
    }

    @After
    public void stop() throws InterruptedException {
        // Waits about 300 ms for subscription jobs before destroying the service; controller is
        // null only in a test that never built one.
        session.stop();
    }

    @Test
    public void firstFixStartsTheSessionLaterFixesResubscribeAndUnbindGoesForeground() throws Exception {
        // Returns only after PubSubHelper.localPosts contains the cell at LAT, LON, so the session
        // listeners are already attached when the checks below run.
        UpdatesForegroundService service = session.start("5551234567");

        // The session's listeners filled in the user's profile nodes, and the phone number points to the user.
        Map<?, ?> user = (Map<?, ?>) value("pubsub/users/" + session.me);
        // The node name is the assertion message, so a failure names the missing profile node.
        for (String node : new String[]{"rating", "permissions", "points", "claimed", "status", "blockers",
                "presence", "member_labels", "moderator_labels", "admin_labels"}) {
            assertTrue(node, user.containsKey(node));
        }
        // The database was emptied in reset, so the only phone_number entry is this user's, and
        // its first value is the uid.
        assertEquals(session.me, ((Map<?, ?>) value("pubsub/phone_number")).values().iterator().next());
        // A server-side write reaches AppPreferences only after the main looper is idled and the
        // session's listener runs.
        FirebaseDatabase.getInstance().getReference("pubsub/users/" + session.me + "/points").setValue(40);
        ShadowLooper.idleMainLooper();
        assertEquals(40, AppPreferences.getPoints(session.app));

        // 20 km north: the local cells move with the user.
        session.moveTo(LAT + 0.18, LON);
        // 0.18 degrees of latitude is about 20 km (0.18 × 111 km), far enough that the 1000-size
        // cell differs from the one at LAT.
        String there = localCell(LAT + 0.18, LON);
        // Both parts must hold: the new cell is subscribed and the old one has been dropped.
        assertTrue(await(() -> PubSubHelper.localPosts.contains(there)
                && !PubSubHelper.localPosts.contains(localCell(LAT, LON))));

        // After unbinding, the service's last foreground notification is read from its shadow and
        // its title checked.
        session.controller.unbind();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Ripple", ongoing.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void liveLocationOffWithoutFixedPlaceIsTurnedBackOn() {
        LocationPrefs.setLiveLocationEnabled(session.app, false);
        // Only create is called, with no bind or location, so the check happens during onCreate.
        session.controller = Robolectric.buildService(UpdatesForegroundService.class).create();
        assertEquals(session.app.getString(R.string.warning_no_fixed_location_enabling_live), ShadowToast.getTextOfLatestToast());
        assertTrue(LocationPrefs.isLiveLocationEnabled(session.app));
    }

    @Test
    public void postsInASubscribedCellReachTheStoreTheListAndNotifications() throws Exception {
        // The "news" tag is turned on before start, so the session subscribes with it already set.
        TagFilter.toggleTag(session.app, "news", true, false);
        session.start("5551234567");
        // Unbinds and reports the service as a running foreground service, the state in which
        // posts are handled here.
        session.toForeground();

        // Three posts by another user in the local cell: two labelled "news", one "events".
        writePost(localCell(LAT, LON), "news", "Lost dog", "Brown terrier near the park", null);
        writePost(localCell(LAT, LON), "news", "Free chairs", "Two chairs on the kerb", null);
        writePost(localCell(LAT, LON), "events", "Road works", "Main street closed", null);

        // The 200 ms sleep after the await gives a third note, had the "events" post got through,
        // time to land before the exact list is compared.
        assertTrue(await(() -> session.noteTexts().size() >= 2));
        Thread.sleep(200);
        // noteTexts sorts the contents, so arrival order does not affect this comparison.
        assertEquals(List.of("Brown terrier near the park", "Two chairs on the kerb"), session.noteTexts());
        List<String> shown = new ArrayList<>();
        // Collects every posted notification's title; a null title becomes the string "null"
        // rather than failing.
        for (Notification n : shadowOf(session.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        // One notification for posts, showing the latest.
        assertTrue(shown.toString(), shown.contains("Free chairs"));
        // The "events" post is filtered out, so it reaches neither the notes list nor the
        // notifications.
        assertFalse(shown.contains("Road works"));
    }

    @Test
    public void noteWrittenOnItsScreenIsPublishedUnderItsCell() throws Exception {
        session.start("5551234567");
        // The "NEW_NOTE" type extra opens the screen for a new note.
        EditNoteActivity screen = Robolectric.buildActivity(EditNoteActivity.class,
                new Intent(session.app, EditNoteActivity.class).putExtra("type", "NEW_NOTE")).setup().get();
        ((EditText) screen.findViewById(R.id.edit_title)).setText("Bake sale");
        ((EditText) screen.findViewById(R.id.edit_content)).setText("Saturday at the school hall");
        // Opens the label picker; chips carry the label name as their tag, so the loop clicks only
        // the "news" chip.
        screen.addLabelsButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ChipGroup chips = dialog.findViewById(R.id.select_labels_group);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if ("news".equals(chips.getChildAt(i).getTag())) chips.getChildAt(i).performClick();
        }
        // Confirms the choice, and idling the looper applies it to the screen before send is
        // pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(screen).clickMenuItem(R.id.action_send);

        String cell = "pubsub/posts/local/" + localCell(LAT, LON);
        // Polls until the cell node has at least one child; value idles the looper on each read.
        assertTrue(await(() -> value(cell) != null));
        // The test writes only one post, so the first child under the cell is that post.
        Map<?, ?> post = (Map<?, ?>) ((Map<?, ?>) value(cell)).values().iterator().next();
        // The stored text is decoded the same way posts are encoded: title as subheader, label as
        // header, author uid as payload.
        RippleUtil.FullRecord record = RippleUtil.parseFullRecord((String) post.get("text"));
        assertEquals("Bake sale", record.subheader);
        assertEquals("news", record.header);
        assertEquals(session.me, record.payload);
        // Nothing is written under the city level, only under the local cell.
        assertNull(value("pubsub/posts/city"));
    }
}
