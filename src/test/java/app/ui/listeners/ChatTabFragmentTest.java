package app.ui.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.service.UpdatesForegroundService;
import app.chat.SeenTracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.ixnoto.android.core.ChatManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatTabFragmentTest {

    private MainActivity main;
    private RecyclerView list;

    /** Two other users write to the main user, who then opens the app. */
    @Before
    public void twoChatsWaiting() {
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        SeenTracker.clearLatestSeen(RuntimeEnvironment.getApplication());
        SignIn.withPhone("5551234567");
        String me = ChatManager.getInstance().getLoggedUser().getId();
        for (String other : new String[]{"5550000001", "5550000002"}) {
            SignIn.withPhone(other);
            ChatManager.getInstance().getConversationMessagesHandler(me, "Me")
                    .sendMessage(other, "text", "hello", "direct", null, null);
            ShadowLooper.idleMainLooper();
        }
        SignIn.withPhone("5551234567");
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, UpdatesForegroundService.class);
        UpdatesForegroundService service = Robolectric.buildService(UpdatesForegroundService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UpdatesForegroundService.class), service.onBind(bind));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        list = main.findViewById(R.id.chat_conversations_list);
    }

    @Test
    public void chatTabListsConversationsAndClearsBadge() {
        assertEquals(2, list.getAdapter().getItemCount());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabAt(2).getBadge().getNumber());

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertNull(tabs.getTabAt(2).getBadge());
    }

    @Test
    public void ratingAndVoteDialogsOpenAndBlockRemovesTheChat() throws InterruptedException {
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.chat_conversation_name)).getText().toString();

        row.findViewById(R.id.chat_conversation_picture).performClick();
        ShadowLooper.idleMainLooper();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals(name + " - New", ((TextView) rating.findViewById(R.id.title_user_details)).getText().toString());
        rating.dismiss();

        row.findViewById(R.id.chat_conversation_rating).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(vote.findViewById(R.id.vote_description));
        vote.findViewById(R.id.block_the_user).performClick();
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        TextView left = list.getChildAt(0).findViewById(R.id.chat_conversation_name);
        assertTrue(!name.equals(left.getText().toString()));
    }
}
