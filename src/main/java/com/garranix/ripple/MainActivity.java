/*
 * Runs the app's main screen: a tab pager whose pages 0, 1 and 2 get their own handling, four
 * floating action buttons plus a tap-to-update button for the notes page, a range seek bar, and a
 * dialog for choosing live or fixed location. The currentTab field, set by the page listener, is
 * the shared state that gates button clicks, search, keyboard handling and badge refreshes. Local
 * broadcasts reach UpdatesReceiver between onResume and onPause and refresh badges, buttons and
 * the location bar. UpdatesForegroundService stays bound from onStart to onStop; its location
 * updates pause while the dialog or map picker is open, and picked places return through
 * onActivityResult into pending fields.
 */
package com.garranix.ripple;

import android.content.BroadcastReceiver;
import app.preferences.AppPreferences;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.garranix.ripple.graph.CombinedChartActivity;
import com.garranix.ripple.intro.OnBoardingActivity;
import com.garranix.ripple.jobs.CleanupJob;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.garranix.ripple.ui.managelabels.labels.LabelsListActivity;
import com.garranix.ripple.ui.points.EarnPointsMemberActivity;
import com.garranix.ripple.ui.tabs.DisplayNotesFragment;
import com.garranix.ripple.ui.tabs.EditNoteActivity;
import com.garranix.ripple.ui.tabs.MyNotesActivity;
import com.garranix.ripple.ui.tabs.MyServicesActivity;
import com.schibstedspain.leku.LocationPickerActivity;

import app.shared.core.PermissionRetryClickListener;
import app.shared.core.SaveLocationClickListener;
import app.assist.AssistSafeStore;
import app.chat.GroupChatHelper;
import app.chat.SeenTracker;
import app.config.RemoteConfigHelper;
import app.location.LocationPrefs;
import app.location.presence.PresenceUpdater;
import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.ripple.profile.OwnerStatusStore;
import app.pubsub.PubSubHelper;
import app.label.TagFilter;
import app.ui.listeners.TrendsFragment;
import app.ui.listeners.NoteTabsAdapter;

import net.bus.app.event.extra.broadcast.InviteEvents;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.util.ArrayList;
import java.util.Map;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.ui.login.activities.ChatProfileActivity;
import org.ixnoto.android.utils.IOUtils;

/**
 * Main screen. It hosts the tab pager, the floating action buttons for the notes tab, the location
 * settings dialog and the range bar, and it keeps UpdatesForegroundService bound between onStart
 * and onStop. Tab positions are fixed numbers throughout this class: 0 holds DisplayNotesFragment,
 * 1 holds TrendsFragment and 2 carries the unread chat badge. The order of pages in
 * NoteTabsAdapter must match these numbers.
 */
public class MainActivity extends AppCompatActivity {

    AppBarConfiguration mAppBarConfiguration;
    /**
     * Created in onCreate, registered with LocalBroadcastManager in onResume and unregistered in
     * onPause, so broadcasts reach it only while the activity is in the foreground. Broadcasts
     * sent while paused are not queued for it, which is why onResume refreshes every badge and the
     * location text itself.
     */
    public UpdatesReceiver updatesReceiver;
    /**
     * This view and the seven after it come from the location settings dialog. Each call to
     * showLocationSettingsDialog assigns them again, and they stay null until the dialog first
     * opens. onActivityResult writes to the three button views, so a picker result is expected
     * only after the dialog has started the picker.
     */
    public TextView locationSettingInfo;
    public CheckBox liveLocationCheckbox;
    public CheckBox homeLocationCheckbox;
    public ImageView homeLocationButton;
    public CheckBox workLocationCheckbox;
    public ImageView workLocationButton;
    public CheckBox parentsLocationCheckbox;
    public ImageView parentsLocationButton;
    /**
     * Null until onCreate calls findViewById, which is why the three badge methods check it before
     * touching any tab.
     */
    public TabLayout tabLayout;
    /**
     * Page last selected: 0, 1, 2, or -1 for any other position. onCreate sets it to 0 because the
     * pager's first page is shown without a page change. Every FAB handler, the search listener,
     * the keyboard listener and several receiver branches read it to decide whether to act.
     */
    public int currentTab = 0;
    public LinearLayout locationRangeLayout = null;
    public AppCompatSeekBar locationRangeBar = null;
    /**
     * Neighbourhood range in the same units as the seek bar mapping: progress + 50, clamped to
     * 3000. Loaded from LocationPrefs in onCreate and updated when the user releases the seek bar.
     */
    public int locationRange = 50;
    public int rangeProgress = 0;
    public FloatingActionButton createNoteFab = null;
    public FloatingActionButton assistFab = null;
    public FloatingActionButton safeFab = null;
    public FloatingActionButton issuesFab = null;
    /**
     * Hidden in onCreate and shown only after DisplayNotesFragment.ACTION_UPDATE_BUTTON arrives
     * with should_display true.
     */
    public ExtendedFloatingActionButton tapToUpdateButton = null;
    /**
     * Remembers that fresh notes are waiting even while another tab hides the button. Returning to
     * page 0 or closing the keyboard on page 0 shows the button again when this is true. A tap
     * that reloads the notes, or the broadcast with should_display false, clears it.
     */
    public boolean showTapToUpdate = false;
    public Toolbar toolbar = null;
    public ImageView ownerStatusImage = null;
    public MaterialButton rippleLocationButton = null;
    public TextView rippleLocationInfo = null;
    public ImageView rippleLocationExpand = null;
    /**
     * These three request codes must stay distinct. openLocationPicker sends one with
     * startActivityForResult, and onActivityResult matches on it to decide which pending location
     * and which button the result updates.
     */
    public int homeLocationRequestCode = 30;
    public int workLocationRequestCode = 31;
    public int parentsLocationRequestCode = 32;
    /**
     * Set by serviceConnection while the service is connected and cleared on disconnect. Every
     * caller checks it for null, because before the first connection, and after the service
     * process is lost, there is no service to pause or resume.
     */
    public UpdatesForegroundService updatesService = null;
    public boolean serviceBound = false;
    /**
     * True from the bindService call in onStart until onStop unbinds. Unlike serviceBound, it is
     * set even when the connection has not yet arrived.
     */
    private boolean bindRequested = false;
    /**
     * Places picked in the map picker but not yet saved, one per fixed type.
     * showLocationSettingsDialog clears all three each time it opens, so a pick from an earlier
     * dialog is not carried over. A non-null value here also stops the red warning when the
     * matching checkbox is ticked.
     */
    public LatLng pendingHomeLocation = null;
    public LatLng pendingWorkLocation = null;
    public LatLng pendingParentsLocation = null;
    /**
     * Final, so bindService in onStart and unbindService in onStop receive the same connection
     * object, as unbinding requires.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast expects the binder to be UpdatesForegroundService.LocalBinder; any other
            // binder type would throw ClassCastException.
            UpdatesForegroundService service = ((UpdatesForegroundService.LocalBinder) binder).getService();
            updatesService = service;
            if (service != null) {
                // Also starts the service explicitly. A service that is only bound is destroyed
                // once its last client unbinds, and onStop unbinds, so this call lets it keep
                // running while the activity is stopped.
                service.startService(new Intent(service.getApplicationContext(), UpdatesForegroundService.class));
                // Applies the stored live-location choice on every connection. This also resumes
                // updates that an earlier dialog or picker paused before the activity stopped.
                if (LocationPrefs.isLiveLocationEnabled(getApplicationContext())) {
                    updatesService.requestLocationUpdates();
                } else {
                    updatesService.removeLocationUpdates();
                }
                // Set only for a non-null service.
                serviceBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process is lost, not on unbindService. That is
            // why onStop clears serviceBound itself.
            updatesService = null;
            serviceBound = false;
        }
    };

    // Location types: 2 = home, 3 = work, 4 = parents
    public static void openLocationPicker(MainActivity activity, int locationType) {
        // Chooses the map's start point in order of preference: the saved fixed location for this
        // type, then LocationPrefs.lastLocation, then LocationPrefs.lastFixedLocation. If all are
        // null, the picker opens with no start point. Example: type 3 with no saved work place but
        // a current fix at 51.5, -0.1 opens the map centred there.
        LatLng location;
        if (locationType == 2) {
            location = LocationPrefs.getFixedHomeLocation(activity.getApplicationContext());
        } else if (locationType == 3) {
            location = LocationPrefs.getFixedWorkLocation(activity.getApplicationContext());
        } else if (locationType == 4) {
            location = LocationPrefs.getFixedParentsLocation(activity.getApplicationContext());
        } else {
            location = null;
        }
        if (location == null) {
            Location currentLocation = LocationPrefs.lastLocation;
            if (currentLocation != null) {
                location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        }
        if (location == null) {
            Location rippleLocation = LocationPrefs.lastFixedLocation;
            if (rippleLocation != null) {
                location = new LatLng(rippleLocation.getLatitude(), rippleLocation.getLongitude());
            }
        }
        LocationPickerActivity.Builder builder;
        // Home and work call LocationPrefs.computeBounds around the start point with 5000; parents
        // (type 4) skips that call. Without any start point the builder gets no location.
        if (location != null) {
            if (locationType != 4) {
                LocationPrefs.computeBounds(location, 5000);
            }
            builder = new LocationPickerActivity.Builder().withLocation(location);
        } else {
            builder = new LocationPickerActivity.Builder();
        }
        // The picker uses the maps key from resources and returns OK when the user presses back.
        // The city, zip code, voice search and unnamed roads are hidden, and the time zone lookup
        // is on.
        Intent intent = builder.withGeolocApiKey(activity.getResources().getString(R.string.maps_api_key))
                .withLegacyLayout().shouldReturnOkOnBackPressed()
                .withCityHidden().withZipCodeHidden().withGoogleTimeZoneEnabled().withVoiceSearchHidden()
                .withUnnamedRoadHidden().build(activity.getApplicationContext());
        Context applicationContext = null;
        StringBuilder message = null;
        // Home and work share one request path with the code for their type, and a hint built as
        // part 1, " 200 ", part 2. Parents uses its own code, and its hint reads the change rule,
        // " 10 ", and the days string. Any other type starts no activity and leaves message null,
        // so no toast appears.
        if (locationType == 2 || locationType == 3) {
            activity.startActivityForResult(intent,
                    locationType == 2 ? activity.homeLocationRequestCode : activity.workLocationRequestCode);
            applicationContext = activity.getApplicationContext();
            message = new StringBuilder();
            message.append(activity.getResources()
                    .getString(R.string.info_max_fixed_location_distance_from_current_1));
            message.append(" ");
            message.append(200);
            message.append(" ");
            message.append(activity.getResources()
                    .getString(R.string.info_max_fixed_location_distance_from_current_2));
        } else if (locationType == 4) {
            activity.startActivityForResult(intent, activity.parentsLocationRequestCode);
            applicationContext = activity.getApplicationContext();
            message = new StringBuilder();
            message.append(activity.getResources().getString(R.string.info_parents_location_change_max_days));
            message.append(" ");
            message.append(10);
            message.append(" ");
            message.append(activity.getResources().getString(R.string.days));
        }
        if (message != null) {
            Toast.makeText(applicationContext, message.toString(), Toast.LENGTH_LONG).show();
        }
        // Slides the picker in from the right. This call has to follow startActivityForResult to
        // affect that transition.
        activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        // Live updates pause while the user picks. In this class they resume through
        // resumeLiveUpdates when the dialog is cancelled, after a location permission grant, or on
        // the next service connection.
        UpdatesForegroundService service = activity.updatesService;
        if (service != null) {
            service.removeLocationUpdates();
        }
    }

    /**
     * Badge on tab 2 showing SeenTracker.unreadCount. A count of zero or less removes the badge.
     * The null checks cover calls made before tabLayout is assigned in onCreate, and a tab that
     * does not exist.
     */
    public final void updateChatBadge() {
        int unreadCount = SeenTracker.unreadCount;
        if (unreadCount > 0) {
            TabLayout tabs = tabLayout;
            if (tabs != null && tabs.getTabAt(2) != null) {
                BadgeDrawable badge = tabLayout.getTabAt(2).getOrCreateBadge();
                badge.setBackgroundColor(getResources().getColor(R.color.teal_700));
                // With a limit of three characters, Material badges cap the number shown, so
                // counts above 99 appear as 99+. The same setting is used on every badge in this
                // class.
                badge.setMaxCharacterCount(3);
                badge.setNumber(unreadCount);
            }
        } else {
            TabLayout tabs = tabLayout;
            if (tabs != null && tabs.getTabAt(2) != null) {
                tabLayout.getTabAt(2).removeBadge();
            }
        }
    }

    /**
     * Sums the nearby tag counts from TagFilter.countTagsNearby, keeping only tags that
     * LocationPrefs.isMessageAllowed accepts, and shows the sum on tab 1. Example: counts {a: 3,
     * b: 2} with b not allowed give a badge of 3. A sum of zero removes the badge. Like the other
     * badge methods, it does nothing if tabLayout or the tab is missing.
     */
    public final void updateTagsBadge() {
        Context applicationContext = getApplicationContext();
        int count = 0;
        for (Map.Entry<String, Integer> entry : TagFilter.countTagsNearby(applicationContext, true).entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();
            if (LocationPrefs.isMessageAllowed(applicationContext, key)) {
                count += value.intValue();
            }
        }
        TabLayout tabs = tabLayout;
        if (count > 0) {
            if (tabs != null && tabs.getTabAt(1) != null) {
                BadgeDrawable badge = tabLayout.getTabAt(1).getOrCreateBadge();
                badge.setBackgroundColor(getResources().getColor(R.color.teal_700));
                badge.setMaxCharacterCount(3);
                badge.setNumber(count);
            }
        } else if (tabs != null && tabs.getTabAt(1) != null) {
            tabLayout.getTabAt(1).removeBadge();
        }
    }

    /**
     * Runs once permissions are granted, either from onCreate or from onRequestPermissionsResult.
     * Either the dialog or the service message is shown, not both, within one call.
     */
    public final void checkLocationSettingsOnStart() {
        Context applicationContext = getApplicationContext();
        boolean liveLocationEnabled = LocationPrefs.isLiveLocationEnabled(applicationContext);
        boolean showSettings = true;
        // If neither live location nor a fixed location is set, showSettings stays true and the
        // stored flag is not read, so the dialog opens on every launch until a location is chosen.
        // Otherwise the flag "show_location_settings_on_start" (default true) lets the dialog open
        // on first launch only.
        if (liveLocationEnabled || LocationPrefs.getFixedLocation(applicationContext) != null) {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(
                    applicationContext.getString(R.string.ripple_store), Context.MODE_PRIVATE);
            showSettings = sharedPreferences.getBoolean("show_location_settings_on_start", true);
        }
        if (showSettings) {
            showLocationSettingsDialog();
            Context context = getApplicationContext();
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.ripple_store),
                    Context.MODE_PRIVATE).edit();
            // Written false whenever the dialog opens, including the forced case. From then on,
            // only the missing-location case brings the dialog back at start.
            editor.putBoolean("show_location_settings_on_start", false);
            editor.apply();
        } else {
            showServiceMessageOnStart();
        }
    }

    /**
     * Two gates apply: the remote flag "is_service_message_on_start_enabled" and the local flag
     * "service_msg_on_start". RemoteConfigHelper.ensureInitialized runs first so that config is ready to read.
     */
    public final void showServiceMessageOnStart() {
        RemoteConfigHelper.ensureInitialized();
        if (RemoteConfigHelper.remoteConfig.getBoolean("is_service_message_on_start_enabled")) {
            Context applicationContext = getApplicationContext();
            if (applicationContext.getSharedPreferences(applicationContext.getString(R.string.ripple_store), Context.MODE_PRIVATE)
                    .getBoolean("service_msg_on_start", true)) {
                // The flag is written only after this check. If the user is sent to the login
                // screen instead, the flag stays true, so the message is offered again on a later
                // start.
                if (!ensureUserLoggedIn()) {
                    return;
                }
                Context context = getApplicationContext();
                SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.ripple_store),
                        Context.MODE_PRIVATE).edit();
                // Cleared before the dialog shows, so dismissing the dialog or leaving the screen
                // still counts as having shown it.
                editor.putBoolean("service_msg_on_start", false);
                editor.apply();
                String title = getResources().getString(R.string.service_message_title_label);
                String message = getResources().getString(R.string.service_message_label);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this,
                        R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                builder.setIcon(R.drawable.storefront_dark_grey);
                builder.setTitle(title);
                builder.setMessage(message);
                // Yes opens MyServicesActivity with the usual slide; No only dismisses.
                builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), MyServicesActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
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
        }
    }

    /**
     * Opens the dialog for choosing live location or one of three fixed places. The checkboxes
     * behave as one radio group: each listener ticks its own box and clears the other three.
     * Choosing a fixed place with nothing saved and nothing picked turns its button red and shows
     * a warning. Cancel, back or an outside tap resume live updates, and opening the dialog pauses
     * them.
     */
    public final void showLocationSettingsDialog() {
        // Starts each dialog with no picks, so the red warnings below reflect only saved places
        // and picks made during this dialog.
        pendingHomeLocation = null;
        pendingWorkLocation = null;
        pendingParentsLocation = null;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this,
                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        builder.setIcon(R.drawable.location_nearby);
        String title = getResources().getString(R.string.set_location_title);
        builder.setTitle(title);
        builder.setView(R.layout.location_settings);
        // The negative button and the cancel listener both call resumeLiveUpdates. Back and
        // outside taps fire onCancel, not the negative button, so both are needed to undo the
        // pause made when the dialog opens.
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resumeLiveUpdates();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resumeLiveUpdates();
            }
        });
        // The null listener is replaced after show by the button's own click listener, which takes
        // over the default dismiss. The dialog therefore does not close by itself when Save is
        // tapped.
        builder.setPositiveButton(getResources().getString(R.string.save), null);
        AlertDialog dialog = builder.show();
        // getButton returns a button only after show(), so this line must stay after the show call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveLocationClickListener(this, dialog));
        // findViewById on the dialog works only after show has inflated
        // R.layout.location_settings. Any of these lookups returning null would make the calls
        // below throw.
        locationSettingInfo = dialog.findViewById(R.id.location_setting_info);
        liveLocationCheckbox = dialog.findViewById(R.id.live_location_checkbox);
        homeLocationCheckbox = dialog.findViewById(R.id.home_fixed_location_checkbox);
        homeLocationButton = dialog.findViewById(R.id.home_fixed_location_button);
        workLocationCheckbox = dialog.findViewById(R.id.work_fixed_location_checkbox);
        workLocationButton = dialog.findViewById(R.id.work_fixed_location_button);
        parentsLocationCheckbox = dialog.findViewById(R.id.parents_fixed_location_checkbox);
        parentsLocationButton = dialog.findViewById(R.id.parents_fixed_location_button);
        // All four boxes are cleared first and then one is ticked from saved state. Live location
        // wins over any fixed type. A fixed type other than 2, 3 or 4 leaves every box unticked
        // and the info text as the layout set it.
        liveLocationCheckbox.setChecked(false);
        homeLocationCheckbox.setChecked(false);
        workLocationCheckbox.setChecked(false);
        parentsLocationCheckbox.setChecked(false);
        if (LocationPrefs.isLiveLocationEnabled(getApplicationContext())) {
            locationSettingInfo.setText(R.string.location_settings_live);
            liveLocationCheckbox.setChecked(true);
        } else {
            int fixedLocationType = LocationPrefs.getFixedLocationType(getApplicationContext());
            if (fixedLocationType == 2) {
                locationSettingInfo.setText(R.string.location_settings_fixed_home);
                homeLocationCheckbox.setChecked(true);
            } else if (fixedLocationType == 3) {
                locationSettingInfo.setText(R.string.location_settings_fixed_work);
                workLocationCheckbox.setChecked(true);
            } else if (fixedLocationType == 4) {
                locationSettingInfo.setText(R.string.location_settings_fixed_parents);
                parentsLocationCheckbox.setChecked(true);
            }
        }
        // Ticking live location also restores all three place buttons to their normal icons. This
        // undoes any red warning left by an earlier tick on a fixed place.
        liveLocationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationSettingInfo.setText(R.string.location_settings_live);
                liveLocationCheckbox.setChecked(true);
                homeLocationCheckbox.setChecked(false);
                workLocationCheckbox.setChecked(false);
                parentsLocationCheckbox.setChecked(false);
                homeLocationButton.setImageResource(R.drawable.ic_home);
                // Alpha values are stored as string resources and parsed with Float.parseFloat; a
                // resource that is not a number would throw NumberFormatException. Home and work
                // use location_button_alpha, and parents uses separate _png values for its image.
                homeLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha)));
                workLocationButton.setImageResource(R.drawable.ic_work);
                workLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha)));
                parentsLocationButton.setImageResource(R.drawable.family_help);
                parentsLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha_png)));
            }
        });
        homeLocationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationSettingInfo.setText(R.string.location_settings_fixed_home);
                liveLocationCheckbox.setChecked(false);
                homeLocationCheckbox.setChecked(true);
                workLocationCheckbox.setChecked(false);
                parentsLocationCheckbox.setChecked(false);
                // The warning appears only when there is neither a saved home place nor a pick
                // made in this dialog. Example: no saved home, then a pick through the home
                // button, then ticking home shows the normal icon with no toast.
                if (LocationPrefs.getFixedHomeLocation(getApplicationContext()) == null
                        && pendingHomeLocation == null) {
                    homeLocationButton.setImageResource(R.drawable.ic_home_red);
                    homeLocationButton.setAlpha(Float.parseFloat(getResources()
                            .getString(R.string.location_button_red_alpha)));
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.set_home_fixed_location_warning), Toast.LENGTH_LONG).show();
                } else {
                    homeLocationButton.setImageResource(R.drawable.ic_home);
                    homeLocationButton.setAlpha(Float.parseFloat(getResources()
                            .getString(R.string.location_button_alpha)));
                }
                workLocationButton.setImageResource(R.drawable.ic_work);
                workLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha)));
                parentsLocationButton.setImageResource(R.drawable.family_help);
                parentsLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha_png)));
            }
        });
        workLocationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationSettingInfo.setText(R.string.location_settings_fixed_work);
                liveLocationCheckbox.setChecked(false);
                homeLocationCheckbox.setChecked(false);
                workLocationCheckbox.setChecked(true);
                parentsLocationCheckbox.setChecked(false);
                homeLocationButton.setImageResource(R.drawable.ic_home);
                homeLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha)));
                if (LocationPrefs.getFixedWorkLocation(getApplicationContext()) == null
                        && pendingWorkLocation == null) {
                    workLocationButton.setImageResource(R.drawable.ic_work_red);
                    workLocationButton.setAlpha(Float.parseFloat(getResources()
                            .getString(R.string.location_button_red_alpha)));
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.set_work_fixed_location_warning), Toast.LENGTH_LONG).show();
                } else {
                    workLocationButton.setImageResource(R.drawable.ic_work);
                    workLocationButton.setAlpha(Float.parseFloat(getResources()
                            .getString(R.string.location_button_alpha)));
                }
                parentsLocationButton.setImageResource(R.drawable.family_help);
                parentsLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha_png)));
            }
        });
        parentsLocationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationSettingInfo.setText(R.string.location_settings_fixed_parents);
                liveLocationCheckbox.setChecked(false);
                homeLocationCheckbox.setChecked(false);
                workLocationCheckbox.setChecked(false);
                parentsLocationCheckbox.setChecked(true);
                homeLocationButton.setImageResource(R.drawable.ic_home);
                homeLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha)));
                workLocationButton.setImageResource(R.drawable.ic_work);
                workLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha)));
                // Same rule as home and work, written as nested checks. The return after the
                // warning skips the reset to the normal parents icon below, so the red icon stays.
                if (LocationPrefs.getFixedParentsLocation(getApplicationContext()) == null) {
                    if (pendingParentsLocation == null) {
                        parentsLocationButton.setImageResource(R.drawable.family_help_red);
                        parentsLocationButton.setAlpha(Float.parseFloat(getResources()
                                .getString(R.string.location_button_red_alpha_png)));
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.set_parents_fixed_location_warning), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                parentsLocationButton.setImageResource(R.drawable.family_help);
                parentsLocationButton.setAlpha(Float.parseFloat(getResources()
                        .getString(R.string.location_button_alpha_png)));
            }
        });
        // The three place buttons open the picker with types 2, 3 and 4, the codes
        // openLocationPicker and getFixedLocationType use for home, work and parents.
        homeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.openLocationPicker(MainActivity.this, 2);
            }
        });
        workLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.openLocationPicker(MainActivity.this, 3);
            }
        });
        parentsLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTimeMillis = System.currentTimeMillis();
                // The parents location may be changed once every 10 days
                long allowedAfter = LocationPrefs.getParentsLocUpdateTime(getApplicationContext()) + 864000000L;
                if (currentTimeMillis >= allowedAfter) {
                    MainActivity.openLocationPicker(MainActivity.this, 4);
                } else {
                    Context applicationContext = getApplicationContext();
                    StringBuilder message = new StringBuilder()
                            .append(getResources().getString(R.string.warning_parents_location_change_after))
                            .append(" ");
                    message.append(RippleUtil.formatDuration(currentTimeMillis, allowedAfter, 100, 12, false));
                    Toast.makeText(applicationContext, message.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Opening the dialog pauses live updates. Cancel resumes them; Save is handled by
        // SaveLocationClickListener.
        UpdatesForegroundService service = updatesService;
        if (service != null) {
            service.removeLocationUpdates();
        }
    }

    /**
     * Acts only when the button's layout params come from a CoordinatorLayout whose behavior is
     * HideBottomViewOnScrollBehavior; otherwise it does nothing. That behavior slides the button
     * off screen on scroll, and show() does not undo the slide, so callers pair show() with
     * slideUp here to bring it fully into view.
     */
    public void slideFab(FloatingActionButton button, boolean show) {
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
            if (behavior instanceof HideBottomViewOnScrollBehavior) {
                HideBottomViewOnScrollBehavior hideBehavior = (HideBottomViewOnScrollBehavior) behavior;
                if (show) {
                    hideBehavior.slideUp(button);
                } else {
                    hideBehavior.slideDown(button);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before AppCompat sets up the window
        // and any views are inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Forces light mode for the whole app process, not just this activity, whatever the system
        // setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        updatesReceiver = new UpdatesReceiver();
        currentTab = 0;
        setContentView(R.layout.app_bar_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        ownerStatusImage = findViewById(R.id.owner_status);
        rippleLocationButton = findViewById(R.id.ripple_location_image);
        rippleLocationInfo = findViewById(R.id.ripple_location_info);
        rippleLocationExpand = findViewById(R.id.ripple_location_expand);
        // Both calls need the views found just above. updateLocalPresence reads
        // rippleLocationButton without a null check.
        updateRippleLocationInfo();
        updateLocalPresence();
        rippleLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The formatted count is read before updateLocalPresence refreshes the button.
                // Exactly "1" picks the singular message; any other text, such as "12", gives
                // prefix + " 12 " + suffix.
                String presenceCount = PresenceUpdater.formatPresenceCount(getApplicationContext());
                int refreshCount = PresenceUpdater.getLocalPresenceCount(getApplicationContext());
                updateLocalPresence();
                (presenceCount.equals("1")
                        ? Toast.makeText(getApplicationContext(), R.string.local_presence_one_person, Toast.LENGTH_LONG)
                        : Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.local_presence_persons_prefix) + " " + presenceCount + " "
                        + getResources().getString(R.string.local_presence_persons_suffix), Toast.LENGTH_LONG)).show();
                // Refreshes stop once PresenceUpdater reports 20 or more.
                if (refreshCount < 20) {
                    PresenceUpdater.refreshLocalPresence(getApplicationContext(), LocationPrefs.lastFixedLocation);
                }
            }
        });
        // The location text and the expand arrow both open the same settings dialog.
        rippleLocationInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocationSettingsDialog();
            }
        });
        rippleLocationExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocationSettingsDialog();
            }
        });
        updateOwnerStatus();
        ownerStatusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(MainActivity.this, ownerStatusImage);
                popup.getMenuInflater().inflate(R.menu.status_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Maps each menu item to a stored status code: busy 1, do not disturb 2,
                        // away 3, safe 4, assist 5, and any other item 0. The assist and safe
                        // buttons store the same codes 5 and 4 when used.
                        int status;
                        switch (item.getItemId()) {
                            case R.id.status_assist:
                                status = 5;
                                break;
                            case R.id.status_away:
                                status = 3;
                                break;
                            case R.id.status_busy:
                                status = 1;
                                break;
                            case R.id.status_do_not_disturb:
                                status = 2;
                                break;
                            case R.id.status_safe:
                                status = 4;
                                break;
                            default:
                                status = 0;
                                break;
                        }
                        (status == 4 ? Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.status_set_as)
                                + " '" + item.getTitle().toString().trim() + "' "
                                + getResources().getString(R.string.string_for)
                                + " " + RippleUtil.formatDuration(0L, 86400000L, 100, 2, false), Toast.LENGTH_LONG)
                                : Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.status_set_as)
                                + " '" + item.getTitle().toString().trim() + "'", Toast.LENGTH_SHORT)).show();
                        // The icon is not updated here. updateOwnerStatus redraws it on the next
                        // onResume or when UPDATED_OWNER_STATUS_ACTION reaches the receiver.
                        OwnerStatusStore.setOwnerStatus(getApplicationContext(), status);
                        return true;
                    }
                });
                RippleUtil.decorateMenuIcons(MainActivity.this, popup);
                popup.show();
                Toast.makeText(MainActivity.this, R.string.set_current_status, Toast.LENGTH_SHORT).show();
            }
        });
        // The stored range comes first so the bar below starts at the saved value.
        locationRange = LocationPrefs.getNeighbourhoodMessagesRange(getApplicationContext());
        locationRangeLayout = findViewById(R.id.location_range_layout);
        locationRangeBar = findViewById(R.id.location_range);
        int sdkInt = Build.VERSION.SDK_INT;
        // Range goes from 50 to 3000 metres
        locationRangeBar.setMax(2950);
        // Progress is range minus 50. Example: a stored range of 500 puts the thumb at 450, and a
        // range of 3000 puts it at the 2950 maximum.
        locationRangeBar.setProgress(locationRange - 50);
        locationRangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the last progress is kept while dragging. Nothing is saved until the finger
                // lifts.
                rangeProgress = progress;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts back by adding 50, for example progress 950 gives 1000. The clamp keeps
                // the value at 3000 even if progress ever exceeds the bar's maximum.
                locationRange = seekBar.getProgress() + 50;
                if (locationRange > 3000) {
                    locationRange = 3000;
                }
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.location_range) + " "
                        + RippleUtil.formatDistance(getApplicationContext(), locationRange) + "\n"
                        + getResources().getString(R.string.coverage_area) + " "
                        + RippleUtil.formatCircleArea(locationRange) + " "
                        + getResources().getString(R.string.sq_kms), Toast.LENGTH_LONG).show();
                // Saving and broadcasting wait 100 ms after the toast. The Runnable reads
                // locationRange when it runs, so it saves the latest value. LOCAL_RANGE_CHANGED is
                // also handled by this activity's receiver, which refreshes the tags and posts
                // badges.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context applicationContext = getApplicationContext();
                        int range = locationRange;
                        SharedPreferences.Editor editor = applicationContext.getSharedPreferences(
                                applicationContext.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
                        editor.remove("neighbourhood_messages_range");
                        editor.putInt("neighbourhood_messages_range", range);
                        editor.apply();
                        Intent intent = new Intent(LocationPrefs.LOCAL_RANGE_CHANGED);
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
                    }
                }, 100L);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
        });
        createNoteFab = findViewById(R.id.fab);
        createNoteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All FAB handlers act only on tab 0, and only on DisplayNotesFragment instances
                // whose isAdded() is true. The fragment manager can hold more than one.
                if (currentTab == 0) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof DisplayNotesFragment) {
                            DisplayNotesFragment notesFragment = (DisplayNotesFragment) fragment;
                            if (!notesFragment.isAdded()) {
                                continue;
                            }
                            // Posting needs at least one filter tag. Without one, the toast
                            // depends on LocationPrefs.hasRangeFilter: the restricted-locality
                            // message if a range filter is set, otherwise the general cannot-post
                            // message. The continue after starting the editor moves on to any
                            // other added DisplayNotesFragment.
                            if (!TagFilter.getFilterTags(notesFragment.getContext()).isEmpty()) {
                                Toast.makeText(notesFragment.getContext(), R.string.post_message_to_locality, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(notesFragment.getActivity(), EditNoteActivity.class);
                                intent.putExtra("type", "NEW_NOTE");
                                notesFragment.startActivity(intent);
                                notesFragment.getActivity().overridePendingTransition(R.anim.move_right_in_activity,
                                        R.anim.move_left_out_activity);
                                continue;
                            }
                            boolean restricted = LocationPrefs.hasRangeFilter();
                            Toast.makeText(notesFragment.getContext(),
                                    restricted ? R.string.cannot_post_message_restricted_locality
                                    : R.string.cannot_post_message_to_locality, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        assistFab = findViewById(R.id.fabAssist);
        assistFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == 0) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof DisplayNotesFragment) {
                            DisplayNotesFragment notesFragment = (DisplayNotesFragment) fragment;
                            if (!notesFragment.isAdded()) {
                                continue;
                            }
                            // Every non-null record from getAssistChats starts its own editor with
                            // auto_send "YES" and post_range 3000. A record holding several
                            // services therefore opens several editors in turn.
                            for (Map.Entry<?, RippleUtil.CompactRecord> entry
                                    : AssistSafeStore.getAssistChats(notesFragment.requireContext()).entrySet()) {
                                RippleUtil.CompactRecord service = entry.getValue();
                                if (service != null) {
                                    Intent intent = new Intent(notesFragment.getActivity(), EditNoteActivity.class);
                                    intent.putExtra("type", "NEW_NOTE");
                                    intent.putExtra("auto_send", "YES");
                                    intent.putExtra("post_range", 3000);
                                    String title;
                                    // The extra text splits at the first colon only. "Help:Call
                                    // me:now" gives title "Help" and content "Call me:now"; text
                                    // with no colon gives an empty content. An empty extra adds
                                    // neither extra, and the empty title is still used for the
                                    // post lookup below.
                                    if (!service.extra.isEmpty()) {
                                        String[] parts = service.extra.split(":", 2);
                                        title = AssistSafeStore.replacePhoneTag(parts[0]);
                                        String content = AssistSafeStore.replacePhoneTag(parts.length > 1 ? parts[1] : "");
                                        intent.putExtra("title", title);
                                        intent.putExtra("content", content);
                                    } else {
                                        title = "";
                                    }
                                    // Labels are joined as primary;secondary. If
                                    // LocationPrefs.isMessageAllowed rejects them, break stops
                                    // every remaining record for this fragment, not just this one.
                                    String labels = service.primaryTag + ";" + service.secondaryTag;
                                    intent.putExtra("labels", labels);
                                    if (!LocationPrefs.isMessageAllowed(notesFragment.getContext(), labels)) {
                                        Toast.makeText(notesFragment.getContext(),
                                                R.string.cannot_post_message_restricted_locality, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    // A result of -1 or lower means no earlier post of the user's
                                    // matches the title and labels. Any other id turns the editor
                                    // into a re-post of that object. A null Integer would throw on
                                    // intValue().
                                    Integer postId = PostStore.findOwnPostId(notesFragment.requireContext(), title, labels);
                                    if (postId.intValue() > -1) {
                                        intent.putExtra("type", "RE-POST");
                                        intent.putExtra("object_id", postId);
                                    }
                                    notesFragment.startActivity(intent);
                                    notesFragment.getActivity().overridePendingTransition(R.anim.move_right_in_activity,
                                            R.anim.move_left_out_activity);
                                    Toast.makeText(notesFragment.requireContext(),
                                            notesFragment.getResources().getString(R.string.status_set_as) + " '"
                                            + notesFragment.getResources().getString(R.string.status_assist) + "'",
                                            Toast.LENGTH_SHORT).show();
                                    // Sets the status to 5, the same code the status popup uses
                                    // for assist, without waiting for the post to be sent.
                                    OwnerStatusStore.setOwnerStatus(notesFragment.requireContext(), 5);
                                }
                            }
                        }
                    }
                }
            }
        });
        safeFab = findViewById(R.id.fabSafe);
        safeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == 0) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof DisplayNotesFragment) {
                            DisplayNotesFragment notesFragment = (DisplayNotesFragment) fragment;
                            if (!notesFragment.isAdded()) {
                                continue;
                            }
                            for (Map.Entry<?, RippleUtil.CompactRecord> entry
                                    : AssistSafeStore.getSafeChats(notesFragment.requireContext()).entrySet()) {
                                // Works like the assist loop but reads safe records, takes its
                                // text from the footer field, and sets status 4. The toast adds
                                // the 24-hour span, matching the safe choice in the status popup.
                                RippleUtil.CompactRecord service = entry.getValue();
                                if (service != null) {
                                    Intent intent = new Intent(notesFragment.getActivity(), EditNoteActivity.class);
                                    intent.putExtra("type", "NEW_NOTE");
                                    intent.putExtra("auto_send", "YES");
                                    intent.putExtra("post_range", 3000);
                                    String title;
                                    if (!service.footer.isEmpty()) {
                                        String[] parts = service.footer.split(":", 2);
                                        title = AssistSafeStore.replacePhoneTag(parts[0]);
                                        String content = AssistSafeStore.replacePhoneTag(parts.length > 1 ? parts[1] : "");
                                        intent.putExtra("title", title);
                                        intent.putExtra("content", content);
                                    } else {
                                        title = "";
                                    }
                                    String labels = service.primaryTag + ";" + service.secondaryTag;
                                    intent.putExtra("labels", labels);
                                    if (!LocationPrefs.isMessageAllowed(notesFragment.getContext(), labels)) {
                                        Toast.makeText(notesFragment.getContext(),
                                                R.string.cannot_post_message_restricted_locality, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    Integer postId = PostStore.findOwnPostId(notesFragment.requireContext(), title, labels);
                                    if (postId.intValue() > -1) {
                                        intent.putExtra("type", "RE-POST");
                                        intent.putExtra("object_id", postId);
                                    }
                                    notesFragment.startActivity(intent);
                                    notesFragment.getActivity().overridePendingTransition(R.anim.move_right_in_activity,
                                            R.anim.move_left_out_activity);
                                    Toast.makeText(notesFragment.requireContext(),
                                            notesFragment.getResources().getString(R.string.status_set_as) + " '"
                                            + notesFragment.getResources().getString(R.string.status_safe) + "' "
                                            + notesFragment.getResources().getString(R.string.string_for) + " "
                                            + RippleUtil.formatDuration(0L, 86400000L, 100, 2, false), Toast.LENGTH_SHORT).show();
                                    OwnerStatusStore.setOwnerStatus(notesFragment.requireContext(), 4);
                                }
                            }
                        }
                    }
                }
            }
        });
        issuesFab = findViewById(R.id.fabIssues);
        issuesFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == 0) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof DisplayNotesFragment) {
                            DisplayNotesFragment notesFragment = (DisplayNotesFragment) fragment;
                            if (!notesFragment.isAdded()) {
                                continue;
                            }
                            // Reports the issue count only as a toast, once for each added
                            // DisplayNotesFragment.
                            Context context = notesFragment.getContext();
                            Toast.makeText(context, "Total " + AppPreferences.getIssueCount() + " issues reported", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        tapToUpdateButton = findViewById(R.id.tap_to_update);
        tapToUpdateButton.hide();
        tapToUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other FAB handlers, this loop does not check isAdded before calling
                // reloadNotesList. Each match also hides the button and clears showTapToUpdate.
                if (currentTab == 0) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof DisplayNotesFragment) {
                            ((DisplayNotesFragment) fragment).reloadNotesList();
                            tapToUpdateButton.hide();
                            showTapToUpdate = false;
                        }
                    }
                }
            }
        });
        NoteTabsAdapter pagerAdapter = new NoteTabsAdapter(this, getSupportFragmentManager());
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 3 keeps the fragments of neighbouring pages alive. The getFragments loops in
        // this class rely on that to find DisplayNotesFragment and TrendsFragment when their page
        // is not the one shown.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the issues, safe and assist buttons only when each one's condition
                // holds, and always shows the create button and the range bar. The tap-to-update
                // button comes back if showTapToUpdate is still set.
                if (position == 0) {
                    if (AppPreferences.getIssueCount() > 0) {
                        issuesFab.setImageResource(R.drawable.ic_report_grey);
                        issuesFab.show();
                        slideFab(issuesFab, true);
                    } else {
                        issuesFab.hide();
                    }
                    if (AssistSafeStore.isSafeButtonShown(getApplicationContext())) {
                        safeFab.setImageResource(R.drawable.ic_safe);
                        safeFab.show();
                        slideFab(safeFab, true);
                    } else {
                        safeFab.hide();
                    }
                    if (AssistSafeStore.isAssistButtonShown(getApplicationContext())) {
                        assistFab.setImageResource(R.drawable.ic_assist_person_pin);
                        assistFab.show();
                        slideFab(assistFab, true);
                    } else {
                        assistFab.hide();
                    }
                    createNoteFab.setImageResource(R.drawable.ic_create_dark_grey);
                    createNoteFab.show();
                    locationRangeLayout.setVisibility(View.VISIBLE);
                    slideFab(createNoteFab, true);
                    if (showTapToUpdate) {
                        tapToUpdateButton.show();
                    }
                    // currentTab still holds the page being left, so this check must stay before
                    // the assignment below. Leaving the chat page marks messages as seen and
                    // refreshes its badge.
                    if (currentTab == 2) {
                        SeenTracker.clearLatestSeen(getApplicationContext());
                        updateChatBadge();
                    }
                    currentTab = 0;
                } else if (position == 1) {
                    issuesFab.hide();
                    safeFab.hide();
                    assistFab.hide();
                    createNoteFab.hide();
                    tapToUpdateButton.hide();
                    locationRangeLayout.setVisibility(View.VISIBLE);
                    if (currentTab == 2) {
                        SeenTracker.clearLatestSeen(getApplicationContext());
                        updateChatBadge();
                    }
                    currentTab = 1;
                    // Page 1 gives each TrendsFragment the hint check. The static lastUpdate is
                    // shared by all TrendsFragment instances, so two instances still produce one
                    // toast per two hours.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof TrendsFragment) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // Show the hint at most once every two hours
                            if (currentTimeMillis > TrendsFragment.lastUpdate + 7200000) {
                                Toast.makeText(fragment.getContext(), R.string.select_tags_to_follow, Toast.LENGTH_SHORT).show();
                                TrendsFragment.lastUpdate = currentTimeMillis;
                            }
                        }
                    }
                } else if (position == 2) {
                    issuesFab.hide();
                    safeFab.hide();
                    assistFab.hide();
                    createNoteFab.hide();
                    tapToUpdateButton.hide();
                    // The chat page hides the range bar entirely (GONE), where pages 0 and 1 show
                    // it. Entering this page marks chat messages as seen immediately.
                    locationRangeLayout.setVisibility(View.GONE);
                    currentTab = 2;
                    SeenTracker.clearLatestSeen(getApplicationContext());
                    updateChatBadge();
                } else {
                    issuesFab.hide();
                    safeFab.hide();
                    assistFab.hide();
                    createNoteFab.hide();
                    tapToUpdateButton.hide();
                    currentTab = -1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        tabLayout = findViewById(R.id.tabs);
        // Creates the tabs from the pager's adapter. The three badge calls that follow need those
        // tabs to exist and would otherwise find no tab.
        tabLayout.setupWithViewPager(pager);
        updateChatBadge();
        updateTagsBadge();
        updatePostsBadge();
        // Location and storage permissions are always requested; FOREGROUND_SERVICE is added only
        // from API 28 (P).
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        if (sdkInt >= Build.VERSION_CODES.P) {
            permissions.add("android.permission.FOREGROUND_SERVICE");
        }
        int size = permissions.size();
        String[] permissionArray = new String[size];
        for (int i = 0; i < permissions.size(); i++) {
            permissionArray[i] = permissions.get(i);
        }
        boolean allGranted = true;
        for (int i = 0; i < size; i++) {
            String permission = permissionArray[i];
            // 0 is PackageManager.PERMISSION_GRANTED. A single denied permission makes allGranted
            // false.
            allGranted = allGranted && ContextCompat.checkSelfPermission(this, permission) == 0;
        }
        if (!allGranted) {
            boolean showRationale = false;
            for (int i = 0; i < size; i++) {
                String permission = permissionArray[i];
                // Any one permission that wants a rationale is enough to show the explanation
                // instead of requesting straight away.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
            if (showRationale) {
                View view = findViewById(R.id.view_pager);
                // -2 is Snackbar.LENGTH_INDEFINITE, so the explanation stays until the user taps
                // OK, which hands the same permission array to PermissionRetryClickListener.
                Snackbar snackbar = Snackbar.make(view, R.string.permission_rationale, -2);
                int color = getResources().getColor(R.color.teal_a_700);
                snackbar.setActionTextColor(color);
                ColorStateList backgroundTint = ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary));
                snackbar.getView().setBackgroundTintList(backgroundTint);
                PermissionRetryClickListener retryListener = new PermissionRetryClickListener(this, permissionArray);
                snackbar.setAction(R.string.ok, retryListener);
                snackbar.show();
            } else {
                // Request code 34 is the one onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, permissionArray, 34);
            }
        } else {
            // Only with every permission already granted does the location setup run here.
            // Otherwise it waits for the permission result.
            checkLocationSettingsOnStart();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Extras from a reply notification. "notf_reply_to" opens a one-to-one conversation
            // and "notf_reply_all" opens the group chat, both compared ignoring case. Any other
            // value, or no value, does nothing.
            String replyType = intent.getStringExtra("notf_reply_type");
            if (replyType != null) {
                String replyTitle = intent.getStringExtra("notf_reply_title");
                String replyId = intent.getStringExtra("notf_reply_id");
                if (replyType.equalsIgnoreCase("notf_reply_to")) {
                    GroupChatHelper.openConversation(replyId, replyTitle);
                } else if (replyType.equalsIgnoreCase("notf_reply_all")) {
                    GroupChatHelper.openGroupChat(getApplicationContext(), replyId, replyTitle, null, null);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that set intent fall through to one shared startActivity with the slide
        // transition. Items that open a web page, the tags list or the invite return early with
        // their own handling.
        int itemId = item.getItemId();
        Intent intent;
        if (itemId == R.id.action_intro) {
            intent = new Intent(this, OnBoardingActivity.class);
            // Both the intro and account screens receive "called_by_user" under EXTRA_TEXT.
            intent.putExtra("android.intent.extra.TEXT", "called_by_user");
        } else if (itemId == R.id.action_account) {
            intent = new Intent(this, ChatProfileActivity.class);
            intent.putExtra("android.intent.extra.TEXT", "called_by_user");
        } else if (itemId == R.id.action_how_it_works) {
            Toast.makeText(this, R.string.how_it_works, Toast.LENGTH_SHORT).show();
            String url = getResources().getString(R.string.how_it_works_url);
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
            return true;
        } else if (itemId == R.id.action_manage_tags) {
            Toast.makeText(this, R.string.manage_your_tags, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LabelsListActivity.class));
            overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            return true;
        } else if (itemId == R.id.action_help) {
            Toast.makeText(this, R.string.contact_help, Toast.LENGTH_SHORT).show();
            String url = getResources().getString(R.string.contact_help_url);
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
            return true;
        } else if (itemId == R.id.action_terms_of_use) {
            Toast.makeText(this, R.string.terms_of_use_msg, Toast.LENGTH_SHORT).show();
            String url = getResources().getString(R.string.terms_of_use_url);
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
            return true;
        } else if (itemId == R.id.action_privacy_policy) {
            Toast.makeText(this, R.string.privacy_policy_msg, Toast.LENGTH_SHORT).show();
            String url = getResources().getString(R.string.privacy_policy_url);
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
            return true;
        } else if (itemId == R.id.action_build_trust) {
            Toast.makeText(this, R.string.trust_and_safety, Toast.LENGTH_SHORT).show();
            String url = getResources().getString(R.string.trust_and_safety_url);
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
            return true;
        } else if (itemId == R.id.action_invite) {
            openInvite();
            return true;
        } else if (itemId == R.id.action_owner) {
            intent = new Intent(this, MyNotesActivity.class);
        } else if (itemId == R.id.action_search) {
            // Returns true without acting, because the SearchView attached in onCreateOptionsMenu
            // handles its own input.
            return true;
        } else if (itemId == R.id.action_services) {
            intent = new Intent(this, MyServicesActivity.class);
        } else if (itemId == R.id.action_graph) {
            intent = new Intent(this, CombinedChartActivity.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read. Given the order the list is built in onCreate, that is
        // ACCESS_FINE_LOCATION. An empty result array, as when the request is interrupted, does
        // nothing.
        if (requestCode == 34 && grantResults.length > 0) {
            if (grantResults[0] == 0) {
                // After a grant, live updates start if the service is already connected and live
                // location is enabled, and the start-up location check runs. If the service is not
                // yet connected, onServiceConnected applies the same preference.
                if (updatesService != null && LocationPrefs.isLiveLocationEnabled(getApplicationContext())) {
                    updatesService.requestLocationUpdates();
                }
                checkLocationSettingsOnStart();
            } else {
                View view = findViewById(R.id.view_pager);
                Snackbar snackbar = Snackbar.make(view, R.string.permission_denied_explanation, -2);
                int color = getResources().getColor(R.color.teal_a_700);
                snackbar.setActionTextColor(color);
                ColorStateList backgroundTint = ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary));
                snackbar.getView().setBackgroundTintList(backgroundTint);
                View.OnClickListener settingsListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The package name is written out here rather than read from the context,
                        // so it must match the application id for the settings page to open.
                        intent.setData(Uri.fromParts("package", "com.garranix.ripple", null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                };
                snackbar.setAction(R.string.settings, settingsListener);
                snackbar.show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Badges tab 0 with the number of pending posts from PostStore. Example: 120 pending posts
     * show as 99+ because of the three-character limit. Zero removes the badge.
     */
    public final void updatePostsBadge() {
        int size = PostStore.getPendingPosts(getApplicationContext()).size();
        if (size > 0) {
            TabLayout tabs = tabLayout;
            if (tabs != null && tabs.getTabAt(0) != null) {
                BadgeDrawable badge = tabLayout.getTabAt(0).getOrCreateBadge();
                badge.setBackgroundColor(getResources().getColor(R.color.teal_700));
                badge.setMaxCharacterCount(3);
                badge.setNumber(size);
            }
        } else {
            TabLayout tabs = tabLayout;
            if (tabs != null && tabs.getTabAt(0) != null) {
                tabLayout.getTabAt(0).removeBadge();
            }
        }
    }

    /**
     * Returns true when the chat user is logged in, or when a user saved to file under
     * "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER" can be restored. If no user is found, it shows
     * a toast, opens AuthenticationActivity and returns false. onResume calls it on every resume
     * and ignores the result, so a missing user leads to the login screen each time the activity
     * resumes.
     */
    public final boolean ensureUserLoggedIn() {
        if (!ChatManager.getInstance().isUserLogged()) {
            IChatUser savedUser = (IChatUser) IOUtils.getObjectFromFile(getApplicationContext(),
                    "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
            if (savedUser == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.user_not_logged_in), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, AuthenticationActivity.class));
                return false;
            }
            ChatManager.getInstance().setLoggedUser(savedUser);
        }
        return true;
    }

    /**
     * The null check lets the receiver call this safely before onCreate has found the view.
     */
    public final void updateOwnerStatus() {
        ImageView view = ownerStatusImage;
        if (view != null) {
            OwnerStatusStore.setStatusIcon(view, OwnerStatusStore.getOwnerStatus(getApplicationContext()),
                    OwnerStatusStore.getOwnerStatusTimestamp(getApplicationContext()));
        }
    }

    /**
     * Live location takes precedence. Fixed types 2, 3 and 4 map to home, work and parents. Any
     * other fixed type returns early and leaves whatever text the view already shows.
     */
    public final void updateRippleLocationInfo() {
        TextView view;
        int textRes;
        if (LocationPrefs.isLiveLocationEnabled(getApplicationContext())) {
            view = rippleLocationInfo;
            textRes = R.string.ripple_location_live;
        } else {
            int fixedLocationType = LocationPrefs.getFixedLocationType(getApplicationContext());
            if (fixedLocationType == 2) {
                view = rippleLocationInfo;
                textRes = R.string.ripple_location_home;
            } else if (fixedLocationType == 3) {
                view = rippleLocationInfo;
                textRes = R.string.ripple_location_work;
            } else {
                if (fixedLocationType != 4) {
                    return;
                }
                view = rippleLocationInfo;
                textRes = R.string.ripple_location_parents;
            }
        }
        view.setText(textRes);
    }

    public final void updateLocalPresence() {
        rippleLocationButton.setText(PresenceUpdater.formatPresenceCount(getApplicationContext()));
    }

    /**
     * Does nothing when the chat user is not logged in or has no user object. The same path runs
     * from the menu and from InviteEvents.ACTION_INVITE broadcasts.
     */
    public final void openInvite() {
        if (ChatManager.getInstance().isUserLogged()) {
            IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
            if (loggedUser != null) {
                String id = loggedUser.getId();
                Intent intent = new Intent(this, EarnPointsMemberActivity.class);
                intent.putExtra("owner_user_id", id);
                intent.putExtra("title", getResources().getString(R.string.action_invite));
                startActivity(intent);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK. Cancelled picks, and results for other request codes, only reach the
        // super call.
        if ((requestCode == homeLocationRequestCode || requestCode == workLocationRequestCode
                || requestCode == parentsLocationRequestCode) && resultCode == -1) {
            UpdatesForegroundService service = updatesService;
            if (service != null) {
                service.removeLocationUpdates();
            }
            // The result is applied 500 ms later. The captured data parameter must stay
            // effectively final for the Runnable to use it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Missing extras default to 0.0, giving the point 0, 0.
                    double latitude = data.getDoubleExtra("latitude", 0.0);
                    double longitude = data.getDoubleExtra("longitude", 0.0);
                    LatLng location = new LatLng(latitude, longitude);
                    Location currentLocation = LocationPrefs.lastLocation;
                    // Home and work must be close to the current location
                    if (requestCode != parentsLocationRequestCode && currentLocation != null) {
                        if (!LocationPrefs.isWithinRange(currentLocation, LocationPrefs.toLocation(location),
                                200, true)) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.warning_fixed_location_not_set) + "\n\n"
                                    + getResources().getString(R.string.info_max_fixed_location_distance_from_current_1)
                                    + " 200 "
                                    + getResources().getString(R.string.info_max_fixed_location_distance_from_current_2),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    ImageView view;
                    String alpha;
                    // A valid pick is stored as pending and its button is reset to the normal icon
                    // and alpha, undoing any red warning. Saving happens only when the dialog's
                    // Save is tapped.
                    if (requestCode == homeLocationRequestCode) {
                        pendingHomeLocation = location;
                        homeLocationButton.setImageResource(R.drawable.ic_home);
                        view = homeLocationButton;
                        alpha = getResources().getString(R.string.location_button_alpha);
                    } else if (requestCode != workLocationRequestCode) {
                        // A result code other than the three picker codes returns here without
                        // changes.
                        if (requestCode != parentsLocationRequestCode) {
                            return;
                        }
                        pendingParentsLocation = location;
                        parentsLocationButton.setImageResource(R.drawable.family_help);
                        view = parentsLocationButton;
                        alpha = getResources().getString(R.string.location_button_alpha_png);
                    } else {
                        pendingWorkLocation = location;
                        workLocationButton.setImageResource(R.drawable.ic_work);
                        view = workLocationButton;
                        alpha = getResources().getString(R.string.location_button_alpha);
                    }
                    view.setAlpha(Float.parseFloat(alpha));
                }
            }, 500L);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView())
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing filters notes on tab 0 and the tag list on tab 1. Other tabs ignore the
                // query. TrendsFragment.filterText is static, so the query outlives the
                // fragment instance.
                if (currentTab == 0) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof DisplayNotesFragment) {
                            ((DisplayNotesFragment) fragment).applySearchFilter(query);
                        }
                    }
                }
                if (currentTab == 1) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof TrendsFragment) {
                            TrendsFragment tagsFragment = (TrendsFragment) fragment;
                            // The query is stored in the static field before filtering, so a
                            // TrendsFragment created later can apply the same text.
                            TrendsFragment.filterText = query;
                            tagsFragment.getFilter().filter(TrendsFragment.filterText);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting applies the same filtering as typing, so pressing search changes
                // nothing beyond the last keystroke.
                if (currentTab == 0) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof DisplayNotesFragment) {
                            ((DisplayNotesFragment) fragment).applySearchFilter(query);
                        }
                    }
                }
                if (currentTab == 1) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof TrendsFragment) {
                            TrendsFragment tagsFragment = (TrendsFragment) fragment;
                            TrendsFragment.filterText = query;
                            tagsFragment.getFilter().filter(TrendsFragment.filterText);
                        }
                    }
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with registration in onResume. Broadcasts sent while paused are
        // lost, which onResume makes up for by refreshing every badge and view.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatesReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each action below has a branch in UpdatesReceiver. An action added here without a
        // matching branch is received and ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UpdatesForegroundService.LOCATION_ACTION);
        filter.addAction(DisplayNotesFragment.ACTION_UPDATE_BUTTON);
        filter.addAction(DisplayNotesFragment.ACTION_FAB_BUTTON);
        filter.addAction(UpdatesForegroundService.NEW_CHAT_MESSAGES_ACTION);
        filter.addAction(UpdatesForegroundService.FORCE_UPDATE_NOTES_ACTION);
        filter.addAction(UpdatesForegroundService.ON_ONLINE_RCV_UPD_NOTES_ACTION);
        filter.addAction(UpdatesForegroundService.CHANGED_LOCATION_UPDATE_NOTES_ACTION);
        filter.addAction(PostStore.onlineDeleteUpdateAction);
        filter.addAction(CleanupJob.TTL_DELETE_UPDATE_ACTION);
        filter.addAction(PubSubHelper.rcvdLocalMessagesAction);
        filter.addAction(LocationPrefs.LOCAL_RANGE_CHANGED);
        filter.addAction(LocationPrefs.CURRENT_LOCATION_CHANGED);
        filter.addAction(LocationPrefs.LOCATION_PERMISSION_CHANGED);
        filter.addAction(PresenceUpdater.UPDATED_PRESENCE_AREA_COUNT);
        filter.addAction(OwnerStatusStore.UPDATED_OWNER_STATUS_ACTION);
        filter.addAction(AssistSafeStore.updatedAction);
        filter.addAction(PubSubHelper.updateIssuesReportedAction);
        filter.addAction(InviteEvents.ACTION_INVITE);
        LocalBroadcastManager.getInstance(this).registerReceiver(updatesReceiver, filter);
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                Handler handler;
                Runnable runnable;
                // Both cases post their changes 50 ms later rather than acting inside the
                // callback.
                if (isOpen) {
                    // Hide the buttons while the keyboard is shown
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            issuesFab.hide();
                            safeFab.hide();
                            assistFab.hide();
                            createNoteFab.hide();
                            tapToUpdateButton.hide();
                        }
                    };
                } else {
                    // When the keyboard closes, the buttons come back only on page 0, with the
                    // same show rules page selection uses. Other pages keep them hidden.
                    if (currentTab != 0) {
                        return;
                    }
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AppPreferences.getIssueCount() > 0) {
                                issuesFab.show();
                                slideFab(issuesFab, true);
                            } else {
                                issuesFab.hide();
                            }
                            if (AssistSafeStore.isSafeButtonShown(getApplicationContext())) {
                                safeFab.show();
                                slideFab(safeFab, true);
                            } else {
                                safeFab.hide();
                            }
                            if (AssistSafeStore.isAssistButtonShown(getApplicationContext())) {
                                assistFab.show();
                                slideFab(assistFab, true);
                            } else {
                                assistFab.hide();
                            }
                            createNoteFab.show();
                            slideFab(createNoteFab, true);
                            // refreshDrawableState updates the extended button's drawable state
                            // after it is shown again.
                            if (showTapToUpdate) {
                                tapToUpdateButton.show();
                                tapToUpdateButton.refreshDrawableState();
                            }
                        }
                    };
                }
                handler.postDelayed(runnable, 50L);
            }
        });
        // While the chat page is shown its badge is left alone, matching the
        // NEW_CHAT_MESSAGES_ACTION branch of the receiver.
        if (currentTab != 2) {
            updateChatBadge();
        }
        updateTagsBadge();
        updateRippleLocationInfo();
        // The result is ignored here. Without a user, this opens the login screen on every resume.
        ensureUserLoggedIn();
        updateOwnerStatus();
        updateLocalPresence();
        updatePostsBadge();
    }

    /**
     * Resumes updates only if the service is connected and live location is enabled. With a fixed
     * location chosen, updates stay paused.
     */
    private void resumeLiveUpdates() {
        UpdatesForegroundService service = updatesService;
        if (service != null && LocationPrefs.isLiveLocationEnabled(getApplicationContext())) {
            service.requestLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, UpdatesForegroundService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // Recorded so onStop unbinds only after a bindService call.
        bindRequested = true;
    }

    @Override
    public void onStop() {
        // unbindService on a connection that is not bound throws IllegalArgumentException. The
        // flag records the bindService call made in onStart.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            // serviceBound is cleared here because unbinding does not call onServiceDisconnected.
            // updatesService keeps its last value.
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * An inner class, so each branch reads and changes the activity's fields directly.
     * LocalBroadcastManager delivers on the main thread, which makes it safe to update views here.
     */
    public class UpdatesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(UpdatesForegroundService.LOCATION_ACTION)) {
                Location location = intent.getParcelableExtra(UpdatesForegroundService.LOCATION_EXTRA);
            } else if (action.equals(DisplayNotesFragment.ACTION_UPDATE_BUTTON)) {
                // A missing extra counts as true. The flag is remembered on every page, but the
                // button is shown only while page 0 is current.
                if (intent.getBooleanExtra("should_display", true)) {
                    showTapToUpdate = true;
                    if (currentTab == 0) {
                        tapToUpdateButton.show();
                    }
                } else {
                    showTapToUpdate = false;
                    tapToUpdateButton.hide();
                }
            } else if (action.equals(DisplayNotesFragment.ACTION_FAB_BUTTON)) {
                // Showing acts only on page 0 and follows the same rules as page selection. Hiding
                // acts on any page and leaves the tap-to-update button as it is.
                if (intent.getBooleanExtra("should_display", true)) {
                    if (currentTab != 0) {
                        return;
                    }
                    if (AppPreferences.getIssueCount() > 0) {
                        issuesFab.show();
                        slideFab(issuesFab, true);
                    } else {
                        issuesFab.hide();
                    }
                    if (AssistSafeStore.isSafeButtonShown(getApplicationContext())) {
                        safeFab.show();
                        slideFab(safeFab, true);
                    } else {
                        safeFab.hide();
                    }
                    if (AssistSafeStore.isAssistButtonShown(getApplicationContext())) {
                        assistFab.show();
                        slideFab(assistFab, true);
                    } else {
                        assistFab.hide();
                    }
                    createNoteFab.show();
                    slideFab(createNoteFab, true);
                } else {
                    issuesFab.hide();
                    safeFab.hide();
                    assistFab.hide();
                    createNoteFab.hide();
                }
            } else if (action.equals(UpdatesForegroundService.NEW_CHAT_MESSAGES_ACTION)) {
                // The chat badge updates only while another page is shown.
                if (currentTab != 2) {
                    updateChatBadge();
                }
            } else if (action.equals(PubSubHelper.rcvdLocalMessagesAction)
                    || action.equals(LocationPrefs.LOCAL_RANGE_CHANGED)
                    || action.equals(LocationPrefs.CURRENT_LOCATION_CHANGED)
                    || action.equals(LocationPrefs.LOCATION_PERMISSION_CHANGED)
                    || action.equals(UpdatesForegroundService.FORCE_UPDATE_NOTES_ACTION)) {
                updateTagsBadge();
                updatePostsBadge();
            } else if (action.equals(UpdatesForegroundService.ON_ONLINE_RCV_UPD_NOTES_ACTION)
                    || action.equals(UpdatesForegroundService.CHANGED_LOCATION_UPDATE_NOTES_ACTION)
                    || action.equals(PostStore.onlineDeleteUpdateAction)
                    || action.equals(CleanupJob.TTL_DELETE_UPDATE_ACTION)) {
                updatePostsBadge();
            } else if (action.equals(PresenceUpdater.UPDATED_PRESENCE_AREA_COUNT)) {
                updateLocalPresence();
            } else if (action.equals(OwnerStatusStore.UPDATED_OWNER_STATUS_ACTION)) {
                updateOwnerStatus();
            } else if (action.equals(InviteEvents.ACTION_INVITE)) {
                openInvite();
            } else if (action.equals(AssistSafeStore.updatedAction)) {
                // Assist and safe button changes show only on page 0. On other pages the buttons
                // stay hidden until page 0 is selected, which checks again.
                if (currentTab != 0) {
                    return;
                }
                if (AssistSafeStore.isSafeButtonShown(getApplicationContext())) {
                    safeFab.show();
                    slideFab(safeFab, true);
                } else {
                    safeFab.hide();
                }
                if (AssistSafeStore.isAssistButtonShown(getApplicationContext())) {
                    assistFab.show();
                    slideFab(assistFab, true);
                } else {
                    assistFab.hide();
                }
            } else if (action.equals(PubSubHelper.updateIssuesReportedAction)) {
                // The issues button follows the same page 0 rule, hiding when the reported count
                // drops to zero.
                if (currentTab != 0) {
                    return;
                }
                if (AppPreferences.getIssueCount() > 0) {
                    issuesFab.show();
                    slideFab(issuesFab, true);
                } else {
                    issuesFab.hide();
                }
            }
        }
    }
}
