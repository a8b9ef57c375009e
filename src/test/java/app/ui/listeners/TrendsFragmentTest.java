/*
 * Robolectric tests of the trends tab, covering the tag cloud, the tag chips, "select all", "my
 * labels" and the toolbar search. Setup first binds a session and clears the database while it is
 * up, then stops it and resets static caches and filters. It then signs in, writes a label named
 * Garden administered by the signed-in user and links it to that user. Next it binds a new session
 * at the same point, publishes three local posts tagged food,jobs, food and pets, and records
 * every manual or automatic label-change broadcast. Finally it opens MainActivity on page 1 and
 * finds the TrendsFragment. Tests read the stored follow list through SharedPreferences and the
 * static chip group.
 */
package app.ui.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.service.ServiceSession;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.google.android.material.chip.Chip;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alhazmy13.wordcloud.WordCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import app.cache.AvatarCache;
import app.label.TagFilter;
import app.pubsub.PubSubHelper;

/** Tab 1 of the main screen: nearby tag counts, following tags, "select all" and "my labels". */
@RunWith(RobolectricTestRunner.class)
public class TrendsFragmentTest {

    /**
     * Actions of the label-change broadcasts, in arrival order; setup empties it at the end, so
     * tests count only broadcasts caused by their own clicks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> sent = new ArrayList<>();
    /**
     * The session bound in setup; stopSession stops it after each test.
     */
    private UpdatesForegroundService updates;
    private MainActivity main;
    private TrendsFragment trends;

    @Before
    public void startSession() throws InterruptedException {
        // The database is cleared while a session is up: listeners of earlier sessions write back.
        updates = ServiceSession.bindAt(12.97, 77.59);
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        // Only this first session is stopped here; the second one, bound below, lives until
        // stopSession.
        ServiceSession.stop(updates);
        // The avatar cache, the neighbourhood tags and the filter text are static and outlive a
        // test, so they are reset before the new sign-in.
        AvatarCache.getInstance().cache.evictAll();
        TagFilter.neighbourhoodTags = null;
        TrendsFragment.filterText = null;
        SignIn.withPhone("5551234567");
        // A label the user administers, made on the server.
        Map<String, Object> tag = new HashMap<>();
        tag.put("name", "Garden");
        tag.put("type", 100);
        // The signed-in user's uid is the label's admin, which is what makes "my labels" find L1
        // later.
        tag.put("admins", FirebaseAuth.getInstance().getCurrentUser().getUid());
        tag.put("rating", "4.5,3,1,0");
        tag.put("ttl_hours", 24);
        // Each of these keys is stored as an empty string, so the label record carries all of
        // them.
        for (String key : new String[]{"moderators", "members", "moderator_name", "assist_message", "safe_message", "send_message_roles"}) {
            tag.put(key, "");
        }
        FirebaseDatabase.getInstance().getReference("pubsub/tags/L1").setValue(tag);
        // Links the user back to the label L1 on the server.
        FirebaseDatabase.getInstance().getReference("pubsub/users/" + tag.get("admins") + "/admin_labels").setValue("L1");
        // A fresh session is bound at the same point now that the label exists.
        updates = ServiceSession.bindAt(12.97, 77.59);
        // Notes other people posted here.
        for (String tags : new String[]{"food,jobs", "food", "pets"}) {
            // Each post carries its tags after "##1:", has a range of 1000 and lives 86400 s (24
            // h). Across the three posts food is counted twice and jobs and pets once each.
            PubSubHelper.publishLocalPost(12.97, 77.59, 1000, "public",
                    "##Ripple: ##1:" + tags + " ##2:Note ##13:12.97,77.59,1", "m,0,0,0,0.0,0,0,0", null, 86400);
        }
        ShadowLooper.idleMainLooper();
        // The receiver is registered before the activity is built, and the list is cleared
        // afterwards, so broadcasts sent while the screen starts are dropped.
        IntentFilter filter = new IntentFilter(TagFilter.MANUAL_LABELS_CHANGED_ACTION);
        filter.addAction(TagFilter.AUTO_LABELS_CHANGED_ACTION);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // Takes the TrendsFragment among the activity's fragments; if there is none, trends stays
        // null and the tests fail on it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TrendsFragment) {
                trends = (TrendsFragment) fragment;
            }
        }
        sent.clear();
    }

    @After
    public void stopSession() throws InterruptedException {
        // Idles the looper so that pending main-thread work runs before the session stops.
        ShadowLooper.idleMainLooper();
        ServiceSession.stop(updates);
    }


    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    }

    private String followed() {
        // "?" is returned only when the key is missing, which keeps an unset list apart from the
        // empty list that turning "select all" off stores.
        return prefs().getString("neighbourhood_messages_filter_tags", "?");
    }

    /**
     * Finds a chip by its tag in the static chip group and returns null when no chip matches.
     */
    private Chip chip(String tag) {
        for (int i = 0; i < TrendsFragment.chipGroup.getChildCount(); i++) {
            if (tag.equals(TrendsFragment.chipGroup.getChildAt(i).getTag())) {
                return (Chip) TrendsFragment.chipGroup.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void nearbyTagCountsShowInTheCloudAndAsChips() throws Exception {
        List<String> words = new ArrayList<>();
        for (WordCloud word : trends.cloudView.getDataSet()) {
            words.add(word.getText());
        }
        // Cloud words read "tag-count". food leads with 2, and the tie between pets and jobs comes
        // out with pets first; the chips follow the same order.
        assertEquals("[food-2, pets-1, jobs-1]", words.toString());
        assertEquals("food", TrendsFragment.chipGroup.getChildAt(0).getTag());
        assertEquals("pets", TrendsFragment.chipGroup.getChildAt(1).getTag());
        assertEquals("jobs", TrendsFragment.chipGroup.getChildAt(2).getTag());
        // "Select all" is on at first: every nearby and master tag is followed.
        assertTrue(chip("food").isChecked() && chip("news").isChecked());
        assertTrue(followed().contains("food") && followed().contains("news"));
        // The toolbar search narrows the chips.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("fo", false);
        // The search does not hide chips at once, so the loop polls for up to 100 × 20 ms = 2 s
        // until the pets chip is hidden.
        for (int i = 0; i < 100 && chip("pets").getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, chip("food").getVisibility());
        assertEquals(View.GONE, chip("pets").getVisibility());
    }

    @Test
    public void followingChipsIsStoredAndBroadcast() {
        // "Select all" starts out on, so this click turns it off and empties the follow list.
        trends.selectAllLabels.performClick();
        assertFalse(prefs().getBoolean("is_select_all_labels", true));
        assertEquals("", followed());
        chip("food").performClick();
        chip("pets").performClick();
        // Followed tags are stored comma-separated, in the order they were clicked.
        assertEquals("food,pets", followed());
        ShadowLooper.idleMainLooper();
        // The three clicks leave three recorded broadcasts, and the last is a manual label change.
        assertEquals(3, sent.size());
        assertEquals(TagFilter.MANUAL_LABELS_CHANGED_ACTION, sent.get(2));
        // Turning "select all" back on adds every nearby and master tag to the follow list again
        // and checks their chips.
        trends.selectAllLabels.performClick();
        assertTrue(prefs().getBoolean("is_select_all_labels", false));
        assertTrue(followed().contains("jobs") && followed().contains("news"));
        assertTrue(chip("jobs").isChecked());
    }

    @Test
    public void myLabelsFollowsTheLabelsIHaveARoleIn() {
        // The "my labels" option is visible because the user administers L1.
        assertEquals(View.VISIBLE, trends.selectMyLabels.getVisibility());
        trends.selectMyLabels.performClick();
        assertTrue(prefs().getBoolean("is_select_my_labels", false));
        assertFalse(trends.selectAllLabels.isChecked());
        // A label is stored as "id;name", here "L1;Garden", and its chip is found by that tag
        // while its text shows only the name.
        assertEquals("L1;Garden", followed());
        assertTrue(chip("L1;Garden").isChecked());
        assertEquals("Garden", chip("L1;Garden").getText().toString());
        // Local broadcasts are delivered on the main looper, so the looper is idled before the
        // recorded actions are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(TagFilter.MANUAL_LABELS_CHANGED_ACTION, sent.get(sent.size() - 1));
    }
}
