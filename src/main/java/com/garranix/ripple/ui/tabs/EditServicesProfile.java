/*
 * Lets a signed-in user edit and publish a services profile. The profile holds a brand image, a
 * name, comma-joined service-type labels, a description, open hours, open days and an
 * incoming-call phone toggle, plus a location mode that is either live or a fixed home, work or
 * parents point. onCreate copies the stored profile from BrandStore into the views and into public
 * fields: openHours as "open:close" 24-hour values, openDaysFlags as seven colon-separated 0/1
 * flags, phoneNumber and brandImageUrl. The dialogs built in the click handlers write edits back
 * into those same fields. Camera, gallery, speech and location-picker results all come back
 * through onActivityResult, routed by request codes 70 to 76. The save action validates the three
 * text fields and calls publishServicesProfile, which may launch EditNoteActivity, saves to
 * BrandStore and can write to the Firebase Realtime Database.
 */
package com.garranix.ripple.ui.tabs;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;
import com.garranix.ripple.pubsub.FirebasePubSubServicesProfile;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.schibstedspain.leku.LocationPickerActivity;

import app.cache.NumberUtil;
import app.cache.RippleUtil;
import app.config.RemoteConfigHelper;
import app.label.ServiceTypes;
import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;
import app.ripple.profile.BrandStore;
import org.ixnoto.android.utils.FileUtils;
import app.toast.CustomToast;
import app.ui.listeners.SaveServicesLocationsListener;
import app.ui.listeners.ProfileImageUploadCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.ixnoto.android.utils.StringUtils;

/**
 * The activity registers itself as the item-selected listener of the four spinners in the
 * work-time dialog. The chosen values are not taken from those callbacks but read straight from
 * the spinners when the Set button is pressed.
 */
public class EditServicesProfile extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * showLocationPickDialog passes these three request codes to startActivityForResult, and
     * onActivityResult matches them to decide which fixed location a pick belongs to. They have to
     * stay distinct from 70 to 73 (voice name, voice description, camera, gallery), because a
     * clash would send a picker result into the wrong branch.
     */
    public int homeRequestCode = 74;
    public int workRequestCode = 75;
    public int parentsRequestCode = 76;

    public Toolbar toolbar;
    public TextView locationInfoText = null;
    public ImageView locationExpandButton = null;
    /**
     * Filled from BrandStore by loadBrandProfile and handed unchanged to publishServicesProfile on
     * save. The image view uses it as a Glide source, with a placeholder drawable shown until that
     * load completes.
     */
    public String brandImageUrl = "";
    public String serviceTypeText = "";
    /**
     * The phone icon and publishServicesProfile both use StringUtils.isValid on this value to
     * decide whether incoming calls are on. The icon click sets it to an empty string to turn
     * calls off, or to the current Firebase user's phone number to turn them on.
     */
    public String phoneNumber = "";
    public ProgressBar progressBar;
    public ImageView profileImage;
    public TextInputEditText brandNameInput;
    public TextInputLayout brandNameLayout;
    public TextInputEditText serviceTypeInput;
    public ChipGroup labelsChipGroup;
    public TextInputEditText brandDescInput;
    public TextInputLayout brandDescLayout;
    public ImageView enablePhoneIcon;
    public ImageView workTimingsButton;
    public TextView openHoursText;
    /**
     * Holds the opening hour and closing hour in 24-hour form, separated by a colon. For example,
     * "10:18" means open at 10 and close at 18. loadBrandProfile replaces the default with the
     * stored value, and the work-time dialog rebuilds it when Set is pressed.
     */
    public String openHours = "10:18";
    public TextView openDaysText;
    /**
     * Holds seven "0"/"1" flags joined by ":". Flag i refers to
     * MaterialDayPicker.Weekday.Companion.get(i), both when the dialog writes the string and when
     * it reads it back, so index order is the only contract between the two.
     */
    public String openDaysFlags = "0:1:1:1:1:1:0";
    /**
     * A spinner position p in hourLabels combines with an amPmLabels position q to give the
     * 24-hour value p + 12q. For example, "12" am is 0, "12" pm is 12, and "6" pm is 6 + 12 = 18.
     * This is why "12" must stay at index 0.
     */
    public static final String[] hourLabels = {"12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    public static final String[] amPmLabels = {"am", "pm"};
    public Spinner openHourSpinner;
    public Spinner closeHourSpinner;
    public Spinner openAmPmSpinner;
    public Spinner closeAmPmSpinner;
    public MaterialDayPicker dayPicker;
    /**
     * Set by dispatchTakePicture just before the camera intent starts. onActivityResult reads it
     * back for request code 72 to scan the file into the gallery and to show the confirm dialog.
     */
    public File photoFile;
    public FirebaseAuth auth;
    /**
     * Recomputed by loadBrandProfile from the three validators. While false, onCreate puts focus
     * on the brand name and onBackPressed asks for confirmation before leaving.
     */
    public boolean profileComplete = false;
    /**
     * Compared case-insensitively with the Intent.EXTRA_TEXT extra of the launching intent.
     * launchedFromUser becomes true only on a match, and that flag picks which toast onCreate
     * shows.
     */
    public String launchSource = "called_by_user";
    public boolean launchedFromUser = false;

    /////////////////////////////////////////////////////////////////////////////
    //////////// Location settings ////////////
    /////////////////////////////////////////////////////////////////////////////
    // Reference to the service used to get location updates.
    public UpdatesForegroundService updatesService = null;
    // Tracks whether the service is bound.
    public boolean serviceBound = false;
    /**
     * Holds the return value of bindService, which is true as soon as the system accepts the bind
     * request. serviceBound, by contrast, becomes true only once onServiceConnected runs. For that
     * reason onStop decides whether to unbind from this flag and not from serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * Set only by the Exit button of the back-press dialog, just before finish(). Once true, later
     * back presses skip the confirmation.
     */
    public boolean finishAllowed = false;
    /**
     * Hold the picks made during the current location-dialog session. showLocationSettingsDialog
     * clears all three when it opens. Only the delayed handler in onActivityResult sets them,
     * after a pick passes the distance check.
     */
    public LatLng homeLocation = null;
    public LatLng workLocation = null;
    public LatLng parentsLocation = null;
    /**
     * The views of the location dialog are kept on the activity so that the static dialog code,
     * the click handlers and onActivityResult can all reach them. They are null until the dialog
     * is first shown and are reassigned each time it opens.
     */
    public TextView locationSettingInfo;
    public CheckBox liveLocationCheckbox;
    public CheckBox homeLocationCheckbox;
    public ImageView homeLocationButton;
    public CheckBox workLocationCheckbox;
    public ImageView workLocationButton;
    public CheckBox parentsLocationCheckbox;
    public ImageView parentsLocationButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always use the light theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Night mode is set before setContentView, so the layout inflates with the light
        // resources. setDefaultNightMode is process-wide and therefore also applies to the app's
        // other activities.
        setContentView(R.layout.activity_edit_services_profile);

        // Get reference to Firebase authentication object
        auth = FirebaseAuth.getInstance();

        // Load Menu bar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // and requireNonNull passes. The up arrow then reaches onOptionsItemSelected as
        // android.R.id.home.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // Hide title from ActionBar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {supportActionBar.setDisplayShowTitleEnabled(false);}

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing, and equalsIgnoreCase(null)
        // returns false, so an intent without the extra leaves launchedFromUser false.
        if(intent != null) {
            if(launchSource.equalsIgnoreCase(intent.getStringExtra(Intent.EXTRA_TEXT)))
                launchedFromUser = true;
            else
                launchedFromUser = false;
        }

        ImageView rippleIconShaded = findViewById(R.id.ripple_water);
        locationInfoText = findViewById(R.id.ripple_location_info);
        locationExpandButton = findViewById(R.id.ripple_location_expand);
        // Both the text and the expand arrow open the same location dialog. onResume sets the
        // title again, so a change made in that dialog or in another screen appears on return.
        locationInfoText.setText(LocationPrefs.getLocationTitle(getApplicationContext()));
        locationInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationSettingsDialog(EditServicesProfile.this);
            }
        });
        locationExpandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationSettingsDialog(EditServicesProfile.this);
            }
        });

        // Load ProgressBar
        progressBar = findViewById(R.id.progress);
        // Load brand profile information
        profileImage = findViewById(R.id.profile_image);
        // These lookups must come before loadBrandProfile, because it writes the stored values
        // straight into these views.
        enablePhoneIcon = findViewById(R.id.enable_phone);
        workTimingsButton = findViewById(R.id.work_timings);
        openHoursText = findViewById(R.id.open_hours_desc);
        openDaysText = findViewById(R.id.open_days_desc);
        brandNameInput = findViewById(R.id.edit_brand_name);
        brandNameLayout = findViewById(R.id.brand_name_layout);
        serviceTypeInput = findViewById(R.id.edit_service_type);
        brandDescInput = findViewById(R.id.edit_brand_desc);
        brandDescLayout = findViewById(R.id.brand_desc_layout);

        // Load brand profile if exists
        loadBrandProfile();
        // Three cases follow. Opened without the user marker and with an incomplete profile, a
        // long toast joins two strings with a separator. Opened by the user, only the info label
        // is shown. Opened without the marker but with a complete profile, no toast is shown here.
        if(launchedFromUser == false && !profileComplete) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.services_profile_pic_optional_label) + getResources().getString(R.string.space_line_separator) + getResources().getString(R.string.services_profile_info_label), Toast.LENGTH_LONG).show();
        } else if(launchedFromUser) {
            // Let the user know the info that will be shown to others
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.services_profile_info_label), Toast.LENGTH_LONG).show();
        }

        // Attach onclickListeners to image buttons
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On click show option menu
                showAttachImageMenu();
            }
        });

        // The mic end icon starts speech recognition with request code 70. onActivityResult
        // appends the best match to the brand name. The description field below uses code 71 in
        // the same way.
        brandNameLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput(EditServicesProfile.this, 70, getResources().getString(R.string.input_title_via_mic));
            }
        });

        brandDescLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput(EditServicesProfile.this, 71, getResources().getString(R.string.input_content_via_mic));
            }
        });

        // The service-type field never takes typed edits through this path. Each click builds a
        // fresh chip dialog from ServiceTypes, pre-checked from the field's current text, and Done
        // overwrites the text with the chips that are checked.
        serviceTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String serviceType = serviceTypeInput.getText().toString();

                // Every key of this map becomes one chip. The chips appear in the map's own
                // entrySet iteration order, and that order also decides the order of the joined
                // text.
                Map<String, ?> serviceTypeMap = ServiceTypes.getServiceTypeMap();

                MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(EditServicesProfile.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                mBuilder.setIcon(R.drawable.ic_label_dark_grey);
                String title = getResources().getString(R.string.tag_service_title);
                mBuilder.setTitle(title);
                mBuilder.setView(R.layout.select_labels);
                String cancelLabel = getResources().getString(R.string.cancel);
                mBuilder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                String done = getResources().getString(R.string.done);
                // Done walks the chips in child order and joins the checked labels with ", ". For
                // example, checking "Plumber" then "Painter" yields "Plumber, Painter". With
                // nothing checked the field becomes an empty string, which the save action later
                // passes to validateServiceType.
                mBuilder.setPositiveButton(done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChipGroup chipGroup = (ChipGroup) ((AlertDialog) dialog).findViewById(R.id.select_labels_group);
                        List<Chip> chips = new ArrayList<>();
                        // Every child is cast to Chip. This holds because the group is emptied
                        // after show() and then filled only with chips inflated from filter_chip.
                        int chipCount = chipGroup.getChildCount();
                        for (int i = 0; i < chipCount; i++) {
                            Chip chip = (Chip) chipGroup.getChildAt(i);
                            if (chip.isChecked() == true) {
                                chips.add(chip);
                            }
                        }

                        // firstItemAdded keeps a separator from being put before the first label,
                        // so the text never starts with ", ".
                        String servicesTypeText = "";
                        boolean firstItemAdded = false;
                        for(Chip chip : chips) {
                            String text = chip.getText().toString();
                            if(firstItemAdded)
                                servicesTypeText = servicesTypeText + ", " + text;
                            else {
                                servicesTypeText = servicesTypeText + text;
                                firstItemAdded = true;
                            }
                        }
                        serviceTypeInput.setText(servicesTypeText);
                    }
                });

                // setView with a layout id inflates the content only when the dialog is created by
                // show(). findViewById therefore works only after this call, which is why the
                // chips are added afterwards.
                AlertDialog mDialog = mBuilder.show();
                labelsChipGroup = mDialog.findViewById(R.id.select_labels_group);
                // Any children the select_labels layout declares are dropped first, so the group
                // holds only chips built from the map.
                labelsChipGroup.removeAllViews();

                // A chip starts checked when its trimmed key equals one of the pieces of the
                // current text split on "," with the spaces around each comma removed.
                List<String> serviceTypes = Arrays.asList(serviceType.split("\\s*,\\s*"));
                // The split on the previous line turns "A , B,C" into the list A, B, C. A chip
                // starts checked only when its trimmed key exactly equals one of those pieces, and
                // the comparison is case-sensitive.
                for (Map.Entry<String, ?> services : serviceTypeMap.entrySet()) {
                    String serviceKey = services.getKey().trim();

                    // Inflating with the group as parent but attachToRoot false gives the chip the
                    // group's layout params. The explicit addView below then attaches it.
                    Chip mChip = (Chip) LayoutInflater.from(EditServicesProfile.this).inflate(R.layout.filter_chip, labelsChipGroup, false);
                    mChip.setText(serviceKey);
                    mChip.setTag(serviceKey);
                    mChip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    if(serviceTypes.contains(serviceKey))
                        mChip.setChecked(true);
                    else
                        mChip.setChecked(false);

                    labelsChipGroup.addView(mChip);
                    mChip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        });

        // Builds the open-hours and open-days dialog. The four spinners and the day picker are
        // found only after show() and stored in fields, and the Set handler reads those fields
        // when it is clicked.
        workTimingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with a null parent because the dialog becomes the view's container
                // through setView.
                View mView = LayoutInflater.from(EditServicesProfile.this).inflate(R.layout.set_open_time, null);

                MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(EditServicesProfile.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                mBuilder.setIcon(R.drawable.ic_time_dark_grey);
                String title = getString(R.string.set_work_time);
                mBuilder.setTitle(title);
                mBuilder.setView(mView);
                String set = getString(R.string.set);
                mBuilder.setPositiveButton(set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hours are stored as "open:close" in 24h format
                        int openHour = openHourSpinner.getSelectedItemPosition() + 12 * openAmPmSpinner.getSelectedItemPosition();
                        // Each time is the 12-hour position plus 12 for pm. For example, opening
                        // at "10" am gives 10 + 0 = 10, and closing at "6" pm gives 6 + 12 = 18,
                        // so openHours becomes "10:18". The value stays in memory only until the
                        // save action publishes it.
                        int closeHour = closeHourSpinner.getSelectedItemPosition() + 12 * closeAmPmSpinner.getSelectedItemPosition();
                        openHours = openHour + ":" + closeHour;
                        openHoursText.setText(BrandStore.formatOpenHours(openHours));

                        // Days are stored as seven "0"/"1" flags separated by ":"
                        List<MaterialDayPicker.Weekday> selectedDays = dayPicker.getSelectedDays();
                        // Produces exactly seven flags, with ":" only between them. For example,
                        // selecting the days at indices 1 to 5 gives "0:1:1:1:1:1:0".
                        StringBuilder flags = new StringBuilder();
                        for (int i = 0; i < 7; i++) {
                            if (i > 0)
                                flags.append(":");
                            flags.append(selectedDays.contains(MaterialDayPicker.Weekday.Companion.get(i)) ? "1" : "0");
                        }
                        openDaysFlags = flags.toString();
                        openDaysText.setText(BrandStore.formatOpenDays(openDaysFlags));
                    }
                });
                String cancel = getString(android.R.string.cancel);
                mBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // The adapters and selections below can be set only after show(), because the
                // dialog's views exist from that point on.
                AlertDialog amDialogObj = mBuilder.show();
                dayPicker = amDialogObj.findViewById(R.id.dayPicker);
                openHourSpinner = amDialogObj.findViewById(R.id.openHourTime);
                ArrayAdapter<String> openHourAdapter = new ArrayAdapter<String>(EditServicesProfile.this, android.R.layout.simple_spinner_dropdown_item, hourLabels);
                openHourSpinner.setAdapter(openHourAdapter);
                // Registering the activity changes no state, because onItemSelected only reads the
                // item.
                openHourSpinner.setOnItemSelectedListener(EditServicesProfile.this);
                openAmPmSpinner = amDialogObj.findViewById(R.id.openAMPM);
                ArrayAdapter<String> openAmPmAdapter = new ArrayAdapter<String>(EditServicesProfile.this, android.R.layout.simple_spinner_dropdown_item, amPmLabels);
                openAmPmSpinner.setAdapter(openAmPmAdapter);
                openAmPmSpinner.setOnItemSelectedListener(EditServicesProfile.this);
                closeHourSpinner = amDialogObj.findViewById(R.id.closeHourTime);
                ArrayAdapter<String> closeHourAdapter = new ArrayAdapter<String>(EditServicesProfile.this, android.R.layout.simple_spinner_dropdown_item, hourLabels);
                closeHourSpinner.setAdapter(closeHourAdapter);
                closeHourSpinner.setOnItemSelectedListener(EditServicesProfile.this);
                closeAmPmSpinner = amDialogObj.findViewById(R.id.closeAMPM);
                ArrayAdapter<String> closeAmPmAdapter = new ArrayAdapter<String>(EditServicesProfile.this, android.R.layout.simple_spinner_dropdown_item, amPmLabels);
                closeAmPmSpinner.setAdapter(closeAmPmAdapter);
                closeAmPmSpinner.setOnItemSelectedListener(EditServicesProfile.this);

                Context brandContext = getApplicationContext();
                // The dialog's starting values come from BrandStore, the same source
                // loadBrandProfile reads, and not from the openHours and openDaysFlags fields.
                BrandStore.BrandInfo brandInfo = BrandStore.loadBrand(brandContext);

                // set opening days from flags: each flag marks an enabled day
                String[] daysFlags = brandInfo.openDays.split(":");
                List<MaterialDayPicker.Weekday> weekdays = new ArrayList<>();
                // Only parts that are exactly "1" select a day. A stored string with fewer than
                // seven parts marks only the indices it has.
                for(int i=0; i<daysFlags.length; i++) {
                    if(daysFlags[i].equals("1")) {
                        weekdays.add(MaterialDayPicker.Weekday.Companion.get(i));
                    }
                }
                dayPicker.setSelectedDays(weekdays);
                // These Kotlin function-type listeners must return Unit.INSTANCE. They do nothing,
                // so the selection is read only when Set is pressed.
                dayPicker.setDaySelectionChangedListener(new Function1<List<? extends MaterialDayPicker.Weekday>, Unit>() {
                    @Override
                    public Unit invoke(List<? extends MaterialDayPicker.Weekday> weekdays) {
                        return Unit.INSTANCE;
                    }
                });
                dayPicker.setDayPressedListener(new Function1<MaterialDayPicker.Weekday, Unit>() {
                    @Override
                    public Unit invoke(MaterialDayPicker.Weekday weekday) {
                        return Unit.INSTANCE;
                    }
                });

                // set opening hours: open hour and close hour
                String[] workTime = brandInfo.openHours.split(":");
                // Integer.parseInt throws NumberFormatException on a non-numeric part. The stored
                // hours must split into at least two numeric parts, or the dialog fails here.
                int openHour = Integer.parseInt(workTime[0]);
                int closeHour = Integer.parseInt(workTime[1]);

                // This reverses the Set mapping: the position is the hour modulo 12, and am/pm
                // follows hour < 12. For example, 18 gives position 6 ("6") with pm, 0 gives "12"
                // with am, and 12 gives "12" with pm.
                openHourSpinner.setSelection(openHour % 12);
                if (openHour < 12)
                    openAmPmSpinner.setSelection(0);
                else
                    openAmPmSpinner.setSelection(1);

                closeHourSpinner.setSelection(closeHour % 12);
                if (closeHour < 12)
                    closeAmPmSpinner.setSelection(0);
                else
                    closeAmPmSpinner.setSelection(1);

            }
        });

        // Set incoming phone call enable status
        if(StringUtils.isValid(phoneNumber)) {
            // The icon and a short toast reflect the phone state loaded from the store. A long
            // toast about editing the main profile follows in every case.
            enablePhoneIcon.setImageResource(R.drawable.ic_phone_enabled_cyan);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enable_incoming_phone_call), Toast.LENGTH_SHORT).show();
        } else {
            enablePhoneIcon.setImageResource(R.drawable.ic_phone_disabled_cyan);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.disable_incoming_phone_call), Toast.LENGTH_SHORT).show();
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.edit_main_brand_profile), Toast.LENGTH_LONG).show();
        // Each click flips the state. Turning calls off clears the number. Turning them on stores
        // whatever the signed-in user's getPhoneNumber returns, or an empty string with no
        // signed-in user.
        enablePhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtils.isValid(phoneNumber)) {
                    enablePhoneIcon.setImageResource(R.drawable.ic_phone_disabled_cyan);
                    phoneNumber = "";
                    Toast.makeText(getApplicationContext(), R.string.disable_incoming_phone_call, Toast.LENGTH_LONG).show();
                } else {
                    enablePhoneIcon.setImageResource(R.drawable.ic_phone_enabled_cyan);
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    phoneNumber = user != null ? user.getPhoneNumber() : "";
                    Toast.makeText(getApplicationContext(), R.string.enable_incoming_phone_call, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Moves the cursor to the brand name when the stored profile did not pass all three
        // validators.
        if(!profileComplete)
            showInputOnBrandName();
    }

    /////////////////////////////////////////////////////////////////////////////
    ////////////////////// Set post : location settings ////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    @Override
    public void onStart() {
        // Binding here and unbinding in onStop keeps the connection only while the activity is
        // started. BIND_AUTO_CREATE creates the service if it is not running, and bindRequested
        // records whether the system accepted the request.
        super.onStart();
        // Bind to the location updates service.
        bindRequested = bindService(new Intent(this, UpdatesForegroundService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // Unbinds only after bindService accepted the request, because unbinding a connection that
        // was never bound throws IllegalArgumentException.
        if (bindRequested) {
            // Unbind from the location updates service.
            unbindService(serviceConnection);
            // Both flags are cleared here because a client-initiated unbindService does not
            // trigger onServiceDisconnected. Without this reset, serviceBound would stay true
            // after the unbind.
            bindRequested = false;
            serviceBound = false;
        }
        super.onStop();
    }

    // Monitors the state of the connection to the service.
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only when the service returns its in-process LocalBinder, which is
            // what a same-app local bind delivers.
            UpdatesForegroundService.LocalBinder binder = (UpdatesForegroundService.LocalBinder) service;
            updatesService = binder.getService();
            serviceBound = true;
            // When live location is off, the service is asked once to fetch the last known
            // location as soon as the connection is made.
            if(!LocationPrefs.isLiveLocationEnabled(getApplicationContext()))
                updatesService.fetchLastLocation();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this only when the connection is lost unexpectedly. Clearing
            // updatesService makes every later null check skip the fetch until the service
            // reconnects.
            updatesService = null;
            serviceBound = false;
        }
    };

    /**
     * A static method that keeps all its state on the passed activity. It first clears the three
     * picks, so every session starts with no pending fixed location until the picker returns one.
     */
    public static void showLocationSettingsDialog(EditServicesProfile activity) {
        activity.homeLocation = null;
        activity.workLocation = null;
        activity.parentsLocation = null;

        MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(activity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        mBuilder.setIcon(R.drawable.location_nearby);
        String title = activity.getResources().getString(R.string.set_location_title);
        mBuilder.setTitle(title);
        mBuilder.setView(R.layout.location_settings);
        String cancelLabel = activity.getResources().getString(R.string.cancel);
        mBuilder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mBuilder.setPositiveButton(activity.getResources().getString(R.string.save), null);

        // The save button is created with a null listener, and its listener is replaced only after
        // show(). getButton returns the button only once the dialog exists.
        AlertDialog dialog = mBuilder.show();

        // Override click listener progammatically on the positive button to prevent it from dismissing the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new SaveServicesLocationsListener(activity, dialog));

        activity.locationSettingInfo = dialog.findViewById(R.id.location_setting_info);
        activity.liveLocationCheckbox = dialog.findViewById(R.id.live_location_checkbox);
        activity.homeLocationCheckbox = dialog.findViewById(R.id.home_fixed_location_checkbox);
        activity.homeLocationButton = dialog.findViewById(R.id.home_fixed_location_button);
        activity.workLocationCheckbox = dialog.findViewById(R.id.work_fixed_location_checkbox);
        activity.workLocationButton = dialog.findViewById(R.id.work_fixed_location_button);
        activity.parentsLocationCheckbox = dialog.findViewById(R.id.parents_fixed_location_checkbox);
        activity.parentsLocationButton = dialog.findViewById(R.id.parents_fixed_location_button);
        // All four boxes are cleared, and then at most one is checked to match the saved mode. A
        // fixed type other than HOME, WORK or PARENTS leaves every box unchecked and the info text
        // at the layout default.
        activity.liveLocationCheckbox.setChecked(false);
        activity.homeLocationCheckbox.setChecked(false);
        activity.workLocationCheckbox.setChecked(false);
        activity.parentsLocationCheckbox.setChecked(false);
        // Live location takes precedence: when it is enabled, the stored fixed type is not
        // consulted at all.
        if(LocationPrefs.isLiveLocationEnabled(activity.getApplicationContext())) {
            activity.locationSettingInfo.setText(R.string.location_settings_live);
            activity.liveLocationCheckbox.setChecked(true);
        } else {
            int type = LocationPrefs.getFixedLocationType(activity.getApplicationContext());
            if(type == LocationPrefs.HOME) {
                activity.locationSettingInfo.setText(R.string.location_settings_fixed_home);
                activity.homeLocationCheckbox.setChecked(true);
            }
            else if(type == LocationPrefs.WORK) {
                activity.locationSettingInfo.setText(R.string.location_settings_fixed_work);
                activity.workLocationCheckbox.setChecked(true);
            }
            else if(type == LocationPrefs.PARENTS) {
                activity.locationSettingInfo.setText(R.string.location_settings_fixed_parents);
                activity.parentsLocationCheckbox.setChecked(true);
            }
        }

        // Whatever its new checked state, clicking the live box clears all three fixed boxes and
        // picks, restores their add-location icons and alpha, and switches the info text to live.
        activity.liveLocationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox view = (CheckBox) v;
                activity.homeLocationCheckbox.setChecked(false);
                activity.homeLocation = null;
                activity.homeLocationButton.setImageResource(R.drawable.ic_add_location);
                // The alpha comes from a string resource parsed with Float.parseFloat, so that
                // resource must hold a decimal number or a NumberFormatException is thrown here.
                activity.homeLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                activity.workLocationCheckbox.setChecked(false);
                activity.workLocation = null;
                activity.workLocationButton.setImageResource(R.drawable.ic_add_location);
                activity.workLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                activity.parentsLocationCheckbox.setChecked(false);
                activity.parentsLocation = null;
                activity.parentsLocationButton.setImageResource(R.drawable.ic_add_location_png);
                activity.parentsLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                activity.locationSettingInfo.setText(R.string.location_settings_live);
            }
        });

        // Clicking the home box first clears the work and parents choices. If the box is now
        // checked, the picker opens for HOME. If it is now unchecked, the home pick is dropped and
        // the dialog falls back to live by checking the live box.
        activity.homeLocationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox view = (CheckBox) v;
                activity.liveLocationCheckbox.setChecked(false);
                activity.workLocationCheckbox.setChecked(false);
                activity.workLocation = null;
                activity.workLocationButton.setImageResource(R.drawable.ic_add_location);
                activity.workLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                activity.parentsLocationCheckbox.setChecked(false);
                activity.parentsLocation = null;
                activity.parentsLocationButton.setImageResource(R.drawable.ic_add_location_png);
                activity.parentsLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha_png)));
                if(v.getId() == R.id.home_fixed_location_checkbox) {
                    if (view.isChecked()) {
                        showLocationPickDialog(activity, LocationPrefs.HOME);
                        // startActivityForResult returns at once, so the box is set checked while
                        // the picker is still open. The picked point arrives later through
                        // onActivityResult with homeRequestCode.
                        view.setChecked(true);
                        activity.locationSettingInfo.setText(R.string.location_settings_fixed_home);
                    } else {
                        // Unchecking is treated as returning to live mode: the live box is
                        // re-checked and the info text changes to match.
                        view.setChecked(false);
                        activity.homeLocation = null;
                        activity.homeLocationButton.setImageResource(R.drawable.ic_add_location);
                        activity.homeLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                        activity.locationSettingInfo.setText(R.string.location_settings_live);
                        activity.liveLocationCheckbox.setChecked(true);
                    }
                } else { // reset to home location
                    activity.homeLocation = null;
                    activity.homeLocationButton.setImageResource(R.drawable.ic_add_location);
                    activity.homeLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                }
            }
        });

        // Same pattern as the home box, with WORK: the other choices are cleared, checking opens
        // the picker with workRequestCode, and unchecking falls back to live.
        activity.workLocationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox view = (CheckBox) v;
                activity.liveLocationCheckbox.setChecked(false);
                activity.homeLocationCheckbox.setChecked(false);
                activity.homeLocation = null;
                activity.homeLocationButton.setImageResource(R.drawable.ic_add_location);
                activity.homeLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                activity.parentsLocationCheckbox.setChecked(false);
                activity.parentsLocation = null;
                activity.parentsLocationButton.setImageResource(R.drawable.ic_add_location_png);
                activity.parentsLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha_png)));
                if(v.getId() == R.id.work_fixed_location_checkbox) {
                    if (view.isChecked()) {
                        showLocationPickDialog(activity, LocationPrefs.WORK);
                        view.setChecked(true);
                        activity.locationSettingInfo.setText(R.string.location_settings_fixed_work);
                    } else {
                        view.setChecked(false);
                        activity.workLocation = null;
                        activity.workLocationButton.setImageResource(R.drawable.ic_add_location);
                        activity.workLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                        activity.locationSettingInfo.setText(R.string.location_settings_live);
                        activity.liveLocationCheckbox.setChecked(true);
                    }
                } else { // reset to work location
                    activity.workLocation = null;
                    activity.workLocationButton.setImageResource(R.drawable.ic_add_location);
                    activity.workLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                }
            }
        });

        // Same pattern again for PARENTS. Its button uses the png icon and the png alpha resource
        // in every reset.
        activity.parentsLocationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox view = (CheckBox) v;
                activity.liveLocationCheckbox.setChecked(false);
                activity.homeLocationCheckbox.setChecked(false);
                activity.homeLocation = null;
                activity.homeLocationButton.setImageResource(R.drawable.ic_add_location);
                activity.homeLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                activity.workLocationCheckbox.setChecked(false);
                activity.workLocation = null;
                activity.workLocationButton.setImageResource(R.drawable.ic_add_location);
                activity.workLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha)));
                if(v.getId() == R.id.parents_fixed_location_checkbox) {
                    if (view.isChecked()) {
                        showLocationPickDialog(activity, LocationPrefs.PARENTS);
                        view.setChecked(true);
                        activity.locationSettingInfo.setText(R.string.location_settings_fixed_parents);
                    } else {
                        view.setChecked(false);
                        activity.parentsLocation = null;
                        activity.parentsLocationButton.setImageResource(R.drawable.ic_add_location_png);
                        activity.parentsLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha_png)));
                        activity.locationSettingInfo.setText(R.string.location_settings_live);
                        activity.liveLocationCheckbox.setChecked(true);
                    }
                } else { // reset to parents location
                    activity.parentsLocation = null;
                    activity.parentsLocationButton.setImageResource(R.drawable.ic_add_location_png);
                    activity.parentsLocationButton.setAlpha(Float.parseFloat(activity.getResources().getString(R.string.location_button_alpha_png)));
                }
            }
        });


        // The pin buttons uncheck all four boxes and open the picker directly. Unlike the checkbox
        // path, they re-check no box and leave the info text unchanged.
        activity.homeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.liveLocationCheckbox.setChecked(false);
                activity.homeLocationCheckbox.setChecked(false);
                activity.workLocationCheckbox.setChecked(false);
                activity.parentsLocationCheckbox.setChecked(false);
                showLocationPickDialog(activity, LocationPrefs.HOME);
            }
        });

        activity.workLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.liveLocationCheckbox.setChecked(false);
                activity.homeLocationCheckbox.setChecked(false);
                activity.workLocationCheckbox.setChecked(false);
                activity.parentsLocationCheckbox.setChecked(false);
                showLocationPickDialog(activity, LocationPrefs.WORK);
            }
        });

        activity.parentsLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.liveLocationCheckbox.setChecked(false);
                activity.homeLocationCheckbox.setChecked(false);
                activity.workLocationCheckbox.setChecked(false);
                activity.parentsLocationCheckbox.setChecked(false);
                showLocationPickDialog(activity, LocationPrefs.PARENTS);
            }
        });


        // When the service is already connected, it is asked for a fresh last location. Before
        // onServiceConnected has run, updatesService is null and the call is skipped.
        if (activity.updatesService != null)
            activity.updatesService.fetchLastLocation();
    }

    /**
     * The picker's start point is chosen in order: the saved fixed point for this type, then
     * LocationPrefs.lastLocation, then LocationPrefs.lastFixedLocation. If none of these exists,
     * the picker starts without a location.
     */
    public static void showLocationPickDialog(EditServicesProfile activity, int type) {
        LatLng savedLocation = null;

        if(type == LocationPrefs.HOME) {
            savedLocation = LocationPrefs.getFixedHomeLocation(activity.getApplicationContext());
        } else if(type == LocationPrefs.WORK) {
            savedLocation = LocationPrefs.getFixedWorkLocation(activity.getApplicationContext());
        } else if(type == LocationPrefs.PARENTS) {
            savedLocation = LocationPrefs.getFixedParentsLocation(activity.getApplicationContext());
        }

        // Location objects are converted to LatLng here because the picker builder takes a LatLng.
        if(savedLocation == null && LocationPrefs.lastLocation != null) {
            savedLocation = new LatLng(LocationPrefs.lastLocation.getLatitude(), LocationPrefs.lastLocation.getLongitude());
        }

        if(savedLocation == null && LocationPrefs.lastFixedLocation != null) {
            savedLocation = new LatLng(LocationPrefs.lastFixedLocation.getLatitude(), LocationPrefs.lastFixedLocation.getLongitude());
        }

        // Build the location picker, starting at the saved or last known location
        LocationPickerActivity.Builder builder;
        // For home and work, LocationPrefs.computeBounds is called with the start point and 5000
        // before the builder is made. Parents picks skip that call, matching the later distance
        // check, which also leaves parents out.
        if (savedLocation != null) {
            if (type != LocationPrefs.PARENTS) {
                LocationPrefs.computeBounds(savedLocation, 5000);
            }
            builder = new LocationPickerActivity.Builder().withLocation(savedLocation);
        } else {
            builder = new LocationPickerActivity.Builder();
        }

        // The picker returns its choice as "latitude" and "longitude" double extras.
        // onActivityResult reads exactly those keys.
        Intent pickIntent = builder
                .withGeolocApiKey(activity.getResources().getString(R.string.maps_api_key))
                .withLegacyLayout()
                .shouldReturnOkOnBackPressed()
                .withCityHidden()
                .withZipCodeHidden()
                .withGoogleTimeZoneEnabled()
                .withVoiceSearchHidden()
                .withUnnamedRoadHidden()
                .build(activity.getApplicationContext());

        // Each type is launched with its own request code so that onActivityResult can tell the
        // results apart. A type other than the three launches nothing, but the transition override
        // below still runs.
        if(type == LocationPrefs.HOME) {
            activity.startActivityForResult(pickIntent, activity.homeRequestCode);
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.info_max_fixed_location_distance_from_current_1) + " "
                    + LocationPrefs.MAX_FIXED_LOCATION_DISTANCE_FROM_CURRENT_LOCATION_METERS + " "
                    + activity.getResources().getString(R.string.info_max_fixed_location_distance_from_current_2), Toast.LENGTH_LONG).show();
        } else if(type == LocationPrefs.WORK) {
            activity.startActivityForResult(pickIntent, activity.workRequestCode);
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.info_max_fixed_location_distance_from_current_1) + " "
                    + LocationPrefs.MAX_FIXED_LOCATION_DISTANCE_FROM_CURRENT_LOCATION_METERS + " "
                    + activity.getResources().getString(R.string.info_max_fixed_location_distance_from_current_2), Toast.LENGTH_LONG).show();
        } else if(type == LocationPrefs.PARENTS) {
            activity.startActivityForResult(pickIntent, activity.parentsRequestCode);
            // The parents toast shows a label, the number 10 and the "days" string, while home and
            // work show the maximum allowed distance in meters.
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.info_parents_location_change_max_days) + " "
                    + 10 + " "
                    + activity.getResources().getString(R.string.days), Toast.LENGTH_LONG).show();
        }
        // Called right after startActivityForResult, so the slide animation applies to the
        // picker's entrance.
        activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        if (activity.updatesService != null)
            activity.updatesService.fetchLastLocation();
    }

    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch handles one request code and returns. Code 72 is the camera capture started
        // by dispatchTakePicture, which wrote into photoFile through a FileProvider Uri.
        if(requestCode == 72) {
            // Photo taken with the camera
            if (resultCode == RESULT_OK) {
                // Add the pictures to a gallery
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The media scanner broadcast takes a plain file Uri of photoFile, while the
                // camera was given the FileProvider content Uri for the same file.
                Uri contentUri = Uri.fromFile(photoFile);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                showBrandImageConfirmDialog(photoFile);
            }
            return;
        } else if (requestCode == 73) {
            // Image picked from the gallery
            if (data != null && data.getData() != null && resultCode == RESULT_OK) {
                // Code 73 is the gallery pick. The returned content Uri is resolved to a file path
                // so that the confirm dialog can decode and upload it as a File.
                Uri uri = data.getData();
                // Throws NullPointerException when FileUtils.getPath returns null for the
                // picked Uri.
                String filePath = Objects.requireNonNull(FileUtils.getPath(EditServicesProfile.this, uri));
                File file = new File(filePath);
                showBrandImageConfirmDialog(file);
            }
            return;
        } else if(requestCode == 70) {
            // Brand name spoken via mic
            if (data != null && resultCode == AppCompatActivity.RESULT_OK) {
                // Recognition returns its candidates in EXTRA_RESULTS, and the first one is taken
                // as the spoken text.
                List<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String text = textMatchList.get(0);

                String existingText = brandNameInput.getText().toString();
                // A space is added only when both the old and the new text are non-empty. For
                // example, "Joe's" plus "Bakery" gives "Joe's Bakery". An empty field simply takes
                // the spoken text.
                String updatedText = (existingText != null && !existingText.equalsIgnoreCase("") && text != null && !text.equalsIgnoreCase("")) ? (existingText + " " + text) : (existingText + text);
                brandNameInput.setText(updatedText);
            }
            return;
        } else if(requestCode == 71) {
            // Brand description spoken via mic
            if (data != null && resultCode == AppCompatActivity.RESULT_OK) {
                List<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String text = textMatchList.get(0);

                String existingText = brandDescInput.getText().toString();
                String updatedText = (existingText != null && !existingText.equalsIgnoreCase("") && text != null && !text.equalsIgnoreCase("")) ? (existingText + " " + text) : (existingText + text);
                brandDescInput.setText(updatedText);
            }
            return;
        } else if(requestCode == homeRequestCode || requestCode == workRequestCode || requestCode == parentsRequestCode) {
            // A cancelled picker changes nothing. On RESULT_OK the service is asked for a fresh
            // location, and the pick is processed 500 ms later on the main thread through the
            // Handler.
            if (resultCode == RESULT_OK) {
                if (updatesService != null)
                    updatesService.fetchLastLocation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Missing extras default to 0.0, which would produce the point (0, 0).
                        double lat = data.getDoubleExtra("latitude", 0.0d);
                        double lng = data.getDoubleExtra("longitude", 0.0d);
                        LatLng location = new LatLng(lat, lng);
                        Location loc = LocationPrefs.lastLocation;
                        // For home and work, the pick is kept only if it lies within
                        // MAX_FIXED_LOCATION_DISTANCE_FROM_CURRENT_LOCATION_METERS of
                        // LocationPrefs.lastLocation. An out-of-range pick shows a warning and is
                        // dropped. With no last location, or for parents, no distance check runs.
                        if(requestCode != parentsRequestCode && loc != null) {
                            boolean withinBounds = LocationPrefs.isWithinRange(loc, LocationPrefs.toLocation(location), LocationPrefs.MAX_FIXED_LOCATION_DISTANCE_FROM_CURRENT_LOCATION_METERS, true);
                            if(withinBounds == false) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.warning_fixed_location_not_set) + "\n\n"
                                        + getResources().getString(R.string.info_max_fixed_location_distance_from_current_1) + " "
                                        + LocationPrefs.MAX_FIXED_LOCATION_DISTANCE_FROM_CURRENT_LOCATION_METERS + " "
                                        + getResources().getString(R.string.info_max_fixed_location_distance_from_current_2), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // The accepted point goes into the field for its type, and that type's
                        // button in the location dialog switches to a filled icon. These buttons
                        // are the ones from the most recently opened dialog.
                        if(requestCode == homeRequestCode) {
                            homeLocation = location;
                            homeLocationButton.setImageResource(R.drawable.ic_home);
                            homeLocationButton.setAlpha(Float.parseFloat(getResources().getString(R.string.location_button_alpha)));
                        } else if(requestCode == workRequestCode) {
                            workLocation = location;
                            workLocationButton.setImageResource(R.drawable.ic_work);
                            workLocationButton.setAlpha(Float.parseFloat(getResources().getString(R.string.location_button_alpha)));
                        } else if(requestCode == parentsRequestCode) {
                            parentsLocation = location;
                            parentsLocationButton.setImageResource(R.drawable.family_help);
                            parentsLocationButton.setAlpha(Float.parseFloat(getResources().getString(R.string.location_button_alpha_png)));
                        } else {
                            return;
                        }
                    }
                }, 500);
            }
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // The confirmation is shown only while the stored profile is incomplete and Exit has not
        // been chosen. Otherwise the default back behaviour runs with the reverse slide.
        if(!finishAllowed && profileComplete == false) {
            String title = getResources().getString(R.string.services_profile_activity_confirm_dialog_back_press_title_label);
            String message = getResources().getString(R.string.services_profile_activity_confirm_dialog_back_press_message_label);

            MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            mBuilder.setIcon(R.drawable.storefront_dark_grey);
            mBuilder.setTitle(title);
            mBuilder.setMessage(message);
            String exit = getString(R.string.exit_screen);
            mBuilder.setPositiveButton(exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAllowed = true;
                    // finishAllowed is set before finish(), so any later back press inside this
                    // finishing activity skips the dialog.
                    finish();
                    overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
                }
            });
            String no = getString(android.R.string.no);
            mBuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            mBuilder.show();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_services_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The three fields are checked in order: name, then service type, then description. The
        // first failure shows a toast, focuses that field and consumes the click without saving.
        if (id == R.id.action_send) {
            String brandName = brandNameInput.getText().toString().trim();
            boolean validBrandName = validateBrandName(brandName, true);
            if(!validBrandName)
                return true;

            String serviceTypes = serviceTypeInput.getText().toString().trim();
            boolean validServiceType = validateServiceType(serviceTypes, true);
            if(!validServiceType)
                return true;

            String brandDesc = brandDescInput.getText().toString().trim();
            boolean validBrandDesc = validateBrandDesc(brandDesc, true);
            if(!validBrandDesc)
                return true;

            // With no signed-in user nothing is published, yet the item is still reported as
            // handled.
            FirebaseUser user = auth.getCurrentUser();
            if(validBrandName && user != null) {
                String publisherId = user.getUid();
                Context appContext = getApplicationContext();
                boolean isHomeLocationSet = false;
                boolean isWorkLocationSet = false;
                // The home and work flags can only become true when live location is off and the
                // stored fixed type is HOME or WORK.
                if (LocationPrefs.isLiveLocationEnabled(appContext) == false) {
                    int type = LocationPrefs.getFixedLocationType(appContext);
                    isHomeLocationSet = type == LocationPrefs.HOME;
                    isWorkLocationSet = type == LocationPrefs.WORK;
                }
                // Publish right away only at the work location, otherwise ask first
                if(!isHomeLocationSet && isWorkLocationSet) {
                    // Only a fixed WORK location publishes immediately. Live mode, a HOME or
                    // PARENTS location, or any other type gets the confirmation dialog, which
                    // names the current location title.
                    publishServicesProfile(brandImageUrl, brandName, serviceTypes, brandDesc, phoneNumber, openHours, openDaysFlags, publisherId);
                    finish();
                    overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
                } else {
                    String title = getString(R.string.chat_profile_activity_save_dialog_profile_title_label);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getResources().getString(R.string.save_services_profile_locality))
                            .append(" ").append("'").append(LocationPrefs.getLocationTitle(getApplicationContext()))
                            .append("'").append(" ").append("?").append("\n\n");
                    sb.append(getResources().getString(R.string.save_services_profile_work_instead));
                    String message = sb.toString();

                    // The listener below captures these locals as they are when the dialog is
                    // built, so it publishes the values from that moment.
                    String finalBrandImageUrl = brandImageUrl;
                    String finalPhoneNumber = phoneNumber;
                    String finalOpenHours = openHours;
                    String finalOpenDaysFlags = openDaysFlags;
                    MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(EditServicesProfile.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                    mBuilder.setIcon(R.drawable.storefront_dark_grey);
                    mBuilder.setTitle(title);
                    mBuilder.setMessage(message);
                    String yes = getString(R.string.save);
                    mBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            publishServicesProfile(finalBrandImageUrl, brandName, serviceTypes, brandDesc, finalPhoneNumber, finalOpenHours, finalOpenDaysFlags, publisherId);
                            finish();
                            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
                        }
                    });
                    String no = getString(android.R.string.no);
                    mBuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "No" closes the screen without calling publishServicesProfile, so
                            // nothing is saved to BrandStore either.
                            finish();
                            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
                        }
                    });
                    String change = getString(R.string.change);
                    mBuilder.setNeutralButton(change, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Change" dismisses this dialog and opens the location dialog.
                            // Publishing then needs another press of the save action.
                            showLocationSettingsDialog(EditServicesProfile.this);
                        }
                    });
                    mBuilder.show();
                }
            }

            // return true to consume it here
            return true;
        } else if(id == android.R.id.home){
            // The up arrow goes through onBackPressed, so it gets the same incomplete-profile
            // confirmation as the back key.
            onBackPressed ();
            return true;
        }

        // not handled here, send it to the default handler
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected item is only read. The dialog takes its values from the spinners' positions
        // when Set is pressed.
        String selectedItem = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    //region BRAND PROFILE METHODS
    private void showInputOnBrandName() {
        // Gives the brand name field focus with the cursor at the start. The validators use the
        // same three steps on whichever field fails.
        brandNameInput.setFocusable(true);
        brandNameInput.requestFocus();
        brandNameInput.setSelection(0);
    }

    public final void showAttachImageMenu() {
        // The popup is anchored to the profile image, so it opens next to the picture the user
        // tapped.
        PopupMenu popup = new PopupMenu(EditServicesProfile.this, profileImage);
        popup.getMenuInflater().inflate(R.menu.attach_image_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // The camera starts at once only when both permissions are already held.
                    // Otherwise a permission request goes out, and onRequestPermissionsResult
                    // takes the picture after the grant.
                    case R.id.attach_image_camera:
                        // Now check for runtime camera permissions (STORAGE, CAMERA)
                        if (hasCameraAndStoragePermissions(getApplicationContext())) {
                            dispatchTakePicture();
                        }
                        break;
                    case R.id.attach_image_gallery:
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickIntent, 73);
                        break;
                }
                return true;
            }
        });
        // Menu icons are decorated before show(), so the popup appears with them from its first
        // frame.
        RippleUtil.decorateMenuIcons(EditServicesProfile.this, popup);
        popup.show();
    }

    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "JPEG_" followed by a local-time yyyyMMdd_HHmmss stamp and "_".
        // File.createTempFile appends random characters before ".jpg", so two captures in the same
        // second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // An app-specific pictures directory. If getExternalFilesDir returns null,
        // File.createTempFile falls back to the system temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    public final void dispatchTakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = null;
            // photoFile is reset to null just before this attempt, so if file creation throws
            // IOException the field stays null and no stale file is used. Nothing is launched in
            // that case.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared with that authority, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.garranix.ripple.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 72);
            }
        }
    }

    public final void showBrandImageConfirmDialog(File file) {
        // Get the LayoutInflater
        View view = LayoutInflater.from(EditServicesProfile.this).inflate(R.layout.brand_image, null);

        ShapeableImageView image = view.findViewById(R.id.brand_picture);
        float radius = EditServicesProfile.this.getResources().getDimension(R.dimen.image_corner_radius);
        image.setShapeAppearanceModel(image.getShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, radius)
                .build());
        // The file is decoded into a full-size Bitmap and given to Glide, which applies the circle
        // crop on top of the rounded shape set above.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        Glide.with(getApplicationContext())
                .load(bitmap)
                .apply(RequestOptions.circleCropTransform())
                .into(image);

        MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(EditServicesProfile.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        mBuilder.setIcon(R.drawable.ic_image_dark_grey);
        String title = getString(R.string.confirm_brand_profile_image_label);
        mBuilder.setTitle(title);
        mBuilder.setView(view);
        String yes = getString(android.R.string.yes);
        mBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog cannot be cancelled by the user and is passed to
                // ProfileImageUploadCallback along with the activity.
                ProgressDialog mSubmitProgDialog = new ProgressDialog(EditServicesProfile.this);
                mSubmitProgDialog.setMessage(EditServicesProfile.this.getString(R.string.chat_profile_activity_image_progress_dialog_upload));
                mSubmitProgDialog.setCancelable(false);
                mSubmitProgDialog.show();

                FirebaseUser user = auth.getCurrentUser();
                // An empty user id is used when nobody is signed in, and it is passed to the
                // upload as it is.
                String userId = user != null ? user.getUid() : "";

                // Without a signed-in user the upload gets an empty user id. The progress dialog
                // cannot be cancelled and is handed to ProfileImageUploadCallback.
                FileUtils.updateImageFile(EditServicesProfile.this, 5, userId, file, new ProfileImageUploadCallback(EditServicesProfile.this, mSubmitProgDialog));
            }
        });
        String no = getString(android.R.string.no);
        mBuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.show();
    }

    /***
     * Loads brand profile from store
     * and updates the UI.
     */
    public final void loadBrandProfile() {
        Context brandContext = getApplicationContext();
        BrandStore.BrandInfo brandInfo = BrandStore.loadBrand(brandContext);

        // Every stored value is copied into both its view and its field. The save action later
        // reads the fields and the views, not BrandStore.
        brandImageUrl = brandInfo.imageUrl;
        brandNameInput.setText(brandInfo.name);
        serviceTypeInput.setText(brandInfo.serviceType);
        brandDescInput.setText(brandInfo.description);
        String timingsStr = BrandStore.formatOpenHours(brandInfo.openHours);
        openHoursText.setText(timingsStr);
        openHours = brandInfo.openHours;
        openDaysText.setText(BrandStore.formatOpenDays(brandInfo.openDays));
        openDaysFlags = brandInfo.openDays;
        phoneNumber = brandInfo.callPhone;

        // The validators run silently here, but each still focuses its field on failure. Because
        // && stops at the first false, only the first failing field (name, then type, then
        // description) gets focus.
        if(validateBrandName(brandInfo.name,false) && validateServiceType(brandInfo.serviceType,false) && validateBrandDesc(brandInfo.description,false))
            profileComplete = true;
        else
            profileComplete = false;

        // Glide circle-crops the stored image into the profile view and shows the add_a_photo
        // placeholder until the load completes.
        Glide.with(getApplicationContext())
                .load(brandImageUrl)
                .placeholder(R.drawable.add_a_photo)
                .apply(RequestOptions.circleCropTransform())
                .into(profileImage);
    }

    public final boolean validateBrandName(String brandName, boolean showToast) {
        // A name must pass StringUtils.isValid and be at most 20 characters long. The save action
        // passes the trimmed text, so leading and trailing spaces do not count toward the limit.
        if(!StringUtils.isValid(brandName)) {
            if(showToast)
                Toast.makeText(getApplicationContext(), getString(R.string.not_valid_brand_name_label) , Toast.LENGTH_SHORT).show();
            brandNameInput.setFocusable(true);
            brandNameInput.requestFocus();
            brandNameInput.setSelection(0);
            return false;
        }
        else if(brandName.length() > 20) {
            // For example, a 21-character name fails here and the toast appends " 20" to the limit
            // label. Focus moves to the field even when showToast is false.
            String message = getString(R.string.max_brand_name_length_label) + " 20";
            if(showToast)
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            brandNameInput.setFocusable(true);
            brandNameInput.requestFocus();
            brandNameInput.setSelection(0);
            return false;
        }

        return true;
    }

    public final boolean validateServiceType(String serviceTypes, boolean showToast) {
        // The service type has only the StringUtils.isValid check and no length limit.
        if(!StringUtils.isValid(serviceTypes)){
            if(showToast)
                Toast.makeText(getApplicationContext(), getString(R.string.not_valid_service_type_label), Toast.LENGTH_SHORT).show();
            serviceTypeInput.setFocusable(true);
            serviceTypeInput.requestFocus();
            serviceTypeInput.setSelection(0);
            return false;
        }

        return true;
    }

    public final boolean validateBrandDesc(String brandDesc, boolean showToast) {
        if(!StringUtils.isValid(brandDesc)){
            if(showToast)
                Toast.makeText(getApplicationContext(), getString(R.string.not_valid_brand_desc_label), Toast.LENGTH_SHORT).show();
            brandDescInput.setFocusable(true);
            brandDescInput.requestFocus();
            brandDescInput.setSelection(0);
            return false;
        }
        else if(brandDesc.length() > 50) {
            // A description longer than 50 characters fails with the limit label plus " 50". As
            // with the name, the field is focused whether or not a toast is shown.
            String message = getString(R.string.max_brand_desc_length_label) + " 50";
            if(showToast)
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            brandDescInput.setFocusable(true);
            brandDescInput.requestFocus();
            brandDescInput.setSelection(0);
            return false;
        }

        return true;
    }

    /***
     * Publishes Service Profile as Note.
     * Saves profile data to brand store and pushes it to the database.
     */
    public final void publishServicesProfile(String brandImageUrl, String name, String serviceTypes, String brandDesc, String phoneNumber, String timings, String openDays, String publisherId) {

        // The remote flag decides only whether a note is posted. Saving to BrandStore and the
        // database write further down run whether or not the flag is set.
        RemoteConfigHelper.ensureInitialized();
        if(RemoteConfigHelper.remoteConfig.getBoolean("is_profile_note_creation_enabled")) {
            // Note content: description followed by the open hours and days
            String noteContent = brandDesc + "\n" + "Open : " + BrandStore.formatOpenHours(timings) + "," + " " + BrandStore.formatOpenDays(openDays);

            // LocationPrefs.isMessageAllowed decides from the service types whether posting is
            // permitted. When it is not, only a toast is shown, but the store and database writes
            // still follow.
            if(LocationPrefs.isMessageAllowed(getApplicationContext(), serviceTypes)) {
                Intent publishNote = new Intent(EditServicesProfile.this, EditNoteActivity.class);
                publishNote.putExtra("type", "NEW_NOTE");
                publishNote.putExtra("auto_send", "YES");
                publishNote.putExtra("post_range", 3000);

                RemoteConfigHelper.ensureInitialized();
                // The remote value in days is cast to int before it is multiplied by 86400000, the
                // number of milliseconds in a day. For example, 7.9 becomes 7 and then 604800000.
                long ttlMillis = (int) RemoteConfigHelper.remoteConfig.getDouble("service_profile_duration_ttl_days") * 86400000L;
                publishNote.putExtra("publish_ttl_duration", ttlMillis);
                publishNote.putExtra("publish_service_profile", "YES");
                String selection = "";
                // The call extras are always set. "YES" comes with the number when it passes
                // StringUtils.isValid, and "NO" comes with an empty number otherwise.
                if(StringUtils.isValid(phoneNumber)) {
                    publishNote.putExtra("NOTE_IS_PHONE_ENABLED", "YES");
                    selection = phoneNumber;
                } else {
                    publishNote.putExtra("NOTE_IS_PHONE_ENABLED", "NO");
                    selection = "";
                }
                publishNote.putExtra("NOTE_CALL_PHONE", selection);
                publishNote.putExtra("title", name);
                publishNote.putExtra("content", noteContent);
                publishNote.putExtra("labels", serviceTypes);
                // image_url is added only for a non-empty value, so the note activity gets no
                // image extra when the profile has none.
                if(StringUtils.isValid(brandImageUrl))
                    publishNote.putExtra("image_url", brandImageUrl);

                // Check if profile was published previously
                Context context = this.getApplicationContext();
                // The content provider is searched for an earlier object matching type "2" and
                // owner "1", and only the first row's _id is used.
                String[] projection = new String[] { "_id", "start_version_id", "curr_version_id"};
                String selectionClause = "type = ? AND owner = ?";
                String[] selectionArgs = new String[] { Integer.toString(2), Integer.toString(1) };
                Cursor cursor = context.getContentResolver().query(CustomContentProvider.OBJECT_URI,
                        projection,
                        selectionClause,
                        selectionArgs,
                        null);

                int foundId;
                // With no cursor or no rows, foundId becomes -1. The cursor is closed on both
                // paths.
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    cursor.moveToFirst();

                    int typeInx = cursor.getColumnIndexOrThrow("start_version_id");
                    String webId = cursor.getString(typeInx);
                    int dbIdInx = cursor.getColumnIndexOrThrow("curr_version_id");
                    String contactId = cursor.getString(dbIdInx);
                    int ownerInx = cursor.getColumnIndexOrThrow("_id");
                    foundId = cursor.getInt(ownerInx);


                    cursor.close();
                } else {
                    foundId = -1;
                    if (cursor != null)
                        cursor.close();
                }
                // A non-negative id turns the note request into "RE-POST" for that object instead
                // of "NEW_NOTE".
                Integer noteId = foundId;

                // Check if note Id is received correctly
                if(noteId > -1) {
                    publishNote.putExtra("type", "RE-POST");
                    publishNote.putExtra("object_id", noteId);
                }

                // The note activity starts from here. In the save flow the caller finishes this
                // activity right after this method returns.
                startActivity(publishNote);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            } else {
                Toast.makeText(getApplicationContext(), R.string.cannot_post_services_profile_restricted_locality, Toast.LENGTH_LONG).show();
            }
        }


        Context mContext = this.getApplicationContext();
        // The profile is written to BrandStore on every call, using the arguments passed in, not
        // the activity's fields.
        BrandStore.saveBrand(mContext, 1, brandImageUrl, name, serviceTypes, brandDesc, phoneNumber, timings, openDays);

        if(PubSubHelper.enabled && publisherId != null) {
            // push profile to the database: /posts/service/<publisherId>/profile
            String currencySymbol = NumberUtil.currencySymbol;
            // The database object carries the same fields as the store, plus the currency symbol
            // from NumberUtil.
            FirebasePubSubServicesProfile servicesProfile = new FirebasePubSubServicesProfile(1, brandImageUrl, name, serviceTypes, brandDesc, phoneNumber, timings, openDays, currencySymbol);
            DatabaseReference document = PubSubHelper.rootRef
                    .child("posts")
                    .child("service")
                    .child(publisherId)
                    .child("profile");
            // setValue replaces everything at this path, so each publish overwrites the previous
            // profile node for this publisher.
            document.setValue(servicesProfile);
        }

        // This toast is shown on every call, including when note creation was off or blocked by
        // the locality check.
        String message = getResources().getString(R.string.services_profile_activated) + "\n"
                + getResources().getString(R.string.add_services);
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * Starts speech recognition; the result is delivered to
     * onActivityResult with the given request code.
     *
     * @param activity the activity starting the recognition
     * @param code the request code
     * @param prompt the text shown while listening
     */
    public static void startVoiceInput(EditServicesProfile activity, int code, String prompt) {
        Intent voiceInput = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The default Locale and the free-form model are passed so the recognizer accepts
        // open-ended speech. The prompt appears on the listening screen.
        voiceInput.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        voiceInput.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        voiceInput.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        try {
            // When no app can handle speech recognition, startActivityForResult throws
            // ActivityNotFoundException, which is caught here and reported with a short
            // CustomToast.
            activity.startActivityForResult(voiceInput, code);
        } catch (ActivityNotFoundException a) {
            ((CustomToast) CustomToast.makeText(activity.getApplicationContext(), R.string.speech_to_text_not_supported, Toast.LENGTH_SHORT)).toast.show();
        }
    }

    /**
     * Get permission state of access to camera and storage and
     * request access from user to take picture.
     *
     * @param appContext the application context
     * @return boolean true if access granted.
     */
    private boolean hasCameraAndStoragePermissions(Context appContext) {
        // Check storage permission
        int storageAccess = ContextCompat.checkSelfPermission(appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Check camera permission
        int cameraAccess = ContextCompat.checkSelfPermission(appContext,
                Manifest.permission.CAMERA);
        // Initialize array for request later
        List<String> permissions = new ArrayList<>();

        // Set selected permissions requests
        if (cameraAccess != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (storageAccess != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Returns true only when both permissions are already granted. Otherwise only the missing
        // ones are requested with code 701 and false is returned, so the caller does not start the
        // camera yet.
        boolean hasAccess = true;
        // Check is array is empty
        if (!permissions.isEmpty()) {
            String[] request = new String[permissions.size()];
            request = permissions.toArray(request);
            // Set access denied to perform any action
            // Request permissions to actions
            ActivityCompat.requestPermissions(EditServicesProfile.this, request, 701);
            // Returning false here relies on onRequestPermissionsResult to start the capture once
            // the user has answered.
            hasAccess = false;
        }

        return hasAccess;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The handler checks the live permission state rather than grantResults. Camera is checked
        // first, so when both are denied only the camera toast appears. The picture is taken only
        // when both are granted.
        if (requestCode == 701) {
            if(ContextCompat.checkSelfPermission(EditServicesProfile.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Require Access to Camera.", Toast.LENGTH_SHORT).show();
            }
            else if (ContextCompat.checkSelfPermission(EditServicesProfile.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Require Access to Your Storage.", Toast.LENGTH_SHORT).show();
            }
            else {
                dispatchTakePicture();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the progress bar and reloads the location title each time the activity returns to
        // the front, for example after the picker or the note screen closes.
        progressBar.setVisibility(View.GONE);
        locationInfoText.setText(LocationPrefs.getLocationTitle(getApplicationContext()));
    }
}
