/*
 * Robolectric tests that drive the note feed tab of MainActivity (DisplayNotesFragment) and check
 * what each card control does, through the views, started intents, dialogs, toasts and database
 * values read back with dbValue. Each test first seeds notes with receive or postNote, sometimes
 * writing database nodes directly, and only then calls openTab, because the cards are laid out
 * when the tab opens. Setup starts a session per test and keeps the logged user's id in me.
 * Teardown destroys the activity if one was built and then stops the session. The click, tapTag
 * and press helpers idle the main looper, so posted work and dialogs are finished before the
 * assertions run.
 */
package com.garranix.ripple.ui.tabs;

import static com.garranix.ripple.ui.tabs.NoteFixtures.card;
import static com.garranix.ripple.ui.tabs.NoteFixtures.clickLatestDialog;
import static com.garranix.ripple.ui.tabs.NoteFixtures.dbValue;
import static com.garranix.ripple.ui.tabs.NoteFixtures.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.garranix.ripple.ui.points.EarnPointsMemberActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.ui.messages.activities.MessageListActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.data.store.PostStore;
import app.label.TagFilter;
import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;
import app.speech.SpeechHelper;

@RunWith(RobolectricTestRunner.class)
public class DisplayNotesTest {

    /**
     * Robolectric application, used for component names, string resources, the package manager,
     * the content resolver and the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdatesForegroundService updates;
    /**
     * Logged user's id, read once the session has started; used to build per-user database paths
     * and expected member maps.
     */
    private String me;
    /**
     * Stays null unless the test calls openTab, which is why stop checks it before tearing the
     * activity down.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private DisplayNotesFragment tab;

    @Before
    public void startSession() {
        // The logged user is read right after this call, so the session has to provide one.
        updates = NoteFixtures.startSession();
        me = ChatManager.getInstance().getLoggedUser().getId();
    }

    @After
    public void stop() {
        if (screen != null) {
            // unregisters its receivers from the app-wide broadcast manager
            screen.pause().stop().destroy();
        }
        NoteFixtures.stopSession(updates);
    }

    private void openTab() {
        // setup() drives the activity through create, start and resume, so the tab's fragment is
        // attached by the time the fragments are scanned below.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // lets the first frame lay the cards out
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Keeps the last DisplayNotesFragment found; if none is attached, tab stays null and every
        // helper that reads tab.recyclerView fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DisplayNotesFragment) {
                tab = (DisplayNotesFragment) fragment;
            }
        }
    }

    /** The titles shown, in any order (notes stored in the same second have no order). */
    private Set<String> titles() {
        // Only child views the RecyclerView has attached are counted, so cards that are not laid
        // out are missed, and two cards with the same title collapse into one entry.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < tab.recyclerView.getChildCount(); i++) {
            titles.add(((TextView) tab.recyclerView.getChildAt(i).findViewById(R.id.custom_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Finds the card by its title text, clicks the view with the given id inside it, then runs the
     * work the click posted.
     */
    private void click(String title, int button) {
        card(tab.recyclerView, title).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the card's first tag chip; gives the dialog that opens. */
    private AlertDialog tapTag(String title) {
        ((ViewGroup) card(tab.recyclerView, title).findViewById(R.id.tag_group)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The cast assumes the chip opened an AlertDialog; getLatestDialog returns the most
        // recently shown dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void receivedNotesShowAsCardsAndTapToUpdateReloads() {
        // Both notes arrive before the tab exists, so they are on screen when it opens and the
        // empty-state layout is hidden.
        receive("Bob", "Lost cat", "news", "");
        receive("Carol", "Street fair", "events", "");
        openTab();
        assertEquals(Set.of("Street fair", "Lost cat"), titles());
        assertEquals(View.GONE, tab.noPostsLayout.getVisibility());

        // While the user reads an opened card, a new note waits for "tap to update".
        click("Lost cat", R.id.listrow);
        receive("Dan", "Bake sale", "news", "");
        // While a card is open, the new note is not inserted: the count stays at two until
        // tap_to_update is clicked.
        assertEquals(2, titles().size());
        View tapToUpdate = main.findViewById(R.id.tap_to_update);
        assertEquals(View.VISIBLE, tapToUpdate.getVisibility());
        tapToUpdate.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Set.of("Bake sale", "Street fair", "Lost cat"), titles());
    }

    @Test
    public void noNotesShowsTheEmptyStateAndItsButtons() {
        openTab();
        // With no notes, the empty-state layout shows. Each of its three buttons starts one
        // activity, and getNextStartedActivity consumes that intent, so each assertion sees only
        // the intent just started.
        assertEquals(0, titles().size());
        assertEquals(View.VISIBLE, tab.noPostsLayout.getVisibility());
        tab.inviteButton.performClick();
        assertEquals(new ComponentName(app, EarnPointsMemberActivity.class), shadowOf(main).getNextStartedActivity().getComponent());
        tab.addServicesButton.performClick();
        assertEquals(new ComponentName(app, MyServicesActivity.class), shadowOf(main).getNextStartedActivity().getComponent());
        tab.howItWorksButton.performClick();
        // This button opens a URI built from the how_it_works_url string, so the data is compared
        // instead of the component.
        assertEquals(Uri.parse(app.getString(R.string.how_it_works_url)), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void stopSharingTakesTheNoteOffTheStoreAndTheDatabase() {
        // Notes posted by the user are numbered in posting order in PostStore: "Garage sale" is 1
        // and "Yoga class" is 2, as the later asserts rely on.
        NoteFixtures.postNote("Garage sale");
        NoteFixtures.postNote("Yoga class");
        openTab();
        assertEquals(Set.of("Yoga class", "Garage sale"), titles());
        // The key path is colon-separated and index 3 is the database key; for the path
        // "public:local:43PGQ8035:-Nk1" used below, that gives "-Nk1".
        String key = PostStore.getKeyPath(app, 1).split(":")[3];

        click("Garage sale", R.id.cancelButton);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        // Stopping the share leaves the note owned (its title stays at index 1) but unpublished.
        // The area node keeps only the other note, and the card leaves the feed.
        assertFalse(PostStore.isPublished(app, 1));
        assertTrue(PostStore.isPublished(app, 2));
        assertEquals("Garage sale", PostStore.getOwnedPostTitles(app).get(1));
        Map<?, ?> posts = (Map<?, ?>) dbValue("pubsub/posts/local/43PGQ8035");
        assertEquals(1, posts.size());
        assertFalse(posts.containsKey(key));
        assertEquals(Set.of("Yoga class"), titles());
    }

    @Test
    public void replyOpensTheDirectChatAndReplyAllTheGroupChat() {
        receive("Bob", "Lost cat", "news", "");
        // The group is written before the tab opens, with both Bob and the user as members, so
        // reply-all has a group to resolve.
        FirebaseDatabase.getInstance().getReference("apps/ripple-local/groups/Bob-group").setValue(Map.of(
                "name", "Lost cat", "owner", "Bob-id", "type", "normal", "members", Map.of("Bob-id", 1, me, 1)));
        openTab();

        click("Lost cat", R.id.replyButton);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MessageListActivity.class), chat.getComponent());
        assertEquals("Bob-id", chat.getStringExtra(MessageListActivity.EXTRA_RECIPIENT_ID));
        assertEquals(MessageListActivity.CHANNEL_TYPE_DIRECT, chat.getStringExtra(MessageListActivity.EXTRA_CHANNEL_TYPE));

        // The first tap loads the group the note names; the chat opens once it is known.
        click("Lost cat", R.id.replyAllButton);
        click("Lost cat", R.id.replyAllButton);
        chat = shadowOf(app).getNextStartedActivity();
        assertEquals("Bob-group", chat.getStringExtra(MessageListActivity.EXTRA_RECIPIENT_ID));
        assertEquals(MessageListActivity.CHANNEL_TYPE_GROUP, chat.getStringExtra(MessageListActivity.EXTRA_CHANNEL_TYPE));
    }

    private void report(int button, String reason) {
        // Clicking this dialog button is expected to show a second dialog; getLatestDialog is
        // called again to reach its report_input field, and the positive button confirms that
        // second dialog.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.report_input)).setText(reason);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void voteBlockAndReportLandInTheDatabase() {
        // Bob, admin of the label "Runners" the user does not belong to, tagged his note with it.
        FirebaseDatabase.getInstance().getReference("pubsub/tags/g2/rating").setValue("0.0,0,0,0");
        receive("Bob", "Lost cat", "news,g2;Runners", " ##16:g2;Runners,3,1 ##17:Bob-id ##18:0.0,0,0,0");
        receive("Carol", "Street fair", "events", "");
        openTab();
        // Bob's received note is entry 1 in the store, since it arrived first.
        String key = PostStore.getKeyPath(app, 1).split(":")[3];

        // The vote dialog stays open while the report dialog is filled in; its own positive button
        // then applies the up-vote and the block together.
        click("Lost cat", R.id.vote_info);
        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        vote.findViewById(R.id.up_vote).performClick();
        vote.findViewById(R.id.block_the_user).performClick();
        report(R.id.report_content, "Spam");
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Starting from "0.0,0,0,0", one up-vote must leave the same string on Bob's user node and
        // on the label node. The note's meta is checked only by its suffix.
        assertEquals("3.7,1,0,0", dbValue("pubsub/users/Bob-id/rating"));
        assertEquals("3.7,1,0,0", dbValue("pubsub/tags/g2/rating"));
        String meta = (String) dbValue("pubsub/posts/local/43PGQ8035/" + key + "/meta");
        assertTrue(meta, meta.endsWith(",1,0,0,3.7,1,0,0"));
        // A block is written both ways: Bob's id under the user's blocking node, and the user's id
        // under Bob's blockers.
        assertEquals("Bob-id", dbValue("pubsub/users/" + me + "/blocking"));
        assertEquals(me, dbValue("pubsub/users/Bob-id/blockers"));
        Map<?, ?> reports = (Map<?, ?>) dbValue("pubsub/report_issues");
        assertEquals(1, reports.size());
        assertTrue(reports.toString(), reports.toString().contains("Spam"));
        // After the block, Bob's card is gone and only Carol's remains.
        assertEquals(Set.of("Street fair"), titles());
    }

    @Test
    public void reportWithoutReasonIsNotSent() {
        receive("Bob", "Lost cat", "news", "");
        openTab();
        click("Lost cat", R.id.vote_info);
        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        report(R.id.report_content, "");
        // An empty reason is refused with a toast. Confirming the vote dialog afterwards still
        // writes nothing under report_issues.
        assertEquals(app.getString(R.string.report_reason_not_set), ShadowToast.getTextOfLatestToast());
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dbValue("pubsub/report_issues"));
    }

    @Test
    public void callShareAndReadAloud() {
        // The note's extra text carries the number that the call button dials, as the tel:
        // assertion below shows.
        receive("Dan", "Need a plumber", "news", " ##20:5550001");
        ComponentName dialer = new ComponentName("dialer", "Dialer");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        openTab();

        click("Need a plumber", R.id.phoneButton);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:5550001"), call.getData());

        click("Need a plumber", R.id.shareButton);
        // The share intent arrives wrapped as the EXTRA_INTENT of the started intent. Its stream
        // extra must be a URI the content resolver can give a type for.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(app.getContentResolver().getType(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        click("Need a plumber", R.id.readButton);
        // Idles two seconds of looper time so that delayed speech work runs before the last spoken
        // text is read from the text-to-speech shadow.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("About Need a plumber", shadowOf(SpeechHelper.tts).getLastSpokenText());
    }

    @Test
    public void userCardFollowsOneAuthorAndBlocksAnother() {
        receive("Bob", "Lost cat", "news", "");
        receive("Carol", "Street fair", "events", "");
        openTab();

        // Each card's follow_person control opens a user dialog. Bob is followed and Carol is
        // blocked, and each author's stats node changes to the expected string.
        click("Lost cat", R.id.follow_person);
        ShadowDialog.getLatestDialog().findViewById(R.id.follow_user).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        click("Street fair", R.id.follow_person);
        ShadowDialog.getLatestDialog().findViewById(R.id.block_user).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Bob-id", dbValue("pubsub/users/" + me + "/following"));
        assertEquals("Carol-id", dbValue("pubsub/users/" + me + "/blocking"));
        assertEquals("1,0", dbValue("pubsub/users/Bob-id/stats"));
        assertEquals("0,1", dbValue("pubsub/users/Carol-id/stats"));
        // Carol's card leaves the feed once she is blocked; Bob's stays.
        assertEquals(Set.of("Lost cat"), titles());
    }

    @Test
    public void tagChipOffersToUnfollowTheTag() {
        // With "all tags" off, the user follows the tags chosen in tab 1.
        TagFilter.setSelectAllLabels(app, false);
        TagFilter.saveFilterTags(app, "news,events", false);
        receive("Bob", "Lost cat", "news", "");
        openTab();
        AlertDialog dialog = tapTag("Lost cat");
        assertEquals(app.getString(R.string.unfollow), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Unfollowing through the chip's dialog removes "news" from the saved filter tags.
        assertFalse(TagFilter.getFilterTags(app).contains("news"));
    }

    @Test
    public void issueReportsReachAReviewer() {
        // The permission is written and delivered before the session restarts, so the new service
        // starts with the reviewer permission already stored.
        FirebaseDatabase.getInstance().getReference("pubsub/users/" + me + "/permissions").setValue("admin_issues_reviewer");
        ShadowLooper.idleMainLooper();
        // the reviewer's next session listens for reports
        NoteFixtures.stopSession(updates);
        updates = NoteFixtures.startService();
        openTab();
        // The issues button stays hidden until reports arrive.
        assertEquals(View.GONE, main.findViewById(R.id.fabIssues).getVisibility());

        // Two reports from different users about the same post. The button then shows, its click
        // toasts the total of 2, and a notification titled "Issues Reported" is among those
        // posted.
        PubSubHelper.reportIssue("Carol-id", "Bob-id", "post", "Spam", "public:local:43PGQ8035:-Nk1", LocationPrefs.lastFixedLocation);
        PubSubHelper.reportIssue("Dan-id", "Bob-id", "post", "Rude", "public:local:43PGQ8035:-Nk1", LocationPrefs.lastFixedLocation);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, main.findViewById(R.id.fabIssues).getVisibility());
        main.findViewById(R.id.fabIssues).performClick();
        assertEquals("Total 2 issues reported", ShadowToast.getTextOfLatestToast());
        Set<String> titles = new HashSet<>();
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(shown.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(titles.toString(), titles.contains("Issues Reported"));
    }

    /** Makes the user admin of the label "g1;Hikers", which has assist and safe messages. */
    private void adminOfLabel() {
        // Writes label g1 with the user as its only admin and lists g1 under the user's
        // admin_labels. Each of the assist and safe messages is split at its colon into title and
        // body, for example "Need help:Please call me" becomes "##2:Need help ##3:Please call me".
        Map<String, Object> tag = new HashMap<>();
        tag.put("name", "Hikers");
        tag.put("type", 3);
        tag.put("admins", me);
        tag.put("members", "");
        tag.put("moderators", "");
        tag.put("moderator_name", "");
        tag.put("rating", "0.0,0,0,0");
        tag.put("ttl_hours", 24);
        tag.put("assist_message", "Need help:Please call me");
        tag.put("safe_message", "I am safe:All good here");
        tag.put("send_message_roles", "1,2,3,4");
        FirebaseDatabase.getInstance().getReference("pubsub/tags/g1").setValue(tag);
        FirebaseDatabase.getInstance().getReference("pubsub/users/" + me + "/admin_labels").setValue("g1");
        // Lets the database writes reach their listeners before the tab opens.
        ShadowLooper.idleMainLooper();
    }

    /** Bob's note tagged with the label, whose admins (here the user) get its reports. */
    private void receiveHikersNote() {
        receive("Bob", "Trail closed", "g1;Hikers", " ##16:g1;Hikers,3,3 ##17:" + me + " ##18:0.0,0,0,0");
    }

    private Intent press(int fab) {
        // Clicks a floating button, runs the posted work, and returns the intent it started, which
        // the assist test then uses to build EditNoteActivity.
        main.findViewById(fab).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void assistAndSafePostTheLabelsMessagesAtOnceAndSetTheStatus() {
        adminOfLabel();
        openTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabAssist).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabSafe).getVisibility());

        // Built from the intent the button started, EditNoteActivity posts the label's message and
        // finishes with no further input. The user's status is 5 after assist and 4 after safe,
        // read back as Long values.
        EditNoteActivity assist = Robolectric.buildActivity(EditNoteActivity.class, press(R.id.fabAssist)).setup().get();
        assertTrue(assist.isFinishing());
        assertEquals(5L, dbValue("pubsub/users/" + me + "/status"));
        EditNoteActivity safe = Robolectric.buildActivity(EditNoteActivity.class, press(R.id.fabSafe)).setup().get();
        assertTrue(safe.isFinishing());
        assertEquals(4L, dbValue("pubsub/users/" + me + "/status"));

        // Both messages end up as owned notes, and the published texts carry the label followed by
        // the message title and body.
        assertEquals(Set.of("Need help", "I am safe"), new HashSet<>(PostStore.getOwnedPostTitles(app).values()));
        String posts = String.valueOf(dbValue("pubsub/posts/local/43PGQ8035"));
        assertTrue(posts, posts.contains("##1:g1;Hikers ##2:Need help ##3:Please call me"));
        assertTrue(posts, posts.contains("##1:g1;Hikers ##2:I am safe ##3:All good here"));
    }

    @Test
    public void reportCreatesTheReportGroupOnceAndOpensIt() {
        adminOfLabel();
        receiveHikersNote();
        openTab();

        click("Trail closed", R.id.reportButton);
        // The first report press creates a group of type "report" whose only member is the user,
        // stores its id in the note's extraLabel, and opens the chat on it.
        String group = PostStore.loadPostData(app, 1).extraLabel;
        Map<?, ?> stored = (Map<?, ?>) dbValue("apps/ripple-local/groups/" + group);
        assertEquals("report", stored.get("type"));
        assertEquals(Map.of(me, 1L), stored.get("members"));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(group, chat.getStringExtra(MessageListActivity.EXTRA_RECIPIENT_ID));

        click("Trail closed", R.id.reportButton);
        // A second press creates no new group: the groups node still has one entry, and the same
        // chat opens again.
        assertEquals(1, ((Map<?, ?>) dbValue("apps/ripple-local/groups")).size());
        assertEquals(group, shadowOf(app).getNextStartedActivity().getStringExtra(MessageListActivity.EXTRA_RECIPIENT_ID));
    }

    @Test
    public void labelChipShowsTheLabelAndItsAuthor() {
        adminOfLabel();
        receiveHikersNote();
        openTab();

        AlertDialog info = tapTag("Trail closed");
        TextView author = info.findViewById(R.id.author_label_info);
        // Only the start and end of the author line are fixed, so any role word between "Bob is "
        // and " of Hikers" passes.
        assertTrue(author.getText().toString(), author.getText().toString().startsWith("Bob is "));
        assertTrue(author.getText().toString(), author.getText().toString().endsWith(" of Hikers"));
        assertEquals(app.getString(R.string.unfollow), info.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
