/*
 * An Android screen for creating, editing or re-enabling a service listing with a title, a cost, a
 * description, one or two tags and an optional image. onCreate reads the launching intent's
 * extras; for EDIT or ENABLE it also loads the stored record through PostStore and fills the form
 * from it. The tag dialog, the attach popup and the microphone icons send their values back
 * through listener classes, permission callbacks and onActivityResult. The send menu action checks
 * every field, makes sure a chat user is logged in and picks the record keys. It then either
 * creates a new review chat group through ReviewGroupCallback or updates the existing group and
 * publishes through PostStore, and closes the screen. Back and home both go through a discard
 * dialog, and the activity stays bound to UpdatesForegroundService from onStart to onStop.
 */
package com.garranix.ripple.ui.tabs;

import android.Manifest;
import app.preferences.AppPreferences;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.chat.ReviewGroupCallback;
import app.label.ServiceTypes;
import app.ui.listeners.EditServiceNoOpListener;
import app.ui.listeners.ImageUploadCallback;
import app.ui.listeners.ServiceChipsClickListener;
import app.ui.listeners.ServiceTagsConfirmListener;
import app.cache.NumberUtil;
import app.cache.PushIdGenerator;
import app.cache.RippleUtil;
import app.config.RemoteConfigHelper;
import app.data.store.PostStore;
import app.rating.RatingUpdater;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;
import org.ixnoto.android.utils.FileUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.utils.IOUtils;

public class EditServiceActivity extends AppCompatActivity {

    /**
     * Form fields read and trimmed by the send action. Each can also be filled by speech input
     * through the end icon of its matching layout below.
     */
    public TextInputEditText titleInput;
    public TextInputEditText costInput;
    public TextInputEditText descriptionInput;

    /**
     * Layouts whose end icons start speech recognition for their field. costLayout's hint also
     * shows the currency symbol.
     */
    public TextInputLayout titleLayout;
    public TextInputLayout costLayout;
    public TextInputLayout descriptionLayout;

    /**
     * Stays hidden until loadImagePreview makes it visible and hides rippleWater.
     */
    public ShapeableImageView contentImage;
    public ImageView rippleWater;
    public ImageView addLabelsButton;
    /**
     * labelsGroup holds the read-only chips for the current tags, and the send action counts its
     * children to enforce one or two tags. selectLabelsGroup is the chip group inside the tag
     * dialog and is looked up again each time that dialog opens.
     */
    public ChipGroup labelsGroup;
    public ChipGroup selectLabelsGroup;
    public TextView tagHint;
    public ImageView attachButton;

    public ProgressBar progressBar;
    /**
     * Camera output target. dispatchTakePicture creates it, the result for request 53 reads it
     * back, and it survives activity recreation through the "temp_image_file" key.
     */
    public File tempImageFile;

    public static final int PLACEHOLDER = 0;

    /**
     * Builds a free-form recognizer intent in the device's default language and starts it with the
     * given request code, so that onActivityResult can send the transcript to the matching field.
     * If no activity can handle speech recognition, a short toast is shown instead.
     */
    public static void startSpeechRecognition(EditServiceActivity mEditServiceActivity,
                                              int requestCode,
                                              String prompt) {
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        try {
            mEditServiceActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // ToastCompat.makeText is cast to ToastCompat so that the toast is shown through that
            // class.
            @SuppressLint("ShowToast") ToastCompat toast = (ToastCompat) ToastCompat.makeText(mEditServiceActivity.getApplicationContext(),
                    R.string.speech_to_text_not_supported,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * labelsText is the current comma-separated tag list, and "" means no tags. initialLabels
     * keeps the value that was loaded when the screen opened.
     */
    public String labelsText;
    public String initialLabels;

    /**
     * Request code for the camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 501;

    /**
     * serviceBound tracks a live connection. bindRequested records whether bindService accepted
     * the bind request.
     */
    public boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * serviceBound becomes true only after the connection arrives, and false again on disconnect
     * or unbind. onStop unbinds at most once, based on bindRequested.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Cast the IBinder to the service's binder and get the service instance
            UpdatesForegroundService.LocalBinder binder = (UpdatesForegroundService.LocalBinder) service;
            // Hands off to onServiceBound, which only flips serviceBound to true.
            onServiceBound(binder.getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the service's process is lost, not on unbindService,
            // which is why onStop clears serviceBound itself.
            onServiceUnbound();
        }
    };

    private void onServiceBound(UpdatesForegroundService service) {
        serviceBound = true;
    }

    private void onServiceUnbound() {
        serviceBound = false;
    }

    /**
     * Rebuilds the tag chips from scratch each time, so calling it again never duplicates chips.
     * Text "Repair,Cleaning" gives two chips, and a trailing comma adds none because String.split
     * drops trailing empty pieces. Spaces are kept, so "a, b" gives a chip " b". The argument must
     * not be null. Empty text shows the hint instead of chips.
     */
    public final void showLabelChips(String labelsText) {
        labelsGroup.removeAllViews();

        if (!labelsText.isEmpty()) {
            tagHint.setVisibility(View.GONE);
            String[] labels = labelsText.split(",");
            for (String labelKey: labels) {
                // Each chip's text and tag are the raw label. It is made neither checkable nor
                // clickable, so these chips only display the selection.
                @SuppressLint("InflateParams")
                Chip chip = (Chip) LayoutInflater.from(this)
                        .inflate(R.layout.input_chip, labelsGroup, false);

                chip.setText(labelKey);
                chip.setTag(labelKey);
                chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                chip.setCheckable(false);
                chip.setClickable(false);

                labelsGroup.addView(chip);
            }

        } else {
            tagHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the attach popup anchored at the attach button. The camera item first makes sure
     * CAMERA and WRITE_EXTERNAL_STORAGE are granted. The gallery item opens the system image
     * picker with request code 54.
     */
    public final void showAttachMenu() {
        final PopupMenu popup = new PopupMenu(EditServiceActivity.this, attachButton);
        popup.getMenuInflater().inflate(R.menu.attach_image_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.attach_image_camera:
                        // Becomes true only when both permissions were already granted. Otherwise
                        // the picture is taken later from onRequestPermissionsResult, once the
                        // user answers.
                        boolean wrapContext = false;
                        Context applicationContext = getApplicationContext();

                        int writeAccess = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int cameraAccess = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA);

                        List<String> permissions = new ArrayList<>();

                        // Only the permissions still missing are requested. For example, with the
                        // camera granted and storage denied, the array holds just the storage
                        // permission.
                        if (cameraAccess != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.CAMERA);
                        }
                        if (writeAccess != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                        if (!permissions.isEmpty()) {
                            String[] params = permissions.toArray(new String[permissions.size()]);
                            ActivityCompat.requestPermissions(EditServiceActivity.this, params, REQUEST_CAMERA);
                        } else {
                            wrapContext = true;
                        }

                        if (wrapContext) {
                            dispatchTakePicture();
                        }
                        break;
                    case R.id.attach_image_gallery:
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // 54 marks a gallery pick in onActivityResult and must not clash with the
                        // other request codes.
                        startActivityForResult(pickIntent, 54);
                        break;
                }
                return true;
            }
        });

        RippleUtil.decorateMenuIcons(EditServiceActivity.this, popup);
        popup.show();
    }

    /**
     * Creates an empty .jpg in the app's external Pictures folder, named JPEG_, then a timestamp,
     * an underscore and the random digits that File.createTempFile adds. Those digits keep two
     * captures in the same second apart. If getExternalFilesDir returns null, createTempFile falls
     * back to the system temp directory.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        image.getAbsolutePath();
        return image;
    }

    /**
     * Does nothing unless some camera app resolves ACTION_IMAGE_CAPTURE. tempImageFile is reset
     * first so that a failed file creation leaves no stale path behind. The camera gets a
     * FileProvider content URI as EXTRA_OUTPUT and writes the full-size photo to it, and the
     * result returns under request code 53.
     */
    public final void dispatchTakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            tempImageFile = null;
            try {
                tempImageFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (tempImageFile != null) {
                // The authority string must match a FileProvider declared for this app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.garranix.ripple.fileprovider",
                        tempImageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 53);
            }
        }
    }

    /**
     * Speech request codes. They must stay different from 53 (camera) and 54 (gallery), because
     * onActivityResult dispatches on these values alone.
     */
    private static final int SPEAK_TITLE_REQUEST_CODE = 50;
    private static final int SPEAK_COST_REQUEST_CODE = 51;
    private static final int SPEAK_DESCRIPTION_REQUEST_CODE = 52;

    /**
     * Shows a confirm dialog with a preview of the chosen image. On Yes, the file is handed to
     * FileUtils.updateImageFile together with an ImageUploadCallback holding this activity and a
     * progress dialog. On No, the dialog just closes.
     */
    public final void showUploadDialog(File imageFile) {
        View dialogView = LayoutInflater.from(EditServiceActivity.this).inflate(R.layout.attach_image, null);

        ShapeableImageView attachImage = dialogView.findViewById(R.id.attach_picture);
        float radius = getResources().getDimension(R.dimen.image_corner_radius);
        // Corner family 0: rounded corners
        attachImage.setShapeAppearanceModel(attachImage.getShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(0, radius)
                .build());

        // Decodes the whole file at full resolution into a Bitmap, then hands it to Glide for
        // display.
        Bitmap attachment = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        Glide.with(getApplicationContext())
                .load(attachment)
                .into(attachImage);

        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.ic_image_dark_grey)
                .setTitle(getString(R.string.image_confirm_dialog_upload_title_label))
                .setView(dialogView)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The progress dialog cannot be cancelled, so it stays on screen until
                        // other code dismisses it. ImageUploadCallback receives it for that
                        // purpose.
                        final ProgressDialog prgDialog = new ProgressDialog(EditServiceActivity.this);
                        prgDialog.setMessage(getString(R.string.note_image_progress_dialog_upload));
                        prgDialog.setCancelable(false);
                        prgDialog.show();

                        FileUtils.updateImageFile(EditServiceActivity.this,
                                6,
                                "",
                                imageFile,
                                new ImageUploadCallback(EditServiceActivity.this, prgDialog));
                    }
                })
                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result. A scan broadcast makes the saved photo visible to media apps, and then
        // the same file goes to the upload dialog. This depends on tempImageFile having been
        // restored if the activity was recreated while the camera was open.
        if (requestCode == 53) {
            if (resultCode == RESULT_OK) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(tempImageFile);
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);

                showUploadDialog(tempImageFile);
            }
        } else if (requestCode == 54) {
            // Gallery result. It needs a content URI and RESULT_OK; a cancelled pick does nothing.
            if (data != null && data.getData() != null) {
                if (resultCode == RESULT_OK) {
                    // A gallery item that yields no file path shows a toast and is not uploaded.
                    String path = FileUtils.getPath(this, data.getData());
                    if (path == null) {
                        Toast.makeText(getApplicationContext(),
                                "Unable to read the selected image.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The picked item is uploaded from its resolved file path, not from the
                    // content URI.
                    File selectedFile = new File(path);
                    showUploadDialog(selectedFile);
                }
            }
        } else if (requestCode == SPEAK_TITLE_REQUEST_CODE) {

            // A cancelled or empty recognition leaves the title unchanged.
            if (data == null || resultCode != RESULT_OK) {
                return;
            }

            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first, top-ranked transcript is used.
            String voiceText = matches.get(0);
            String editText = titleInput.getText().toString();

            // A space is inserted only when both the field and the transcript are non-empty. "Dog"
            // plus "walking" becomes "Dog walking", and an empty field plus "walking" becomes
            // "walking".
            if (editText != null && !editText.equalsIgnoreCase("") &&
                    voiceText != null && !voiceText.equalsIgnoreCase("")) {
                editText =  titleInput.getText().toString() + " ";
            }

            titleInput.setText(editText + voiceText);
        } else if (requestCode == SPEAK_COST_REQUEST_CODE) {

            if (data == null || resultCode != RESULT_OK) {
                return;
            }

            // Same merge as for the title: "25" plus "per hour" becomes "25 per hour".
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String voiceText = matches.get(0);
            String editText = costInput.getText().toString();

            if (editText != null && !editText.equalsIgnoreCase("") &&
                    voiceText != null && !voiceText.equalsIgnoreCase("")) {
                editText =  costInput.getText().toString() + " ";
            }

            costInput.setText(editText + voiceText);
        } else if (requestCode == SPEAK_DESCRIPTION_REQUEST_CODE) {

            if (data == null || resultCode != RESULT_OK) {
                return;
            }

            // Same merge as for the title, applied to the description field.
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String voiceText = matches.get(0);
            String editText = descriptionInput.getText().toString();

            if (editText != null && !editText.equalsIgnoreCase("") &&
                    voiceText != null && !voiceText.equalsIgnoreCase("")) {
                editText =  descriptionInput.getText().toString() + " ";
            }

            descriptionInput.setText(editText + voiceText);
        }
    }

    /**
     * Comes from the "type" extra and is compared ignoring case against "EDIT", "ENABLE" and
     * "NEW_SERVICE".
     */
    public String actionType;

    /**
     * Stays -1 unless the screen opens in EDIT or ENABLE mode, which reads "service_id".
     */
    public int serviceId;
    public String serviceTitle;
    public String serviceCost;
    public String serviceDescription;
    public String serviceLabels;
    public String imageUrl;

    /**
     * Stored record for EDIT or ENABLE. label, headline, footer, subject and body fill the title,
     * cost, description, tags and image. primaryTag and extra feed serviceKey and the previous
     * chat group at send time.
     */
    public RippleUtil.ShortRecord service;

    /**
     * Both keys are chosen by the send action according to actionType and passed on to publishing.
     */
    public String serviceKey;
    public String newKey;

    /**
     * visibility starts as "public" and is passed through unchanged by the send action. isNew
     * turns false for EDIT and ENABLE.
     */
    public String visibility = "public";
    public boolean isNew = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path saved by onSaveInstanceState, so that a photo result
        // arriving after recreation still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString("temp_image_file") != null) {
            tempImageFile = new File(savedInstanceState.getString("temp_image_file"));
        }
        // Forces light mode for the whole app, not only this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        setContentView(R.layout.activity_edit_service);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if the toolbar did not become the support action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        rippleWater = findViewById(R.id.ripple_water);
        addLabelsButton = findViewById(R.id.add_labels_button);
        labelsText = "";
        initialLabels = "";
        tagHint = findViewById(R.id.tag_service_hint);
        labelsGroup = findViewById(R.id.tag_labels_group);

        attachButton = findViewById(R.id.service_attach);

        contentImage = findViewById(R.id.image_content);
        float radius = getResources().getDimension(R.dimen.image_corner_radius);
        // Corner family 0: rounded corners
        contentImage.setShapeAppearanceModel(contentImage.getShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(0, radius)
                .build());
        progressBar = findViewById(R.id.progress);

        titleInput = findViewById(R.id.edit_title);
        titleLayout = findViewById(R.id.edit_title_layout);

        costInput = findViewById(R.id.edit_cost);
        costLayout = findViewById(R.id.edit_cost_layout);

        descriptionInput = findViewById(R.id.edit_description);
        descriptionLayout = findViewById(R.id.edit_description_layout);

        serviceId = -1;

        // The launching intent must carry extras, because each string read below goes through this
        // bundle.
        Bundle extras = getIntent().getExtras();
        actionType = extras.getString("type");

        // Extras prefill the fields first. For EDIT or ENABLE, the stored record below overwrites
        // them when it is found.
        serviceTitle = extras.getString("title");
        if (serviceTitle != null && !serviceTitle.isEmpty()) {
            titleInput.setText(serviceTitle);
        }

        serviceCost = extras.getString("cost");
        if (serviceCost != null && !serviceCost.isEmpty()) {
            costInput.setText(serviceCost);
        }

        serviceDescription = extras.getString("description");
        if (serviceDescription != null && !serviceDescription.isEmpty()) {
            descriptionInput.setText(serviceDescription);
        }

        serviceLabels = extras.getString("labels");
        if (serviceLabels != null && !serviceLabels.isEmpty()) {
            labelsText = serviceLabels;
            initialLabels = labelsText;

            showLabelChips(labelsText);
        }

        // If loadServiceData returns null, the form keeps the values from the extras and service
        // stays null. The send action then stops with a "not available" toast because isNew is
        // false.
        if (actionType != null &&
                (actionType.equalsIgnoreCase("EDIT") ||
                actionType.equalsIgnoreCase("ENABLE"))) {
            serviceId = extras.getInt("service_id");
            isNew = false;
            service = PostStore.loadServiceData(getApplicationContext(), serviceId);
            if (service != null) {
                titleInput.setText(service.label);
                costInput.setText(service.headline);
                descriptionInput.setText(service.footer);

                labelsText = service.subject;
                initialLabels = labelsText;

                showLabelChips(labelsText);

                // A preview is loaded only for a non-empty stored image URL. Otherwise imageUrl
                // keeps its current value.
                if (service.body != null && !service.body.equalsIgnoreCase("")) {
                    imageUrl = service.body;
                    loadImagePreview();
                }
            }
        }

        addLabelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the tag button from the red warning icon that the send action sets when
                // no tag is chosen.
                addLabelsButton.setImageResource(R.drawable.ic_add_circle_outline);
                addLabelsButton.setAlpha(0.45f);

                EditServiceActivity activity = (EditServiceActivity) EditServiceActivity.this;
                String inputLabels = labelsText;

                // Create list of all labels.
                String[] primaryServiceTags = ServiceTypes.DEFAULT_SERVICE_TYPES;

                // The LinkedHashMap keeps the candidate tags in their source order and drops
                // repeated names.
                Map<String, Boolean> allLabels = new LinkedHashMap<>();

                RemoteConfigHelper.ensureInitialized();
                // A non-empty "service_tags" remote config value, for example "Repair,Cleaning",
                // replaces ServiceTypes.DEFAULT_SERVICE_TYPES entirely.
                String tagsText = RemoteConfigHelper.remoteConfig.getString("service_tags");

                if (!tagsText.isEmpty()) {
                    primaryServiceTags = tagsText.split(",");
                }

                for (String label: primaryServiceTags) {
                    allLabels.put(label, false);
                }

                MaterialAlertDialogBuilder builder =
                        new MaterialAlertDialogBuilder(activity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                builder.setIcon(R.drawable.ic_label_dark_grey)
                        .setTitle(getResources().getString(R.string.tag_service_title))
                        .setView(R.layout.select_labels)
                        .setNegativeButton(getResources().getString(R.string.cancel), new EditServiceNoOpListener(activity))
                        .setPositiveButton(getResources().getString(R.string.done), new ServiceTagsConfirmListener(activity));

                // The dialog's view is inflated by show(), so the chip group can only be looked up
                // from the dialog it returns.
                selectLabelsGroup = builder.show().findViewById(R.id.select_labels_group);
                selectLabelsGroup.removeAllViews();

                // A chip starts checked when its trimmed name matches an entry of labelsText
                // exactly, with case counting. With labelsText "Repair,Cleaning", only those two
                // chips are checked.
                List<String> inputLabelList = Arrays.asList(inputLabels.split(","));
                for (Map.Entry<String, Boolean> labelEntry : allLabels.entrySet()) {
                    // Trimming turns a remote config entry like " Cleaning" into "Cleaning" before
                    // it is displayed and matched.
                    String inputLabel = labelEntry.getKey().trim();

                    @SuppressLint("InflateParams")
                    Chip chip = (Chip) LayoutInflater.from(activity)
                            .inflate(R.layout.filter_chip, selectLabelsGroup, false);
                    chip.setText(inputLabel);
                    chip.setTag(inputLabel);
                    chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    if (inputLabelList.contains(inputLabel)) {
                        chip.setChecked(true);
                    } else {
                        chip.setChecked(false);
                    }

                    selectLabelsGroup.addView(chip);

                    // Each chip gets its own ServiceChipsClickListener bound to this activity.
                    // ServiceTagsConfirmListener handles the Done button.
                    chip.setOnClickListener(new ServiceChipsClickListener(activity));
                }
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image limit toast is shown on every tap, just before the popup opens.
                Toast.makeText(getApplicationContext(), R.string.service_attach_max_images, Toast.LENGTH_LONG).show();
                showAttachMenu();
            }
        });

        titleLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechRecognition(EditServiceActivity.this,
                        SPEAK_TITLE_REQUEST_CODE,
                        getResources().getString(R.string.input_title_via_mic));
            }
        });

        costLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechRecognition(EditServiceActivity.this,
                        SPEAK_COST_REQUEST_CODE,
                        getResources().getString(R.string.input_cost_via_mic));
            }
        });
        // The hint becomes "Cost " followed by whatever NumberUtil.loadCurrencySymbol returns.
        costLayout.setHint("Cost " + NumberUtil.loadCurrencySymbol());

        descriptionLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechRecognition(EditServiceActivity.this,
                        SPEAK_DESCRIPTION_REQUEST_CODE,
                        getResources().getString(R.string.input_description_via_mic));
            }
        });

        // A network status of 0 only shows a warning; the form stays usable.
        int connectionStatus = AppPreferences.getNetworkStatus(getApplicationContext());
        if (connectionStatus == 0) {
            Toast.makeText(getApplicationContext(),
                    R.string.warning_no_network,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Set only by the discard dialog's Yes button. It lets onBackPressed really leave instead of
     * asking again.
     */
    public boolean discardConfirmed = false;

    /**
     * Send runs its checks in a fixed order: tag count, title, cost, description, network warning,
     * Firebase user, chat user, stored record. Each failed check shows a toast (or nothing for the
     * Firebase check) and returns true, which keeps the screen open with its input. Home opens the
     * discard dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            // Counts the chips currently shown, not the pieces of labelsText. Zero chips turns the
            // tag button red, and three chips gives the "max 2 tags" toast.
            int selectedLabels = labelsGroup.getChildCount();
            if (selectedLabels == 0) {
                addLabelsButton.setAlpha(1f);
                addLabelsButton.setImageResource(R.drawable.ic_add_circle_outline_red);

                Toast.makeText(getApplicationContext(),
                        R.string.tag_service,
                        Toast.LENGTH_SHORT).show();
                return true;
            } else if (selectedLabels > 2) {

                String toastText = getResources().getString(R.string.max)
                        + " " + 2 + " "
                        + getResources().getString(R.string.tags_can_set);

                Toast.makeText(getApplicationContext(),
                        toastText,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // The title must be non-empty after trimming, a single line and at most 30 characters.
            // A 31-character title is rejected.
            String editTitle = titleInput.getText().toString().trim();
            if (editTitle.isEmpty()) {
                Toast.makeText(getApplicationContext(),
                        R.string.warning_title_required,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            if (editTitle.contains("\n")) {
                Toast.makeText(getApplicationContext(),
                        R.string.warning_title_should_be_single_line,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            if (editTitle.length() > 30) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.warning_title_max_length)
                                + " "
                                + 30,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // The cost is checked as free text, not as a number: it must be non-empty, a single
            // line and at most 10 characters.
            String editCost = costInput.getText().toString().trim();
            if (editCost.isEmpty()) {
                Toast.makeText(getApplicationContext(),
                        R.string.warning_cost_required,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            if (editCost.contains("\n")) {
                Toast.makeText(getApplicationContext(),
                        R.string.warning_cost_should_be_single_line,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            if (editCost.length() > 10) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.warning_cost_max_length)
                        + " "
                        + 10,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            String editDescription = descriptionInput.getText().toString().trim();
            if (editDescription.isEmpty()) {
                Toast.makeText(getApplicationContext(),
                        R.string.warning_description_required,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // Counts newlines by comparing lengths. For "a\nb\nc", 5 minus 3 gives 2, so up to 50
            // newlines (51 lines) pass.
            String editDescriptionWithoutSlash = editDescription.replace("\n", "");
            int noSlashsInEdittext = editDescription.length() - editDescriptionWithoutSlash.length();

            if (noSlashsInEdittext > 50) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.warning_max_description_lines)
                                + " "
                                + 50 + " "
                                + getResources().getString(R.string.lines),
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // The 500-character limit counts the newlines as well, after trimming.
            if (editDescription.length() > 500) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.warning_max_description_length)
                                + " "
                                + 500,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // No network is only a warning here; publishing still goes ahead.
            int connectionStatus = AppPreferences.getNetworkStatus(getApplicationContext());
            if (connectionStatus == 0) {
                Toast.makeText(getApplicationContext(),
                        R.string.warning_no_network,
                        Toast.LENGTH_SHORT).show();
            }

            // Without a Firebase user, sending stops silently and the screen stays open.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                return true;
            }

            // If ChatManager has no logged user, one is restored from the serialized file. If that
            // file yields nothing, the user is sent to AuthenticationActivity and nothing is
            // published.
            if (!ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = (IChatUser) IOUtils.getObjectFromFile(getApplicationContext(), "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");

                if (loggedUser == null) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.user_not_logged_in),
                            Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(this, AuthenticationActivity.class);
                    startActivity(intent);
                    return true;
                } else {
                    ChatManager.getInstance().setLoggedUser(loggedUser);
                }
            }

            // At this point ChatManager is guaranteed to hold a logged user, either already
            // present or just restored.
            IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
            String userId = loggedUser.getId();
            String userName = loggedUser.getFullName();

            String previous = null;

            // EDIT and ENABLE need the stored record for its keys and its previous group.
            if (service == null && !isNew) {
                Toast.makeText(getApplicationContext(),
                        "Service data not available.",
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // EDIT and ENABLE keep the stored primaryTag as serviceKey and draw a fresh push id
            // for newKey. NEW_SERVICE uses one fresh push id for both. Any other type leaves both
            // keys unchanged.
            if (actionType.equalsIgnoreCase("EDIT")) {
                serviceKey = service.primaryTag;
                newKey = PushIdGenerator.nextPushId();
            } else if (actionType.equalsIgnoreCase("NEW_SERVICE")) {
                serviceKey = PushIdGenerator.nextPushId();
                newKey = serviceKey;
            } else if (actionType.equalsIgnoreCase("ENABLE")) {
                serviceKey = service.primaryTag;
                newKey = PushIdGenerator.nextPushId();
            }

            // EDIT always carries the stored extra value forward as previous. ENABLE carries it
            // only when needsNewChatGroup returns false for it and the new title. Otherwise previous
            // stays null.
            if (actionType.equalsIgnoreCase("EDIT") ||
                    (actionType.equalsIgnoreCase("ENABLE") && !AppPreferences.needsNewChatGroup(service.extra, editTitle))) {
                previous = service.extra;
            }

            // Both publishing paths receive the same status value, 1.
            int messageStatus = 1;

            String rating = RatingUpdater.getOwnerRating(getApplicationContext());

            // With no previous group, a "review" chat group named after the title is created, with
            // this user as its only member (value 1). ReviewGroupCallback receives every form
            // value, both keys and the owner rating for publishing.
            if (previous == null || previous.equalsIgnoreCase("")) {
                HashMap<String, Integer> members = new HashMap<>();
                members.put(userId, 1);

                Context ctx = getApplicationContext();
                ChatManager.getInstance().getGroupsSyncronizer().createChatGroup(editTitle,
                        members,
                        imageUrl,
                        "review",
                        new ReviewGroupCallback(ctx,
                                labelsText,
                                userName,
                                editTitle,
                                serviceId,
                                isNew,
                                messageStatus,
                                true,
                                editCost,
                                editDescription,
                                imageUrl,
                                serviceKey,
                                newKey,
                                visibility,
                                true,
                                userId,
                                rating));
            } else {
                // With an existing group, its title and image are updated first, and then the
                // service is published directly along with that group value.
                AppPreferences.updateChatGroup(previous, editTitle, imageUrl);

                Context ctx = getApplicationContext();
                PostStore.publishService(ctx,
                        serviceId,
                        isNew,
                        messageStatus,
                        true,
                        labelsText,
                        editTitle,
                        editCost,
                        editDescription,
                        imageUrl,
                        userName,
                        serviceKey,
                        newKey,
                        visibility,
                        true,
                        userId,
                        true,
                        previous,
                        rating);
            }

            // Closes the screen right after handing off the work, with a slide transition.
            this.finish();
            overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            return true;
        } else if (id == android.R.id.home) {
            showDiscardDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the "discard edits" texts for EDIT and ENABLE and the plain discard texts otherwise.
     * Yes sets discardConfirmed and calls onBackPressed, so that second call actually leaves the
     * screen.
     */
    public final void showDiscardDialog() {
        String title = getResources().getString(R.string.edit_service_confirm_dialog_discard_title_label);
        String message = getResources().getString(R.string.edit_service_confirm_dialog_discard_message_label);

        if (actionType != null &&
                (actionType.equalsIgnoreCase("EDIT") ||
                        actionType.equalsIgnoreCase("ENABLE"))) {
            title = getResources().getString(R.string.edit_service_confirm_dialog_discard_edits_title_label);
            message = getResources().getString(R.string.edit_service_confirm_dialog_discard_edits_message_label);
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(EditServiceActivity.this,
                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.ic_cancel_dark_grey)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        discardConfirmed = true;
                        onBackPressed();
                    }
                })
                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The first back press only opens the dialog. The activity closes, with the reverse slide
     * transition, only after Yes has set discardConfirmed.
     */
    @Override
    public void onBackPressed() {
        if (discardConfirmed) {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            return;
        }

        showDiscardDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_note, menu);
        return true;
    }

    /**
     * Rechecks the real permission state instead of reading grantResults. The camera permission is
     * checked before storage, so with both denied only the camera message appears. Once both are
     * granted, the picture is taken. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Context applicationContext;
        switch (requestCode) {
            case REQUEST_CAMERA:
                String message = "";
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    applicationContext = getApplicationContext();
                    message = "Require Access to Camera.";
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    applicationContext = getApplicationContext();
                    message = "Require Access to Your Storage.";
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    dispatchTakePicture();
                }
        }

    }

    /**
     * Shows the image view and the spinner, hides rippleWater, then loads imageUrl with Glide. The
     * listener hides the spinner on both success and failure. Returning false lets Glide still set
     * the image or its error drawable on the view as usual.
     */
    public final void loadImagePreview() {
        contentImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        rippleWater.setVisibility(View.GONE);

        RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                .load(imageUrl);
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
        requestBuilder.into(contentImage);

        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the preview are consumed without further action.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the camera file path under the same key that onCreate reads back, so a capture in
     * progress survives recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempImageFile != null) {
            outState.putString("temp_image_file", tempImageFile.getAbsolutePath());
        }
    }

    /**
     * Binds again on each start, and BIND_AUTO_CREATE starts the service if it is not running.
     * bindService returns false when the bind cannot be made, and then onStop skips unbinding,
     * since unbinding a connection that was never bound throws.
     */
    @Override
    public void onStart() {
        super.onStart();

        Intent intent = new Intent(this, UpdatesForegroundService.class);
        bindRequested = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // Both flags are cleared here because an explicit unbind never triggers
        // onServiceDisconnected.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            serviceBound = false;
        }
        super.onStop();
    }
}
