/*
 * Robolectric tests of the chat tab of the main screen, run against the shared Firebase and
 * ChatManager singletons, which setup resets first. Setup signs in as the main user and has two
 * other numbers each send that user one direct message. It then signs back in as the main user,
 * binds the updates service through Host and builds MainActivity, so the conversation list starts
 * with two rows. The tests check the tab badge and how it clears, the rating and vote dialogs of a
 * row and a block made through the vote dialog. The last test checks that a "blocked" and a
 * "blocked by" change, queued behind a running job of the blocking group, both remove their chats.
 */
package app.ui.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garranix.ripple.Host;
import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import app.preferences.AppPreferences;
import app.chat.SeenTracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import e.j.a.follow.PersonBlockStore;

@RunWith(RobolectricTestRunner.class)
public class ChatTabFragmentTest {

    private MainActivity main;
    private RecyclerView list;

    /** Two other users write to the main user, who then opens the app. */
    @Before
    public void twoChatsWaiting() {
        // Signs out, clears the whole database and idles the looper so the removal runs before
        // anything new is written; conversations from earlier tests would otherwise add rows.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        // Seen marks stored earlier are cleared so they cannot lower the unread badge of 2 that
        // the first test expects.
        SeenTracker.clearLatestSeen(RuntimeEnvironment.getApplication());
        signIn("5551234567");
        // The main user's id is read while it is still the signed-in user; each sender below
        // addresses its message to it.
        String me = ChatManager.getInstance().getLoggedUser().getId();
        for (String other : new String[]{"5550000001", "5550000002"}) {
            signIn(other);
            // Each sender is signed in when it sends, so the message is from that number to the
            // main user; idling after each send lets the write go out before the next sign-in.
            ChatManager.getInstance().getConversationMessagesHandler(me, "Me")
                    .sendMessage(other, "text", "hello", "direct", null, null);
            ShadowLooper.idleMainLooper();
        }
        // Signing in as the main user again makes it the logged user the activity sees when it is
        // built.
        signIn("5551234567");
        // Must come before the activity is built, because MainActivity binds the service in
        // onStart.
        Host.bindUpdatesService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        list = main.findViewById(R.id.chat_conversations_list);
    }

    /** Clears the texts of earlier sign-ins, whose codes SignIn could otherwise read. */
    private static void signIn(String number) {
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        SignIn.withPhone(number);
    }

    @Test
    public void chatTabListsConversationsAndClearsBadge() {
        // One row per sender. Tab index 2 is the chat tab, and its badge counts both unread
        // conversations.
        assertEquals(2, list.getAdapter().getItemCount());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabAt(2).getBadge().getNumber());

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertNull(tabs.getTabAt(2).getBadge());
    }

    @Test
    public void ratingAndVoteDialogsOpenAndBlockRemovesTheChat() throws InterruptedException {
        // The test works on whichever conversation is first and remembers its name to tell the two
        // rows apart later.
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.chat_conversation_name)).getText().toString();

        row.findViewById(R.id.chat_conversation_picture).performClick();
        ShadowLooper.idleMainLooper();
        Dialog rating = ShadowDialog.getLatestDialog();
        // The rating dialog is titled with the user's name followed by " - New".
        assertEquals(name + " - New", ((TextView) rating.findViewById(R.id.title_user_details)).getText().toString());
        rating.dismiss();

        // The rating view opens an AlertDialog; the test ticks its block option and confirms with
        // the positive button.
        row.findViewById(R.id.chat_conversation_rating).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(vote.findViewById(R.id.vote_description));
        vote.findViewById(R.id.block_the_user).performClick();
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The removal does not finish on the main thread right away, so the loop sleeps and idles
        // the looper until one row is left, for at most 50 × 100 ms = 5 s; the assertion below
        // then reports a timeout as a wrong count.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        TextView left = list.getChildAt(0).findViewById(R.id.chat_conversation_name);
        // The row that is left must belong to the other sender.
        assertNotEquals(name, left.getText().toString());
    }

    @Test
    public void aBlockAndABlockedByQueuedTogetherRemoveBothChats() throws InterruptedException {
        // This is the handler's own list object, not a snapshot, so the loop below sees chats
        // leave it as they are removed.
        List<Conversation> chats = ChatManager.getInstance().getConversationsHandler().conversations;
        String blocked = chats.get(0).getConversationId();
        String blocker = chats.get(1).getConversationId();
        // A job of the blocking group that runs until released, so both broadcasts queue behind it.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Jobs sharing a group id run one at a time in the job queue, so while this job of group
        // BLOCKING_JOB runs, later jobs of that group wait behind it.
        AppPreferences.getJobManager().addJobInBackground(new Job(new Params(1).groupBy("BLOCKING_JOB")) {
            @Override public void onAdded() { }
            @Override public void onRun() throws InterruptedException { started.countDown(); release.await(); }
            @Override protected void onCancel(int reason, Throwable throwable) { }
            // A throw from onRun, such as an interrupt of the await, leads to a retry instead of a
            // cancel.
            @Override protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
                return RetryConstraint.RETRY;
            }
        });
        // The test waits until the holding job is actually running, so that both store changes
        // below queue behind it rather than run before it.
        started.await();
        // The first conversation's user is marked as blocked and the second as having blocked the
        // main user, so each path has to remove its own chat.
        PersonBlockStore.setBlocked(main, blocked, true);
        PersonBlockStore.setBlockedBy(main, blocker, true);
        ShadowLooper.idleMainLooper();
        // Releasing the latch ends the holding job and lets the queued work run.
        release.countDown();

        // Polls for up to 50 × 100 ms = 5 s until both conversations are gone from the list.
        for (int i = 0; i < 50 && !chats.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, chats.size());
    }
}
