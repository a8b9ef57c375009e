/*
 * Collects an email, a first and last name and a password twice, checks them when the sign-up
 * button is tapped, and asks Firebase Auth to create the account only when every check passes.
 * onCreate gets the auth instance and binds the views. The click listener trims all five fields
 * and stops at the first failing check with a short toast. Otherwise it shows the progress bar,
 * disables the button and hands the Firebase task's completion to SignUpResultHandler. onResume
 * hides the progress bar and enables the button again, so the form is usable each time the
 * activity returns to the foreground.
 */
package org.ixnoto.android.ui.login.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.garranix.ripple.R;

import app.chat.extra.ui.login.helpers.SignUpResultHandler;

import org.ixnoto.android.utils.StringUtils;

public class ChatSignUpActivity extends AppCompatActivity {

    public static final int DEFAULT_INT = 0;

    // views
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public TextInputEditText emailInput;
    public TextInputEditText firstNameInput;
    public TextInputEditText lastNameInput;
    public TextInputEditText passwordInput;
    public TextInputEditText repeatPasswordInput;
    public Button signUpButton;

    //firebase auth
    public FirebaseAuth auth;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Light mode is forced for the app before the layout is inflated, so this screen is always
        // drawn with the day theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // The layout must be set before any findViewById call below; without it those lookups
        // return null and the casts and listener setup would fail.
        setContentView(R.layout.activity_chat_signup);

        // Get Firebase auth instance
        auth = FirebaseAuth.getInstance();

        // set and config toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the toolbar; the up arrow is hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emailInput = (TextInputEditText) findViewById(R.id.email);
        firstNameInput = (TextInputEditText) findViewById(R.id.first_name);
        lastNameInput = (TextInputEditText) findViewById(R.id.last_name);
        passwordInput = (TextInputEditText) findViewById(R.id.password);
        repeatPasswordInput = (TextInputEditText) findViewById(R.id.repeat_password);
        signUpButton = (Button) findViewById(R.id.signup);
        signUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every field is trimmed, the password included, so spaces at either end are
                // dropped: "  abc123 " is checked and sent as "abc123".
                String email = emailInput.getText().toString().trim();
                String firstName = firstNameInput.getText().toString().trim();
                String lastName = lastNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String repeatPassword = repeatPasswordInput.getText().toString().trim();

                // check email...
                boolean isEmailValid = true;
                // Both branches show the same message: the first for an email that
                // StringUtils.isValid rejects, the second for one that passes it but fails
                // validateEmail.
                if (!StringUtils.isValid(email)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_signup_activity_not_valid_email_label), Toast.LENGTH_SHORT).show();
                    isEmailValid = false;
                }
                else if (StringUtils.isValid(email) && !StringUtils.validateEmail(email)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_signup_activity_not_valid_email_label), Toast.LENGTH_SHORT).show();
                    isEmailValid = false;
                }
                // Each group returns before the next one is checked, so one tap shows at most one
                // toast, for the first field that fails.
                if (!isEmailValid) {
                    return;
                }

                // check first name...
                boolean isFirstNameValid = true;
                if (!StringUtils.isValid(firstName)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_signup_activity_not_valid_first_name_label), Toast.LENGTH_SHORT).show();
                    isFirstNameValid = false;
                }
                if (!isFirstNameValid) {
                    return;
                }

                // check last name...
                boolean isLastNameValid = true;
                if (!StringUtils.isValid(lastName)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_signup_activity_not_valid_last_name_label), Toast.LENGTH_SHORT).show();
                    isLastNameValid = false;
                }
                if (!isLastNameValid) {
                    return;
                }

                // check passwords...
                boolean arePasswordsValid = true;
                // The password checks run in a fixed order and stop at the first failure. For
                // example, "abc12" has 5 characters and fails the length test, and the message is
                // formatted with 6, without looking at the repeat field. "abc123" with a repeat of
                // "abc124" passes four checks and stops at the mismatch.
                if (!StringUtils.isValid(password)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_signup_activity_not_valid_password_label), Toast.LENGTH_SHORT).show();
                    arePasswordsValid = false;
                }
                else if (password.length() < 6) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_signup_activity_not_valid_password_length_label, 6), Toast.LENGTH_SHORT).show();
                    arePasswordsValid = false;
                }
                else if (!StringUtils.isValid(repeatPassword)){
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_signup_activity_not_valid_repeated_password_label), Toast.LENGTH_SHORT).show();
                    arePasswordsValid = false;
                }
                else if (repeatPassword.length() < 6) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_signup_activity_not_valid_repeated_password_length_label, 6), Toast.LENGTH_SHORT).show();
                    arePasswordsValid = false;
                }
                else if (!password.equals(repeatPassword)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_signup_activity_passwords_mismatch_label), Toast.LENGTH_SHORT).show();
                    arePasswordsValid = false;
                }
                if (!arePasswordsValid) {
                    return;
                }

                // 1) show "loading"...
                progressBar.setVisibility(View.VISIBLE);

                // 2) disable "sign up" button
                signUpButton.setEnabled(false);

                // 3) sign up with email and password
                if (isEmailValid && arePasswordsValid) {
                    SignUpCompletionListener completionListener = new SignUpCompletionListener() {

                    };
                    auth.createUserWithEmailAndPassword(email, password)
                            .addOnCompleteListener(ChatSignUpActivity.this, new SignUpResultHandler(ChatSignUpActivity.this, completionListener));
                }

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // This also runs after onCreate on first display, so the screen always starts with the
        // progress bar hidden and the button enabled.
        progressBar.setVisibility(View.GONE);

        // enable sign up button
        signUpButton.setEnabled(true);

    }

    public interface SignUpListener {

    }

    /**
     * Declares no methods; the click handler passes an anonymous instance of it to
     * SignUpResultHandler.
     */
    public interface SignUpCompletionListener {

    }

}
