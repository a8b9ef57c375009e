/*
 * Checks that posts held back from the notes list arrive once the reason to hold them is gone.
 * With only news followed, posts tagged events are written but not shown until events is followed
 * too. Posts linking to another note stay out while that note is unseen, and arrive after
 * MainActivity is built and shows the notes. Each test runs a ServiceSession signed in by phone
 * and reads the shown texts through noteTexts().
 */
package com.garranix.ripple.jobs;

import static com.garranix.ripple.service.ServiceSession.LAT;
import static com.garranix.ripple.service.ServiceSession.LON;
import static com.garranix.ripple.service.ServiceSession.await;
import static com.garranix.ripple.service.ServiceSession.localCell;
import static com.garranix.ripple.service.ServiceSession.writePost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.service.ServiceSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.label.TagFilter;

@RunWith(RobolectricTestRunner.class)
public class RefreshUnlinkedAndFilteredMsgsTest {

    private ServiceSession session;

    @Before
    public void reset() throws ReflectiveOperationException {
        session = new ServiceSession();
        TagFilter.toggleTag(session.app, "news", true, false);
    }

    @After
    public void stop() throws InterruptedException {
        session.stop();
    }

    @Test
    public void postsOfALabelFollowedLaterArriveThen() throws Exception {
        session.start("5551234567");
        writePost(localCell(LAT, LON), "events", "Road works", "Main street closed", null);
        writePost(localCell(LAT, LON), "events", "Fair", "Fair on Sunday", null);
        writePost(localCell(LAT, LON), "news", "Lost dog", "Brown terrier near the park", null);
        // Only the news post shows; both events posts are held while events is not followed.
        assertTrue(await(() -> session.noteTexts().size() == 1));

        TagFilter.toggleTag(session.app, "events", true, false);
        assertTrue(await(() -> session.noteTexts().size() == 3));
        // Expected in alphabetical order of text, not in the order written.
        assertEquals(List.of("Brown terrier near the park", "Fair on Sunday", "Main street closed"), session.noteTexts());
    }

    @Test
    public void postsLinkedToANoteArriveOnceThatNoteIsSeen() throws Exception {
        session.start("5551234567");
        String lostDog = writePost(localCell(LAT, LON), "news", "Lost dog", "Brown terrier near the park", null);
        String bakeSale = writePost(localCell(LAT, LON), "news", "Bake sale", "Saturday at the school", null);
        assertTrue(await(() -> session.noteTexts().size() == 2));
        // The last argument names the post this one links to.
        writePost(localCell(LAT, LON), "news", "Dog found", "He is at the vet", lostDog);
        writePost(localCell(LAT, LON), "news", "Sold out", "Thanks for coming", bakeSale);
        // Held back while the notes they link to are unseen.
        assertFalse(await(() -> session.noteTexts().size() > 2));

        // The notes list shows the notes, which marks them seen.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building MainActivity shows the two notes, which lets both linked posts through.
        assertTrue(await(() -> session.noteTexts().size() == 4));
        assertEquals(List.of("Brown terrier near the park", "He is at the vet", "Saturday at the school",
                "Thanks for coming"), session.noteTexts());
    }
}
