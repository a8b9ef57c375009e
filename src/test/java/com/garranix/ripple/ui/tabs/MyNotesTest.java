/*
 * Robolectric tests for MyNotesActivity, the list of the user's own notes. Setup posts two notes
 * (numbered 1 and 2 in posting order) before building the activity, then idles 100 ms so the list
 * is laid out. Teardown destroys the activity, then stops the session. The tests cover the search
 * filter, the button that opens a new note, and the stop-sharing, repost and delete card controls.
 */
package com.garranix.ripple.ui.tabs;

import static com.garranix.ripple.ui.tabs.NoteFixtures.card;
import static com.garranix.ripple.ui.tabs.NoteFixtures.clickLatestDialog;
import static com.garranix.ripple.ui.tabs.NoteFixtures.dbValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.data.store.PostStore;

@RunWith(RobolectricTestRunner.class)
public class MyNotesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdatesForegroundService updates;
    /**
     * Kept so teardown can pause, stop and destroy the activity and unregister what it registered.
     */
    private ActivityController<MyNotesActivity> controller;
    private MyNotesActivity screen;

    @Before
    public void startSession() {
        updates = NoteFixtures.startSession();
        NoteFixtures.postNote("Garage sale");
        NoteFixtures.postNote("Yoga class");
        controller = Robolectric.buildActivity(MyNotesActivity.class).setup();
        screen = controller.get();
        // Idles 100 ms so the first frame lays out the cards that titles() reads.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        NoteFixtures.stopSession(updates);
    }

    private Set<String> titles() {
        Set<String> titles = new HashSet<>();
        // Counts only attached child views, so duplicate titles collapse into one entry.
        for (int i = 0; i < screen.recyclerView.getChildCount(); i++) {
            titles.add(((TextView) screen.recyclerView.getChildAt(i).findViewById(R.id.custom_title)).getText().toString());
        }
        return titles;
    }

    private void click(String title, int button) {
        // Finds the card by its title, clicks the control inside it, then runs the posted work.
        card(screen.recyclerView, title).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheSharedNotesSearchesThemAndWritesANewOne() throws InterruptedException {
        assertEquals(Set.of("Garage sale", "Yoga class"), titles());

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("yoga", false);
        // the adapter's filter runs on a worker thread
        for (int i = 0; i < 100 && titles().size() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Set.of("Yoga class"), titles());
        // Clears the query so the filter no longer hides notes.
        search.setQuery("", false);

        screen.fab.performClick();
        Intent write = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName(app, EditNoteActivity.class), write.getComponent());
        // The button starts EditNoteActivity in "NEW_NOTE" mode.
        assertEquals("NEW_NOTE", write.getStringExtra("type"));
    }

    @Test
    public void stopSharingOffersRepostAndDeleteRemovesTheNote() {
        click("Garage sale", R.id.cancelButton);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(PostStore.isPublished(app, 1));
        // Stopping the share leaves one entry in the area node, and the card stays in the list
        // with its repost button shown.
        assertEquals(1, ((java.util.Map<?, ?>) dbValue("pubsub/posts/local/43PGQ8035")).size());
        View card = card(screen.recyclerView, "Garage sale");
        assertEquals(View.VISIBLE, card.findViewById(R.id.repostButton).getVisibility());

        click("Garage sale", R.id.repostButton);
        Intent repost = shadowOf(screen).getNextStartedActivity();
        assertEquals("RE-POST", repost.getStringExtra("type"));
        // The repost intent names note 1; -1 would signal that object_id is missing.
        assertEquals(1, repost.getIntExtra("object_id", -1));

        click("Garage sale", R.id.deleteButton);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting removes note 1 from the owned titles, while note 2 stays published and is the
        // only card left.
        assertNull(PostStore.getOwnedPostTitles(app).get(1));
        assertTrue(PostStore.isPublished(app, 2));
        assertEquals(Set.of("Yoga class"), titles());
    }
}
