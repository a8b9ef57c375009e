package com.garranix.ripple.ui.tabs;

import static com.garranix.ripple.ui.tabs.NoteFixtures.card;
import static com.garranix.ripple.ui.tabs.NoteFixtures.clickLatestDialog;
import static com.garranix.ripple.ui.tabs.NoteFixtures.dbValue;
import static com.garranix.ripple.ui.tabs.NoteFixtures.receive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.google.firebase.database.FirebaseDatabase;

import org.ixnoto.android.core.ChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.data.store.PostStore;
import app.assist.AssistSafeStore;
import app.label.TagFilter;

@RunWith(RobolectricTestRunner.class)
public class NoteLabelTest {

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
        if (screen != null) screen.pause().stop().destroy();
        NoteFixtures.stopSession(updates);
    }

    private void openTab() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DisplayNotesFragment) tab = (DisplayNotesFragment) fragment;
        }
    }

    private void label(String id, String role) {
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
        FirebaseDatabase.getInstance().getReference("pubsub/tags/" + id).setValue(tag);
        FirebaseDatabase.getInstance().getReference("pubsub/users/" + me + "/" + role).setValue(id);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void explore() {
        label("g1", "admin_labels");
        System.out.println("GROUPS " + PostStore.getGroupTypes(app) + " assist=" + AssistSafeStore.isAssistButtonShown(app) + " safe=" + AssistSafeStore.isSafeButtonShown(app) + " tags=" + TagFilter.getFilterTags(app));
        receive("Bob", "Trail closed", "g1;Hikers", " ##16:g1;Hikers,3,3 ##17:" + me + " ##18:0.0,0,0,0");
        openTab();
        System.out.println("TAGS2 " + TagFilter.getFilterTags(app) + " active=" + PostStore.getActiveSharedPosts(app) + " pend=" + PostStore.getPendingPosts(app).size());
        System.out.println("FABS assist=" + main.findViewById(R.id.fabAssist).getVisibility() + " safe=" + main.findViewById(R.id.fabSafe).getVisibility());
        View c = card(tab.recyclerView, "Trail closed");
        System.out.println("REPORTBTN " + c.findViewById(R.id.reportButton).getVisibility() + " replyall=" + c.findViewById(R.id.replyAllButton).getVisibility());
        c.findViewById(R.id.reportButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(app).getNextStartedActivity();
        System.out.println("REPORT " + i + " " + (i == null ? "" : i.getExtras()) + " row=" + PostStore.loadPostData(app, 1).extraLabel);
        main.findViewById(R.id.fabAssist).performClick();
        ShadowLooper.idleMainLooper();
        i = shadowOf(main).getNextStartedActivity();
        System.out.println("ASSIST " + i + " " + (i == null ? "" : i.getExtras()));
        System.out.println("DB " + dbValue("pubsub/users/" + me));
    }
}
