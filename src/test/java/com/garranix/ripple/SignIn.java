package com.garranix.ripple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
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
        screen.findViewById(R.id.buttonGetOTP).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.editTextCode)).setText(sentCode(screen));
        screen.findViewById(R.id.buttonVerify).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The verification code of the last text message the auth stand-in "sent". */
    public static String sentCode(Context context) {
        List<Notification> sent = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        CharSequence text = sent.get(sent.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT);
        return text.toString().substring(0, 6);
    }
}
