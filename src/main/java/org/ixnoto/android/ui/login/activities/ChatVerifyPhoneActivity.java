/*
 * Verifies a phone number by SMS code with Firebase Phone Auth, signs the user in, then opens the
 * chat. The user picks a country from a spinner backed by CountryData.names and CountryData.codes,
 * which share indexes, and types the number. The get-OTP tap locks the phone fields, unlocks the
 * code fields and starts verifyPhoneNumber with verificationCallbacks. onCodeSent stores
 * verificationId, which verifyCode combines with the typed or auto-read code into a credential for
 * signInWithCredential, and resetPhoneForm undoes the lock on failure. When request 300 returns
 * OK, openChatAfterLogin loads the user's contact record, starts ChatManager and ChatUI, and
 * finishes with RESULT_OK.
 */
package org.ixnoto.android.ui.login.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.garranix.ripple.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.chat.extra.PostLoginActions;
import app.chat.extra.service.init.tasks.InitTask;
import app.chat.extra.ui.login.helpers.ContactLoadHandler;
import org.ixnoto.android.ui.login.activities.CountryData;
import app.chat.extra.ui.login.helpers.ExitScreenClickListener;
import app.chat.extra.ui.login.helpers.SignInResultHandler;
import app.chat.extra.ui.login.helpers.StayOnScreenClickListener;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.exception.ChatFieldNotFoundException;
import org.ixnoto.android.core.users.models.ChatUser;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.ChatUI;
import org.ixnoto.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.ixnoto.android.utils.StringUtils;

public class ChatVerifyPhoneActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    public static final int DEFAULT_INT = 0;

    // views
    public Toolbar toolbar;
    public TextView enterPhoneText;
    public TextView countryCodeText;
    public Spinner countrySpinner;
    public EditText phoneInput;
    public TextView statusText;
    public MaterialButton getOtpButton;
    public ProgressBar progressBar;
    public EditText codeInput;
    public MaterialButton verifyButton;

    /**
     * Built on each get-OTP tap as "+", the country code, then the typed number: code "39" and
     * input "12345678" give "+3912345678".
     */
    public String fullPhoneNumber;

    // firebase auth
    public FirebaseAuth auth;

    // etc
    public String verificationId;

    // callbacks of the phone number verification
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            //storing the verification id that is sent to the user
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

            // When a code is present, it is filled in and verified at once, without waiting for a
            // tap on the verify button. Without a code, the completed credential is used directly.
            String code = phoneAuthCredential.getSmsCode();
            // verifyCode needs the id set by onCodeSent. If an auto-read code arrives while
            // verificationId is still null, verifyCode shows the get-code-again toast and resets
            // the form.
            if (code != null) {
                codeInput.setText(code);
                verifyCode(ChatVerifyPhoneActivity.this, code);
            }
            else {
                auth.signInWithCredential(phoneAuthCredential)
                        .addOnCompleteListener(new SignInResultHandler(ChatVerifyPhoneActivity.this));
            }

        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // The form changes only when the message is non-empty. A message containing the
            // incorrect-format resource string gets an inline "valid number required" error. Any
            // other message sets "error" on the phone field and is shown as a long toast. In both
            // cases resetPhoneForm re-enables phone entry.
            if (!e.getMessage().isEmpty()) {
                if (e.getMessage().contains(getResources().getString(R.string.string_verify_phone_incorrect_format))) {
                    phoneInput.setError(getResources().getString(R.string.error_valid_number_required));
                    phoneInput.requestFocus();
                }
                else {
                    phoneInput.setError("error");
                    phoneInput.requestFocus();
                    Toast.makeText(ChatVerifyPhoneActivity.this,
                            e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                resetPhoneForm();
            }
        }

    };

    // flag to allow back press
    public boolean backPressAllowed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_verify_phone);

        // A new instance always starts with a null verificationId, so on recreation the saved id
        // is read back from the bundle here, before the views are set up.
        if (verificationId == null && savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        // set and config toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        auth = FirebaseAuth.getInstance();

        enterPhoneText = findViewById(R.id.textViewEnterPhone);

        countryCodeText = findViewById(R.id.countryCode);
        countrySpinner = findViewById(R.id.spinnerCountries);
        // The spinner shows CountryData.names, and position i maps to CountryData.codes[i], so
        // both arrays must have the same order and length.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, CountryData.names);
        countrySpinner.setAdapter(arrayAdapter);
        // A fresh spinner selects position 0, so the code label starts with codes[0].
        countryCodeText.setText("+" + CountryData.codes[countrySpinner.getSelectedItemPosition()]);

        phoneInput = findViewById(R.id.editTextPhone);
        getOtpButton = findViewById(R.id.buttonGetOTP);
        progressBar = findViewById(R.id.progressbar);
        codeInput = findViewById(R.id.editTextCode);
        statusText = findViewById(R.id.textStatus);
        verifyButton = findViewById(R.id.buttonVerify);

        // Starts in the phone-entry state: phone fields enabled, code fields disabled, progress
        // hidden.
        resetPhoneForm();
        statusText.setText("");

        countrySpinner.setOnItemSelectedListener(this);
        getOtpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String code = CountryData.codes[countrySpinner.getSelectedItemPosition()];
                String privatePhoneNumber = phoneInput.getText().toString().trim();

                // Only emptiness is checked here; a badly formatted number comes back through
                // onVerificationFailed.
                if (privatePhoneNumber.isEmpty()) {
                    phoneInput.setError(getResources().getString(R.string.error_valid_number_required));
                    phoneInput.requestFocus();
                    return;
                }

                // The phone fields are locked before the request starts, so the number cannot
                // change during verification.
                showCodeEntry(ChatVerifyPhoneActivity.this);

                // create full phone number (+countrycode+phonenumber)
                fullPhoneNumber = "+" + code + privatePhoneNumber;

                ChatVerifyPhoneActivity activity = ChatVerifyPhoneActivity.this;
                String phoneNumber = activity.fullPhoneNumber;
                activity.progressBar.setVisibility(View.VISIBLE);

                // build the phone auth options and start the verification
                FirebaseAuth instance = FirebaseAuth.getInstance(FirebaseApp.getInstance());
                TimeUnit unit = TimeUnit.SECONDS;
                PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = activity.verificationCallbacks;
                // Converting 60 seconds to seconds yields 60, so the timeout passed on is 60
                // seconds.
                Long timeout = unit.convert(60L, unit);
                PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(instance).setPhoneNumber(phoneNumber)
                        .setTimeout(timeout, unit).setActivity(activity).setCallbacks(callbacks).build());

                activity.statusText.setText(activity.getResources().getString(R.string.status_waiting_for_otp_code));

            }

        });

        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String code = codeInput.getText().toString().trim();
                // An empty code gets the non-empty error and "12345", with 5 characters, gets the
                // length error. Six or more characters go on to verifyCode, which leaves longer
                // codes for Firebase to judge.
                if (code.isEmpty() || code.length() < 6) {
                    if (code.isEmpty()) {
                        codeInput.setError(getResources().getString(R.string.error_nonempty_code_required));
                    }
                    else if (code.length() < 6) {
                        codeInput.setError(getResources().getString(R.string.error_valid_code_length_required));
                    }
                    codeInput.requestFocus();
                    return;
                }

                verifyCode(ChatVerifyPhoneActivity.this, code);

            }

        });

    }

    @Override
    public void onBackPressed() {

        // The positive button hands control to ExitScreenClickListener and the negative one to
        // StayOnScreenClickListener, both built with this activity.
        if (!backPressAllowed) {

            String title = getResources().getString(R.string.verify_phone_activity_confirm_dialog_back_press_title_label);
            String message = getResources().getString(R.string.verify_phone_activity_confirm_dialog_back_press_message_label);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this,
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            // params and builder are the same object, so the icon, title and message are set on
            // the builder that is shown.
            MaterialAlertDialogBuilder params = builder;
            params.setIcon(R.drawable.ic_verified_user_dark_grey);
            params.setTitle(title);
            params.setMessage(message);
            builder.setPositiveButton(getString(R.string.exit_screen), new ExitScreenClickListener(this));
            builder.setNegativeButton(getString(android.R.string.no), new StayOnScreenClickListener(this));
            builder.show();

        }
        else {
            super.onBackPressed();
        }

    }

    // country spinner selection
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedCountry = parent.getItemAtPosition(position).toString();
        // The label shows the code that matches the new selection, using the same index rule as
        // the get-OTP listener.
        countryCodeText.setText("+" + CountryData.codes[countrySpinner.getSelectedItemPosition()]);
        Toast.makeText(parent.getContext(),
                getResources().getString(R.string.phone_country_code) + " " + selectedCountry,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Switches the screen to code entry: it disables the country and phone controls, enables the
     * status and code fields, and clears any earlier code. resetPhoneForm does the reverse.
     */
    public static void showCodeEntry(ChatVerifyPhoneActivity verifyPhoneActivity) {

        verifyPhoneActivity.countryCodeText.setEnabled(false);
        verifyPhoneActivity.enterPhoneText.setEnabled(false);
        verifyPhoneActivity.countrySpinner.setEnabled(false);
        verifyPhoneActivity.phoneInput.setEnabled(false);
        verifyPhoneActivity.getOtpButton.setEnabled(false);

        verifyPhoneActivity.statusText.setEnabled(true);
        verifyPhoneActivity.codeInput.setEnabled(true);
        verifyPhoneActivity.verifyButton.setEnabled(true);

        verifyPhoneActivity.codeInput.setText("");

    }

    /**
     * Besides reversing showCodeEntry, this hides the progress bar and clears the status and code
     * text. It is called at startup, on a failed verification, and when verifyCode cannot proceed.
     */
    public final void resetPhoneForm() {

        countryCodeText.setEnabled(true);
        enterPhoneText.setEnabled(true);
        countrySpinner.setEnabled(true);
        phoneInput.setEnabled(true);
        getOtpButton.setEnabled(true);

        statusText.setEnabled(false);
        progressBar.setVisibility(View.GONE);
        codeInput.setEnabled(false);
        verifyButton.setEnabled(false);

        statusText.setText("");
        codeInput.setText("");

    }

    /**
     * Shows progress and the verifying status first. With a stored verificationId it builds a
     * credential from the id and code and signs in, and the result goes to SignInResultHandler.
     * Without the id, or if building the credential or starting sign-in throws, it asks the user
     * to request a code again and resets the form.
     */
    public static void verifyCode(ChatVerifyPhoneActivity verifyPhoneActivity, String code) {

        verifyPhoneActivity.progressBar.setVisibility(View.VISIBLE);
        verifyPhoneActivity.statusText.setText(verifyPhoneActivity.getResources().getString(R.string.status_verifying_otp_code));

        try {
            String verificationId = verifyPhoneActivity.verificationId;
            if (verificationId != null) {
                // creating the credential
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                // signing the user
                verifyPhoneActivity.auth.signInWithCredential(credential)
                        .addOnCompleteListener(new SignInResultHandler(verifyPhoneActivity));
            }
            else {
                verifyPhoneActivity.phoneInput.setError("error");
                verifyPhoneActivity.phoneInput.requestFocus();
                Toast.makeText(verifyPhoneActivity,
                        verifyPhoneActivity.getResources().getString(R.string.get_otp_code_again),
                        Toast.LENGTH_LONG).show();
                verifyPhoneActivity.resetPhoneForm();
            }
        }
        catch (Exception e) {
            verifyPhoneActivity.phoneInput.setError("error");
            verifyPhoneActivity.phoneInput.requestFocus();
            Toast.makeText(verifyPhoneActivity, verifyPhoneActivity.getResources().getString(R.string.get_otp_code_again), Toast.LENGTH_LONG).show();
            verifyPhoneActivity.resetPhoneForm();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request 300 returned OK: load the current user and open the chat
        if (requestCode == 300 && resultCode == RESULT_OK) {
            openChatAfterLogin();
        }
    }

    /**
     * Loads the contact of the signed-in user and starts the chat with it.
     */
    public final void openChatAfterLogin() {

        // getCurrentUser is dereferenced directly, so this must only be called after sign-in has
        // produced a current user.
        String userIdAuth = auth.getCurrentUser().getUid();
        UserLoadedListener userLoadedListener = new UserLoadedListener() {

            @Override
            public void onUserLoaded(IChatUser currentUser) {

                // dismiss "progressBar"
                progressBar.setVisibility(View.GONE);

                // The options are built from the static ChatManager.Options.appId, the same id
                // used in the contact path below.
                ChatManager.Options.Builder optionsBuilder = new ChatManager.Options.Builder(ChatManager.Options.appId);
                ChatManager.Options options = new ChatManager.Options(optionsBuilder);
                ChatManager.start(
                        ChatVerifyPhoneActivity.this,
                        options,
                        currentUser);

                // This runs only after ChatManager.start has received the loaded user.
                new InitTask().execute();

                ChatUI.getInstance().setContext(ChatVerifyPhoneActivity.this);
                ChatUI.getInstance().enableGroups(true);
                ChatUI.getInstance().setOnNewConversationClickListener(new OnNewConversationClickListener() {

                });

                PostLoginActions.run(getApplicationContext());

                // set OK for calling activity and close
                setResult(RESULT_OK);
                finish();

            }

        };

        // read the contact of the current user from the configured database (or the default one)
        DatabaseReference databaseReference;
        // A configured databaseUrl selects that database; otherwise the default reference of the
        // default Firebase database is used.
        if (StringUtils.isValid(ChatManager.Options.databaseUrl)) {
            databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl(ChatManager.Options.databaseUrl);
        }
        else {
            databaseReference = FirebaseDatabase.getInstance().getReference();
        }
        // The record is read once, with no lasting listener. For example, appId "demo" and uid
        // "u1" read "/apps/demo/contacts/u1". ContactLoadHandler receives the listener that starts
        // the chat.
        databaseReference.child("/apps/" + ChatManager.Options.appId + "/contacts/" + userIdAuth)
                .addListenerForSingleValueEvent(new ContactLoadHandler(this, userLoadedListener));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no code has been sent yet. The key must match the one read in
        // onRestoreInstanceState.
        outState.putString("key_verification_id", verificationId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    /**
     * Maps a contact snapshot to an instance of ChatUser.
     * @param snapshot
     * @return
     * @throws ChatFieldNotFoundException
     */
    public static IChatUser mapContactToUser(DataSnapshot snapshot)
            throws ChatFieldNotFoundException {

        // The snapshot value is cast to a string map. Only "uid" is required: when it is missing,
        // the exception names the snapshot key. The other fields may be null and are copied as
        // they are, with "displayname" becoming the full name and "imageurl" the picture URL.
        Map<String, String> receivedContactMap = (Map<String, String>) snapshot.getValue();
        String userId = receivedContactMap.get("uid");
        if (userId == null) {
            throw new ChatFieldNotFoundException("Required uid field is null for contact id : " + snapshot.getKey());
        }
        String fullname = receivedContactMap.get("displayname");
        String lastname = receivedContactMap.get("lastname");
        String firstname = receivedContactMap.get("firstname");
        String photo = receivedContactMap.get("imageurl");
        String email = receivedContactMap.get("email");
        String phoneNumber = receivedContactMap.get("phonenumber");

        IChatUser user = new ChatUser();
        user.setId(userId);
        user.setEmail(email);
        user.setPhoneNumber(phoneNumber);
        user.setFullName(fullname);
        user.setFirstName(firstname);
        user.setLastName(lastname);
        user.setProfilePictureUrl(photo);

        return user;

    }

    /**
     * Called when the current user has been loaded.
     */
    public interface UserLoadedListener {

        /**
         * Implemented inside openChatAfterLogin and handed to ContactLoadHandler; the
         * implementation starts the chat with the user passed in.
         */
        void onUserLoaded(IChatUser currentUser);

    }

}
