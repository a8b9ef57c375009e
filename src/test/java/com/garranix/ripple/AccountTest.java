/*
 * Robolectric tests of what the main screen does when it resumes and of its account menu item.
 * Setup clears Firebase, signs in, binds the updates service and keeps the activity controller
 * rather than the activity, so tests can pause and resume it. Tests either drop the logged user
 * from ChatManager, with or without its saved file, and check that it is restored or that the
 * screen sends the user to sign-in, or open the profile screen from the account item.
 */
package com.garranix.ripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import java.io.File;
import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.ui.login.activities.ChatProfileActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The session guard of the main screen and the account item. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A controller rather than the activity itself, so that tests can drive pause and resume.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        SignIn.withPhone("5551234567");
        Host.bindUpdatesService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The next activity the screen started of this class, or null. */
    private static Intent started(Activity activity, Class<?> cls) {
        // Each call takes the next started intent off the queue, so intents of other classes seen
        // along the way are consumed and not returned again.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void resumeRestoresSavedUser() {
        String uid = ChatManager.getInstance().getLoggedUser().getId();
        // Only the in-memory user is cleared here; the resume restores it from what the sign-in
        // stored.
        ChatManager.getInstance().setLoggedUser(null);
        main.pause().resume();
        assertEquals(uid, ChatManager.getInstance().getLoggedUser().getId());
    }

    @Test
    public void resumeWithNoSavedUserGoesToSignIn() {
        ChatManager.getInstance().setLoggedUser(null);
        // The saved logged-user file is deleted, and the assertion also proves that signing in
        // wrote it.
        assertTrue(new File(main.get().getFilesDir(), ChatManager._SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER).delete());
        // Activities started earlier are cleared, so the next started one is the one the resume
        // launches.
        shadowOf(main.get()).clearNextStartedActivities();
        main.pause().resume();
        // With no saved user, the resume shows the "not logged in" toast and starts
        // AuthenticationActivity.
        assertEquals(main.get().getString(R.string.user_not_logged_in), ShadowToast.getTextOfLatestToast());
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountItemOpensProfileOfLoggedUser() {
        // The screen may have started other activities before, so started() skips ahead to the
        // profile intent.
        shadowOf(main.get()).clickMenuItem(R.id.action_account);
        Intent intent = started(main.get(), ChatProfileActivity.class);
        // The profile screen is built with that intent and must show the Firebase user's phone
        // number.
        ChatProfileActivity profile = Robolectric.buildActivity(ChatProfileActivity.class, intent).setup().get();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber(),
                ((TextView) profile.findViewById(R.id.chat_profile_phone)).getText().toString());
    }
}
