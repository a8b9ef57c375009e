/*
 * Exercises the cleanup that follows a TTL timer job, against a running ServiceSession signed in
 * by phone. The test writes three news posts and two direct chats, waits until the content
 * provider holds the posts and ChatManager the chats, then schedules a NoteTTLTimerJob with no
 * delay. Expired posts must leave the provider and be announced by TTL_DELETE_UPDATE_ACTION
 * broadcasts carrying their ids, and the chat quiet for 8 days must leave the database and the
 * handler, while the newer post and chat stay. stop() ends the session after each test.
 */
package com.garranix.ripple.jobs;

import static com.garranix.ripple.service.ServiceSession.LAT;
import static com.garranix.ripple.service.ServiceSession.LON;
import static com.garranix.ripple.service.ServiceSession.await;
import static com.garranix.ripple.service.ServiceSession.localCell;
import static com.garranix.ripple.service.ServiceSession.value;
import static com.garranix.ripple.service.ServiceSession.writePost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;
import com.garranix.ripple.service.ServiceSession;
import com.google.firebase.database.FirebaseDatabase;

import org.ixnoto.android.core.ChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.label.TagFilter;
import app.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class CleanupJobTest {

    private ServiceSession session;

    @Before
    public void reset() throws ReflectiveOperationException {
        session = new ServiceSession();
        // Follows the news label, so the news posts written by the test are stored locally.
        TagFilter.toggleTag(session.app, "news", true, false);
    }

    @After
    public void stop() throws InterruptedException {
        session.stop();
    }

    private List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // Ordered by title, so the list compares in a fixed order; try-with-resources closes the
        // cursor.
        try (Cursor rows = session.app.getContentResolver().query(CustomContentProvider.OBJECT_URI,
                new String[]{"title"}, null, null, "title")) {
            while (rows.moveToNext()) titles.add(rows.getString(0));
        }
        return titles;
    }

    /** A direct chat with id, last active then; its path in the database. */
    private String chatWith(String id, long lastActivity) {
        String path = "apps/" + session.app.getString(R.string.chat_firebase_appId) + "/users/" + session.me
                + "/conversations/" + id;
        Map<String, Object> values = new HashMap<>();
        values.put("recipient", id);
        values.put("channel_type", "direct");
        // Last activity in epoch milliseconds; the test sets one chat 8 days back and one 1 day
        // back.
        values.put("timestamp", lastActivity);
        FirebaseDatabase.getInstance().getReference(path).setValue(values);
        return path;
    }

    @Test
    public void timerRemovesExpiredPostsAndChatsQuietForAWeek() throws Exception {
        session.start("5551234567");
        List<String> removed = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(session.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each removal broadcast carries the removed post's id under curr_version_id.
                removed.add(intent.getStringExtra("curr_version_id"));
            }
        }, new IntentFilter(CleanupJob.TTL_DELETE_UPDATE_ACTION));
        // The two posts written with 1 as last argument are expected gone after the 1100 ms sleep
        // below, while the one written with 3600 stays.
        String lostDog = writePost(localCell(LAT, LON), "news", "Lost dog", "Brown terrier near the park", null, 1);
        String yardSale = writePost(localCell(LAT, LON), "news", "Yard sale", "Today only", null, 1);
        writePost(localCell(LAT, LON), "news", "Free chairs", "Two chairs on the kerb", null, 3600);
        // One day in ms: 24 × 60 × 60 × 1000 = 86,400,000; the L makes this and 8 * day long
        // products.
        long day = 24 * 60 * 60 * 1000L;
        String bob = chatWith("bob", System.currentTimeMillis() - 8 * day);
        String carol = chatWith("carol", System.currentTimeMillis() - day);
        // Waits for all setup data to arrive before the timer runs, so a later drop in counts
        // comes from the cleanup.
        assertTrue(await(() -> storedTitles().size() == 3
                && ChatManager.getInstance().getConversationsHandler().conversations.size() == 2));

        // Lets more than a second pass, so the posts written with 1 have expired when the job
        // runs.
        Thread.sleep(1100);
        // A delay of 0 makes the timer due at once; the job manager runs it in the background.
        AppPreferences.getJobManager().addJobInBackground(new NoteTTLTimerJob(0, "TTL_DUE_NOW"));
        assertTrue(await(() -> storedTitles().size() == 1 && value(bob) == null));
        assertEquals(List.of("Free chairs"), storedTitles());
        assertTrue(await(() -> removed.size() == 2));
        // Compared as a set, so the order of the two broadcasts doesn't matter.
        assertEquals(Set.of(lostDog, yardSale), new HashSet<>(removed));
        assertNotNull(value(carol));
        // Carol, quiet for one day, remains the only chat in memory.
        assertEquals(1, ChatManager.getInstance().getConversationsHandler().conversations.size());
    }
}
