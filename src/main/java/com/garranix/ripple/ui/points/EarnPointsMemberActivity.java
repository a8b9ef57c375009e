/*
 * Runs the referral-points screen, where the user picks a country, enters a phone number and looks
 * that number up. The get-details button locks the inputs, builds the full number and starts
 * PubSubHelper.observePhoneNumber with a ContactLookupCallback. The claim button is driven by
 * ClaimReferralClickListener, which reads the public fields here and calls resetForm. claimState
 * records whether a lookup is in progress, so a back press first resets the form and only then
 * leaves the screen. A points dialog and an invite toast are shown each time the screen is
 * created.
 */
package com.garranix.ripple.ui.points;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import app.preferences.AppPreferences;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.pubsub.PubSubHelper;
import app.ui.points.ContactLookupCallback;
import app.ui.points.CountryCodeClickListener;
import app.ui.points.InviteShareTask;

import org.ixnoto.android.ui.login.activities.CountryData;

public class EarnPointsMemberActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    public Toolbar toolbar;
    public TextView enterPhoneLine1;
    public TextView enterPhoneLine2;
    public TextView countryCodeText;
    public Spinner countrySpinner;
    public EditText phoneEditText;
    public MaterialButton getPersonDetailsButton;
    public ImageView userPictureView;
    public TextView statusText;
    public ProgressBar progressBar;
    public MaterialButton earnPointsButton;
    public MaterialButton inviteButton;
    public String ownerUserId;
    public String fullPhoneNumber;
    public String referralPhoneNumber;
    public String claimedUserName;
    public boolean isSpinnerReady = false;

    /**
     * view decides whether the phone field is cleared, and status decides whether the status text
     * is cleared. Inputs are re-enabled, the claim button is disabled, the referral number and
     * claimed name are emptied, the picture returns to the circle-cropped avatar placeholder, and
     * claimState goes back to AFTER_GET_STARTED.
     */
    public final void resetForm(boolean view, boolean status) {
        enterPhoneLine1.setEnabled(true);
        enterPhoneLine2.setEnabled(true);
        countryCodeText.setEnabled(true);
        countrySpinner.setEnabled(true);
        phoneEditText.setEnabled(true);
        if (view) {
            phoneEditText.setText("");
        }
        getPersonDetailsButton.setEnabled(true);
        userPictureView.setEnabled(false);
        statusText.setEnabled(false);
        if (status) {
            statusText.setText("");
        }
        progressBar.setVisibility(View.GONE);
        earnPointsButton.setEnabled(false);
        referralPhoneNumber = "";
        claimedUserName = "";
        RequestBuilder<Drawable> builder = (RequestBuilder<Drawable>) Glide.with(getApplicationContext())
            .load("").placeholder(R.drawable.ic_person_avatar);
        builder.apply(RequestOptions.circleCropTransform()).into(userPictureView);
        claimState = AFTER_GET_STARTED;
    }

    public static final int INITIAL_STATE = 0;
    public static final int AFTER_GET_STARTED = 1;
    public static final int AFTER_GETTING_PHONE = 2;

    /**
     * Set to AFTER_GETTING_PHONE when a lookup starts, and returned to AFTER_GET_STARTED by every
     * resetForm call.
     */
    public int claimState = AFTER_GET_STARTED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_earn_points_member);

        Intent intent = getIntent();
        Bundle pointsMemberExtras = intent.getExtras();
        pointsMemberExtras.getString("title");
        // The claim listener compares this id with the referral number to reject the user's own
        // number.
        ownerUserId = pointsMemberExtras.getString("owner_user_id");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        enterPhoneLine1 = (TextView) findViewById(R.id.textViewEnterPhoneLine1);
        enterPhoneLine2 = (TextView) findViewById(R.id.textViewEnterPhoneLine2);
        countryCodeText = (TextView) findViewById(R.id.countryCode);
        countrySpinner = (Spinner) findViewById(R.id.spinnerCountries);
        // The spinner shows CountryData.names, and the same position indexes CountryData.codes, so
        // the two arrays must stay aligned.
        ArrayAdapter ad = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, CountryData.names);
        countrySpinner.setAdapter(ad);
        // Shows the code for the adapter's default selection before the user picks a country; the
        // text is "+" followed by the code at that position.
        String countryCode = CountryData.codes[countrySpinner.getSelectedItemPosition()];
        countryCode = "+" + countryCode;
        countryCodeText.setText(countryCode);
        phoneEditText = (EditText) findViewById(R.id.editTextPhone);
        getPersonDetailsButton = (MaterialButton) findViewById(R.id.buttonGetPersonDetails);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        userPictureView = (ImageView) findViewById(R.id.user_picture);
        statusText = (TextView) findViewById(R.id.textStatus);
        earnPointsButton = (MaterialButton) findViewById(R.id.buttonEarnPointsMember);
        inviteButton  = (MaterialButton) findViewById(R.id.buttonInvite);

        // Stays false until the 500 ms runnable below runs, so the selection event fired while the
        // spinner initialises does not raise a toast.
        isSpinnerReady = false;
        resetForm(true, true);
        // The labels take the edit text's colour list, so their enabled and disabled looks match
        // the phone field.
        ColorStateList colorStateList = phoneEditText.getTextColors();
        enterPhoneLine1.setTextColor(colorStateList);
        enterPhoneLine2.setTextColor(colorStateList);
        statusText.setText("");
        countrySpinner.setOnItemSelectedListener(this);
        View.OnClickListener buttonListener;
        buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed number must be non-empty, or an error is shown and nothing else
                // changes. Then the inputs are locked, the claim button is enabled, and the full
                // number is built as "+", the country code, and the digits; for example, code 33
                // and digits 612 give "+33612".
                int phoneNumberIdx = countrySpinner.getSelectedItemPosition();
                String countryCode = CountryData.codes[phoneNumberIdx];
                String phoneNumber = phoneEditText.getText().toString().trim();
                if (phoneNumber.isEmpty()) {
                    phoneEditText.setError(getResources().getString(R.string.error_valid_number_required));
                    phoneEditText.requestFocus();
                    return;
                }
                countryCodeText.setEnabled(false);
                enterPhoneLine1.setEnabled(false);
                enterPhoneLine2.setEnabled(false);
                countrySpinner.setEnabled(false);
                phoneEditText.setEnabled(false);
                getPersonDetailsButton.setEnabled(false);
                userPictureView.setEnabled(true);
                statusText.setEnabled(true);
                earnPointsButton.setEnabled(true);
                claimState = AFTER_GETTING_PHONE;
                fullPhoneNumber = "+" + countryCode + phoneNumber;
                final String phoneNumAsId = fullPhoneNumber;
                Context context = getApplicationContext();
                // A status of 0 only raises a warning; the lookup below still starts.
                int networkAvailable = AppPreferences.getNetworkStatus(context);
                if (networkAvailable == 0) {
                    Toast.makeText(getApplicationContext(),
                            R.string.warning_no_network, Toast.LENGTH_SHORT).show();
                }
                ContactLookupCallback contactCallback = new ContactLookupCallback(
                        EarnPointsMemberActivity.this);
                // The lookup uses the full number, and the callback receives this activity so it
                // can update the form.
                PubSubHelper.observePhoneNumber(phoneNumAsId, contactCallback);
            }
        };
        getPersonDetailsButton.setOnClickListener(buttonListener);

        View.OnClickListener claimReferalClickListener = new ClaimReferralClickListener(this);
        earnPointsButton.setOnClickListener(claimReferalClickListener);

        View.OnClickListener inviteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(),
                        R.string.invite_and_earn_message, Toast.LENGTH_SHORT).show();
                // The share task runs 50 ms later on a Handler bound to the current thread's
                // looper.
                new Handler().postDelayed(new InviteShareTask(EarnPointsMemberActivity.this), 50);
            }
        };
        inviteButton.setOnClickListener(inviteClickListener);
        // A dialog showing the user's current points is shown on every onCreate, and its OK button
        // is handled by CountryCodeClickListener.
        MaterialAlertDialogBuilder dialog_builder = new MaterialAlertDialogBuilder(this,
                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        // dialog icon and title
        dialog_builder.setIcon(R.drawable.ripple_splash);
        String dialogTitle = getResources().getString(R.string.ripple_points);
        dialog_builder.setTitle(dialogTitle);
        dialog_builder.setView(R.layout.earn_points);
        dialog_builder.setPositiveButton(getResources().getString(R.string.ok),
                new CountryCodeClickListener(this));
        AlertDialog dialog = dialog_builder.show();
        // The dialog's own views can be looked up only after show().
        TextView yourPointsInfo = (TextView) dialog.findViewById(R.id.your_points_info);
        yourPointsInfo.setText(getResources().getString(R.string.your_ripple_points) + " " + AppPreferences.getPoints(getApplicationContext()));
        Handler handler = new Handler();
        final Runnable enableSpinnerHandler = new Runnable() {
            public void run() {
                // the spinner is initialized - enable listener
                isSpinnerReady = true;
            }
        };
        // Turns on the country-change toast 500 ms after creation.
        handler.postDelayed(enableSpinnerHandler, 500);
        Toast.makeText(getApplicationContext(),
                R.string.invite_friends, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // While a lookup is in progress, back only resets the form. A second back press leaves the
        // screen, because resetForm sets claimState to AFTER_GET_STARTED.
        if (claimState == AFTER_GETTING_PHONE) {
            resetForm(true, true);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String text = parent.getItemAtPosition(position).toString();
        // Reads the position from the spinner rather than the position argument, so the code
        // always matches the spinner's current selection.
        String countryCode = CountryData.codes[countrySpinner.getSelectedItemPosition()];
        countryCode = "+" + countryCode;
        countryCodeText.setText(countryCode);
        if (isSpinnerReady) {
            Toast.makeText(parent.getContext(),
                    getResources().getString(R.string.phone_country_code) + " " + text,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // resetForm runs first and sets claimState to AFTER_GET_STARTED, so the following
        // onBackPressed always leaves the screen with the slide animation.
        if (id == android.R.id.home) {
            resetForm(true, true);
            onBackPressed();
            return(true);
        }
        return(super.onOptionsItemSelected(item));
    }
}
