/*
 * Robolectric tests drive the main activity end to end: each test signs in through the phone
 * sign-in screen, places a simulated GPS fix at LAT/LON and builds the activity, then waits for
 * asynchronous Firebase and job work to reach the views. The @Before hook resets statics, signs
 * out and wipes the database root, because session, filter and location state live in static
 * fields that outlive a single test in the same JVM. The helpers read a database value, compute
 * the cell key for a point, publish another user's post into that cell and read tab badges. Tests
 * combine them in a fixed order: open, await the session or subscription, write data, then await
 * the effect.
 */
package com.garranix.ripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garranix.ripple.jobs.StatusUpdateTimerJob;
import com.garranix.ripple.pubsub.FirebasePubSubMessage;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.garranix.ripple.ui.tabs.MyServicesActivity;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.ui.messages.activities.MessageListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.cache.PushIdGenerator;
import app.cache.RippleUtil;
import app.config.RemoteConfigHelper;
import app.label.TagFilter;
import app.location.LocationPrefs;
import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;
import app.ui.listeners.TrendsFragment;

/** The main screen: tabs and badges, status, presence, start-up message, search, links, notification replies. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The one device position of every test; posts and presence are written under the cell of this
     * point so that they land where the opened activity reads.
     */
    static final double LAT = 40.7128, LON = -74.0060;
    /**
     * Granted only by open(true); every other test opens the screen without these permissions.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE};

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Runs before every test, so no test depends on the order in which the others ran.
        clearStatics();
    }

    /** Clears what earlier tests of this JVM left in statics. */
    static void clearStatics() {
        // Reset so that awaiting userSessionInitialized waits for this test's own session instead
        // of passing at once on a flag left by an earlier test.
        UpdatesForegroundService.userSessionInitialized = false;
        UpdatesForegroundService.chatInitialized = false;
        PubSubHelper.initialized = false;
        // Neighbourhood tags, the trends filter text and the last locations are static too, and a
        // leftover value would change which posts, chips and cells a new activity starts with.
        TagFilter.neighbourhoodTags = null;
        TrendsFragment.filterText = null;
        RippleUtil.prefix = null;
        LocationPrefs.lastLocation = null;
        LocationPrefs.lastFixedLocation = null;
        // Rebuilt on the current application, so jobs added later (such as the status timer job)
        // run in this test's context.
        AppPreferences.initJobManager(RuntimeEnvironment.getApplication());
        // Sign-in in open() then always starts with no user.
        FirebaseAuth.getInstance().signOut();
        // Wipes every path (status, presence, posts) so that values from an earlier test cannot
        // satisfy this test's awaits.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Lets the sign-out and the wipe be delivered before the test body writes anything.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a GPS-provider fix stamped with the current wall-clock time, as a fresh reading would
     * be.
     */
    static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Signs in, puts the device at LAT/LON, grants the permissions if asked and opens the main screen. */
    static MainActivity open(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in comes first, so the activity is created with a logged-in user.
        SignIn.withPhone("5551234567");
        // The simulated fix is set before the activity exists, so the location it reads on start
        // is LAT/LON.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(LAT, LON));
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Host.bindUpdatesService();
        // setup() takes the activity through create, start and resume; the idle after it runs what
        // those steps posted to the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Idles the main looper until the check holds, at most 5 s. */
    static boolean await(BooleanSupplier check) throws InterruptedException {
        // Polls every 20 ms for up to 5000 ms of wall-clock time, which is at most about 250
        // rounds; each round idles the main looper first so that posted callbacks run before the
        // check, and on timeout it returns false for the caller to assert.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (check.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a path once and returns what the listener saw, or null when the path is empty, the
     * read was cancelled or nothing was delivered during the idle; the one-slot array lets the
     * anonymous listener hand the value back.
     */
    static Object value(String path) {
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
        // The single-value listener is delivered on the main looper, so the value is read only
        // after this idle.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    static String cell(double lat, double lon) {
        // The digits and the step both come from the same 1000 argument, so posts, presence writes
        // and the subscription check all use one and the same key for a point.
        return PubSubHelper.toMgrs(lat, lon, PubSubHelper.getDigits(1000), PubSubHelper.getStep(1000));
    }

    /** Another user's post, as the app encodes it, in the local cell. */
    static void post(String label, String title) {
        // One push id fills both id fields of the encoded record, and the author fields name
        // another user ("Bob", "bob-uid"), so the post arrives as someone else's.
        String id = PushIdGenerator.nextPushId();
        String text = RippleUtil.appendLocation(RippleUtil.encodeFullRecord(null, false, false, 1, label, title,
                "text", null, "Bob", "bob-uid", "bob-group", null, id, id, null, 100, 1000, false, null, 0, 0,
                null, null), LAT, LON, 1);
        // Pushed under the local posts path of the LAT/LON cell, with the server timestamp filled
        // in on write.
        FirebaseDatabase.getInstance().getReference("pubsub/posts/local").child(cell(LAT, LON)).push()
                .setValue(new FirebasePubSubMessage(text, null, null, ServerValue.TIMESTAMP, 3600));
    }

    static int badge(TabLayout tabs, int tab) {
        // A tab with no badge counts as 0, so awaits can compare against a number before any badge
        // exists.
        return tabs.getTabAt(tab).getBadge() == null ? 0 : tabs.getTabAt(tab).getBadge().getNumber();
    }

    /** The main screen once two "social" posts of another user arrived in the user's cell. */
    MainActivity withTwoPosts() throws InterruptedException {
        // The tag is turned on before the activity opens, so that the screen starts with "social"
        // among the user's tags.
        TagFilter.toggleTag(app, "social", true, false);
        MainActivity main = open(false);
        // The posts are written only after the local cell shows up in PubSubHelper.localPosts.
        assertTrue(await(() -> PubSubHelper.localPosts != null && PubSubHelper.localPosts.contains(cell(LAT, LON))));
        post("social", "Lost dog");
        post("social", "Free chairs");
        // One badge count per post, so two posts give 2 on tab 0.
        assertTrue(await(() -> badge(main.tabLayout, 0) == 2));
        return main;
    }

    @Test
    public void threeTabsShowAndBadgesCountTheNotesAndTagsThatArrived() throws Exception {
        MainActivity main = withTwoPosts();
        TabLayout tabs = main.tabLayout;
        assertEquals(3, tabs.getTabCount());
        // Tab index 2 is the chat tab; indexes 0 and 1 are the notes and tags pages.
        assertEquals("Chat", tabs.getTabAt(2).getText().toString());
        assertTrue(main.findViewById(R.id.mRecyclerView) != null && main.findViewById(R.id.trends_group) != null
                && main.findViewById(R.id.chat_conversations_list) != null);
        // Tab 1's badge also reaches 2 from the same two posts.
        assertEquals(2, badge(tabs, 1));
    }

    @Test
    public void searchFiltersTheNotesOfTabZeroAndTheTagsOfTabOne() throws Exception {
        MainActivity main = withTwoPosts();
        SearchView search = (SearchView) main.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        RecyclerView notes = main.findViewById(R.id.mRecyclerView);
        // Both notes must be listed before filtering; otherwise a count of 1 could just mean that
        // the second note had not arrived yet.
        assertTrue(await(() -> notes.getAdapter().getItemCount() == 2));
        // With submit false the filter follows the typed text; "dog" matches only the title "Lost
        // dog", which leaves 1 of the 2 notes.
        search.setQuery("dog", false);
        assertTrue(await(() -> notes.getAdapter().getItemCount() == 1));

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // On page 1 the same query filters the tag chips instead; "soc" keeps "social" visible,
        // and only visible chips are collected below.
        search.setQuery("soc", false);
        ChipGroup chips = main.findViewById(R.id.trends_group);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (chips.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) chips.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(List.of("social"), shown);
    }

    @Test
    public void statusMenuChoiceIsStoredAndShownAndSafeIsResetByItsJobAfterADay() throws Exception {
        MainActivity main = open(false);
        // The status path needs the logged user's id, which is read only once the session is up.
        assertTrue(await(() -> UpdatesForegroundService.userSessionInitialized));
        String status = "pubsub/users/" + ChatManager.getInstance().getLoggedUser().getId() + "/status";
        main.ownerStatusImage.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item listener is called directly with the status_safe item, in place of tapping
        // the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.status_safe));
        ShadowLooper.idleMainLooper();
        // Choosing safe stores 4 at the user's status path, and the owner icon switches to the
        // safe drawable.
        assertEquals(4, ((Number) value(status)).intValue());
        assertEquals(R.drawable.ic_status_safe, shadowOf(main.ownerStatusImage.getDrawable()).getCreatedFromResId());

        // A day later the status timer job runs.
        app.getSharedPreferences(app.getString(R.string.ripple_store), 0).edit()
                .putLong("owner_status_timestamp", System.currentTimeMillis() - 86_400_000L - 1000).commit();
        // The stored status timestamp was set one day (86,400,000 ms) plus 1000 ms in the past, so
        // the job sees more than a day gone; it then writes 0 and the icon goes back to available.
        AppPreferences.getJobManager().addJobInBackground(new StatusUpdateTimerJob(0, "STATUS_UPDATE_JOB"));
        assertTrue(await(() -> ((Number) value(status)).intValue() == 0));
        assertEquals(R.drawable.ic_status_available, shadowOf(main.ownerStatusImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void presenceButtonShowsThePeopleCountedInTheCellsAround() throws Exception {
        MainActivity main = open(false);
        // Presence is written only after the session starts, so the counts are written while the
        // activity is already running.
        assertTrue(await(() -> UpdatesForegroundService.userSessionInitialized));
        FirebaseDatabase.getInstance().getReference("pubsub/presence").child(cell(LAT, LON)).setValue(3);
        // 0.01 degrees of latitude is about 1.1 km north, which puts the count of 2 under a cell
        // other than the user's own; the button then shows 3 + 2 = 5 and the toast repeats the
        // total.
        FirebaseDatabase.getInstance().getReference("pubsub/presence").child(cell(LAT + 0.01, LON)).setValue(2);
        assertTrue(await(() -> "5".contentEquals(main.rippleLocationButton.getText())));
        main.rippleLocationButton.performClick();
        assertEquals("There are 5 people nearby", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startUpServiceMessageShowsOnceAndYesOpensMyServices() throws Exception {
        RemoteConfigHelper.ensureInitialized();
        // The flag is set as a default on the shared remote config instance, so the finally block
        // below has to set it back for the tests that run after this one.
        RemoteConfigHelper.remoteConfig.setDefaultsAsync(
                Collections.singletonMap("is_service_message_on_start_enabled", (Object) true));
        try {
            open(true);  // the first start asks for the location instead
            // Clears dialogs from the first start, so getLatestAlertDialog returns the dialog of
            // the second start only.
            ShadowAlertDialog.reset();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.service_message_label), shadowOf(dialog).getMessage().toString());
            // The positive button starts MyServicesActivity, which is checked on the activity's
            // next started intent.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(MyServicesActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // A third start shows no dialog at all, so the message appears on one start only.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            RemoteConfigHelper.remoteConfig.setDefaultsAsync(
                    Collections.singletonMap("is_service_message_on_start_enabled", (Object) false));
        }
    }

    @Test
    public void infoItemsOpenTheirPages() throws Exception {
        MainActivity main = open(false);
        // Items and urls are paired by index: item i must open the string resource at urls[i].
        int[] items = {R.id.action_how_it_works, R.id.action_help, R.id.action_terms_of_use,
                R.id.action_privacy_policy, R.id.action_build_trust};
        int[] urls = {R.string.how_it_works_url, R.string.contact_help_url, R.string.terms_of_use_url,
                R.string.privacy_policy_url, R.string.trust_and_safety_url};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent view = shadowOf(main).getNextStartedActivity();
            // Each menu item starts an ACTION_VIEW intent whose data is exactly the URL string.
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(main.getString(urls[i]), view.getDataString());
        }
        // The custom tag button opens its URL the same way, outside the menu.
        main.findViewById(R.id.custom_tag_button).performClick();
        assertEquals(main.getString(R.string.apply_custom_tag_url), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationReplyExtrasOpenTheDirectOrGroupConversation() throws Exception {
        open(false);
        String[] group = new String[1];
        // Creates the "Walkers" group with the logged user as its only member; the callback stores
        // the new group id, which the loop below reads from group[0].
        ChatManager.getInstance().getGroupsSyncronizer().createChatGroup("Walkers",
                Collections.singletonMap(ChatManager.getInstance().getLoggedUser().getId(), 1), null, "normal",
                (created, e) -> group[0] = created.getGroupId());
        // Each row holds the reply type extra, the recipient id, the title and the channel type
        // expected on the chat intent.
        String[][] replies = {{"notf_reply_to", "bob-uid", "Bob", "direct"}, {"notf_reply_all", group[0], "Walkers", "group"}};
        for (String[] reply : replies) {
            // A fresh activity is built with the notification extras, and each row is checked on
            // its own.
            Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                    .putExtra("notf_reply_type", reply[0]).putExtra("notf_reply_id", reply[1])
                    .putExtra("notf_reply_title", reply[2])).setup();
            // Started activities are read from the application shadow, and each row checks only
            // the intent that its own start produced.
            Intent chat = shadowOf(app).getNextStartedActivity();
            assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(reply[1], chat.getStringExtra(MessageListActivity.EXTRA_RECIPIENT_ID));
            assertEquals(reply[3], chat.getStringExtra(MessageListActivity.EXTRA_CHANNEL_TYPE));
        }
    }
}
