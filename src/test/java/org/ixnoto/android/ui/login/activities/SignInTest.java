/*
 * Tests the chat login screens in Robolectric against Firebase auth and the database: phone
 * sign-in with a code, and e-mail sign-up. Before each test, reset signs out and empties the
 * database. askCode and verify drive the phone screen, signUp fills the sign-up form, and contact
 * reads the stored contact under the chat app id. Each step idles the main looper so that async
 * callbacks have run. Success is judged by the stored contact, ChatManager's logged user and the
 * activity result; failure by toasts, field errors and the absence of a current user.
 */
package org.ixnoto.android.ui.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.Arrays;
import java.util.Map;
import org.ixnoto.android.core.ChatManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Phone sign-in and e-mail sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void reset() {
        // After this, a null current user in a test can only mean that the test's own sign-in
        // failed.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Applies the database removal before the test writes anything.
        ShadowLooper.idleMainLooper();
    }

    /** The stored contact of this user under the chat app id. */
    private static Map<?, ?> contact(Activity activity, String uid) {
        // Holder for the listener's result; it stays null when the user has no contact stored.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference()
                .child("apps/" + activity.getString(R.string.chat_firebase_appId) + "/contacts/" + uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        return (Map<?, ?>) value[0];
    }

    /** Picks the country, types the number and asks for the code. */
    private static ChatVerifyPhoneActivity askCode(String country, String number) {
        ChatVerifyPhoneActivity screen = Robolectric.buildActivity(ChatVerifyPhoneActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.spinnerCountries)).setSelection(Arrays.asList(CountryData.names).indexOf(country));
        // Lets the selection handler run so that the country code field is filled, which the next
        // test checks as +44.
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.editTextPhone)).setText(number);
        screen.findViewById(R.id.buttonGetOTP).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void verify(ChatVerifyPhoneActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.editTextCode)).setText(code);
        screen.findViewById(R.id.buttonVerify).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void phoneSignInStoresContactAndStartsChat() {
        // Two digits are too few, so the number field gets the required-number error.
        ChatVerifyPhoneActivity badNumber = askCode("United Kingdom", "12");
        assertEquals(badNumber.getString(R.string.error_valid_number_required),
                ((EditText) badNumber.findViewById(R.id.editTextPhone)).getError().toString());

        ChatVerifyPhoneActivity screen = askCode("United Kingdom", "7700900123");
        assertEquals("+44", ((TextView) screen.findViewById(R.id.countryCode)).getText().toString());
        // SignIn.sentCode supplies the code that was sent for this screen, so the right code is
        // entered.
        verify(screen, SignIn.sentCode(screen));

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The stored number joins the country code and the digits: +44 and 7700900123 give
        // +447700900123.
        assertEquals("+447700900123", contact(screen, uid).get("phonenumber"));
        assertEquals(uid, ChatManager.getInstance().getLoggedUser().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCodeKeepsUserOnScreenWithMessage() {
        // A different number from the first test, so this request is separate.
        ChatVerifyPhoneActivity screen = askCode("United Kingdom", "7700900124");
        String code = SignIn.sentCode(screen);
        // Keeps the first five characters and swaps the sixth for a different digit: 123450
        // becomes 123451, and 123457 becomes 123450.
        verify(screen, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(screen.isFinishing());
        // The same message is shown as a toast and set as the code field's error.
        assertEquals(ShadowToast.getTextOfLatestToast(),
                ((EditText) screen.findViewById(R.id.editTextCode)).getError().toString());
        // The verify button is usable again, so the user can retry.
        assertTrue(screen.findViewById(R.id.buttonVerify).isEnabled());
    }

    /**
     * The same password goes into both fields, so only the e-mail or the password length can cause
     * a refusal.
     */
    private static void signUp(ChatSignUpActivity screen, String email, String password) {
        screen.emailInput.setText(email);
        screen.firstNameInput.setText("Ann");
        screen.lastNameInput.setText("Lee");
        screen.passwordInput.setText(password);
        screen.repeatPasswordInput.setText(password);
        screen.findViewById(R.id.signup).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emailSignUpMakesNewUser() {
        ChatSignUpActivity screen = Robolectric.buildActivity(ChatSignUpActivity.class).setup().get();
        signUp(screen, "ann.lee@example.com", "secret1");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The display name joins the first and last names with a space.
        assertEquals("Ann Lee", contact(screen, uid).get("displayname"));
        assertEquals("ann.lee@example.com", ChatManager.getInstance().getLoggedUser().getEmail());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void signUpRefusesInvalidEmailAndShortPassword() {
        ChatSignUpActivity screen = Robolectric.buildActivity(ChatSignUpActivity.class).setup().get();
        // There is no domain after the @, so the e-mail check refuses it.
        signUp(screen, "ann.lee@", "secret1");
        assertEquals(screen.getString(R.string.chat_signup_activity_not_valid_email_label), ShadowToast.getTextOfLatestToast());
        // The password is three characters, below the minimum of 6 passed into the message.
        signUp(screen, "ann.lee@example.org", "abc");
        assertEquals(screen.getString(R.string.chat_signup_activity_not_valid_password_length_label, 6),
                ShadowToast.getTextOfLatestToast());
        // Neither attempt created a user, and the screen stays open.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(screen.isFinishing());
    }
}
