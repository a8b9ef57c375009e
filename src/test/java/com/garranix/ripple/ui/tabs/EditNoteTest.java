/*
 * Robolectric tests for EditNoteActivity in its three modes, chosen by the "type" extra:
 * "NEW_NOTE", "EDIT" and "RE-POST", where the last two name the stored note with "object_id".
 * writeNote fills a screen with a title and a number of tags, and send clicks action_send and
 * idles the looper. Results are checked in PostStore and in the database nodes returned by
 * dbValue. Each test runs in its own session, started in setup and stopped in teardown.
 */
package com.garranix.ripple.ui.tabs;

import static com.garranix.ripple.ui.tabs.NoteFixtures.clickLatestDialog;
import static com.garranix.ripple.ui.tabs.NoteFixtures.dbValue;
import static com.garranix.ripple.ui.tabs.NoteFixtures.writeNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.database.FirebaseDatabase;

import org.ixnoto.android.core.ChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {

    /**
     * Application context, used for intents, string resources and PostStore calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdatesForegroundService updates;
    private String me;

    @Before
    public void startSession() {
        updates = NoteFixtures.startSession();
        // The logged user's id, used for the points path and the expected group members.
        me = ChatManager.getInstance().getLoggedUser().getId();
    }

    @After
    public void stop() {
        NoteFixtures.stopSession(updates);
    }

    private Intent open(String type) {
        return new Intent(app, EditNoteActivity.class).putExtra("type", type);
    }

    private void send(EditNoteActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_send);
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the notes published in this area's database node, by key. */
    private Map<?, ?> published(String scope) {
        // Returns null when the node does not exist, which the delete and validation checks rely
        // on.
        return (Map<?, ?>) dbValue("pubsub/posts/" + scope + "/43PGQ8035");
    }

    private static String text(Object post) {
        // Assumes each published entry is a map with a "text" field.
        return (String) ((Map<?, ?>) post).get("text");
    }

    @Test
    public void newNoteGetsItsGroupIsStoredAndPublished() {
        // Two tags give a header with two comma-separated parts. The phone button adds the
        // poster's number to the text as a ##20 field.
        EditNoteActivity screen = writeNote(open("NEW_NOTE"), "Lost dog", 2);
        screen.phoneButton.performClick();
        send(screen);

        assertTrue(screen.isFinishing());
        Map<Integer, String> owned = PostStore.getOwnedPostTitles(app);
        // The first stored note is numbered 1, so the owned-titles map prints as "{1=Lost dog}".
        assertEquals("{1=Lost dog}", owned.toString());
        RippleUtil.FullRecord row = PostStore.loadPostData(app, 1);
        assertEquals(2, row.header.split(",").length);
        // row.preview holds the id of the group created for the note. The group is named after the
        // title, with the user as its only member; the value reads back as 1L because the database
        // returns numbers as Long.
        Map<?, ?> group = (Map<?, ?>) dbValue("apps/ripple-local/groups/" + row.preview);
        assertEquals("Lost dog", group.get("name"));
        assertEquals(Map.of(me, 1L), group.get("members"));
        Map<?, ?> posts = published("local");
        assertEquals(1, posts.size());
        String text = text(posts.values().iterator().next());
        assertTrue(text, text.contains("##1:" + row.header + " ##2:Lost dog ##3:About Lost dog"));
        assertTrue(text, text.contains("##20:" + ChatManager.getInstance().getLoggedUser().getPhoneNumber()));
        assertTrue(PostStore.isPublished(app, 1));
    }

    @Test
    public void editAndRepostUpdateTheNote() {
        send(writeNote(open("NEW_NOTE"), "Lost dog", 1));
        // The key of the only published note is kept, so the edit can be shown to overwrite that
        // same entry.
        Object key = published("local").keySet().iterator().next();

        EditNoteActivity edit = org.robolectric.Robolectric.buildActivity(EditNoteActivity.class,
                open("EDIT").putExtra("object_id", 1)).setup().get();
        assertEquals("Lost dog", edit.titleEdit.getText().toString());
        edit.titleEdit.setText("Found dog");
        send(edit);
        assertEquals("{1=Found dog}", PostStore.getOwnedPostTitles(app).toString());
        Map<?, ?> posts = published("local");
        assertEquals(1, posts.size());
        // Editing replaces the text under the original key instead of adding a second entry.
        assertTrue(text(posts.get(key)).contains("##2:Found dog"));

        // Once it no longer shares, a re-post publishes the same note again.
        PostStore.deletePost(app, 1, false);
        // The call unpublishes note 1 but keeps it owned: the area node disappears because it held
        // only this note, and a re-post still leaves one owned title.
        assertEquals(null, published("local"));
        EditNoteActivity repost = org.robolectric.Robolectric.buildActivity(EditNoteActivity.class,
                open("RE-POST").putExtra("object_id", 1)).setup().get();
        send(repost);
        assertEquals(1, PostStore.getOwnedPostTitles(app).size());
        assertTrue(PostStore.isPublished(app, 1));
        assertTrue(text(published("local").values().iterator().next()).contains("##2:Found dog"));
    }

    @Test
    public void missingTagOrTitleIsRefused() {
        // Zero tags makes send refuse with the tag_post toast.
        EditNoteActivity screen = writeNote(open("NEW_NOTE"), "Lost dog", 0);
        send(screen);
        assertEquals(app.getString(R.string.tag_post), ShadowToast.getTextOfLatestToast());

        // Unchecking the only tag in the dialog is refused and the note keeps its tag.
        screen = writeNote(open("NEW_NOTE"), "Lost dog", 1);
        // Snapshot of the tags, to show that refusing the unchecked chip leaves them unchanged.
        String tags = screen.tags;
        screen.addLabelsButton.performClick();
        ChipGroup chips = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.select_labels_group);
        chips.getChildAt(0).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.tag_post), ShadowToast.getTextOfLatestToast());
        assertEquals(tags, screen.tags);

        // A title of only a space counts as missing. Across all three refused attempts, nothing is
        // stored or published.
        screen = writeNote(open("NEW_NOTE"), " ", 1);
        send(screen);
        assertEquals(app.getString(R.string.warning_title_required), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(PostStore.getOwnedPostTitles(app).isEmpty());
        assertEquals(null, dbValue("pubsub/posts"));
    }

    @Test
    public void cityReachCostsPoints() {
        // With 25 points, city reach leaves 15, so it costs 10. The note goes under
        // pubsub/posts/city and nothing is published under local.
        FirebaseDatabase.getInstance().getReference("pubsub/users/" + me + "/points").setValue(25);
        ShadowLooper.idleMainLooper();
        EditNoteActivity screen = writeNote(open("NEW_NOTE"), "Road closed", 1);
        screen.reachButton.performClick();
        screen.cityReachCheckbox.performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        send(screen);

        assertEquals(15, AppPreferences.getPoints(app));
        Map<?, ?> city = (Map<?, ?>) dbValue("pubsub/posts/city");
        assertEquals(1, city.size());
        assertEquals(null, dbValue("pubsub/posts/local"));
    }
}
