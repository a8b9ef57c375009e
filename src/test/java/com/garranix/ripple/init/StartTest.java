/*
 * Drives the app's start-up screens under Robolectric, from the launcher intent through splash,
 * sign-in and onboarding to the main screen. Each test builds one activity, reads the intent it
 * started through next(), and builds that target in turn, so the screens are stepped through one
 * by one instead of by a running system. Activity results are handed back by hand, in the order
 * the screens would return them. The @Before step signs out and wipes the database, so each test
 * begins signed out with an empty backend.
 */
package com.garranix.ripple.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import app.cache.RippleUtil;
import com.garranix.ripple.Host;
import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.intro.OnBoardingActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import java.util.ArrayList;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.ui.login.activities.ChatVerifyPhoneActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app starts from the manifest's launcher and routes to sign-in, the intro or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void reset() {
        // Signs out and clears the whole database root, then idles the main looper so the
        // callbacks these queue run now rather than inside the test body.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        app = RuntimeEnvironment.getApplication();
    }

    /** Builds the screen that this one started, checking that it is of that class. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the oldest started intent not yet consumed, so calling next twice on one activity
        // yields successive screens; the class is checked before anything is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // MainActivity is built only after Host.bindUpdatesService has run; other targets skip
        // this step.
        if (cls == MainActivity.class) {
            Host.bindUpdatesService();
        }
        // setup() takes the screen through to resumed, so its views can be clicked at once.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void assertTabs(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Exactly three tabs, with the chat tab at index 2, the third.
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_chat), tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void newUserSignsInWithPhoneFromLauncherAndSeesMainTabs() {
        // Turns the intro off in the ripple_store preferences, so the splash is expected to go to
        // sign-in rather than onboarding; commit() writes before the splash reads it.
        app.getSharedPreferences(app.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit()
                .putBoolean("show_intro_on_start", false).commit();
        // Resolves the launcher entry from the manifest, checking that the app starts at
        // SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        AuthenticationActivity auth = next(splash, AuthenticationActivity.class);
        auth.findViewById(R.id.phone_sign_in).performClick();
        ChatVerifyPhoneActivity phone = next(auth, ChatVerifyPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.editTextPhone)).setText("5551234567");
        phone.findViewById(R.id.buttonGetOTP).performClick();
        // Lets the code-sending step finish before SignIn.sentCode reads the code that was sent.
        ShadowLooper.idleMainLooper();
        ((EditText) phone.findViewById(R.id.editTextCode)).setText(SignIn.sentCode(phone));
        phone.findViewById(R.id.buttonVerify).performClick();
        ShadowLooper.idleMainLooper();
        // Separately built activities get no results from each other, so each is passed back by
        // hand: first the phone screen's result to auth, then auth's result code to splash, read
        // only after auth has received its own.
        shadowOf(auth).receiveResult(phone.getIntent(), shadowOf(phone).getResultCode(), null);
        shadowOf(splash).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), null);

        // Splash, after receiving the sign-in result, is expected to have started MainActivity.
        assertTabs(next(splash, MainActivity.class));
    }

    @Test
    public void firstStartShowsIntroThenMain() {
        // Signed in beforehand with the intro preference left as it is, so splash goes to
        // onboarding.
        SignIn.withPhone("5551234567");
        OnBoardingActivity intro =
                next(Robolectric.buildActivity(SplashActivity.class).setup().get(), OnBoardingActivity.class);
        // Showing the intro already clears the show-intro flag, before the user skips.
        assertFalse(RippleUtil.shouldShowIntro(app));

        ArrayList<View> skip = new ArrayList<>();
        // Finds the skip control by its visible text and clicks the first match.
        intro.getWindow().getDecorView().findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_TEXT);
        skip.get(0).performClick();
        assertTrue(intro.isFinishing());
        assertTabs(next(intro, MainActivity.class));
        // the next start goes straight to the main screen
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A second splash, with the flag now cleared, starts MainActivity with no intro.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
