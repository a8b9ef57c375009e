/*
 * Screen that looks up a person by phone number and adds them to a label, either as a member or as
 * a moderator. It runs in two steps tracked by step. In step 1 the user picks a country and types
 * a number. Pressing the details button locks those inputs, enables the picture, status and add
 * controls, sets step to 2 and starts PubSubHelper.observePhoneNumber with an AddMemberCallback
 * bound to this activity. The add button checks the group record from PostStore before calling
 * AppPreferences.addLabelMember. Only resetForm sets step back to 1, after back, the toolbar home
 * button or a completed add.
 */
package com.garranix.ripple.ui.managelabels.members;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

import app.preferences.AppPreferences;

import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.label.LabelHelper;
import app.pubsub.PubSubHelper;
import app.ui.labels.members.AddMemberCallback;
import app.ui.labels.members.MemberEventListener;

import org.ixnoto.android.ui.login.activities.CountryData;

public class AddLabelMemberActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    public TextView enterPhoneLine1Text;
    public TextView enterPhoneLine2Text;
    public Spinner countrySpinner;
    public EditText phoneEditText;
    public TextView countryCodeText;
    public MaterialButton getDetailsButton;
    public ImageView userPictureView;
    public ProgressBar progressBar;
    public TextView statusText;
    public MaterialButton addMemberButton;
    /**
     * Both memberUid and memberName are emptied by resetForm; the add button matches memberUid
     * against the group record and shows memberName in its messages.
     */
    public String memberUid;
    public String memberName;
    public String fullPhoneNumber;
    /**
     * Comes from the launching intent's label_unique_id extra and selects the group record loaded
     * on each add.
     */
    public String labelUniqueId;
    public static final int requestCode = 0;
    // 1 while entering a number, 2 once the person's details were requested
    public int step = 1;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the app-wide default night mode to off, which affects other activities as well as
        // this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_add_label_member);
        // The intent must carry extras; getExtras returns null otherwise and the calls that follow
        // throw.
        Bundle bundle = getIntent().getExtras();
        bundle.getString("label_title");
        labelUniqueId = bundle.getString("label_unique_id");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        enterPhoneLine1Text = findViewById(R.id.textViewEnterPhoneLine1);
        enterPhoneLine2Text = findViewById(R.id.textViewEnterPhoneLine2);
        countryCodeText = findViewById(R.id.countryCode);
        countrySpinner = findViewById(R.id.spinnerCountries);
        // Spinner positions come from this adapter. CountryData.codes is indexed by the same
        // position, so it needs at least as many entries as CountryData.names.
        countrySpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                CountryData.names));
        // Shows the code for the spinner's initial position so the prefix is visible before any
        // selection event.
        countryCodeText.setText(new StringBuilder("+").append(CountryData.codes[countrySpinner.getSelectedItemPosition()]).toString());
        phoneEditText = findViewById(R.id.editTextPhone);
        getDetailsButton = findViewById(R.id.buttonGetPersonDetails);
        progressBar = findViewById(R.id.progressbar);
        userPictureView = findViewById(R.id.user_picture);
        statusText = findViewById(R.id.textStatus);
        addMemberButton = findViewById(R.id.buttonAddMember);
        resetForm(true, true);
        // The prompt texts take the edit text's color list, so they grey out together with it
        // whenever it is disabled.
        ColorStateList colorStateList = phoneEditText.getTextColors();
        enterPhoneLine1Text.setTextColor(colorStateList);
        enterPhoneLine2Text.setTextColor(colorStateList);
        statusText.setText("");
        countrySpinner.setOnItemSelectedListener(this);

        getDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedCountryCode = CountryData.codes[countrySpinner.getSelectedItemPosition()];
                String enteredPhone = phoneEditText.getText().toString().trim();
                // A number made only of whitespace counts as empty after trim; the form stays in
                // step 1 and no lookup starts.
                if (enteredPhone.isEmpty()) {
                    phoneEditText.setError(getResources().getString(R.string.error_valid_number_required));
                    phoneEditText.requestFocus();
                    return;
                }
                else {
                    // Locks the number inputs so the number cannot change while its details are
                    // pending, and opens the result controls.
                    countryCodeText.setEnabled(false);
                    enterPhoneLine1Text.setEnabled(false);
                    enterPhoneLine2Text.setEnabled(false);
                    countrySpinner.setEnabled(false);
                    phoneEditText.setEnabled(false);
                    getDetailsButton.setEnabled(false);
                    userPictureView.setEnabled(true);
                    statusText.setEnabled(true);
                    addMemberButton.setEnabled(true);
                    step = 2;

                    // The code and the typed number are joined with no separator and only outer
                    // spaces trimmed, e.g. code "44" with entry " 20 7946 " gives "+4420 7946".
                    String fullPhoneNumber = "+" + selectedCountryCode + enteredPhone;

                    // The local variable shadows the field, so the field has to be set through the
                    // qualified name.
                    AddLabelMemberActivity.this.fullPhoneNumber  = fullPhoneNumber;
                    Context context = getApplicationContext();
                    int networkType = AppPreferences.getNetworkStatus(context);
                    // A network status of 0 only raises a warning; the lookup below still runs.
                    if(networkType == 0) {
                        Toast.makeText(context, R.string.warning_no_network, Toast.LENGTH_SHORT).show();
                    }

                    // The result arrives later through AddMemberCallback, which holds this
                    // activity.
                    PubSubHelper.observePhoneNumber(fullPhoneNumber, new AddMemberCallback(AddLabelMemberActivity.this));
                }
            }
        });

        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reloaded on each click so the checks see the current stored group.
                RippleUtil.CompactRecord group = PostStore.loadGroup(getApplicationContext(), labelUniqueId);
                // Checks title, then body, then subject, and reports the first that contains
                // memberUid; these are substring matches, and an empty memberUid is contained in
                // any string, so with no member looked up the first check reports an admin.
                if (group.title.contains(memberUid)) {
                    Toast.makeText(getApplicationContext(), memberName
                            + " is already an admin", Toast.LENGTH_LONG).show();
                }
                else if (group.body.contains(memberUid)) {
                    Toast.makeText(getApplicationContext(), memberName
                            + " is already a " + group.label, Toast.LENGTH_LONG).show();
                }
                else if (group.subject.contains(memberUid)) {
                    Toast.makeText(getApplicationContext(), memberName
                            + " is already a member", Toast.LENGTH_LONG).show();
                }
                else {
                    // Certified groups add the person under members with the tag "member"; other
                    // groups add them under moderators with the group's own label as the tag.
                    if (LabelHelper.isCertifiedLevel(group.level)) {
                        AppPreferences.addLabelMember(getApplicationContext(),
                                memberUid, labelUniqueId, memberName, "member_labels",
                                "members", "member", new MemberEventListener() {

                                    @Override
                                    public void onMemberAdded(String memberUid, String memberTag) {
                                        // Only a completed add returns the form to step 1; removal
                                        // events are ignored here.
                                        resetForm(true, true);
                                    }

                                    @Override
                                    public void onMemberRemoved(String memberUid, String memberTag) {

                                    }
                                });
                    }
                    else {
                        AppPreferences.addLabelMember(getApplicationContext(),
                                memberUid, labelUniqueId, memberName,
                                "moderator_labels",
                                "moderators", group.label, new MemberEventListener() {
                                    @Override
                                    public void onMemberAdded(String memberUid, String memberTag) {
                                        resetForm(true, true);
                                    }

                                    @Override
                                    public void onMemberRemoved(String memberUid, String memberTag) {

                                    }
                                });
                    }
                    // Skips the reset below so the form stays in step 2 until the add is reported.
                    return;
                }
                resetForm(true, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In step 2, back returns the form to step 1 instead of leaving the screen, and a second
        // back then leaves.
        if (step == 2) {
            resetForm(true, true);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // resetForm sets step to 1 first, so the onBackPressed call that follows always
                // leaves the screen, even from step 2.
                resetForm(true, true);
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedCountryName = parent.getItemAtPosition(position).toString();
        // Uses the spinner's current position, which matches the position argument here, to index
        // CountryData.codes.
        countryCodeText.setText(new StringBuilder("+").append(CountryData.codes[countrySpinner.getSelectedItemPosition()]).toString());
        Toast.makeText(parent.getContext(), getResources().getString(R.string.phone_country_code) + " "
                + selectedCountryName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns every control to step 1: number inputs and the details button enabled, result
     * controls disabled, progress hidden, member fields emptied and step set to 1. deleteOnBack
     * also clears the typed number and clearTopBar also clears the status text; every call in this
     * class passes true for both.
     */
    public final void resetForm(boolean deleteOnBack, boolean clearTopBar) {
        enterPhoneLine1Text.setEnabled(true);
        enterPhoneLine2Text.setEnabled(true);
        countryCodeText.setEnabled(true);
        countrySpinner.setEnabled(true);
        phoneEditText.setEnabled(true);
        if (deleteOnBack) {
            phoneEditText.setText("");
        }
        getDetailsButton.setEnabled(true);
        userPictureView.setEnabled(false);
        statusText.setEnabled(false);
        if (clearTopBar) {
            statusText.setText("");
        }
        progressBar.setVisibility(View.GONE);
        addMemberButton.setEnabled(false);
        memberUid = "";
        memberName = "";
        // Replaces any earlier member picture with the circle-cropped avatar placeholder.
        Glide.with(getApplicationContext()).load("").placeholder(R.drawable.ic_person_avatar).apply(RequestOptions.circleCropTransform()).into(userPictureView);
        step = 1;
    }
}
