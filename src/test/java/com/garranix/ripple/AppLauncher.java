/*
 * Command-line walk through the app's screens under Robolectric. main runs the nested Run class
 * with JUnitCore, because the Android environment exists only inside the Robolectric runner, and
 * exits with 0 on success and 1 on failure. Run.start builds each screen from the intent the
 * previous one started, prints its view tree and, when a phone number is given, acts on the
 * sign-in and intro screens. When a screen finishes without starting another, its result is passed
 * back down a stack of screens to its caller.
 */
package com.garranix.ripple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import com.garranix.ripple.intro.OnBoardingActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.ui.login.activities.ChatVerifyPhoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric: builds the manifest's launcher activity, prints each screen it
 * reaches (class, title, view tree) and follows the activities it starts. Run with
 * {@code mvn -q test-compile exec:java}; with {@code -Dphone=5551234567} it signs in with that
 * number on the sign-in screens (typing the number and the code that was sent, as a user would),
 * skips the intro and goes on to the main screen. A finished screen's result goes back to the
 * screen that started it.
 */
public class AppLauncher {

    /**
     * The trace of each failure is printed before the exit code is set from the overall result.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            // Without the phone property, screens are only printed and nothing is tapped.
            String phone = System.getProperty("phone");
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent comes from the manifest; if it is null, the loop never starts.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Deque<Activity> screens = new ArrayDeque<>();
            // At most 10 screens are built in total, which bounds screens that keep starting each
            // other; returning to a caller does not count toward the limit.
            for (int count = 0; intent != null && count < 10; count++) {
                Class<? extends Activity> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The service is bound before MainActivity is built, because MainActivity binds it
                // in onStart.
                if (cls == MainActivity.class) {
                    Host.bindUpdatesService();
                }
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                ShadowLooper.idleMainLooper();
                print(activity);
                if (phone != null) {
                    use(activity, phone);
                }
                // Kept on a stack, so a screen that finishes can hand its result to the one below
                // it.
                screens.push(activity);
                intent = next(activity);
                // a finished screen hands its result back to the screen that started it
                while (intent == null && activity.isFinishing() && screens.size() > 1) {
                    screens.pop();
                    Activity caller = screens.peek();
                    // The request is matched by the intent that started the finished screen.
                    shadowOf(caller).receiveResult(activity.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    ShadowLooper.idleMainLooper();
                    activity = caller;
                    intent = next(activity);
                }
            }
        }

        /** What a user signing in with this phone number does on the screen. */
        private static void use(Activity activity, String phone) {
            // The authentication screen only needs its phone sign-in button. The verify screen
            // gets the number typed in, a code requested, the sent code read back and typed in,
            // and verify tapped. On the intro screen, the first view whose text is "Skip" is
            // tapped, and get(0) throws if there is none.
            if (activity instanceof AuthenticationActivity) {
                activity.findViewById(R.id.phone_sign_in).performClick();
            } else if (activity instanceof ChatVerifyPhoneActivity) {
                ((EditText) activity.findViewById(R.id.editTextPhone)).setText(phone);
                activity.findViewById(R.id.buttonGetOTP).performClick();
                ShadowLooper.idleMainLooper();
                String code = SignIn.sentCode(activity);
                System.out.println("  (types " + phone + " and the code sent, " + code + ")");
                ((EditText) activity.findViewById(R.id.editTextCode)).setText(code);
                activity.findViewById(R.id.buttonVerify).performClick();
            } else if (activity instanceof OnBoardingActivity) {
                ArrayList<View> skip = new ArrayList<>();
                activity.getWindow().getDecorView().findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_TEXT);
                skip.get(0).performClick();
            }
            // The looper is idled after any action, so the screen it leads to has been started
            // before next() looks.
            ShadowLooper.idleMainLooper();
        }

        private static Intent next(Activity activity) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Intents without a component cannot be built as a screen, so they are printed and
            // skipped; only explicit ones are followed.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("  (starts " + intent + ")");
                intent = shadowOf(activity).getNextStartedActivity();
            }
            return intent;
        }

        private static void print(Activity activity) {
            System.out.println("== Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
            // Printing starts at the content view, so window decoration is left out.
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        }

        private static void print(View view, String indent) {
            if (view == null) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            int id = view.getId();
            // Resource ids carry their package in the top byte, for example 0x7f for app
            // resources, so such an id is printed by entry name while a generated id such as 5 is
            // printed as the number.
            if (id != View.NO_ID) {
                // ids made at run time (View.generateViewId) name no resource
                line.append(" #").append((id & 0xff000000) != 0 ? view.getResources().getResourceEntryName(id) : id);
            }
            // A view's text is preferred, and the hint is printed only when the text is empty.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
                line.append(" hint \"").append(((TextView) view).getHint()).append('"');
            }
            if (view.getVisibility() != View.VISIBLE) {
                line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
            }
            System.out.println(line);
            // Menu items are listed only for the platform Toolbar class.
            if (view instanceof android.widget.Toolbar) {
                Menu menu = ((android.widget.Toolbar) view).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    System.out.println(indent + "  menu item \"" + menu.getItem(i).getTitle() + "\"");
                }
            }
            // Children are printed depth-first, each level indented two more spaces.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
