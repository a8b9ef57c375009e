package com.garranix.ripple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.ixnoto.android.ui.login.activities.ChatVerifyPhoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Signs a user in through the app's own phone sign-in screen, as a user would. */
public final class SignIn {

    private SignIn() {
    }

    /** Types the number (without country code), asks for the code, then types the code that was sent. */
    public static ChatVerifyPhoneActivity withPhone(String number) {
        ChatVerifyPhoneActivity screen = Robolectric.buildActivity(ChatVerifyPhoneActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextPhone)).setText(number);
        List<Notification> before = sent(screen);
        screen.findViewById(R.id.buttonGetOTP).performClick();
        ShadowLooper.idleMainLooper();
        List<Notification> now = sent(screen);
        now.removeAll(before);
        ((EditText) screen.findViewById(R.id.editTextCode)).setText(code(now.get(0)));
        screen.findViewById(R.id.buttonVerify).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The notifications posted so far, among them the text messages the auth stand-in "sent". */
    public static List<Notification> sent(Context context) {
        return new ArrayList<>(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications());
    }

    /** The verification code of the last text message the auth stand-in "sent" (one sign-in a test). */
    public static String sentCode(Context context) {
        List<Notification> sent = sent(context);
        return code(sent.get(sent.size() - 1));
    }

    /** The verification code that a text message holds. */
    public static String code(Notification sms) {
        return sms.extras.getCharSequence(Notification.EXTRA_TEXT).toString().substring(0, 6);
    }
}
