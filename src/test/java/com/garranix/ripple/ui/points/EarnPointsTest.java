/*
 * Robolectric tests of the invite and referral screen opened from the main menu. Setup empties the
 * database under a first bound session and stops it. It then signs in two friends and then me,
 * writing each phone-to-uid entry, and binds a fresh session. claim enters a phone, looks the user
 * up and presses earn, idling the looper after each click so database answers are applied. Tests
 * check the points and claim counts written to the database and preferences, that a repeat claim
 * is refused, and the intent built by the share button.
 */
package com.garranix.ripple.ui.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.service.ServiceSession;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.preferences.AppPreferences;

/** Invite friends and claim referral points (main menu "Invite"). */
@RunWith(RobolectricTestRunner.class)
public class EarnPointsTest {

    /**
     * The Robolectric application, used for strings and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdatesForegroundService updates;
    /**
     * Uids of the signed-in users; me signs in last, so the screens act as me.
     */
    private String me, ann, bob;

    @Before
    public void startSession() throws InterruptedException {
        // The database is cleared while a session is up: listeners of earlier sessions write back.
        updates = ServiceSession.bindAt(12.97, 77.59);
        // Wipes the root while the first session is bound, before any users exist.
        db("").removeValue();
        ShadowLooper.idleMainLooper();
        // That session is stopped before sign-in so its listeners do not act on the new data.
        ServiceSession.stop(updates);
        ann = signIn("5550000002");
        bob = signIn("5550000003");
        me = signIn("5551234567");
        // Rebound after the sign-ins, so the session starts as me on a fresh database.
        updates = ServiceSession.bindAt(12.97, 77.59);
    }

    @After
    public void stopSession() throws InterruptedException {
        // Runs pending main-looper work before the service is stopped.
        ShadowLooper.idleMainLooper();
        ServiceSession.stop(updates);
    }


    private String signIn(String phone) {
        SignIn.withPhone(phone);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // What each user's own app publishes in its first session.
        db("pubsub/phone_number/" + user.getPhoneNumber()).setValue(user.getUid());
        return user.getUid();
    }

    private DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private String value(String path) {
        Object[] out = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        ShadowLooper.idleMainLooper();
        // A missing node reads as "null" and numbers as their digits, so points and counts are
        // compared as strings.
        return String.valueOf(out[0]);
    }

    /** The invite screen as the main menu opens it. */
    private EarnPointsMemberActivity invite() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Cleared so the next started activity is the one the invite menu item starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_invite);
        // The screen is built from the intent the menu actually started.
        EarnPointsMemberActivity screen = Robolectric.buildActivity(EarnPointsMemberActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Looks the friend up by phone and presses "Earn". */
    private void claim(EarnPointsMemberActivity screen, String phone) {
        ((EditText) screen.findViewById(R.id.editTextPhone)).setText(phone);
        screen.findViewById(R.id.buttonGetPersonDetails).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.buttonEarnPointsMember).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void earnAddsTheReferralPointsToBothUsersAndCountsTheClaim() {
        EarnPointsMemberActivity screen = invite();
        // The screen opens a dialog showing my points, 0 on a fresh database.
        TextView points = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.your_points_info);
        assertEquals("Your Ripple points: 0", points.getText().toString());
        ((EditText) screen.findViewById(R.id.editTextPhone)).setText("5550000002");
        screen.findViewById(R.id.buttonGetPersonDetails).performClick();
        ShadowLooper.idleMainLooper();
        // Lookup shows the friend's phone number as the status before earning.
        assertEquals("+545550000002", screen.statusText.getText().toString());
        screen.findViewById(R.id.buttonEarnPointsMember).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("You and +545550000002 have earned 10 points", ShadowToast.getTextOfLatestToast());
        // A second friend is claimed through the helper.
        claim(screen, "5550000003");
        // Each claim adds 10 to both sides: me 10 + 10 = 20, each friend 10, and my claimed
        // counter is 2.
        assertEquals("20", value("pubsub/users/" + me + "/points"));
        assertEquals("10", value("pubsub/users/" + ann + "/points"));
        assertEquals("10", value("pubsub/users/" + bob + "/points"));
        assertEquals("2", value("pubsub/users/" + me + "/claimed"));
        // The claim count is also kept locally in the ripple_store preferences.
        assertEquals(2, app.getSharedPreferences(app.getString(R.string.ripple_store), 0).getInt("claimed_count", 0));
        // The claimed uids are stored comma-separated in claim order.
        assertEquals(ann + "," + bob, AppPreferences.getClaimedVersionIds(app));
    }

    @Test
    public void aSecondClaimForTheSameFriendIsRefused() {
        EarnPointsMemberActivity screen = invite();
        claim(screen, "5550000002");
        // Repeating the claim for the same friend is refused by the toast.
        claim(screen, "5550000002");
        assertEquals("You have already claimed points for +545550000002", ShadowToast.getTextOfLatestToast());
        // The refused claim changes nothing: the friend keeps 10 points and my claimed count stays
        // 1.
        assertEquals("10", value("pubsub/users/" + ann + "/points"));
        assertEquals("1", value("pubsub/users/" + me + "/claimed"));
    }

    @Test
    public void inviteSharesTheImageAndText() {
        EarnPointsMemberActivity screen = invite();
        screen.findViewById(R.id.buttonInvite).performClick();
        // Advances the main looper clock by 50 ms, running any work posted with a delay up to
        // then.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // The share intent is wrapped in a chooser and carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join me and see what people nearby are posting!", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        // The attached image is a stream URI whose path ends in share_image.png.
        assertTrue(image.getPath().endsWith("share_image.png"));
    }
}
