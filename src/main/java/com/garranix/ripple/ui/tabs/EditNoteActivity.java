/*
 * Collects a note's title, content, tags, image, pin state, phone callback, reach scope and range,
 * checks them, and hands the result to PostStore or to a chat-group creation callback. onCreate
 * reads the intent extras. For EDIT and RE-POST it first fills the fields from the stored record,
 * and any non-empty extra then overrides that value. The public fields are shared state. The
 * static dialog helpers write their dialog views into these fields, and every listener object is
 * built with the activity instance. A bound UpdatesForegroundService supplies location fixes, and
 * the location dialog, the picker and the picker result call it, so they expect the connection to
 * have completed. publishNote is the end of the flow: it validates, resolves the post ids and
 * lifetime, publishes, and then finishes the activity.
 */
package com.garranix.ripple.ui.tabs;

import android.Manifest;
import app.preferences.AppPreferences;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.schibstedspain.leku.LocationPickerActivity;

import app.cache.PushIdGenerator;
import app.cache.RippleUtil;
import app.chat.CreateGroupCallback;
import app.config.RemoteConfigHelper;
import app.data.store.PostStore;
import app.label.LabelHelper;
import app.label.TagFilter;
import app.location.LocationPrefs;
import org.ixnoto.android.utils.FileUtils;
import app.pubsub.PubSubHelper;
import app.rating.RatingUpdater;
import app.ripple.profile.CacheDurationHelper;
import app.ui.listeners.EditNoteClickListener;
import app.ui.listeners.EditNoteEmptyListener;
import app.ui.listeners.EditNoteLinkClearListener;
import app.ui.listeners.EditNoteLinkPreviousListener;
import app.ui.listeners.EditNoteLocationClickListener;
import app.ui.listeners.EditNoteRangeDialogListener;
import app.ui.listeners.EditNoteTagsListener;
import app.ui.listeners.EditNoteTypeClickListener;
import app.ui.listeners.HomeLocationClickListener;
import app.ui.listeners.InviteClickListener;
import app.ui.listeners.LiveLocationClickListener;
import app.ui.listeners.NoteDialogCancelListener;
import app.ui.listeners.NoteDialogClickListener;
import app.ui.listeners.NoteDialogDismissListener;
import app.ui.listeners.NoteDialogNoOpListener;
import app.ui.listeners.NoteImageUploadListener;
import app.ui.listeners.NoteTypeSelectListener;
import app.ui.listeners.ParentsFixedLocationClickListener;
import app.ui.listeners.ReachLocalClickListener;
import app.ui.listeners.ReachToggleListener;
import app.ui.listeners.SaveLocationsClickListener;
import app.ui.listeners.TagSelectionListener;
import app.ui.listeners.WorkFixedLocationClickListener;
import app.util.MessageUtils;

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

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.utils.IOUtils;
import org.ixnoto.android.utils.StringUtils;

/**
 * Screen for writing a new note or editing and re-posting an existing one.
 */
public class EditNoteActivity extends AppCompatActivity {

    public static final int SEND_FIXED = 0;

    /**
     * Reach scope of the post. onCreate turns any stored value other than local, city, country or
     * world into local. The seek bar, the reach icon text and the reach dialog only handle local
     * and city.
     */
    public String reachScope = "local";
    /**
     * Certified label id derived from the current tags by LabelHelper.getCertifiedLabelId.
     * publishNote compares it with "public" to pick the location-topic precision, and with the tag
     * line stored in the published key path.
     */
    public String visibility = "public";
    /**
     * Lifetime in milliseconds taken from the publish_ttl_duration extra. The default -1, or any
     * value of zero or less, keeps the cache or pin duration. A positive value replaces that
     * duration in publishNote.
     */
    public Long publishTtlDuration = -1L;

    /**
     * Fixed locations picked while the location dialog is open. showLocationSettings resets all
     * three to null each time the dialog opens, and onActivityResult fills the one that matches
     * the returned request code.
     */
    public LatLng homeLatLng = null;
    public LatLng workLatLng = null;
    public LatLng parentsLatLng = null;
    /**
     * Request codes for the location picker. onActivityResult tells the three picks apart by these
     * values, and they differ from the codes 40 to 43 used for speech and image requests.
     */
    public int homeLocationRequestCode = 44;
    public int workLocationRequestCode = 45;
    public int parentsLocationRequestCode = 46;

    /**
     * Location title label and its expand arrow. Both open the location-settings dialog, and
     * onResume refreshes the label text.
     */
    public TextView locationInfo = null;
    public ImageView locationExpand = null;
    /**
     * Views of the location-settings dialog. showLocationSettings assigns them each time it runs,
     * so they are null until that dialog has been shown once.
     */
    public TextView locationSettingInfo;
    public CheckBox liveLocationCheckbox;
    public CheckBox homeFixedLocationCheckbox;
    public ImageView homeFixedLocationButton;
    public CheckBox workFixedLocationCheckbox;
    public ImageView workFixedLocationButton;
    public CheckBox parentsFixedLocationCheckbox;
    public ImageView parentsFixedLocationButton;

    /**
     * Main-screen reach icon. updateReachIcon chooses its image from postRange.
     */
    public ImageView reachButton;
    /**
     * Scope chosen inside the reach dialog. It is copied from reachScope when the dialog opens, so
     * a choice can be held apart from the committed scope.
     */
    public String reachSettingReachScope;
    /**
     * Views of the reach dialog, assigned by showReachDialog each time it opens.
     */
    public TextView reachSettingInfo;
    public CheckBox localReachCheckbox;
    public CheckBox cityReachCheckbox;
    public TextView pointsInfo;

    /**
     * Seek bar over the range of the current scope. Its progress is an offset from the scope's
     * minimum, not a distance in metres.
     */
    public AppCompatSeekBar rangeSeekBar = null;
    /**
     * Post range in metres. The initialiser uses the remote minimum, but onCreate replaces it with
     * the stored preference, the previous post's maxCount or the post_range extra, in that order.
     */
    public int postRange = RemoteConfigHelper.getPostReachRangeMin();
    /**
     * Last progress reported by the seek bar. It is turned into postRange only when the touch
     * ends.
     */
    public int rangeProgress = 0;
    public ImageView phoneButton;
    public ImageView pinButton;
    public ImageView settingsButton;
    public ImageView addLabelsButton;
    public TextView maxReachInfo;
    public TextView tagContentHint;
    /**
     * Chips for the current tags. publishNote counts its child views to enforce the tag limits, so
     * it must be rebuilt from tags before that count.
     */
    public ChipGroup tagLabelsGroup;
    /**
     * Chip group inside the label-selection dialog, assigned only after that dialog has been
     * shown.
     */
    public ChipGroup selectLabelsGroup;
    public ImageView attachButton;
    public ShapeableImageView imageContent;
    public ImageView rippleWaterIcon;
    public ProgressBar imageProgress;
    public TextInputEditText titleEdit;
    public TextInputLayout titleLayout;
    public TextInputEditText contentEdit;
    public TextInputLayout contentLayout;
    /**
     * Local row id of the post being edited or re-posted, or -1 for a new note. It is used to load
     * the previous record, to leave it out of the link choices, to find a conflicting pin and to
     * delete or republish it.
     */
    public int objectId;
    /**
     * Mode from the type extra, compared case-insensitively with NEW_NOTE, EDIT and RE-POST.
     * publishNote calls equalsIgnoreCase on it directly, so the extra must be present.
     */
    public String noteType;
    /**
     * Raw title, content, labels and image_url extras. Each one that is non-empty overrides the
     * value loaded from the previous post.
     */
    public String noteLabels;
    public String noteTitle;
    public String noteContent;
    public String imageUrl;
    /**
     * Version identifier of the previous post this note links to. Empty means no link. onCreate
     * clears it when the referenced post is no longer active.
     */
    public String linkedNoteId = "";
    /**
     * Selection held while the link dialog is open. It starts as the current link when that post
     * is among the listed choices, and as empty otherwise.
     */
    public String linkedNoteIdPending = null;
    public String pendingReference = null;
    /**
     * Raw string extras. The value YES, compared case-insensitively, turns on service-profile
     * publishing, auto send or pinning. The phone extra also accepts NO, which turns callbacks
     * off.
     */
    public String publishServiceProfile;
    public String autoSendExtra;
    public String setPinExtra;
    public String phoneEnabledExtra;
    public String callPhoneExtra;
    /**
     * Comma-separated label string. An entry that LabelHelper.isValidLabelEntry accepts carries a
     * group id before its first semicolon, which renderTagChips and publishNote split out.
     */
    public String tags;
    /**
     * Copy of tags taken each time the tags are filtered. Both start empty in onCreate.
     */
    public String previousTags;
    public boolean hasCustomTags = false;
    /**
     * Custom-tag details. publishNote resets them and then fills them from the stored group of a
     * self-owned tag before passing them to publishing.
     */
    public String selectedCustomTag;
    public int customTagDuration;
    public int customTagReach;
    public String customTagIdentifier;
    public String customTagLocation;
    /**
     * Image reference shown in the preview and sent with the note. onCreate takes it from the
     * previous post's footer or from the image_url extra.
     */
    public String attachedImageUrl;
    /**
     * Output file of a camera capture. onSaveInstanceState saves its path and onCreate restores
     * it, so the result handler still has the file if the activity is recreated while the camera
     * app is open.
     */
    public File photoFile;
    /**
     * Pin state. The pin button only toggles it for local reach, and finding another pinned row
     * clears it and opens confirmUnpin.
     */
    public boolean isPinned;
    public boolean publishToServiceProfile;
    public boolean isPhoneEnabled;
    /**
     * Callback number that replaces the user's profile phone. Empty means the profile number is
     * used.
     */
    public String callPhoneNumber = "";
    /**
     * Push-id strings chosen in publishNote. A fresh post uses one new id for both. A continued
     * post keeps the previous primaryTitle as the start and gets a new end id.
     */
    public String postStartTime;
    public String postEndTime;
    /**
     * Stored record of the post being edited or re-posted. It stays null for a new note or when
     * PostStore returns no data.
     */
    public RippleUtil.FullRecord previousPost;
    /**
     * Passed unchanged as the limit argument to both publishing paths.
     */
    public int limit = 100;
    /**
     * Set from the auto_send extra. When true, onCreate skips the pin and range notices and calls
     * publishNote at the end.
     */
    public boolean autoSend;
    /**
     * True for a new note and false for EDIT and RE-POST. For a published post, publishNote
     * recomputes it from the stored key path, and when it is true the old post is deleted before
     * publishing.
     */
    public boolean rangeModified;
    /**
     * Lets onBackPressed close the screen only after the discard dialog's yes. Until then, back
     * opens that dialog.
     */
    public boolean discardConfirmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the app-wide default night mode to light before the layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_edit_note);
        // Restores the pending camera file path written by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar up arrow. A tap on it arrives in onOptionsItemSelected as
        // android.R.id.home and opens the discard dialog.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        rippleWaterIcon = findViewById(R.id.ripple_water);

        /*
         * Location and radius control button shown on the screen
         */
        locationInfo = findViewById(R.id.ripple_location_info);
        locationExpand = findViewById(R.id.ripple_location_expand);
        // Shows the stored location title now. onResume shows it again after returning from other
        // screens.
        locationInfo.setText(LocationPrefs.getLocationTitle(getApplicationContext()));
        locationInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLocationSettings(EditNoteActivity.this);
                    }
                });
        locationExpand.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLocationSettings(EditNoteActivity.this);
                    }
                });

        /*
         * Put any previous tags and the ability to add more
         */
        addLabelsButton = findViewById(R.id.add_labels_button);

        // Tags start empty and are filled further down from the previous post or the labels extra.
        tags = "";
        previousTags = "";
        hasCustomTags = false;
        tagContentHint = findViewById(R.id.tag_content_hint);
        tagLabelsGroup = findViewById(R.id.tag_labels_group);

        /*
         * Attach button
         */
        attachButton = findViewById(R.id.note_attach);

        /*
         * Enable callback and toggle button images accordingly
         */
        phoneButton = findViewById(R.id.note_phone_enabled);

        /*
         * Pin button and icon
         */
        pinButton = findViewById(R.id.note_pin);

        /*
         * Linked note button
         */
        settingsButton = findViewById(R.id.note_settings);

        /*
         * Attached image
         */
        imageContent = findViewById(R.id.image_content);
        // Rounds every corner of the attached-image preview with the image_corner_radius
        // dimension, using corner family 0 of the Material shape API.
        float radius = getResources().getDimension(R.dimen.image_corner_radius);
        ShapeAppearanceModel.Builder shapeBuilder =
                new ShapeAppearanceModel.Builder(imageContent.getShapeAppearanceModel());
        shapeBuilder.setAllCorners(0, radius);
        imageContent.setShapeAppearanceModel(shapeBuilder.build());
        // Attached image progress for loading
        imageProgress = findViewById(R.id.progress);

        // Defaults that the previous post and the extras may change further down.
        isPinned = false;
        publishToServiceProfile = false;
        isPhoneEnabled = false;
        callPhoneNumber = "";

        // title
        titleEdit = findViewById(R.id.edit_title);
        titleLayout = findViewById(R.id.edit_title_layout);

        // content
        contentEdit = findViewById(R.id.edit_content);
        contentLayout = findViewById(R.id.edit_content_layout);

        // post type and ID
        postRange = LocationPrefs.getPostRange(getApplicationContext());
        // The values -1 and true describe a new note, and the EDIT/RE-POST branch overwrites both.
        // postRange has just been set to the stored local range.
        objectId = -1;
        rangeModified = true;
        autoSend = false;
        // getExtras is used without a null check, so the activity must be started with extras.
        Bundle bundle = getIntent().getExtras();
        noteType = bundle.getString("type");
        setPinExtra = bundle.getString("NOTE_SET_PIN");
        phoneEnabledExtra = bundle.getString("NOTE_IS_PHONE_ENABLED");
        callPhoneExtra = bundle.getString("NOTE_CALL_PHONE");
        autoSendExtra = bundle.getString("auto_send");
        noteTitle = bundle.getString("title");
        noteContent = bundle.getString("content");
        noteLabels = bundle.getString("labels");
        imageUrl = bundle.getString("image_url");
        publishServiceProfile = bundle.getString("publish_service_profile");
        // Stays -1 when the extra is absent, which later means no override of the lifetime.
        publishTtlDuration = bundle.getLong("publish_ttl_duration", -1L);
        // Edit and re-post seed the fields from the stored record. rangeModified is set to false
        // so that publishNote decides whether the published key has to change.
        if (noteType != null
                && (noteType.equalsIgnoreCase("EDIT") || noteType.equalsIgnoreCase("RE-POST"))) {
            objectId = bundle.getInt("object_id");
            rangeModified = false;
            previousPost = PostStore.loadPostData(getApplicationContext(), objectId);
            if (previousPost != null) {
                // pinned while the end time lies beyond the regular cache duration
                String endTime = previousPost.rawNote;
                if (endTime != null && !endTime.isEmpty()) {
                    // Example: with a cache duration of 86400000 ms for the header tags, an end
                    // time three days ahead is later than now plus one day, so the post counts as
                    // pinned. An end time ten hours ahead does not.
                    isPinned = RippleUtil.parseTimestamp(endTime)
                            > CacheDurationHelper.getCacheDurationMillis(
                                    getApplicationContext(), previousPost.header)
                            + System.currentTimeMillis();
                } else {
                    isPinned = false;
                }
                // When another pinned row exists, this post opens unpinned, and confirmUnpin
                // offers to edit, remove or keep that other post.
                int pendingRowId = AppPreferences.findOtherPinnedPost(getApplicationContext(), objectId);
                if (isPinned && pendingRowId != -1) {
                    isPinned = false;
                    confirmUnpin(pendingRowId);
                }
                // The record's generic fields map onto the note: note is the link, maxCount the
                // range, padding the scope, subheader the title, tagline the content, extraPayload
                // the phone and footer the image.
                linkedNoteId = previousPost.note;
                postRange = previousPost.maxCount;
                String scope = previousPost.padding;
                // Any scope outside the four known values falls back to local. For example, an
                // empty padding string yields local.
                reachScope = !scope.equalsIgnoreCase("local")
                        && !scope.equalsIgnoreCase("city")
                        && !scope.equalsIgnoreCase("country")
                        && !scope.equalsIgnoreCase("world") ? "local" : scope;
                titleEdit.setText(previousPost.subheader);
                contentEdit.setText(previousPost.tagline);
                // filter visible labels
                tags = LabelHelper.filterVisibleLabels(getApplicationContext(), previousPost.header);
                // Hidden labels have been dropped just above, and previousTags keeps the same
                // filtered string.
                previousTags = tags;
                // A valid extraPayload is taken as the callback number and turns the phone option
                // on.
                isPhoneEnabled = StringUtils.isValid(previousPost.extraPayload);
                if (isPhoneEnabled) {
                    callPhoneNumber = previousPost.extraPayload;
                }
                visibility = LabelHelper.getCertifiedLabelId(getApplicationContext(), tags);
                // Shows the chips and, on this edit path only, the audience toast for the loaded
                // tags.
                renderTagChips(tags);
                showTagInfo(tags);

                if (previousPost.footer != null
                        && !previousPost.footer.equalsIgnoreCase("")) {
                    // A non-empty footer is treated as the attached image, and the preview starts
                    // loading immediately.
                    attachedImageUrl = previousPost.footer;
                    loadImagePreview();
                }
            }
        }
        // A post_range extra overrides every range chosen above. Without the extra, the current
        // value is kept.
        postRange = bundle.getInt("post_range", postRange);

        // pin note or not
        if (setPinExtra != null && setPinExtra.equalsIgnoreCase("YES")) {
            // A YES extra pins the post even when the previous post was not pinned. The city reach
            // check below can still undo it.
            isPinned = true;
        }

        // enable phone callback or not
        if (phoneEnabledExtra != null) {
            // YES with a non-empty number turns callbacks on with that number, and NO clears both.
            // Any other value, or YES without a number, keeps the earlier state.
            if (phoneEnabledExtra.equalsIgnoreCase("YES")
                    && callPhoneExtra != null
                    && !callPhoneExtra.isEmpty()) {
                isPhoneEnabled = true;
                callPhoneNumber = callPhoneExtra;
            } else if (phoneEnabledExtra.equalsIgnoreCase("NO")) {
                isPhoneEnabled = false;
                callPhoneNumber = "";
            }
        }

        // auto send message or not
        if (autoSendExtra != null && autoSendExtra.equalsIgnoreCase("YES")) {
            // Auto send suppresses the interactive notices below and publishes at the end of
            // onCreate.
            autoSend = true;
        }

        // note title
        if (noteTitle != null && !noteTitle.isEmpty()) {
            // Each non-empty extra replaces the corresponding value loaded from the previous post.
            titleEdit.setText(noteTitle);
        }

        // note content
        if (noteContent != null && !noteContent.isEmpty()) {
            contentEdit.setText(noteContent);
        }

        // note labels
        if (noteLabels != null && !noteLabels.isEmpty()) {
            // Labels from the extra go through the same visibility filter as stored labels. Unlike
            // the edit path, no audience toast is shown.
            tags = LabelHelper.filterVisibleLabels(getApplicationContext(), noteLabels);
            previousTags = tags;
            visibility = LabelHelper.getCertifiedLabelId(getApplicationContext(), tags);
            renderTagChips(tags);
        }

        // note image
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // The image extra replaces any footer image and restarts the preview load.
            attachedImageUrl = imageUrl;
            loadImagePreview();
        }

        // service profile status
        if (publishServiceProfile != null && publishServiceProfile.equalsIgnoreCase("YES")) {
            // Service-profile publishing later forces member status 2 in publishNote.
            publishToServiceProfile = true;
        }

        // check if user points enough then allow city range else set local range
        if (reachScope.equalsIgnoreCase("city")
                && AppPreferences.getPoints(getApplicationContext()) < RemoteConfigHelper.getPointsCityPost()) {
            // City reach costs points. If the balance is below the remote city price, the scope
            // falls back to local and the range to the stored local range. For example, 5 points
            // against a price of 10 opens a city post as local.
            reachScope = "local";
            postRange = LocationPrefs.getPostRange(getApplicationContext());
        }

        // set pin button icon
        updatePinIcon();

        // disable pinning for higher reach
        if (reachScope.equalsIgnoreCase("local")) {
            // Local reach keeps the pin button at its normal alpha. City reach unpins the post and
            // dims the button further. Country and world leave it untouched here.
            pinButton.setAlpha(0.45f);
        } else if (reachScope.equalsIgnoreCase("city")) {
            disablePinForReach();
        }

        // show reach of post
        maxReachInfo = findViewById(R.id.max_reach_info);
        // Shows the scope's top distance: 3000 m for local, 20000 m for city.
        updateMaxReachInfo();

        // The pin notice is shown only when the user is present. isPinUsageShown chooses between
        // the full dialog and a short toast.
        if (!autoSend && isPinned) {
            boolean showPinUsage = AppPreferences.isPinUsageShown(getApplicationContext());
            if (showPinUsage) {
                showPinUsageDialog();
            } else {
                Toast.makeText(
                                getApplicationContext(),
                                R.string.post_service_message_to_locality,
                                Toast.LENGTH_LONG)
                        .show();
            }
        }

        /*
         * Open label selection dialog
         */
        addLabelsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the red warning look that publishNote sets on this button when no
                        // tag is chosen.
                        addLabelsButton.setImageResource(R.drawable.ic_add_circle_outline);
                        addLabelsButton.setAlpha(0.45f);
                        // Snapshot of the tags at the moment the dialog opens. Chips whose key
                        // appears in it start checked.
                        String previousLabels = tags;
                        // Available labels. The trimmed keys become chip tags, and
                        // TagFilter.extractTagLabel gives the visible text.
                        Map<String, Boolean> labels = TagFilter.getTagSelections(getApplicationContext());
                        // show label selection dialog
                        MaterialAlertDialogBuilder builder =
                                new MaterialAlertDialogBuilder(
                                        EditNoteActivity.this,
                                        R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                        builder.setIcon(R.drawable.ic_label_dark_grey);
                        builder.setTitle(getResources().getString(R.string.tag_content_title));
                        builder.setView(R.layout.select_labels);
                        // Cancel and Done get listener objects built with this activity, the same
                        // instance whose selectLabelsGroup is set below.
                        builder.setNegativeButton(
                                getResources().getString(R.string.cancel),
                                new NoteDialogClickListener(EditNoteActivity.this));
                        builder.setPositiveButton(
                                getResources().getString(R.string.done),
                                new TagSelectionListener(EditNoteActivity.this));
                        // The dialog's content view exists only after show, so the chip group is
                        // looked up after this call.
                        AlertDialog dialog = builder.show();

                        selectLabelsGroup = dialog.findViewById(R.id.select_labels_group);
                        selectLabelsGroup.removeAllViews();
                        // Matching is on exact entries of the comma list. For example, tags "a, b"
                        // split into "a" and " b", so a chip keyed "b" starts unchecked.
                        final List<String> enabled = Arrays.asList(previousLabels.split(","));
                        for (Map.Entry<String, Boolean> labelEntry : labels.entrySet()) {
                            String label = labelEntry.getKey().trim();
                            Chip chip =
                                    (Chip)
                                            LayoutInflater.from(EditNoteActivity.this)
                                                    .inflate(
                                                            R.layout.filter_chip, selectLabelsGroup, false);
                            // The chip shows the extracted label but keeps the full key as its
                            // tag, so the key survives the display change.
                            chip.setText(TagFilter.extractTagLabel(label));
                            chip.setTag(label);
                            chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            if (enabled.contains(label)) {
                                chip.setChecked(true);
                            } else {
                                chip.setChecked(false);
                            }
                            selectLabelsGroup.addView(chip);
                            chip.setOnClickListener(new EditNoteTagsListener(EditNoteActivity.this));
                        }
                    }
                });

        // Shows the image-limit notice and then the camera or gallery popup.
        attachButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(
                                        getApplicationContext(),
                                        R.string.attach_max_images,
                                        Toast.LENGTH_LONG)
                                .show();
                        showAttachMenu();
                    }
                });

        // Sets the phone icon from the state worked out above, before any tap.
        if (isPhoneEnabled) {
            phoneButton.setImageResource(R.drawable.ic_phone_enabled);
        } else {
            phoneButton.setImageResource(R.drawable.ic_phone_disabled);
        }
        phoneButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles callbacks only. callPhoneNumber is kept, and publishNote drops
                        // the number when the option is off.
                        if (isPhoneEnabled) {
                            isPhoneEnabled = false;
                            phoneButton.setImageResource(R.drawable.ic_phone_disabled);
                            Toast.makeText(
                                            getApplicationContext(),
                                            R.string.disable_note_phone_call,
                                            Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            isPhoneEnabled = true;
                            phoneButton.setImageResource(R.drawable.ic_phone_enabled);
                            Toast.makeText(
                                            getApplicationContext(),
                                            R.string.enable_note_phone_call,
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });

        pinButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pinning can be toggled only for local reach. Every other scope just gets
                        // a toast.
                        if (reachScope.equalsIgnoreCase("local")) {
                            if (isPinned) {
                                // Unpinning: the toast shows the regular cache lifetime that the
                                // current tags give the post.
                                Toast.makeText(
                                                getApplicationContext(),
                                                getResources().getString(R.string.pin_post)
                                                        + " "
                                                        + RippleUtil.formatDuration(
                                                        0L,
                                                        CacheDurationHelper.getCacheDurationMillis(
                                                                getApplicationContext(), tags),
                                                        100,
                                                        2,
                                                        false),
                                                Toast.LENGTH_SHORT)
                                        .show();
                                isPinned = false;
                            } else {
                                // Pinning: the toast shows the pinned lifetime, the remote number
                                // of days times 86400000 ms. For example, 7 days gives 604800000
                                // ms.
                                Toast.makeText(
                                                getApplicationContext(),
                                                getResources().getString(R.string.pin_post)
                                                        + " "
                                                        + RippleUtil.formatDuration(
                                                        0L,
                                                        86400000L
                                                                * RemoteConfigHelper.getPinnedNoteTtlDays(),
                                                        100,
                                                        2,
                                                        false),
                                                Toast.LENGTH_SHORT)
                                        .show();
                                isPinned = true;
                                // Pinning is withdrawn at once if another row is pinned, and the
                                // conflict dialog then decides what happens.
                                int id = AppPreferences.findOtherPinnedPost(getApplicationContext(), objectId);
                                if (id != -1) {
                                    isPinned = false;
                                    confirmUnpin(id);
                                }
                                if (isPinned) {
                                    boolean showPinUsage = AppPreferences.isPinUsageShown(getApplicationContext());
                                    if (showPinUsage) {
                                        showPinUsageDialog();
                                    } else {
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        R.string.post_service_message_to_locality,
                                                        Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            }
                            // Refreshes the icon for both branches. It also runs when a pin was
                            // withdrawn above.
                            updatePinIcon();
                        } else {
                            Toast.makeText(
                                            getApplicationContext(),
                                            R.string.cannot_pin_post_for_reach,
                                            Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

        // service for link posts
        RemoteConfigHelper.ensureInitialized();
        // ensureInitialized runs first so the remote flag can be read. The link button is shown
        // only when is_linked_notes_enabled is true.
        boolean hasLinkedNotes = RemoteConfigHelper.remoteConfig.getBoolean("is_linked_notes_enabled");
        if (hasLinkedNotes) {
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinkedHashMap<Integer, String> posts = null;
                            String[] choices =
                                    null; // list of the button options for the previous post selection
                            try {
                                // Shared post titles keyed by row id. The current post is removed
                                // so it cannot link to itself. Because the map keeps insertion
                                // order, index i of choices matches entry i of posts.
                                posts = PostStore.getSharedPostTitles(getApplicationContext());
                                try {
                                    if (objectId > -1) {
                                        posts.remove(objectId);
                                    }
                                    // An exception while loading or removing leaves posts or
                                    // choices null. That falls through to the no-posts message.
                                    choices = posts.values().toArray(new String[0]);
                                } catch (Exception e) {
                                    // ignore failure
                                }
                            } catch (Exception e) {
                                // ignore failure
                            }
                            int selectedChoice = -1; // selected previous post choice
                            // Finds the index of the current link by walking the entries in the
                            // same order as choices. For example, if the link resolves to row 12
                            // and the keys are 7, 12 and 30, choice 1 is preselected.
                            if (posts != null && linkedNoteId != null && !linkedNoteId.isEmpty()) {
                                int id =
                                        PostStore.findPostIdByVersion(getApplicationContext(), linkedNoteId);
                                int s = 0;
                                for (Map.Entry<Integer, String> entry : posts.entrySet()) {
                                    if (entry.getKey() == id) {
                                        selectedChoice = s;
                                        break;
                                    }
                                    s++;
                                }
                            }
                            // The pending link keeps the current link only when it is still
                            // listed, so a dialog opened for a post that has gone starts with no
                            // selection.
                            linkedNoteIdPending = (selectedChoice == -1 ? "" : linkedNoteId);
                            if (choices != null && choices.length > 0) {
                                MaterialAlertDialogBuilder builder =
                                        new MaterialAlertDialogBuilder(
                                                EditNoteActivity.this,
                                                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                                builder.setIcon(R.drawable.ic_flow);
                                builder.setTitle(getResources().getString(R.string.link_previous_post));
                                // The single-choice listener gets both the choices array and the
                                // map it was built from.
                                builder.setSingleChoiceItems(
                                        choices,
                                        selectedChoice,
                                        new NoteTypeSelectListener(EditNoteActivity.this, choices, posts));
                                builder.setNegativeButton(
                                        getResources().getString(R.string.cancel),
                                        new NoteDialogNoOpListener(EditNoteActivity.this));
                                builder.setPositiveButton(
                                        getResources().getString(R.string.save),
                                        new EditNoteLinkPreviousListener(EditNoteActivity.this));
                                builder.setNeutralButton(
                                        getResources().getString(R.string.clear),
                                        new EditNoteLinkClearListener(EditNoteActivity.this));
                                builder.show();
                                Toast.makeText(
                                                getApplicationContext(), R.string.choose_post_order, Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                MaterialAlertDialogBuilder builder =
                                        new MaterialAlertDialogBuilder(
                                                EditNoteActivity.this,
                                                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                                builder.setIcon(R.drawable.ic_flow);
                                builder.setTitle(getResources().getString(R.string.link_previous_post));
                                builder.setMessage(R.string.no_active_posts_to_choose_post_order);
                                builder.setPositiveButton(
                                        getResources().getString(R.string.ok),
                                        new NoteDialogCancelListener(EditNoteActivity.this));
                                builder.show();
                            }
                        }
                    });
        } else {
            // Without the remote flag, the link button is removed from the layout.
            settingsButton.setVisibility(View.GONE);
        }

        /*
         * Set post range reach
         */
        reachButton = findViewById(R.id.reach_button);
        reachButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showReachDialog(EditNoteActivity.this);
                    }
                });
        // Sets the reach icon for the range chosen in onCreate.
        updateReachIcon();
        // show current post range
        if (!autoSend) {
            // Shows the range and the area of its circle once on open, unless the note is sent
            // automatically.
            Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.post_range)
                                    + " "
                                    + RippleUtil.formatDistance(getApplicationContext(), postRange)
                                    + "\n"
                                    + getResources().getString(R.string.coverage_area)
                                    + " "
                                    + RippleUtil.formatCircleArea(postRange)
                                    + " "
                                    + getResources().getString(R.string.sq_kms),
                            Toast.LENGTH_SHORT)
                    .show();
        }

        /*
         * Set max reach
         */
        rangeSeekBar = findViewById(R.id.post_range);
        // Sets the bar's maximum and progress from postRange before the listener is attached.
        // rangeProgress is computed inside that call.
        updatePostRangeSeekBar();
        rangeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only records the value, so the range update, toast and save below run
                        // once per drag when the touch ends.
                        rangeProgress = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (reachScope.equalsIgnoreCase("local")) {
                            // Local range is the remote minimum plus progress, capped at 3000 m.
                            // For example, a minimum of 200 and progress 1300 give 1500 m.
                            postRange = RemoteConfigHelper.getPostReachRangeMin() + rangeProgress;
                            if (postRange > 3000) {
                                postRange = 3000;
                            }
                        } else if (reachScope.equalsIgnoreCase("city")) {
                            // range 5000 - 20000 meters
                            postRange = 5000 + rangeProgress;
                            // City range is 5000 m plus progress. The bar's maximum of 15000 makes
                            // 20000 m the top end, and the cap holds that top.
                            if (postRange > 20000) {
                                postRange = 20000;
                            }
                        }
                        updateReachIcon();
                        Toast.makeText(
                                        getApplicationContext(),
                                        getResources().getString(R.string.post_range)
                                                + " "
                                                + RippleUtil.formatDistance(getApplicationContext(), postRange)
                                                + "\n"
                                                + getResources().getString(R.string.coverage_area)
                                                + " "
                                                + RippleUtil.formatCircleArea(postRange)
                                                + " "
                                                + getResources().getString(R.string.sq_kms),
                                        Toast.LENGTH_SHORT)
                                .show();
                        // Saves 100 ms later on the main thread. Local ranges go to post_range and
                        // city ranges to city_post_range in the ripple_store preferences, choosing
                        // the key by the scope current when the runnable runs.
                        new Handler()
                                .postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (reachScope.equalsIgnoreCase("local")) {
                                                    Context context = getApplicationContext();
                                                    SharedPreferences.Editor editor =
                                                            context.getSharedPreferences(
                                                                            context.getString(R.string.ripple_store),
                                                                            Context.MODE_PRIVATE)
                                                                    .edit();
                                                    editor.remove("post_range");
                                                    editor.putInt("post_range", postRange);
                                                    editor.apply();
                                                } else if (reachScope.equalsIgnoreCase("city")) {
                                                    Context context = getApplicationContext();
                                                    SharedPreferences.Editor editor =
                                                            context.getSharedPreferences(
                                                                            context.getString(R.string.ripple_store),
                                                                            Context.MODE_PRIVATE)
                                                                    .edit();
                                                    editor.remove("city_post_range");
                                                    editor.putInt("city_post_range", postRange);
                                                    editor.apply();
                                                }
                                            }
                                        },
                                        100);
                        // show reach dialog at the local maximum or the city minimum
                        if ((reachScope.equalsIgnoreCase("local") && postRange == 3000)
                                || (reachScope.equalsIgnoreCase("city") && postRange == 5000)) {
                            // Dragging local to exactly 3000 m, or city back to 5000 m at progress
                            // 0, offers the other scope through the reach dialog.
                            showReachDialog(EditNoteActivity.this);
                        }
                    }
                });

        titleLayout.setEndIconOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Speech for the title uses request 40 and for the content request 41.
                        // onActivityResult appends the first recognised phrase to the field.
                        startSpeechRecognition(
                                EditNoteActivity.this,
                                40,
                                getResources().getString(R.string.input_title_via_mic));
                    }
                });

        contentLayout.setEndIconOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startSpeechRecognition(
                                EditNoteActivity.this,
                                41,
                                getResources().getString(R.string.input_content_via_mic));
                    }
                });

        // check if linked post is still relevant
        if (linkedNoteId != null && !linkedNoteId.isEmpty()) {
            // already linked, check if referenced post is active still
            int previousPostId =
                    PostStore.findPostIdByVersion(getApplicationContext(), linkedNoteId);
            boolean stillActive = false;
            if (previousPostId > -1) {
                RippleUtil.FullRecord prev = PostStore.loadPostData(getApplicationContext(), previousPostId);
                // The link stays only if the referenced row loads, has accuracy and hasCoords of
                // 1, has a non-empty rawNote time that is still in the future, and is published.
                // In any other case the link is cleared with a toast.
                if (prev != null
                        && prev.accuracy == 1
                        && prev.hasCoords == 1
                        && !prev.rawNote.equalsIgnoreCase("")
                        && RippleUtil.parseTimestamp(prev.rawNote) > System.currentTimeMillis()) {
                    if (PostStore.isPublished(getApplicationContext(), previousPostId)) {
                        stillActive = true;
                    }
                }
            }
            if (!stillActive) {
                linkedNoteId = "";
                Toast.makeText(getApplicationContext(), R.string.unlinking_inactive_post, Toast.LENGTH_LONG)
                        .show();
            }
        }

        // show network status
        if (AppPreferences.getNetworkStatus(getApplicationContext()) == 0) {
            // Warns when the stored network status is 0, but does not stop editing.
            Toast.makeText(getApplicationContext(), R.string.warning_no_network, Toast.LENGTH_SHORT)
                    .show();
        }

        // auto send message
        if (autoSend) {
            // If validation fails, publishNote returns early and the screen stays open with its
            // warning toast.
            publishNote();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press opens the discard dialog. Its yes sets discardConfirmed and calls
        // this method again, which then closes the screen with the slide animation.
        if (!discardConfirmed) {
            confirmDiscard();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Send runs the full validation and publish. The home arrow goes through the same discard
        // dialog as back.
        if (id == R.id.action_send) {
            publishNote();
            return true;
        } else if (id == android.R.id.home) {
            confirmDiscard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request 401 from the camera menu. The camera permission is checked before
        // storage, and capture starts only when both are granted.
        if (requestCode != 401) {
            return;
        }
        if (ContextCompat.checkSelfPermission(EditNoteActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Require Access to Camera.", Toast.LENGTH_SHORT)
                    .show();
        } else if (ContextCompat.checkSelfPermission(
                EditNoteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(
                            getApplicationContext(), "Require Access to Your Storage.", Toast.LENGTH_SHORT)
                    .show();
        } else {
            showCameraIntent();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the location title, which may have changed while another screen was on top.
        super.onResume();
        // refresh the location title
        locationInfo.setText(LocationPrefs.getLocationTitle(getApplicationContext()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the capture path only while a camera request is pending.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding creates the service if needed. isServiceBound records whether bindService
        // accepted the request, and onServiceConnected sets it again.
        isServiceBound = bindService(
                new Intent(this, UpdatesForegroundService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // The flag prevents unbinding when the bind call did not succeed.
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
        super.onStop();
    }

    //region Location

    public UpdatesForegroundService locationService = null;

    // Monitors the state of the connection to the service.
    public boolean isServiceBound = false;
    /**
     * locationService is set when the connection completes and cleared on disconnect. Every
     * fetchLastLocation call in this class reads it directly, so those paths depend on this
     * connection.
     */
    public final ServiceConnection serviceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    UpdatesForegroundService.LocalBinder binder =
                            (UpdatesForegroundService.LocalBinder) service;
                    locationService = binder.getService();
                    isServiceBound = true;
                    // Without live location, each new connection triggers one last-location fetch.
                    if (!LocationPrefs.isLiveLocationEnabled(getApplicationContext())) {
                        locationService.fetchLastLocation();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    locationService = null;
                    isServiceBound = false;
                }
            };

    /**
     * Opens the location dialog. It resets the pending fixed locations, stores the dialog views in
     * the activity fields, checks the box for the stored mode and attaches a listener to every box
     * and map button.
     */
    public static void showLocationSettings(EditNoteActivity activity) {
        activity.homeLatLng = null;
        activity.workLatLng = null;
        activity.parentsLatLng = null;
        MaterialAlertDialogBuilder builder;
        AlertDialog dialog;
        builder = new MaterialAlertDialogBuilder(activity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.location_nearby);
        builder.setTitle(activity.getResources().getString(R.string.set_location_title));
        builder.setView(R.layout.location_settings);
        builder.setNegativeButton(
                activity.getResources().getString(R.string.cancel), new NoteDialogDismissListener(activity));
        // The positive button is given a null listener and its own click listener after show, so a
        // tap does not dismiss the dialog automatically. SaveLocationsClickListener receives the
        // dialog.
        builder.setPositiveButton(activity.getResources().getString(R.string.save), null);
        dialog = builder.show();
        Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(
                new SaveLocationsClickListener(activity, dialog));
        activity.locationSettingInfo = dialog.findViewById(R.id.location_setting_info);
        activity.liveLocationCheckbox = dialog.findViewById(R.id.live_location_checkbox);
        activity.homeFixedLocationCheckbox = dialog.findViewById(R.id.home_fixed_location_checkbox);
        activity.homeFixedLocationButton = dialog.findViewById(R.id.home_fixed_location_button);
        activity.workFixedLocationCheckbox = dialog.findViewById(R.id.work_fixed_location_checkbox);
        activity.workFixedLocationButton = dialog.findViewById(R.id.work_fixed_location_button);
        activity.parentsFixedLocationCheckbox = dialog.findViewById(R.id.parents_fixed_location_checkbox);
        activity.parentsFixedLocationButton = dialog.findViewById(R.id.parents_fixed_location_button);
        // All four boxes are cleared first. If live location is off and the stored mode is not 2,
        // 3 or 4, none is checked and the info text stays as the layout set it.
        activity.liveLocationCheckbox.setChecked(false);
        activity.homeFixedLocationCheckbox.setChecked(false);
        activity.workFixedLocationCheckbox.setChecked(false);
        activity.parentsFixedLocationCheckbox.setChecked(false);
        if (LocationPrefs.isLiveLocationEnabled(activity.getApplicationContext())) {
            activity.locationSettingInfo.setText(R.string.location_settings_live);
            activity.liveLocationCheckbox.setChecked(true);
        } else {
            // 2 = home, 3 = work, 4 = parents
            int mode =
                    LocationPrefs.getFixedLocationType(activity.getApplicationContext());
            if (mode == 2) {
                activity.locationSettingInfo.setText(R.string.location_settings_fixed_home);
                activity.homeFixedLocationCheckbox.setChecked(true);
            } else if (mode == 3) {
                activity.locationSettingInfo.setText(R.string.location_settings_fixed_work);
                activity.workFixedLocationCheckbox.setChecked(true);
            } else if (mode == 4) {
                activity.locationSettingInfo.setText(R.string.location_settings_fixed_parents);
                activity.parentsFixedLocationCheckbox.setChecked(true);
            }
        }
        activity.liveLocationCheckbox.setOnClickListener(new LiveLocationClickListener(activity));
        activity.homeFixedLocationCheckbox.setOnClickListener(
                new HomeLocationClickListener(activity));
        activity.workFixedLocationCheckbox.setOnClickListener(
                new WorkFixedLocationClickListener(activity));
        activity.parentsFixedLocationCheckbox.setOnClickListener(
                new ParentsFixedLocationClickListener(activity));
        // The home, work and parents map buttons each get their own listener object built with the
        // activity.
        activity.homeFixedLocationButton.setOnClickListener(
                new EditNoteClickListener(activity));
        activity.workFixedLocationButton.setOnClickListener(
                new EditNoteTypeClickListener(activity));
        activity.parentsFixedLocationButton.setOnClickListener(
                new EditNoteLocationClickListener(activity));
        // Fetches the last location immediately, which requires the service to be connected.
        activity.locationService.fetchLastLocation();
    }

    public static void showReachDialog(EditNoteActivity activity) {
        // Copies the committed scope into reachSettingReachScope. The Set button's
        // EditNoteRangeDialogListener receives the activity holding it.
        activity.reachSettingReachScope = activity.reachScope;
        MaterialAlertDialogBuilder builder;
        AlertDialog dialog;
        builder = new MaterialAlertDialogBuilder(activity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.reach_dark_grey);
        builder.setTitle(activity.getResources().getString(R.string.post_reach_title));
        builder.setView(R.layout.reach_settings);
        builder.setNegativeButton(
                activity.getResources().getString(R.string.cancel), new EditNoteEmptyListener(activity));
        builder.setNeutralButton(
                activity.getResources().getString(R.string.earn), new InviteClickListener(activity));
        builder.setPositiveButton(
                activity.getResources().getString(R.string.set), new EditNoteRangeDialogListener(activity));
        dialog = builder.show();
        activity.reachSettingInfo = dialog.findViewById(R.id.reach_setting_info);
        activity.localReachCheckbox = dialog.findViewById(R.id.local_reach_checkbox);
        activity.cityReachCheckbox = dialog.findViewById(R.id.city_reach_checkbox);
        activity.pointsInfo = dialog.findViewById(R.id.points_info);
        // The city option shows the remote price in points, and the points line shows the current
        // balance.
        String cityPostInfo =
                activity.getResources().getString(R.string.post_city)
                        + " - "
                        + RemoteConfigHelper.getPointsCityPost()
                        + " "
                        + activity.getResources().getString(R.string.points_per_post);
        activity.cityReachCheckbox.setText(cityPostInfo);
        String pointsInfo =
                activity.getResources().getString(R.string.you_have)
                        + " "
                        + AppPreferences.getPoints(activity.getApplicationContext())
                        + " "
                        + activity.getResources().getString(R.string.points)
                        + ". "
                        + activity.getResources().getString(R.string.earn_more);
        activity.pointsInfo.setText(pointsInfo);
        activity.localReachCheckbox.setChecked(false);
        activity.cityReachCheckbox.setChecked(false);
        // Only the box of the current scope is checked, with its top distance: 3000 m for local,
        // 20000 m for city. Country and world check neither box.
        if (activity.reachSettingReachScope.equalsIgnoreCase("local")) {
            String reachInfo =
                    activity.getResources().getString(R.string.reach_setting_local)
                            + " "
                            + RippleUtil.formatDistance(activity.getApplicationContext(), 3000);
            activity.reachSettingInfo.setText(reachInfo);
            activity.localReachCheckbox.setChecked(true);
        } else if (activity.reachSettingReachScope.equalsIgnoreCase("city")) {
            String reachInfo =
                    activity.getResources().getString(R.string.reach_setting_city)
                            + " "
                            + RippleUtil.formatDistance(activity.getApplicationContext(), 20000);
            activity.reachSettingInfo.setText(reachInfo);
            activity.cityReachCheckbox.setChecked(true);
        }
        // The local and city boxes each get a listener object built with the activity.
        activity.localReachCheckbox.setOnClickListener(new ReachLocalClickListener(activity));
        activity.cityReachCheckbox.setOnClickListener(new ReachToggleListener(activity));
    }

    /**
     * Starts the system speech recognizer with the default locale and the free-form model. The
     * caller's request code routes the result in onActivityResult.
     */
    public static void startSpeechRecognition(EditNoteActivity activity, int requestCode, String prompt) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        try {
            // A device with no recognizer throws ActivityNotFoundException, which is turned into a
            // toast.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            ((me.drakeet.support.toast.ToastCompat) me.drakeet.support.toast.ToastCompat.makeText(
                            activity.getApplicationContext(),
                            R.string.speech_to_text_not_supported,
                            Toast.LENGTH_SHORT))
                    .show();
        }
    }

    public static void launchLocationPicker(EditNoteActivity activity, int mode) {
        LatLng fixedLatLng = null;
        // The start point is the stored fixed location for the mode (2 home, 3 work, 4 parents).
        // If none is stored, it is the last system location, then the last fixed location, and
        // otherwise the picker opens with no start point.
        if (mode == 2) {
            fixedLatLng =
                    LocationPrefs.getFixedHomeLocation(activity.getApplicationContext());
        } else if (mode == 3) {
            fixedLatLng =
                    LocationPrefs.getFixedWorkLocation(activity.getApplicationContext());
        } else if (mode == 4) {
            fixedLatLng =
                    LocationPrefs.getFixedParentsLocation(
                            activity.getApplicationContext());
        }
        if (fixedLatLng == null && LocationPrefs.lastLocation != null) {
            fixedLatLng =
                    new LatLng(
                            LocationPrefs.lastLocation.getLatitude(),
                            LocationPrefs.lastLocation.getLongitude());
        }
        if (fixedLatLng == null && LocationPrefs.lastFixedLocation != null) {
            fixedLatLng =
                    new LatLng(
                            LocationPrefs.lastFixedLocation.getLatitude(),
                            LocationPrefs.lastFixedLocation.getLongitude());
        }
        LocationPickerActivity.Builder locationPickerActivity;
        // Both branches start the picker at the same location. Only modes other than 4 also call
        // computeBounds with 5000 around it.
        if (fixedLatLng != null) {
            if (mode == 4) {
                locationPickerActivity = new LocationPickerActivity.Builder().withLocation(fixedLatLng);
            } else {
                LocationPrefs.computeBounds(fixedLatLng, 5000);
                locationPickerActivity = new LocationPickerActivity.Builder().withLocation(fixedLatLng);
            }
        } else {
            locationPickerActivity = new LocationPickerActivity.Builder();
        }
        // Picker options: it returns OK when back is pressed, hides the city, zip code, voice
        // search and unnamed roads, and enables time-zone lookup.
        Intent locationPickerIntent =
                locationPickerActivity
                        .withGeolocApiKey(activity.getResources().getString(R.string.maps_api_key))
                        .withLegacyLayout()
                        .shouldReturnOkOnBackPressed()
                        .withCityHidden()
                        .withZipCodeHidden()
                        .withGoogleTimeZoneEnabled()
                        .withVoiceSearchHidden()
                        .withUnnamedRoadHidden()
                        .build(activity.getApplicationContext());
        // The request code tells onActivityResult which location was picked. The home and work
        // notices state the 200 m rule that the result handler enforces. The parents notice states
        // a 10-day figure.
        if (mode == 2) {
            activity.startActivityForResult(locationPickerIntent, activity.homeLocationRequestCode);
            StringBuilder builder = new StringBuilder();
            builder.append(
                    activity.getResources()
                            .getString(R.string.info_max_fixed_location_distance_from_current_1));
            builder.append(" ");
            builder.append(200);
            builder.append(" ");
            MessageUtils.appendAndToast(
                    builder,
                    activity.getResources()
                            .getString(R.string.info_max_fixed_location_distance_from_current_2),
                    activity.getApplicationContext(),
                    1);
        } else if (mode == 3) {
            activity.startActivityForResult(locationPickerIntent, activity.workLocationRequestCode);
            StringBuilder builder = new StringBuilder();
            builder.append(
                    activity.getResources()
                            .getString(R.string.info_max_fixed_location_distance_from_current_1));
            builder.append(" ");
            builder.append(200);
            builder.append(" ");
            MessageUtils.appendAndToast(
                    builder,
                    activity.getResources()
                            .getString(R.string.info_max_fixed_location_distance_from_current_2),
                    activity.getApplicationContext(),
                    1);
        } else if (mode == 4) {
            activity.startActivityForResult(locationPickerIntent, activity.parentsLocationRequestCode);
            StringBuilder builder = new StringBuilder();
            builder.append(
                    activity.getResources().getString(R.string.info_parents_location_change_max_days));
            builder.append(" ");
            builder.append(10);
            builder.append(" ");
            MessageUtils.appendAndToast(
                    builder,
                    activity.getResources().getString(R.string.days),
                    activity.getApplicationContext(),
                    1);
        }
        activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        // Refreshes the last location so the 200 m check in onActivityResult has a current fix.
        // This needs the service to be connected.
        activity.locationService.fetchLastLocation();
    }
    //endregion

    public final void showTagInfo(String tags) {
        // Empty tags show nothing. Otherwise a long toast describes the post's audience.
        if (!tags.isEmpty()) {
            String audienceInfo = LabelHelper.describePostAudience(getApplicationContext(), tags);
            Toast.makeText(getApplicationContext(), audienceInfo, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the chip group from scratch. An empty string shows the hint instead, which also
     * avoids a single blank chip from splitting "".
     */
    public final void renderTagChips(String tags) {
        tagLabelsGroup.removeAllViews();
        if (!tags.isEmpty()) {
            tagContentHint.setVisibility(View.GONE);
            // Each comma entry becomes a display-only chip. For example, "a,b" yields two chips
            // keyed a and b.
            String[] chips = tags.split(",");
            for (String character : chips) {
                Chip chip =
                        (Chip)
                                LayoutInflater.from(EditNoteActivity.this)
                                        .inflate(R.layout.input_chip, tagLabelsGroup, false);
                chip.setText(TagFilter.extractTagLabel(character));
                chip.setTag(character);
                chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                chip.setCheckable(false);
                chip.setClickable(false);
                tagLabelsGroup.addView(chip);
                // For a self-owned entry, the part before the first semicolon is passed to
                // LabelHelper.loadLabel.
                boolean isOwnerId = LabelHelper.isValidLabelEntry(character);
                if (isOwnerId) {
                    // self tag, mark as used
                    String selfGroup = character.split(";")[0];
                    LabelHelper.loadLabel(getApplicationContext(), selfGroup, null);
                }
            }
        } else {
            tagContentHint.setVisibility(View.VISIBLE);
        }
    }

    //region Pinned and Locked posts and actions

    public final void disablePinForReach() {
        // Used when reach moves beyond local. It unpins with a toast if the post was pinned, then
        // dims the button.
        if (isPinned) {
            Toast.makeText(getApplicationContext(), R.string.unpin_post_for_reach, Toast.LENGTH_SHORT)
                    .show();
        }
        isPinned = false;
        updatePinIcon();
        // Must come after updatePinIcon, which resets the alpha to 0.45.
        pinButton.setAlpha(0.18f);
    }

    public final void updateMaxReachInfo() {
        // Other scopes leave the previous text in place.
        if (reachScope.equalsIgnoreCase("local")) {
            maxReachInfo.setText(RippleUtil.formatKm(3000));
        } else if (reachScope.equalsIgnoreCase("city")) {
            maxReachInfo.setText(RippleUtil.formatKm(20000));
        }
    }

    public final void updatePinIcon() {
        // A pinned post shows the pin tilted 25 degrees. Both states reset the alpha to 0.45.
        if (isPinned) {
            pinButton.setImageResource(R.drawable.ic_pin);
            pinButton.setAlpha(0.45f);
            pinButton.setRotation(25.0f);
        } else {
            pinButton.setImageResource(R.drawable.ic_pin_off);
            pinButton.setAlpha(0.45f);
            pinButton.setRotation(0.0f);
        }
    }

    /**
     * Handles a conflict with another pinned row id. Unpin opens that post in a new editor as
     * EDIT. Remove deletes it and pins the current post. Cancel only closes the dialog.
     */
    public final void confirmUnpin(final int id) {
        // Reads the other post's title directly, so the id must resolve to a stored record.
        final String pinnedTitle = PostStore.loadPostData(getApplicationContext(), id).subheader;
        String title = getResources().getString(R.string.unpin_pinned_note_confirm_dialog_title_label);
        String message =
                getResources()
                        .getString(R.string.unpin_pinned_note_confirm_dialog_message_label_prefix)
                        + " '"
                        + pinnedTitle
                        + "' "
                        + getResources()
                        .getString(R.string.unpin_pinned_note_confirm_dialog_message_label_suffix);
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(
                        this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.ic_pin_off_dark_grey);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(
                getString(R.string.unpin),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(
                                getApplicationContext(),
                                R.string.unpin_pinned_note_upin_message_label,
                                Toast.LENGTH_LONG)
                                .show();
                        // The other post opens in a fresh editor as an edit, and this editor stays
                        // underneath with its pin off.
                        Intent intent = new Intent(EditNoteActivity.this, EditNoteActivity.class);
                        intent.putExtra("type", "EDIT");
                        intent.putExtra("object_id", id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                    }
                });
        builder.setNegativeButton(
                getString(R.string.remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with remove
                        boolean deleteOnlyLocal = false;
                        // Deletes the other post with the flag false. With that post gone, the
                        // current post takes the pin.
                        PostStore.deletePost(getApplicationContext(), id, deleteOnlyLocal);
                        StringBuilder text = MessageUtils.newBuilder("'");
                        MessageUtils.appendAll(text, pinnedTitle, "'", " ");
                        Toast.makeText(
                                getApplicationContext(),
                                text.append(getResources().getString(R.string.unpin_pinned_note_remove_message_label))
                                        .toString(),
                                Toast.LENGTH_LONG)
                                .show();
                        isPinned = true;
                        updatePinIcon();
                    }
                });
        builder.setNeutralButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public final void showPinUsageDialog() {
        // The message sets the pinned lifetime, in remote days, against the regular cache lifetime
        // for the current tags. Both are formatted by RippleUtil.formatDuration with the same
        // arguments.
        String pinnedPostInfo =
                getResources().getString(R.string.pinned_post_dialog_title_label);
        String pinnedPostMessage =
                getResources()
                        .getString(R.string.pinned_post_dialog_message_label_prefix)
                        + " "
                        + RippleUtil.formatDuration(
                        0L, RemoteConfigHelper.getPinnedNoteTtlDays() * 86400000L, 100, 2, false)
                        + getResources().getString(R.string.pinned_post_dialog_message_label_suffix)
                        + " "
                        + RippleUtil.formatDuration(
                        0L,
                        CacheDurationHelper.getCacheDurationMillis(getApplicationContext(), tags),
                        100,
                        2,
                        false);
        // The view is inflated before the dialog is built, so its checkbox can be wired after
        // show.
        View dialogView = getLayoutInflater().inflate(R.layout.pin_post_usage, null);
        CheckBox dontShowAgain = dialogView.findViewById(R.id.dont_show_again_checkbox);
        TextView pinPostInfo = dialogView.findViewById(R.id.pin_post_info);
        pinPostInfo.setText(pinnedPostMessage);
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(
                        this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.ic_pin_dark_grey);
        builder.setTitle(pinnedPostInfo);
        builder.setView(dialogView);
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
        // Checking don't-show-again stores false for pin usage, so later pins get the short toast
        // instead. Unchecking stores true again.
        dontShowAgain.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppPreferences.setPinUsageShown(getApplicationContext(), !isChecked);
                    }
                });
    }
    //endregion

    //region Post range control

    public final void updateReachIcon() {
        // Four icon levels by range: up to 600, 1800, 3000 and 20000 m. For example, 1500 m gives
        // level 2 and 5000 m level 4. Ranges above 20000 keep the current icon.
        if (postRange <= 600) {
            reachButton.setImageResource(R.drawable.reach_level_1);
        } else if (postRange <= 1800) {
            reachButton.setImageResource(R.drawable.reach_level_2);
        } else if (postRange <= 3000) {
            reachButton.setImageResource(R.drawable.reach_level_3);
        } else if (postRange <= 20000) {
            reachButton.setImageResource(R.drawable.reach_level_4);
        }
    }

    public final void updatePostRangeSeekBar() {
        // Turns postRange into an offset from the scope minimum. For example, local with a remote
        // minimum of 100 and a range of 1000 gives a maximum of 2900 and progress 900. Other
        // scopes leave the bar unchanged.
        if (reachScope.equalsIgnoreCase("local")) {
            rangeSeekBar.setMax(3000 - RemoteConfigHelper.getPostReachRangeMin());
            rangeProgress = postRange - RemoteConfigHelper.getPostReachRangeMin();
            rangeSeekBar.setProgress(rangeProgress);
        } else if (reachScope.equalsIgnoreCase("city")) {
            // range 5000 - 20000 meters
            rangeSeekBar.setMax(15000);
            // City example: a range of 12000 m gives progress 7000 out of 15000.
            rangeProgress = postRange - 5000;
            rangeSeekBar.setProgress(rangeProgress);
        }
    }
    //endregion

    //region Save and upload image

    public final void showAttachMenu() {
        PopupMenu attachMenu = new PopupMenu(this, attachButton);
        attachMenu.getMenuInflater().inflate(R.menu.attach_image_menu, attachMenu.getMenu());
        attachMenu.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent;
                        switch (item.getItemId()) {
                            case R.id.attach_image_camera:
                                // The camera needs the camera and storage permissions. Missing
                                // ones are requested with code 401 and onRequestPermissionsResult
                                // starts capture once both are granted. With both already granted,
                                // the camera opens at once.
                                boolean permissionsGranted = true;
                                Context context = getApplicationContext();
                                int permissionWriteStorage =
                                        ContextCompat.checkSelfPermission(
                                                context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                int permissionCamera =
                                        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                                List<String> listPermissionsNeeded = new ArrayList<>();
                                if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                                    listPermissionsNeeded.add(Manifest.permission.CAMERA);
                                }
                                if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
                                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                                if (!listPermissionsNeeded.isEmpty()) {
                                    permissionsGranted = false;
                                    ActivityCompat.requestPermissions(
                                            EditNoteActivity.this,
                                            listPermissionsNeeded.toArray(
                                                    new String[listPermissionsNeeded.size()]),
                                            401);
                                }
                                if (permissionsGranted) {
                                    showCameraIntent();
                                }
                                break;
                            case R.id.attach_image_gallery:
                                intent =
                                        new Intent(
                                                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // A gallery pick returns with request code 43.
                                startActivityForResult(intent, 43);
                                break;
                            default:
                        }
                        return true;
                    }
                });
        // Lets RippleUtil adjust the popup's menu icons before it is shown.
        RippleUtil.decorateMenuIcons(EditNoteActivity.this, attachMenu);
        attachMenu.show();
    }

    public final void showCameraIntent() {
        // Nothing happens when no app handles image capture or the file cannot be created.
        // Otherwise the camera writes to photoFile through the app's FileProvider authority and
        // returns with request code 42.
        Intent cameraInIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraInIntent.resolveActivity(getPackageManager()) != null) {
            // Cleared first so a failed createImageFile leaves null rather than an earlier file.
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {
            }
            if (photoFile != null) {
                Uri photoUri =
                        FileProvider.getUriForFile(
                                this, "com.garranix.ripple.fileprovider", photoFile);
                cameraInIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(cameraInIntent, 42);
            }
        }
    }

    public final File createImageFile() throws IOException {
        // Builds a prefix JPEG_ followed by the yyyyMMdd_HHmmss local time and an underscore.
        // createTempFile appends a unique part and .jpg inside the app's external Pictures
        // directory.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = formatter.format(new Date());
        String prefix = MessageUtils.concat("JPEG_", format, "_");
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile(prefix, ".jpg", storageDir);
        file.getAbsolutePath();
        return file;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes by request code: 42 camera, 43 gallery, 40 and 41 speech for title and content,
        // and the three location-picker codes.
        if (requestCode == 42) {
            // camera image captured
            if (resultCode == Activity.RESULT_OK) {
                // save to local gallery
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Relies on photoFile set by showCameraIntent, or restored in onCreate after
                // recreation. The media scan broadcast makes the file visible to gallery apps.
                Uri contentUri = Uri.fromFile(photoFile);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
                // show image prompt
                showAttachImageDialog(photoFile);
            }
        } else if (requestCode == 43) {
            // gallery image selected
            if (data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {
                // FileUtils.getPath resolves the content URI to a file path for the upload dialog.
                String imagePath = FileUtils.getPath(EditNoteActivity.this, data.getData());
                // A path that cannot be resolved is reported instead of opening the dialog.
                if (imagePath == null) {
                    Toast.makeText(getApplicationContext(), "Unable to attach this image.", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                showAttachImageDialog(new File(imagePath));
            }
        } else if (requestCode == 40) {
            // get speech to text result for title
            if (data != null && resultCode == Activity.RESULT_OK) {
                ArrayList<String> result =
                        data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Takes the top result and inserts a space only when both texts are non-empty. For
                // example, "Lost cat" plus "near park" gives "Lost cat near park".
                String titleText = result.get(0);
                String existingText = titleEdit.getText().toString();
                if (existingText != null
                        && !existingText.equalsIgnoreCase("")
                        && titleText != null
                        && !titleText.equalsIgnoreCase("")) {
                    existingText = existingText + " ";
                }
                titleEdit.setText(existingText + titleText);
            }
        } else if (requestCode == 41) {
            // get speech to text result for content
            if (data != null && resultCode == Activity.RESULT_OK) {
                ArrayList<String> result =
                        data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Same joining rule as the title, applied to the content field.
                String contentText = result.get(0);
                String existingText = contentEdit.getText().toString();
                if (existingText != null
                        && !existingText.equalsIgnoreCase("")
                        && contentText != null
                        && !contentText.equalsIgnoreCase("")) {
                    existingText = existingText + " ";
                }
                contentEdit.setText(existingText + contentText);
            }
        } else if (requestCode == homeLocationRequestCode
                || requestCode == workLocationRequestCode
                || requestCode == parentsLocationRequestCode) {
            // fixed location picked
            if (resultCode == Activity.RESULT_OK) {
                locationService.fetchLastLocation(); // get user current location
                // The intent is copied to a final local so the delayed runnable can read the
                // picked coordinates.
                final Intent finalData = data;
                // Runs 500 ms later, after the fetch above has had time to update lastLocation.
                // Missing coordinates read as 0.0.
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        double latitude = finalData.getDoubleExtra("latitude", 0.0);
                                        double longitude = finalData.getDoubleExtra("longitude", 0.0);
                                        LatLng locationLatLng = new LatLng(latitude, longitude);
                                        Location lastSysLocation = LocationPrefs.lastLocation;
                                        // check provided location is in range 200 meters from user current
                                        // location
                                        if (requestCode != parentsLocationRequestCode
                                                && lastSysLocation != null) {
                                            // Home and work must lie within 200 m of the last
                                            // system location. Parents is exempt, and the check is
                                            // skipped when no system location exists.
                                            if (!LocationPrefs.isWithinRange(
                                                    lastSysLocation,
                                                    LocationPrefs.toLocation(locationLatLng),
                                                    200,
                                                    true)) {
                                                Toast.makeText(
                                                                getApplicationContext(),
                                                                getResources()
                                                                        .getString(R.string.warning_fixed_location_not_set)
                                                                        + "\n\n"
                                                                        + getResources()
                                                                        .getString(
                                                                                R.string
                                                                                        .info_max_fixed_location_distance_from_current_1)
                                                                        + " 200 "
                                                                        + getResources()
                                                                        .getString(
                                                                                R.string
                                                                                        .info_max_fixed_location_distance_from_current_2),
                                                                Toast.LENGTH_LONG)
                                                        .show();
                                                return;
                                            }
                                        }
                                        // Stores the pick in its pending field and lights its
                                        // button. These button fields exist only once
                                        // showLocationSettings has run.
                                        if (requestCode == homeLocationRequestCode) {
                                            // Home location
                                            homeLatLng = locationLatLng;
                                            homeFixedLocationButton.setImageResource(R.drawable.ic_home);
                                            homeFixedLocationButton.setAlpha(
                                                    Float.parseFloat(
                                                            getResources().getString(R.string.location_button_alpha)));
                                        } else if (requestCode == workLocationRequestCode) {
                                            // Work location
                                            workLatLng = locationLatLng;
                                            workFixedLocationButton.setImageResource(R.drawable.ic_work);
                                            workFixedLocationButton.setAlpha(
                                                    Float.parseFloat(
                                                            getResources().getString(R.string.location_button_alpha)));
                                        } else if (requestCode == parentsLocationRequestCode) {
                                            // Parents location
                                            parentsLatLng = locationLatLng;
                                            parentsFixedLocationButton.setImageResource(
                                                    R.drawable.family_help);
                                            parentsFixedLocationButton.setAlpha(
                                                    Float.parseFloat(
                                                            getResources()
                                                                    .getString(R.string.location_button_alpha_png)));
                                        }
                                    }
                                },
                                500);
            }
        }
    }

    public final void showAttachImageDialog(final File imageFile) {
        // Shows the chosen file in a rounded preview and asks whether to upload it. Yes opens a
        // progress dialog that cannot be cancelled and passes the file to
        // FileUtils.updateImageFile with a NoteImageUploadListener holding that progress dialog.
        View dialogView = LayoutInflater.from(EditNoteActivity.this).inflate(R.layout.attach_image, null);
        ShapeableImageView imageView = dialogView.findViewById(R.id.attach_picture);
        float radius = getResources().getDimension(R.dimen.image_corner_radius);
        ShapeAppearanceModel.Builder shapeBuilder =
                new ShapeAppearanceModel.Builder(imageView.getShapeAppearanceModel());
        shapeBuilder.setAllCorners(0, radius);
        imageView.setShapeAppearanceModel(shapeBuilder.build());
        // Glide decodes the file at a size suited to the preview.
        Glide.with(getApplicationContext()).load(imageFile).into(imageView);
        MaterialAlertDialogBuilder builder;
        builder = new MaterialAlertDialogBuilder(EditNoteActivity.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.ic_image_dark_grey);
        builder.setTitle(getString(R.string.image_confirm_dialog_upload_title_label));
        builder.setView(dialogView);
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setCancelable(false) keeps the progress dialog on screen until code holding it
                // closes it.
                ProgressDialog progressDialog = new ProgressDialog(EditNoteActivity.this);
                progressDialog.setMessage(getString(R.string.note_image_progress_dialog_upload));
                progressDialog.setCancelable(false);
                progressDialog.show();
                FileUtils.updateImageFile(EditNoteActivity.this,
                        1,
                        "",
                        imageFile,
                        new NoteImageUploadListener(EditNoteActivity.this, progressDialog));
            }
        });
        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public final void loadImagePreview() {
        // Shows the preview area in place of the water icon, and the spinner while Glide loads
        // attachedImageUrl.
        imageContent.setVisibility(View.VISIBLE);
        imageProgress.setVisibility(View.VISIBLE);
        rippleWaterIcon.setVisibility(View.GONE);
        RequestBuilder<Drawable> glideBuilder =
                Glide.with(getApplicationContext()).load(attachedImageUrl);
        // The spinner is hidden on both success and failure. Returning false leaves Glide to set
        // the image or error itself.
        glideBuilder.listener(
                new RequestListener() {
                    @Override
                    public boolean onLoadFailed(
                            GlideException e, Object model, Target target, boolean isFirstResource) {
                        imageProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            Object resource,
                            Object model,
                            Target target,
                            DataSource dataSource,
                            boolean isFirstResource) {
                        Drawable drawable = (Drawable) resource;
                        imageProgress.setVisibility(View.GONE);
                        return false;
                    }
                });
        glideBuilder.into(imageContent);
        imageContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    //endregion

    public final void confirmDiscard() {
        // The wording depends on the mode: edit and re-post warn about losing edits, every other
        // mode about discarding the note. Yes sets discardConfirmed and re-enters onBackPressed,
        // and No only closes the dialog.
        String title = getResources().getString(R.string.edit_note_confirm_dialog_discard_title_label);
        String message =
                getResources()
                        .getString(R.string.edit_note_confirm_dialog_discard_message_label);
        if (noteType != null
                && (noteType.equalsIgnoreCase("EDIT")
                || noteType.equalsIgnoreCase("RE-POST"))) {
            title =
                    getResources()
                            .getString(R.string.edit_note_confirm_dialog_discard_edits_title_label);
            message =
                    getResources()
                            .getString(
                                    R.string.edit_note_confirm_dialog_discard_edits_message_label);
        }
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(
                        this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.ic_cancel_dark_grey);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(
                getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardConfirmed = true;
                        EditNoteActivity.this.onBackPressed();
                    }
                });
        builder.setNegativeButton(
                getString(android.R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Validates tags, title and content, and checks both sign-in states. It then works out ids,
     * key changes, the chat group, custom-tag data, lifetime and member status, publishes, and
     * finishes. Any failed check returns early with the screen still open.
     */
    public final void publishNote() {
        // filter visible labels
        tags = LabelHelper.filterVisibleLabels(getApplicationContext(), tags);
        previousTags = tags;
        visibility = LabelHelper.getCertifiedLabelId(getApplicationContext(), tags);
        renderTagChips(tags);

        // check tag list
        int tagSize = tagLabelsGroup.getChildCount();
        // Tags are filtered and re-rendered first because the limits count the chip views. One or
        // two tags are accepted. Zero turns the add button red, and more than two shows the
        // maximum.
        if (tagSize == 0) {
            addLabelsButton.setAlpha(1.0f);
            addLabelsButton.setImageResource(R.drawable.ic_add_circle_outline_red);
            Toast.makeText(getApplicationContext(), R.string.tag_post, Toast.LENGTH_SHORT).show();
            return;
        } else if (tagSize > 2) {
            Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.max)
                                    + " 2 "
                                    + getResources().getString(R.string.tags_can_set),
                            Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // At most one self-owned label is allowed per post.
        int selfOwned = LabelHelper.countValidLabels(tags);
        if (selfOwned > 1) {
            Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.max)
                                    + " 1 "
                                    + getResources().getString(R.string.custom_tags_can_set),
                            Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        String title;
        String content;

        // get note title
        title = titleEdit.getText().toString().trim();
        // The title is trimmed, required, single-line and at most 30 characters. For example, a
        // 31-character title is refused.
        if (title.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.warning_title_required, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            if (title.contains("\n")) {
                Toast.makeText(
                                getApplicationContext(),
                                R.string.warning_title_should_be_single_line,
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (title.length() > 30) {
                Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.warning_title_max_length) + " 30",
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }

        // get note content
        content = contentEdit.getText().toString().trim();
        // The content is trimmed and required.
        if (content.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.warning_content_required, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            // check max lines
            int lines = content.length() - content.replace("\n", "").length();
            // Counts line breaks by comparing lengths with and without "\n". For example,
            // "a\nb\nc" has 2, so 51 breaks, which is 52 lines, is the first refused count.
            if (lines > 50) {
                Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.warning_max_content_lines)
                                        + " 50 "
                                        + getResources().getString(R.string.lines),
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The content length limit of 500 characters applies after trimming.
            if (content.length() > 500) {
                Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.warning_max_content_length) + " 500",
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }

        // Shows the range and its area once more before publishing.
        Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.post_range)
                                + " "
                                + RippleUtil.formatDistance(getApplicationContext(), postRange)
                                + "\n"
                                + getResources().getString(R.string.coverage_area)
                                + " "
                                + RippleUtil.formatCircleArea(postRange)
                                + " "
                                + getResources().getString(R.string.sq_kms),
                        Toast.LENGTH_SHORT)
                .show();

        // show network status
        if (AppPreferences.getNetworkStatus(getApplicationContext()) == 0) {
            // Only a warning: publishing continues without a network.
            Toast.makeText(getApplicationContext(), R.string.warning_no_network, Toast.LENGTH_SHORT)
                    .show();
        }

        // A signed-in Firebase user is required. Without one, publishing stops with no message.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseCurrentUser = mAuth.getCurrentUser();
        boolean canSend = firebaseCurrentUser != null;
        if (!canSend) {
            return;
        }

        // If the chat manager has no user, it is restored from the serialized file. Without that
        // file, a toast appears, the login screen opens and publishing stops.
        canSend = ChatManager.getInstance().isUserLogged();
        if (!canSend) {
            // restore configuration from file
            IChatUser currentLoggedUser =
                    (IChatUser) IOUtils.getObjectFromFile(
                            getApplicationContext(), "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
            if (currentLoggedUser != null) {
                ChatManager.getInstance().setLoggedUser(currentLoggedUser);
                canSend = true;
            } else {
                // user data lost, login needed
                Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.user_not_logged_in),
                                Toast.LENGTH_LONG)
                        .show();
                startActivity(new Intent(EditNoteActivity.this, AuthenticationActivity.class));
            }
        }

        if (!canSend) {
            return;
        }
        // The logged user supplies the owner id, display name and default phone.
        IChatUser user = ChatManager.getInstance().getLoggedUser();
        String userId = user.getId();
        String userName = user.getFullName();
        String phoneNo = user.getPhoneNumber();
        // A callback number set on this note replaces the profile phone.
        if (!callPhoneNumber.isEmpty()) {
            phoneNo = callPhoneNumber;
        }

        // verify type of note (new or change)
        if (noteType.equalsIgnoreCase("NEW_NOTE")) {
            // A new note uses one fresh push id as both start and end.
            String idSeed = PushIdGenerator.nextPushId();
            postStartTime = idSeed;
            postEndTime = idSeed;
        } else if (noteType.equalsIgnoreCase("EDIT")) {
            // An edit keeps the previous start id and gets a new end id.
            postStartTime = previousPost.primaryTitle;
            postEndTime = PushIdGenerator.nextPushId();
        } else if (noteType.equalsIgnoreCase("RE-POST")) {
            // A re-post whose rawLabel time is at least 14400000 ms (4 hours) old starts fresh.
            // For example, five hours later it gets new ids, while two hours later it continues
            // like an edit. A missing rawLabel also continues.
            String timeSeed = previousPost.rawLabel;
            if (timeSeed != null
                    && !timeSeed.isEmpty()
                    && System.currentTimeMillis() - RippleUtil.parseTimestamp(timeSeed) >= 14400000L) {
                // new post after 4 hours
                String idSeed = PushIdGenerator.nextPushId();
                postStartTime = idSeed;
                postEndTime = idSeed;
            } else {
                // continue from existing post
                postStartTime = previousPost.primaryTitle;
                postEndTime = PushIdGenerator.nextPushId();
            }
        }

        // check for cases where previous post is in range but does not match new
        // publishing rules
        if (!rangeModified) {
            // For edits and re-posts of a published row, rebuilds the expected key and compares it
            // with the stored colon-separated path of tag line, scope and topic. Any difference
            // marks the range as modified.
            Context context = getApplicationContext();
            Integer lockedPostId = objectId;
            String tagLine = visibility;
            String scoped = reachScope;
            boolean lockedPublished = PostStore.isPublished(context, lockedPostId);
            if (lockedPublished) {
                String path = PostStore.getPublishedKeyPath(context, lockedPostId);
                String existingTagLine = null;
                String existingScoped = null;
                String existingTopic = null;
                if (path != null) {
                    existingTagLine = path.split(":")[0];
                    existingScoped = path.split(":")[1];
                    existingTopic = path.split(":")[2];
                }
                // Country and world map to the key scope global. Any other scope stays local.
                String requestedScoped = "local";
                if (scoped.equalsIgnoreCase("local")) {
                    requestedScoped = "local";
                } else if (scoped.equalsIgnoreCase("city")) {
                    requestedScoped = "city";
                } else if (scoped.equalsIgnoreCase("country")
                        || scoped.equalsIgnoreCase("world")) {
                    requestedScoped = "global";
                }
                String address = null;
                // The topic is recomputed from the last fixed location. Without one, address stays
                // null and only visibility and scope are compared.
                Location cachedLocation = LocationPrefs.lastFixedLocation;
                if (cachedLocation != null) {
                    // test for modified publishing rules
                    if (requestedScoped.equalsIgnoreCase("local")) {
                        // compute location hash
                        double latitude = cachedLocation.getLatitude();
                        double longitude = cachedLocation.getLongitude();
                        boolean publicParams = tagLine.equals("public");
                        // Public local posts pass 1000 to toMgrsAt and other local posts 2000.
                        // City posts pass 20000 whatever the visibility.
                        int quality = publicParams ? 1000 : 2000;
                        address = PubSubHelper.toMgrsAt(latitude, longitude, quality);
                    } else if (requestedScoped.equalsIgnoreCase("city")) {
                        boolean publicParams = tagLine.equals("public");
                        double latitude = cachedLocation.getLatitude();
                        double longitude = cachedLocation.getLongitude();
                        int quality = 20000;
                        address = PubSubHelper.toMgrsAt(latitude, longitude, quality);
                    } else if (requestedScoped.equalsIgnoreCase("global")) {
                        if (scoped.equalsIgnoreCase("world")) {
                            address = "world";
                        } else if (scoped.equalsIgnoreCase("country")) {
                            address = "TODO";
                        }
                    }
                }
                // && binds tighter than ||, so this reads as: path exists and (visibility differs,
                // or scope differs, or a computed topic differs). A missing path gives false.
                rangeModified =
                        path != null
                                && (tagLine != null && !tagLine.equalsIgnoreCase(existingTagLine)
                                || !requestedScoped.equalsIgnoreCase(existingScoped)
                                || address != null && !address.equalsIgnoreCase(existingTopic));
            }
            // A changed key deletes the old post, with the flag named keepMetaData set to true,
            // before the new one is published.
            if (rangeModified) {
                boolean keepMetaData = true;
                PostStore.deletePost(getApplicationContext(), objectId, keepMetaData);
            }
        }

        // content edit of previous published note
        String refNoteId = null;
        // An edit reuses the previous chat group id held in preview. A re-post reuses it unless
        // AppPreferences.needsNewChatGroup returns true for that value and the new title.
        if (noteType.equalsIgnoreCase("EDIT")) {
            refNoteId = previousPost.preview;
        } else if (noteType.equalsIgnoreCase("RE-POST")) {
            String previousContent = previousPost.preview;
            if (!AppPreferences.needsNewChatGroup(previousContent, title)) {
                refNoteId = previousPost.preview;
            }
        }

        // original owner rating
        String starRating = RatingUpdater.getOwnerRating(getApplicationContext());

        // check if have custom tags
        hasCustomTags = false;
        // Custom-tag fields are reset on every publish. When no group is found, the defaults are
        // passed on as they are.
        selectedCustomTag = "";
        customTagDuration = 0;
        customTagReach = 0;
        customTagIdentifier = "";
        customTagLocation = "0.0,0,0,0";
        // hasCustomTags depends only on whether a self-owned label is present, not on whether its
        // group loads.
        int doesHave = LabelHelper.countValidLabels(tags);
        if (doesHave > 0) {
            hasCustomTags = true;
        }
        // For each self-owned tag with a stored group, the group's level, target, title and
        // headline become the custom-tag duration, reach, identifier and location. The earlier
        // check allows only one such tag.
        String[] tokens = tags.split(",");
        for (String tag : tokens) {
            boolean isOwnerId = LabelHelper.isValidLabelEntry(tag);
            if (isOwnerId) {
                String[] symbols = tag.split(";");
                String selfGroup = symbols[0];
                RippleUtil.CompactRecord groupData = PostStore.loadGroup(getApplicationContext(), selfGroup);
                if (groupData != null) {
                    selectedCustomTag = tag;
                    customTagDuration = groupData.level;
                    customTagReach = groupData.target;
                    customTagIdentifier = groupData.title;
                    customTagLocation = groupData.headline;
                }
            }
        }

        // Lifetime priority: a positive publishTtlDuration beats pinning, which beats the
        // tag-based cache duration. For example, a pinned post with 7 remote days gets 604800000
        // ms unless the extra sets another value.
        long duration =
                CacheDurationHelper.getCacheDurationMillis(
                        getApplicationContext(), tags); // in milliseconds
        if (isPinned) {
            duration = RemoteConfigHelper.getPinnedNoteTtlDays() * 86400000L;
        }
        if (publishTtlDuration > 0) {
            // use note specified duration
            duration = publishTtlDuration;
        }

        // get user status to override tags limits
        Context storeContext = getApplicationContext();
        SharedPreferences settings =
                storeContext.getSharedPreferences(storeContext.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        // A brand_status from 1 to 9 gives member status 3, and any other value gives 1.
        // Service-profile publishing forces 2.
        int preferred = settings.getInt("brand_status", 0);
        int memberStatus = preferred >= 1 && preferred < 10 ? 3 : 1;
        if (publishToServiceProfile) {
            memberStatus = 2;
        }

        // With callbacks off, no phone number is published, whatever was resolved above.
        if (!isPhoneEnabled) {
            phoneNo = null;
        }

        // With a group to reuse, the group is updated with the new title and image and the note is
        // published at once. The argument order must match PostStore.publishNote.
        if (refNoteId != null && !refNoteId.equalsIgnoreCase("")) {
            // update the existing chat group, then publish
            AppPreferences.updateChatGroup(refNoteId, title, attachedImageUrl);
            PostStore.publishNote(
                    getApplicationContext(),
                    objectId,
                    rangeModified,
                    memberStatus,
                    true,
                    tags,
                    title,
                    content,
                    attachedImageUrl,
                    userName,
                    postStartTime,
                    postEndTime,
                    linkedNoteId,
                    visibility,
                    reachScope,
                    false,
                    0.0,
                    0.0,
                    -1,
                    false,
                    null,
                    false,
                    null,
                    duration,
                    true,
                    userId,
                    true,
                    refNoteId,
                    isPhoneEnabled,
                    phoneNo,
                    limit,
                    postRange,
                    starRating,
                    hasCustomTags,
                    selectedCustomTag,
                    customTagDuration,
                    customTagReach,
                    customTagIdentifier,
                    customTagLocation);
        } else {
            // create a new chat group for the note, publishing continues in the callback
            HashMap<String, Integer> members = new HashMap<>();
            // Otherwise a new group is created with this user as its only member, at value 1.
            // CreateGroupCallback carries every publishing argument so publishing can happen once
            // the group exists.
            members.put(userId, 1);
            ChatManager.getInstance()
                    .getGroupsSyncronizer()
                    .createChatGroup(
                            title,
                            members,
                            attachedImageUrl,
                            "normal",
                            new CreateGroupCallback(
                                    getApplicationContext(),
                                    hasCustomTags,
                                    tags,
                                    customTagReach,
                                    userName,
                                    title,
                                    objectId,
                                    rangeModified,
                                    memberStatus,
                                    true,
                                    content,
                                    attachedImageUrl,
                                    postStartTime,
                                    postEndTime,
                                    linkedNoteId,
                                    visibility,
                                    reachScope,
                                    false,
                                    0.0,
                                    0.0,
                                    -1,
                                    false,
                                    null,
                                    false,
                                    null,
                                    duration,
                                    true,
                                    userId,
                                    isPhoneEnabled,
                                    phoneNo,
                                    limit,
                                    postRange,
                                    starRating,
                                    selectedCustomTag,
                                    customTagDuration,
                                    customTagIdentifier,
                                    customTagLocation));
        }

        // The city price is deducted here, right after publishing has been handed off.
        if (reachScope.equalsIgnoreCase("city")) {
            // reduce user points
            int spentPoints = RemoteConfigHelper.getPointsCityPost();
            AppPreferences.addPoints(getApplicationContext(), -spentPoints);
        }
        // Closes the editor with the forward slide animation. On the group-creation path,
        // publishing continues in the callback after this point.
        finish();
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }
}
