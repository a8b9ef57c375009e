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
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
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

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.data.store.PostStore;
import app.label.TagFilter;
import app.speech.SpeechHelper;

@RunWith(RobolectricTestRunner.class)
public class DisplayNotesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdatesForegroundService updates;
    private String me;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private DisplayNotesFragment tab;

    @Before
    public void startSession() {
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
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // lets the first frame lay the cards out
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DisplayNotesFragment) {
                tab = (DisplayNotesFragment) fragment;
            }
        }
    }

    /** The titles shown, in any order (notes stored in the same second have no order). */
    private Set<String> titles() {
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < tab.recyclerView.getChildCount(); i++) {
            titles.add(((TextView) tab.recyclerView.getChildAt(i).findViewById(R.id.custom_title)).getText().toString());
        }
        return titles;
    }

    private void click(String title, int button) {
        card(tab.recyclerView, title).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void receivedNotesShowAsCardsAndTapToUpdateReloads() {
        receive("Bob", "Lost cat", "news", "");
        receive("Carol", "Street fair", "events", "");
        openTab();
        assertEquals(Set.of("Street fair", "Lost cat"), titles());
        assertEquals(View.GONE, tab.noPostsLayout.getVisibility());

        // While the user reads an opened card, a new note waits for "tap to update".
        click("Lost cat", R.id.listrow);
        receive("Dan", "Bake sale", "news", "");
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
        assertEquals(0, titles().size());
        assertEquals(View.VISIBLE, tab.noPostsLayout.getVisibility());
        tab.inviteButton.performClick();
        assertEquals(new ComponentName(app, EarnPointsMemberActivity.class), shadowOf(main).getNextStartedActivity().getComponent());
        tab.addServicesButton.performClick();
        assertEquals(new ComponentName(app, MyServicesActivity.class), shadowOf(main).getNextStartedActivity().getComponent());
        tab.howItWorksButton.performClick();
        assertEquals(Uri.parse(app.getString(R.string.how_it_works_url)), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void stopSharingTakesTheNoteOffTheStoreAndTheDatabase() {
        NoteFixtures.postNote("Garage sale");
        NoteFixtures.postNote("Yoga class");
        openTab();
        assertEquals(Set.of("Yoga class", "Garage sale"), titles());
        String key = PostStore.getKeyPath(app, 1).split(":")[3];

        click("Garage sale", R.id.cancelButton);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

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
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.report_input)).setText(reason);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void voteBlockAndReportLandInTheDatabase() {
        receive("Bob", "Lost cat", "news", "");
        receive("Carol", "Street fair", "events", "");
        openTab();
        String key = PostStore.getKeyPath(app, 1).split(":")[3];

        click("Lost cat", R.id.vote_info);
        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        vote.findViewById(R.id.up_vote).performClick();
        vote.findViewById(R.id.block_the_user).performClick();
        report(R.id.report_content, "Spam");
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("3.7,1,0,0", dbValue("pubsub/users/Bob-id/rating"));
        String meta = (String) dbValue("pubsub/posts/local/43PGQ8035/" + key + "/meta");
        assertTrue(meta, meta.endsWith(",1,0,0,3.7,1,0,0"));
        assertEquals("Bob-id", dbValue("pubsub/users/" + me + "/blocking"));
        assertEquals(me, dbValue("pubsub/users/Bob-id/blockers"));
        Map<?, ?> reports = (Map<?, ?>) dbValue("pubsub/report_issues");
        assertEquals(1, reports.size());
        assertTrue(reports.toString(), reports.toString().contains("Spam"));
        assertEquals(Set.of("Street fair"), titles());
    }

    @Test
    public void reportWithoutReasonIsNotSent() {
        receive("Bob", "Lost cat", "news", "");
        openTab();
        click("Lost cat", R.id.vote_info);
        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        report(R.id.report_content, "");
        assertEquals(app.getString(R.string.report_reason_not_set), ShadowToast.getTextOfLatestToast());
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dbValue("pubsub/report_issues"));
    }

    @Test
    public void callShareAndReadAloud() {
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
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(app.getContentResolver().getType(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        click("Need a plumber", R.id.readButton);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("About Need a plumber", shadowOf(SpeechHelper.tts).getLastSpokenText());
    }

    @Test
    public void userCardFollowsOneAuthorAndBlocksAnother() {
        receive("Bob", "Lost cat", "news", "");
        receive("Carol", "Street fair", "events", "");
        openTab();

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
        assertEquals(Set.of("Lost cat"), titles());
    }

    @Test
    public void tagChipOffersToUnfollowTheTag() {
        // With "all tags" off, the user follows the tags chosen in tab 1.
        TagFilter.setSelectAllLabels(app, false);
        TagFilter.saveFilterTags(app, "news,events", false);
        receive("Bob", "Lost cat", "news", "");
        openTab();
        ((android.view.ViewGroup) card(tab.recyclerView, "Lost cat").findViewById(R.id.tag_group)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.unfollow), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TagFilter.getFilterTags(app).contains("news"));
    }
}
