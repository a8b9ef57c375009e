/*
 * Runs as a location-driven service that keeps a realtime-database publish/subscribe session open,
 * stores incoming posts, publishes the user's posts and raises chat and post notifications.
 * onCreate registers one receiver for many local broadcasts and for the system connectivity
 * broadcast, prepares the notification and speech helpers, and asks for a first location. The
 * first non-null location passed to updateLocation opens the session in initUserSession; each
 * later one goes through checkLocationChanges, which measures the fix against per-task anchor
 * points and either queues refresh jobs or sets static pending flags. Binding calls stopForeground
 * and detaches the service from chat handlers, while an unbind outside a configuration change
 * calls startForeground and attaches it to every conversation handler. Much of the state lives in
 * static fields here and in PubSubHelper, NotificationHelper and SpeechHelper, guarded by static
 * init flags that onDestroy clears as it tears each part down.
 */
package com.garranix.ripple.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.birbit.android.jobqueue.TagConstraint;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;
import com.garranix.ripple.jobs.CleanupJob;
import com.garranix.ripple.jobs.NoteTTLTimerJob;
import com.garranix.ripple.jobs.PresenceCountTimerJob;
import com.garranix.ripple.jobs.PresenceCountUpdateJob;
import com.garranix.ripple.jobs.RecheckFilteredOutMsgsJob;
import com.garranix.ripple.jobs.RefreshSubscribeLocationPermissionJob;
import com.garranix.ripple.jobs.RefreshSubscribePrivateCityJob;
import com.garranix.ripple.jobs.RefreshSubscribePrivateLocalJob;
import com.garranix.ripple.jobs.RefreshSubscribePublicCityJob;
import com.garranix.ripple.jobs.RefreshSubscribePublicLocalJob;
import com.garranix.ripple.jobs.RefreshUnlinkedMsgsJob;
import com.garranix.ripple.jobs.StatusUpdateTimerJob;
import com.garranix.ripple.pubsub.FirebasePubSubMessage;

import app.preferences.AppPreferences;

import app.ripple.cache.ReplyStatsCache;
import app.cache.ContactCache;
import app.cache.GroupCache;
import app.cache.RatingCounts;
import app.cache.RippleUtil;
import app.cache.RippleUtil.FullRecord;
import app.chat.SeenTracker;
import app.config.RemoteConfigHelper;
import app.data.store.PostStore;
import e.j.a.follow.PersonBlockListener;
import e.j.a.follow.PersonBlockedByListener;
import app.label.ShowUrlListener;
import app.label.ShowUrlFallbackListener;
import app.label.LabelHelper;
import app.label.ShowImageListener;
import app.label.ShowImageFallbackListener;
import app.label.ShowPdfListener;
import app.label.ShowPdfFallbackListener;
import app.label.TagFilter;
import app.location.LocationPrefs;
import app.location.circle.OutOfLocationCircle;
import app.location.presence.PresenceUpdater;
import app.notifications.NotificationHelper;
import app.ripple.profile.BrandStore;
import app.ripple.profile.CacheDurationHelper;
import app.ripple.profile.PointsEmptyListener;
import app.ripple.profile.LoadProfileRunnable;
import app.ripple.profile.OwnerStatusStore;
import app.ripple.profile.PreferenceStringListener;
import app.ripple.profile.ProfileStringListener;
import app.ripple.profile.PreferenceIntListener;
import app.ripple.profile.StatusIntListener;
import app.ripple.profile.UpdatesStopListener;
import app.pubsub.BlockersUpdateHandler;
import app.pubsub.BlockersWriteHandler;
import app.pubsub.PubSubNodeListener;
import app.pubsub.ClaimedCountHandler;
import app.pubsub.DeepNodePublisher;
import app.pubsub.IssueReportListener;
import app.pubsub.LocationPermissionPublisher;
import app.pubsub.PermissionsListener;
import app.pubsub.PermissionWriteHandler;
import app.pubsub.PointsUpdateHandler;
import app.pubsub.PointsWriteHandler;
import app.pubsub.NodePublisher;
import app.pubsub.ForegroundUpdateCallback;
import app.pubsub.PubSubHelper;
import app.pubsub.RatingListener;
import app.pubsub.BadgeNodeListener;
import app.pubsub.UserIdBroadcaster;
import app.rating.ConversationRatingListener;
import app.rating.LocalRatingListener;
import app.rating.RatingUpdater;
import app.speech.SpeechHelper;
import app.speech.SpeechInitListener;
import app.location2.LocationCompleteListener;
import app.ui.listeners.NoteListAdapter;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.exception.ChatRuntimeException;
import org.ixnoto.android.core.messages.models.Message;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.utils.PersonDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the chat library's conversation listener so onUnbind can register this instance with
 * every conversation handler and receive onMessageReceived while the service runs in the
 * foreground.
 */
public class UpdatesForegroundService extends Service implements org.ixnoto.android.core.messages.listeners.ConversationMessagesListener {

    /**
     * The simple class name serves as the prefix of every action string below and as the name of
     * the HandlerThread started in onCreate.
     */
    public static final String TAG = UpdatesForegroundService.class.getSimpleName();
    public static final String BASE_ACTION = TAG;

    /**
     * Every action here is BASE_ACTION plus a suffix and is sent by this class through
     * LocalBroadcastManager; the receiver registered in onCreate listens to none of them, so they
     * only reach other components in this process.
     */
    public static final String LOCATION_ACTION = BASE_ACTION + ".location";
    public static final String CHANGED_LOCATION_UPDATE_NOTES_ACTION = BASE_ACTION + ".changed_location_update_notes";
    public static final String UPDATE_NOTES_ACTION = BASE_ACTION + ".update_notes";
    public static final String FORCE_UPDATE_NOTES_ACTION = BASE_ACTION + ".force_update_notes";
    public static final String FORCE_UPDATE_SERVICES_ACTION = BASE_ACTION + ".force_update_services";
    public static final String ON_ONLINE_RCV_UPD_NOTES_ACTION = BASE_ACTION + ".on_online_rcv_upd_notes";
    public static final String NEW_CHAT_MESSAGES_ACTION = BASE_ACTION + ".new_chat_messages";
    public static final String ON_ONLINE_RCV_UPD_VOTES_RATING_ACTION = BASE_ACTION + ".on_online_rcv_upd_votes_rating";

    /**
     * Carries the Location parcel on LOCATION_ACTION; it happens to share its string with
     * LOCATION_ACTION, which is harmless because one is an action and the other an extra key.
     */
    public static final String LOCATION_EXTRA = BASE_ACTION + ".location";
    /**
     * Read in onStartCommand; when true the service stops its location updates and falls back to
     * the saved fixed location instead of repeating the init steps.
     */
    public static final String STARTED_FROM_NOTIFICATION_EXTRA = BASE_ACTION + ".started_from_notification";

    /**
     * Returned from onBind; clients reach the running instance through LocalBinder.getService.
     */
    public final IBinder binder = new LocalBinder();
    /**
     * Set by onConfigurationChanged and cleared by onBind and onRebind; while true, onUnbind skips
     * the foreground notification and the chat listener registration.
     */
    public boolean configurationChanging = false;

    /**
     * Bound to the HandlerThread created in onCreate; onDestroy clears its queue and quits its
     * looper, so it is usable only between those two calls.
     */
    public Handler handler;

    /**
     * Static, so it survives from one service instance to the next; initChatManager sets it and
     * onDestroy clears it.
     */
    public static boolean chatInitialized = false;

    /**
     * Gates checkLocationChanges and most receiver branches; it is set only at the very end of
     * initUserSession, after every listener and job has been set up.
     */
    public static boolean userSessionInitialized = false;

    /**
     * Static guard for SpeechHelper.tts: initTextToSpeech creates the engine once and onDestroy
     * shuts it down and clears the flag.
     */
    public static boolean ttsInitialized = false;

    /**
     * The client, callback and request are built in onCreate; requestLocationUpdates and
     * removeLocationUpdates use the same callback object, so it must not be replaced while updates
     * are active.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public NotificationManager notificationManager;

    /**
     * Stays null until the first updateLocation; every scheduleRefresh method and
     * checkLocationChanges do nothing while it is null, and its first non-null value triggers
     * initUserSession.
     */
    public Location currentLocation = null;
    /**
     * Static pending flags record that a refresh or broadcast was due while it could not run; the
     * next checkLocationChanges pass with the service out of the foreground runs the deferred work
     * whatever the distance and clears the flag.
     */
    public static boolean pendingLocationPermissionRefresh = false;
    public static boolean pendingPublicLocalRefresh = false;
    public static boolean pendingPublicCityRefresh = false;
    public static boolean pendingPrivateLocalRefresh = false;
    public static boolean pendingPrivateCityRefresh = false;
    public static boolean pendingShareLocationBroadcast = false;
    public static boolean pendingPresenceRefresh = false;
    /**
     * Anchor points, one per refresh kind, from which movement is measured; each is set on the
     * first pass and moved whenever its threshold is crossed, so distance is counted from the last
     * trigger, not from the start.
     */
    public Location lastRefreshLocation500 = null;
    public Location lastRefreshLocation50 = null;
    public Location lastRefreshLocation5000 = null;
    public Location lastRefreshLocation1000 = null;
    public Location lastRefreshLocationCity = null;
    public Location lastShareLocation = null;
    public Location lastPresenceLocation = null;

    /**
     * A single receiver instance is registered both with LocalBroadcastManager and with the
     * system, and both registrations are removed in onDestroy.
     */
    public UpdatesBroadcastReceiver broadcastReceiver;

    /**
     * Static so onDestroy only unregisters when onCreate actually registered.
     */
    public static boolean receiverRegistered = false;

    /**
     * Needs a location, since the job is built from currentLocation. Pending jobs carrying the tag
     * are cancelled before a fresh one is queued under the same tag, the pattern every scheduling
     * method in this class follows.
     */
    public static void recheckFilteredOutMsgs(UpdatesForegroundService service) {
        if (service.currentLocation != null) {
            AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "RECHECK_FILTERED_OUT_MSGS_JOB");
            AppPreferences.getJobManager().addJobInBackground(new RecheckFilteredOutMsgsJob(service.currentLocation, "RECHECK_FILTERED_OUT_MSGS_JOB"));
        }
    }

    /**
     * Queues a job without any location, so unlike the location-based refreshes it runs even
     * before the first fix; the receiver calls it on ACTION_NOTE_SEEN.
     */
    public static void refreshUnlinkedMsgs(UpdatesForegroundService service) {
        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "REFRESH_UNLINKED_MSGS_JOB");
        AppPreferences.getJobManager().addJobInBackground(new RefreshUnlinkedMsgsJob("REFRESH_UNLINKED_MSGS_JOB"));
    }

    /**
     * Status 4 lapses to 0 once its stored timestamp is more than 24 hours (86400000 ms) old; any
     * other status is written back unchanged. Then a StatusUpdateTimerJob is queued for when the
     * status will next need checking.
     */
    public static void scheduleStatusUpdate(UpdatesForegroundService service) {
        long duration = 86400000L;
        Context context = service.getApplicationContext();

        int status = OwnerStatusStore.getOwnerStatus(context);
        long timestamp = OwnerStatusStore.getOwnerStatusTimestamp(context);

        // Only status 4 is time-limited here; for example, a status 4 stored 25 hours ago is reset
        // to 0, while one stored 23 hours ago is kept.
        if (status == 4) {
            long now = System.currentTimeMillis();
            if (now > timestamp + duration) {

                status = 0;
                OwnerStatusStore.setOwnerStatus(context, status);
            }
        }
        else {
            OwnerStatusStore.setOwnerStatus(context, status);
        }

        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "STATUS_UPDATE_JOB");

        // The timestamp is read again from the store after the write rather than reusing the local
        // value, and idle is the time left until the 24-hour mark.
        long idle = OwnerStatusStore.getOwnerStatusTimestamp(service.getApplicationContext())
                + duration
                - System.currentTimeMillis();

        // Inside the last hour the timer fires at half the remaining time, or at the exact
        // remainder once 10 s or less are left. For example, 30 minutes left gives a 900000 ms
        // delay, then 7.5 minutes, and so on. Otherwise the delay is a flat hour, including when
        // the mark has already passed and idle is zero or negative.
        if (idle > 0 && idle < 3600000L) {
            AppPreferences.getJobManager().addJobInBackground(
                    new StatusUpdateTimerJob(idle > 10000L
                        ? idle / 2 : idle
                    , "STATUS_UPDATE_JOB"));
        }
        else {
            AppPreferences.getJobManager().addJobInBackground(
                    new StatusUpdateTimerJob(
                            3600000L
                    , "STATUS_UPDATE_JOB"));
        }
    }

    /**
     * Queues the cleanup job and an hourly NoteTTLTimerJob. The receiver calls this method again
     * on NOTE_TTL_TIMER_ACTION, so each firing re-arms both the cleanup and the next hour's timer.
     */
    public final void scheduleCleanupJobs() {
        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "CLEANUP_JOB");
        AppPreferences.getJobManager().addJobInBackground(new CleanupJob("CLEANUP_JOB"));

        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "NOTE_TTL_JOB");
        AppPreferences.getJobManager().addJobInBackground(
                new NoteTTLTimerJob( 3600000L
                        , "NOTE_TTL_JOB"));
    }

    /**
     * Queues a count update with a 2000 ms argument and then picks the next check interval from
     * the local presence count. The receiver calls this again on PRESENCE_CHECK_ACTION, which
     * keeps the cycle going.
     */
    public final void schedulePresenceCountJobs() {
        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "PRESENCE_COUNT_UPDATE_JOB");
        AppPreferences.getJobManager().addJobInBackground(new PresenceCountUpdateJob(2000L
                , "PRESENCE_COUNT_UPDATE_JOB"));

        Context context = getApplicationContext();
        int count = PresenceUpdater.getLocalPresenceCount(context);

        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "PRESENCE_COUNT_TIMER_JOB");
        // Sparse areas are rechecked more often: a count of 19 gives 1800000 ms (30 minutes),
        // while 20 or more gives 14400000 ms (4 hours).
        if (count < 20) {
            AppPreferences.getJobManager().addJobInBackground(
                    new PresenceCountTimerJob( 1800000L
                            , "PRESENCE_COUNT_TIMER_JOB"));
        }
        else {
            AppPreferences.getJobManager().addJobInBackground(
                    new PresenceCountTimerJob( 14400000L
                            , "PRESENCE_COUNT_TIMER_JOB"));
        }
    }

    /**
     * Runs one independent section per refresh kind, each with its own anchor, pending flag and
     * distance threshold. Distances are truncated to int before comparison, so 500.9 m does not
     * exceed a 500 m threshold.
     */
    public final void checkLocationChanges() {
        if (userSessionInitialized) {
            // Nothing can be measured before the first fix; updateLocation never calls this method
            // for that first fix, so anchors are first set on the second one.
            if (currentLocation == null) return;

            // True only while the system lists this service as a foreground service, which in this
            // class starts with startForeground in onUnbind and ends with stopForeground in onBind
            // and onRebind. Work therefore runs immediately while a client is bound and is
            // deferred otherwise.
            boolean foreground = isServiceRunningInForeground(getApplicationContext());
            int measureDistance, thresholdDistance = 0;
            Location refreshLocation = null;

            refreshLocation = currentLocation;

            // Location-permission section, with a fixed 500 m threshold.
            measureDistance = 500;
            // A pending refresh is flushed as soon as the service is out of the foreground, and
            // the anchor is moved to the current fix.
            if (!foreground && userSessionInitialized
                    && pendingLocationPermissionRefresh) {
                scheduleRefreshLocationPermission();
                lastRefreshLocation500 = refreshLocation;
                pendingLocationPermissionRefresh = false;
            } else if (lastRefreshLocation500 == null) {
                // The first pass only records the anchor; no refresh is scheduled for the starting
                // point.
                lastRefreshLocation500 = refreshLocation;
            } else if (((int)(refreshLocation.distanceTo(lastRefreshLocation500)))
                    > measureDistance) {
                // Past the threshold, the job runs now only when the service is out of the
                // foreground and LocationPrefs reports the fix as stationary; otherwise the
                // pending flag carries it to a later pass. The anchor moves in both cases.
                if (!foreground && userSessionInitialized
                        && LocationPrefs.isStationary(refreshLocation)) {
                    scheduleRefreshLocationPermission();
                    pendingLocationPermissionRefresh = false;
                    lastRefreshLocation500 = refreshLocation;
                } else {
                    pendingLocationPermissionRefresh = true;
                    lastRefreshLocation500 = refreshLocation;
                }
            }

            refreshLocation = currentLocation;

            // Public-local section: the threshold is min(500, range / 6) with a floor of 50. For
            // example, a 1200 m range gives 200 m, 6000 m gives 1000 m capped to 500, and 240 m
            // gives 40 raised to 50.
            measureDistance = 500;
            if (!foreground && userSessionInitialized
                    && pendingPublicLocalRefresh) {
                scheduleRefreshPublicLocal();
                lastRefreshLocation50 = refreshLocation;
                pendingPublicLocalRefresh = false;
            } else {
                // The neighbourhood range is read on every pass, so a changed range takes effect
                // on the next fix without resetting the anchor.
                thresholdDistance =
                        LocationPrefs.getNeighbourhoodMessagesRange(getApplicationContext()) / 6;
                if (measureDistance > thresholdDistance)
                    measureDistance = thresholdDistance;
                if (measureDistance < 50)
                    measureDistance = 50;

                if (lastRefreshLocation50 == null) {
                    lastRefreshLocation50 = refreshLocation;
                } else if (((int)(refreshLocation.distanceTo(lastRefreshLocation50)))
                        > measureDistance) {
                    if (!foreground && userSessionInitialized
                            && LocationPrefs.isStationary(refreshLocation)) {
                        scheduleRefreshPublicLocal();
                        pendingPublicLocalRefresh = false;
                    }
                    else {
                        pendingPublicLocalRefresh = true;
                    }
                    // Unlike the permission section, the anchor update is shared by both outcomes
                    // after the branch.
                    lastRefreshLocation50 = refreshLocation;
                }
            }

            refreshLocation = currentLocation;

            // Public-city section, with a fixed 5000 m threshold and the same flush, anchor and
            // stationary rules as the permission section.
            measureDistance = 5000;
            if (!foreground && userSessionInitialized
                    && pendingPublicCityRefresh) {
                scheduleRefreshPublicCity();
                lastRefreshLocation5000 = refreshLocation;
                pendingPublicCityRefresh = false;
            } else if (lastRefreshLocation5000 == null) {
                lastRefreshLocation5000 = refreshLocation;
            } else if (((int)(refreshLocation.distanceTo(lastRefreshLocation5000)))
                    > measureDistance) {
                if (!foreground && userSessionInitialized
                        && LocationPrefs.isStationary(refreshLocation)) {
                    scheduleRefreshPublicCity();
                    pendingPublicCityRefresh = false;
                    lastRefreshLocation5000 = refreshLocation;
                } else {
                    pendingPublicCityRefresh = true;
                    lastRefreshLocation5000 = refreshLocation;
                }
            }

            refreshLocation = currentLocation;

            // Private-local section: the threshold is min(1000, range / 6) with a floor of 50.
            // With a 12000 m range, 2000 is capped to 1000, and with 3000 m the threshold is 500.
            measureDistance = 1000;
            if (!foreground && userSessionInitialized
                    && pendingPrivateLocalRefresh) {
                scheduleRefreshPrivateLocal();
                lastRefreshLocation1000 = refreshLocation;
                pendingPrivateLocalRefresh = false;
            } else {
                thresholdDistance =
                        LocationPrefs.getNeighbourhoodMessagesRange(getApplicationContext());
                thresholdDistance = thresholdDistance / 6;
                if (measureDistance > thresholdDistance)
                    measureDistance = thresholdDistance;
                if (measureDistance < 50)
                    measureDistance = 50;

                if (lastRefreshLocation1000 == null) {
                    lastRefreshLocation1000 = refreshLocation;
                } else if (((int)(refreshLocation.distanceTo(lastRefreshLocation1000)))
                        > measureDistance) {
                    if (!foreground && userSessionInitialized
                            && LocationPrefs.isStationary(refreshLocation)) {
                        scheduleRefreshPrivateLocal();
                        pendingPrivateLocalRefresh = false;
                    }
                    else {
                        pendingPrivateLocalRefresh = true;
                    }
                    lastRefreshLocation1000 = refreshLocation;
                }
            }

            refreshLocation = currentLocation;

            // Private-city section, with a fixed 5000 m threshold that mirrors the public-city one
            // with its own anchor and flag.
            measureDistance = 5000;
            if (!foreground && userSessionInitialized
                    && pendingPrivateCityRefresh) {
                scheduleRefreshPrivateCity();
                lastRefreshLocationCity = refreshLocation;
                pendingPrivateCityRefresh = false;
            } else if (lastRefreshLocationCity == null) {
                lastRefreshLocationCity = refreshLocation;
            } else if (((int)(refreshLocation.distanceTo(lastRefreshLocationCity)))
                    > measureDistance) {
                if (!foreground && userSessionInitialized
                        && LocationPrefs.isStationary(refreshLocation)) {
                    scheduleRefreshPrivateCity();
                    pendingPrivateCityRefresh = false;
                    lastRefreshLocationCity = refreshLocation;
                } else {
                    pendingPrivateCityRefresh = true;
                    lastRefreshLocationCity = refreshLocation;
                }
            }

            refreshLocation = currentLocation;

            // The share threshold is min(rangeMeters, 25) with no floor, and the test below is >=.
            // A rangeMeters of 10 therefore fires at 10 m or more, and 0 fires on every pass.
            measureDistance = LocationPrefs.rangeMeters;
            if (measureDistance >= 25)
                measureDistance = 25;

            // This section skips the stationary check: it broadcasts
            // CHANGED_LOCATION_UPDATE_NOTES_ACTION and updates the location flags from
            // lastFixedLocation whenever the service is out of the foreground.
            if (!foreground && pendingShareLocationBroadcast) {
                Intent intent = new Intent(CHANGED_LOCATION_UPDATE_NOTES_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                lastShareLocation = refreshLocation;
                pendingShareLocationBroadcast = false;

                LocationPrefs.updateFlags(getApplicationContext(), LocationPrefs.lastFixedLocation);
            }
            else if (lastShareLocation == null) {
                lastShareLocation = refreshLocation;
            } else if (((int)(refreshLocation.distanceTo(lastShareLocation)))
                    >= measureDistance) {

                // While the service is in the foreground the broadcast is deferred through
                // pendingShareLocationBroadcast, but the anchor still moves.
                if (!foreground) {
                    Intent intent = new Intent(CHANGED_LOCATION_UPDATE_NOTES_ACTION);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    pendingShareLocationBroadcast = false;

                    LocationPrefs.updateFlags(getApplicationContext(), LocationPrefs.lastFixedLocation);

                    lastShareLocation = refreshLocation;
                }
                else
                {
                    pendingShareLocationBroadcast = true;
                    lastShareLocation = refreshLocation;
                }
            }

            refreshLocation = currentLocation;

            // Presence section, with a fixed 250 m threshold. Presence is refreshed from
            // lastFixedLocation and the count jobs are rescheduled, again without a stationary
            // check.
            measureDistance = 250;
            if (!foreground && pendingPresenceRefresh) {
                PresenceUpdater.refreshLocalPresence(getApplicationContext(), LocationPrefs.lastFixedLocation);
                schedulePresenceCountJobs();
                lastPresenceLocation = refreshLocation;
                pendingPresenceRefresh = false;
            }
            else if (lastPresenceLocation == null) {
                lastPresenceLocation = refreshLocation;
            } else if (((int)(refreshLocation.distanceTo(lastPresenceLocation)))
                    > measureDistance) {
                if (!foreground) {
                    PresenceUpdater.refreshLocalPresence(getApplicationContext(), LocationPrefs.lastFixedLocation);
                    schedulePresenceCountJobs();
                    pendingPresenceRefresh = false;
                }
                else {
                    pendingPresenceRefresh = true;
                }
                lastPresenceLocation = refreshLocation;
            }

        }
    }

    /**
     * Removes this service from every conversation handler's listener collection; this undoes the
     * registration onUnbind makes, so chat notifications stop while a client is bound.
     */
    public final void removeMessageListeners() {
        ChatManager chatManager = ChatManager.getInstance();
        final Map<String, org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler> handlers =
                chatManager.getAllConversationMessagesHandler();
        for (final Map.Entry<String, org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler> handler  : handlers.entrySet()) {
            String recipient = handler.getKey();
            handler.getValue().messagesListeners.remove(this);
        }
    }

    /**
     * Points NotificationHelper's static context and manager at the application context and
     * enables it; the static flag makes repeated calls from onCreate and onStartCommand do
     * nothing, and onDestroy reverses each assignment.
     */
    public final void initChatManager() {
        if (!chatInitialized) {
            Context context = NotificationHelper.context = getApplicationContext();
            NotificationHelper.notificationManager = NotificationManagerCompat.from(context);
            NotificationHelper.enabled = true;
            chatInitialized = true;
        }
    }

    /**
     * Builds the whole publish/subscribe session once per init flag: it resets PubSubHelper's
     * static state, creates shared listeners, queues the five subscription refresh jobs and
     * attaches per-user database listeners. It ends by setting userSessionInitialized.
     */
    public final void initUserSession() {
        if (!userSessionInitialized) {
            Context context = getApplicationContext();
            // Fresh lists replace whatever a previous session left, so subscriptions tracked by an
            // earlier instance are not carried over.
            PubSubHelper.subscribedTags = new ArrayList<>();
            PubSubHelper.subscribedChannels = new ArrayList<>();
            PubSubHelper.blockedUsers = new ArrayList<>();
            PubSubHelper.mutedUsers = new ArrayList<>();
            PubSubHelper.watchedTags = new ArrayList<>();
            PubSubHelper.localPosts = new ArrayList<>();
            PubSubHelper.cityPosts = new ArrayList<>();
            PubSubHelper.localGroupPosts = new ArrayList<>();
            PubSubHelper.cityGroupPosts = new ArrayList<>();
            PubSubHelper.watchedKeys = new ArrayList<>();
            PubSubHelper.counts = new HashMap<>();
            PubSubHelper.pendingChannels = new ArrayList<>();
            PubSubHelper.appContext = context;
            // Publishing starts disabled; the receiver's connectivity branch switches it on when
            // the network status is 1 or 2.
            PubSubHelper.enabled = false;
            PubSubHelper.database = FirebaseDatabase.getInstance();
            // Every database path used by this class hangs under the "pubsub" child of the
            // database root.
            PubSubHelper.rootRef = PubSubHelper.database.getReference().child("pubsub");
            PubSubHelper.locationPermissionListener = new LocationPermissionPublisher(context);
            PubSubHelper.localRef = new NodePublisher(context);
            PubSubHelper.cityRef = new DeepNodePublisher(context);
            PubSubHelper.statusListener = new UserIdBroadcaster(context);
            PubSubHelper.servicesRef = new PubSubNodeListener(context);
            PubSubHelper.servicesListener = new BadgeNodeListener(context);
            // The issue-report listener is attached only for users whose permissions contain
            // "admin_issues_reviewer"; others never receive updateIssuesReportedAction from it.
            if (AppPreferences.getPermissions(context).contains("admin_issues_reviewer")) {
                PubSubHelper.issueReportListener = new IssueReportListener(context);
                PubSubHelper.rootRef.child("report_issues").addValueEventListener(PubSubHelper.issueReportListener);
            }
            // Set before the refresh jobs and per-user listeners below, because each of those
            // checks PubSubHelper.initialized before touching rootRef.
            PubSubHelper.initialized = true;

            // currentLocation is already set when this runs from updateLocation, so each of these
            // five calls passes its null check and queues its job.
            scheduleRefreshLocationPermission();
            scheduleRefreshPublicLocal();
            scheduleRefreshPublicCity();
            scheduleRefreshPrivateLocal();
            scheduleRefreshPrivateCity();

            // Observe the logged-in user's profile nodes
            if (ChatManager.getInstance().isUserLogged()) {
                // Each block asks the chat manager again for the logged-in user, so a block is
                // skipped independently when no user is logged in or the user is null.
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    PubSubHelper.observeRating(loggedUser.getId(), new LocalRatingListener(context));
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    String id = loggedUser.getId();
                    ConversationRatingListener ratingListener = new ConversationRatingListener(context);
                    // The id is checked for null and empty before it is used as a path segment;
                    // without an id the rating node is not observed.
                    if (PubSubHelper.initialized && id != null && !id.isEmpty()) {
                        PubSubHelper.rootRef.child("users").child(id).child("rating")
                                .addValueEventListener(new RatingListener(ratingListener, id));
                    }
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    String id = loggedUser.getId();
                    // The permissions, points and blockers nodes each get two listeners, one
                    // through a single read and one through addValueEventListener, each with its own
                    // handler.
                    PreferenceStringListener permissionsHandler = new PreferenceStringListener(context);
                    if (PubSubHelper.initialized && id != null && !id.isEmpty()) {
                        PubSubHelper.rootRef.child("users").child(id).child("permissions")
                                .addListenerForSingleValueEvent(new PermissionsListener(permissionsHandler, id));
                    }
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    String id = loggedUser.getId();
                    ProfileStringListener permissionsValueHandler = new ProfileStringListener(context);
                    if (PubSubHelper.initialized && id != null && !id.isEmpty()) {
                        PubSubHelper.rootRef.child("users").child(id).child("permissions")
                                .addValueEventListener(new PermissionWriteHandler(permissionsValueHandler, id));
                    }
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    String id = loggedUser.getId();
                    // The points node gets a one-time read through PointsUpdateHandler and, in the
                    // next block, a continuing listener through PointsWriteHandler.
                    PreferenceIntListener pointsHandler = new PreferenceIntListener(context);
                    if (PubSubHelper.initialized && id != null && !id.isEmpty()) {
                        PubSubHelper.rootRef.child("users").child(id).child("points")
                                .addListenerForSingleValueEvent(new PointsUpdateHandler(pointsHandler, id));
                    }
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    String id = loggedUser.getId();
                    StatusIntListener pointsValueHandler = new StatusIntListener(context);
                    if (PubSubHelper.initialized && id != null && !id.isEmpty()) {
                        PubSubHelper.rootRef.child("users").child(id).child("points")
                                .addValueEventListener(new PointsWriteHandler(pointsValueHandler, id));
                    }
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    String id = loggedUser.getId();
                    // The claimed node is read once only, with no continuing listener.
                    PointsEmptyListener claimedHandler = new PointsEmptyListener(context);
                    if (PubSubHelper.initialized && id != null && !id.isEmpty()) {
                        PubSubHelper.rootRef.child("users").child(id).child("claimed")
                                .addListenerForSingleValueEvent(new ClaimedCountHandler(claimedHandler, id));
                    }
                }
            }

            // The handler wraps this service so the status listener can reach
            // scheduleStatusUpdate.
            ServiceStatusHandler statusListener = new ServiceStatusHandler(this);
            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    PubSubHelper.observeStatus(loggedUser.getId(), new UpdatesStopListener(context, statusListener));
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    String id = loggedUser.getId();
                    // The blockers node is read once through BlockersUpdateHandler and observed
                    // continuously through BlockersWriteHandler in the next block.
                    PersonBlockListener blockListener = new PersonBlockListener(context);
                    if (PubSubHelper.initialized && id != null && !id.isEmpty()) {
                        PubSubHelper.rootRef.child("users").child(id).child("blockers")
                                .addListenerForSingleValueEvent(new BlockersUpdateHandler(blockListener, id));
                    }
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    String id = loggedUser.getId();
                    PersonBlockedByListener blockedByListener = new PersonBlockedByListener(context);
                    if (PubSubHelper.initialized && id != null && !id.isEmpty()) {
                        PubSubHelper.rootRef.child("users").child(id).child("blockers")
                                .addValueEventListener(new BlockersWriteHandler(blockedByListener, id));
                    }
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    // The member, moderator and admin label nodes each get an observeUserName
                    // listener and an addUserNameListener listener, six registrations in all, with
                    // an empty string as the third argument.
                    PubSubHelper.observeUserName(loggedUser.getId(), "member_labels", "", new ShowImageListener(context));
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    PubSubHelper.addUserNameListener(loggedUser.getId(), "member_labels", "", new ShowImageFallbackListener(context));
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    PubSubHelper.observeUserName(loggedUser.getId(), "moderator_labels", "", new ShowPdfListener(context));
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    PubSubHelper.addUserNameListener(loggedUser.getId(), "moderator_labels", "", new ShowPdfFallbackListener(context));
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    PubSubHelper.observeUserName(loggedUser.getId(), "admin_labels", "", new ShowUrlListener(context));
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    PubSubHelper.addUserNameListener(loggedUser.getId(), "admin_labels", "", new ShowUrlFallbackListener(context));
                }
            }

            if (ChatManager.getInstance().isUserLogged()) {
                IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
                if (loggedUser != null) {
                    String id = loggedUser.getId();
                    // Child events under posts/service/<id>/services go to the shared
                    // servicesListener created above.
                    if (PubSubHelper.initialized) {
                        PubSubHelper.rootRef.child("posts").child("service").child(id).child("services")
                                .addChildEventListener(PubSubHelper.servicesListener);
                    }
                }
            }

            // An empty brand name triggers a profile sync, and a LoadProfileRunnable is posted
            // 1000 ms later on a Handler bound to the calling thread's Looper.
            if (BrandStore.loadBrand(context).name.equalsIgnoreCase("")) {
                BrandStore.syncBrandProfile(context);
                new Handler().postDelayed(new LoadProfileRunnable(context), 1000L);
            }

            // Asks note views to reload now that the session exists.
            Intent intent = new Intent(FORCE_UPDATE_NOTES_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            ChatManager chatManager = ChatManager.getInstance();
            IChatUser user = chatManager.getLoggedUser();

            // Publish the phone number link once per install
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
            // The flag defaults to true and is cleared only after pubsub/phone_number/<phone> has
            // been written with the user id. If the id or phone number is missing, nothing is
            // written and the attempt repeats on the next session start.
            if (sharedPreferences.getBoolean("do_init_on_start", true) && user != null) {
                String id = user.getId();
                String phoneNumber = user.getPhoneNumber();
                boolean published;
                if (!PubSubHelper.initialized || id == null || id.isEmpty()
                        || phoneNumber == null || phoneNumber.isEmpty()) {
                    published = false;
                } else {
                    DatabaseReference phoneRef = PubSubHelper.rootRef.child("phone_number").child(phoneNumber);
                    phoneRef.setValue(id);
                    published = true;
                }
                if (published) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(
                            context.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
                    editor.putBoolean("do_init_on_start", false);
                    editor.apply();
                }
            }

            // When the single read of the presence node returns, the channel is saved, local
            // presence is refreshed from lastFixedLocation and the presence count jobs are
            // scheduled.
            ChannelCallback callback = new ChannelCallback() {
                @Override
                public void onResultData(String key, String channel) {
                    PresenceUpdater
                            .saveLocalChannel(getApplicationContext(), channel);
                    PresenceUpdater
                            .refreshLocalPresence(getApplicationContext(), LocationPrefs.lastFixedLocation);
                    schedulePresenceCountJobs();
                }
            };

            if (user != null) {
                final String userId = user.getId();
                if (PubSubHelper.initialized && userId != null && !userId.isEmpty()) {
                    PubSubHelper.rootRef.child("users").child(userId).child("presence")
                            .addListenerForSingleValueEvent(new ForegroundUpdateCallback(callback, userId));
                }
            }

            // Set last, so checkLocationChanges and the session-guarded receiver branches stay
            // inactive until all of the setup above has been issued.
            userSessionInitialized = true;
        }
    }

    /**
     * Creates the engine once per flag; SpeechInitListener receives the engine's init result, and
     * onDestroy stops and shuts the engine down.
     */
    public final void initTextToSpeech() {
        if (!ttsInitialized) {
            Context context = getApplicationContext();
            SpeechHelper.tts = new TextToSpeech(context, new SpeechInitListener());
            ttsInitialized = true;
        }
    }

    /**
     * The receiver is registered before any setup. It is registered with LocalBroadcastManager, so
     * every action listed here has to be sent through LocalBroadcastManager in this process to
     * reach it; the system's connectivity broadcast is registered with the service as well.
     */
    @Override
    public void onCreate() {
        // The receiver is an inner class, so its branches use this instance's location, anchors
        // and scheduling methods.
        broadcastReceiver =
                new UpdatesBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(NoteTTLTimerJob.NOTE_TTL_TIMER_ACTION);
        intentFilter.addAction(StatusUpdateTimerJob.STATUS_TIMER_ACTION);
        intentFilter.addAction(PresenceCountTimerJob.PRESENCE_CHECK_ACTION);
        intentFilter.addAction(TagFilter.MANUAL_LABELS_CHANGED_ACTION);
        intentFilter.addAction(TagFilter.AUTO_LABELS_CHANGED_ACTION);
        intentFilter.addAction(LocationPrefs.LOCAL_RANGE_CHANGED);
        intentFilter.addAction(LocationPrefs.CURRENT_LOCATION_CHANGED);
        intentFilter.addAction(LabelHelper.privateLabelsChangedAction);
        intentFilter.addAction(RefreshSubscribePublicLocalJob.RECHECK_ACTION);
        intentFilter.addAction(RefreshSubscribePublicCityJob.RECHECK_ACTION);
        intentFilter.addAction(RefreshSubscribePrivateLocalJob.RECHECK_ACTION);
        intentFilter.addAction(RefreshSubscribePrivateCityJob.RECHECK_ACTION);
        intentFilter.addAction(OutOfLocationCircle.OUT_OF_LOCATION_CIRCLE);
        intentFilter.addAction(PostStore.publishNoteAction);
        intentFilter.addAction(PostStore.republishNoteAction);
        intentFilter.addAction(PostStore.publishServiceAction);
        intentFilter.addAction(PostStore.republishServiceAction);
        // A literal action string, registered alongside the constants.
        intentFilter.addAction("com.garranix.ripple.service.RECEIVE_MESSAGES_IN_UNIVERSAL_MESSAGING_LISTENER");
        intentFilter.addAction(PubSubHelper.rcvdLocalMessagesAction);
        intentFilter.addAction(PubSubHelper.rcvdMessageMetadataAction);
        intentFilter.addAction(PubSubHelper.rcvdMessageAnalyticsAction);
        intentFilter.addAction(PubSubHelper.updateUserStatusAction);
        intentFilter.addAction(org.ixnoto.android.ui.conversations.adapters.ConversationsListAdapter.newMessagesAction);
        intentFilter.addAction(org.ixnoto.android.ui.conversations.adapters.ConversationsListAdapter.userRatingWantedAction);
        intentFilter.addAction(org.ixnoto.android.ui.conversations.adapters.ConversationsListAdapter.userStatusWantedAction);
        intentFilter.addAction(org.ixnoto.android.core.conversations.ConversationsHandler.directConversationAction);
        intentFilter.addAction(NoteListAdapter.ACTION_NOTE_SEEN);
        intentFilter.addAction(PubSubHelper.updateIssuesReportedAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, intentFilter
        );
        // Connectivity changes are registered directly with the system as well, since the local
        // registration only sees broadcasts sent within this process.
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiverRegistered = true;

        // Cleanup and the hourly TTL timer are armed first, then the notification helper, speech
        // engine, person data and remote config are prepared before any location work.
        scheduleCleanupJobs();

        initChatManager();

        initTextToSpeech();

        PostStore.refreshPersonData(getApplicationContext());

        RemoteConfigHelper.ensureInitialized();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Fixes are ignored while live location is off, so a saved fixed location stays in effect.
        // updateLocation runs before lastLocation is set.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                if (LocationPrefs.isLiveLocationEnabled(getApplicationContext())) {
                    updateLocation(result.getLastLocation());
                    Location location = result.getLastLocation();
                    if (location != null) {
                        LocationPrefs.lastLocation = location;
                    }
                }
            }
        };

        // Both intervals are millisecond values read from remote config keys; ensureInitialized is
        // called before each read.
        locationRequest = new LocationRequest();
        RemoteConfigHelper.ensureInitialized();
        locationRequest.setInterval((int)
                RemoteConfigHelper.remoteConfig.getLong("update_interval_ms"));
        RemoteConfigHelper.ensureInitialized();
        locationRequest.setFastestInterval((int)
                RemoteConfigHelper.remoteConfig.getLong("fastest_update_interval_ms"));
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // With live location off and a saved fixed location present, that location goes straight
        // into updateLocation and opens the session without waiting for the location provider.
        final LatLng lastSavedLocation = LocationPrefs.getFixedLocation(getApplicationContext());
        if (!LocationPrefs.isLiveLocationEnabled(getApplicationContext())
                && lastSavedLocation != null) {
            Location location = LocationPrefs.toLocation(lastSavedLocation);
            updateLocation(location);
        } else {
            // With live location off and no saved location, the user is warned and live location
            // is turned on, so the service can still obtain a first fix.
            if (!LocationPrefs.isLiveLocationEnabled(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), R.string.warning_no_fixed_location_enabling_live, Toast.LENGTH_LONG).show();

                LocationPrefs.setLiveLocationEnabled(getApplicationContext(), true);
            }

            // A missing location permission raises SecurityException, which is caught with nothing
            // done; in that case no location arrives here and the session does not start from this
            // path.
            try {
                fusedLocationClient.getLastLocation().addOnCompleteListener(
                        new LocationCompleteListener(this));
            } catch (SecurityException ex) {

            }
        }

        // Work posted to this handler runs on its own thread; onDestroy clears its queue and quits it.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        handler = new Handler(thread.getLooper());
        notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist from API 26; the channel id "channel_01" must match the one
        // the foreground notification uses in onUnbind.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel("channel_01", name,
                    NotificationManager.IMPORTANCE_MIN);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // These three tags belong to the timers that re-arm themselves through the receiver, which
        // is unregistered below.
        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "NOTE_TTL_JOB");
        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "PRESENCE_COUNT_TIMER_JOB");
        AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "STATUS_UPDATE_JOB");

        // Undoes initChatManager field by field so a later instance can initialize again.
        if (chatInitialized) {
            if (NotificationHelper.enabled) {
                NotificationHelper.context = null;
                NotificationHelper.notificationManager = null;
                NotificationHelper.enabled = false;
            }
            chatInitialized = false;
        }

        if (userSessionInitialized) {
            if (PubSubHelper.initialized) {
                // Detach every subscription before dropping the references
                for (String key : PubSubHelper.watchedTags) {
                    // Location-permission listeners are keyed by the entries of watchedTags, and
                    // each area cache entry is dropped with them.
                    PubSubHelper.rootRef.child("location_permission").child(key)
                            .removeEventListener(PubSubHelper.locationPermissionListener);
                    LocationPrefs.removeAreaCache(key);
                }
                Context pubSubContext = PubSubHelper.appContext;
                // The permission-changed broadcast goes out only when flags were set, so listeners
                // see the reset exactly once.
                if (LocationPrefs.notificationFlags != 0) {
                    LocationPrefs.notificationFlags = 0;
                    Intent intent = new Intent(LocationPrefs.LOCATION_PERMISSION_CHANGED);
                    LocalBroadcastManager.getInstance(pubSubContext).sendBroadcast(intent);
                }
                PubSubHelper.watchedTags.clear();
                // Local and city post subscriptions share the localRef listener; group
                // subscriptions below use cityRef.
                for (String key : PubSubHelper.localPosts) {
                    PubSubHelper.rootRef.child("posts").child("local").child(key)
                            .removeEventListener(PubSubHelper.localRef);
                }
                PubSubHelper.localPosts.clear();
                for (String key : PubSubHelper.cityPosts) {
                    PubSubHelper.rootRef.child("posts").child("city").child(key)
                            .removeEventListener(PubSubHelper.localRef);
                }
                PubSubHelper.cityPosts.clear();
                for (String key : PubSubHelper.localGroupPosts) {
                    // Group keys have the form group:channel; a key without a colon makes
                    // keyParts[1] throw.
                    String[] keyParts = key.split(":");
                    String group = keyParts[0];
                    String channel = keyParts[1];
                    PubSubHelper.rootRef.child("posts").child("group").child(group).child("local").child(channel)
                            .removeEventListener(PubSubHelper.cityRef);
                }
                for (String key : PubSubHelper.cityGroupPosts) {
                    String[] keyParts = key.split(":");
                    String group = keyParts[0];
                    String channel = keyParts[1];
                    PubSubHelper.rootRef.child("posts").child("group").child(group).child("city").child(channel)
                            .removeEventListener(PubSubHelper.cityRef);
                }
                PubSubHelper.localGroupPosts.clear();
                PubSubHelper.cityGroupPosts.clear();
                // User ids are added to pendingChannels by the status branch of the receiver, one
                // listener per id, and each is detached here.
                for (String userId : PubSubHelper.pendingChannels) {
                    PubSubHelper.rootRef.child("users").child(userId).child("status")
                            .removeEventListener(PubSubHelper.statusListener);
                }
                PubSubHelper.pendingChannels.clear();

                // After this the lists and references are null; the receiver's status branch
                // checks both PubSubHelper.initialized and pendingChannels for null before using
                // them.
                PubSubHelper.watchedTags = null;
                PubSubHelper.localPosts = null;
                PubSubHelper.cityPosts = null;
                PubSubHelper.localGroupPosts = null;
                PubSubHelper.cityGroupPosts = null;
                PubSubHelper.pendingChannels = null;
                PubSubHelper.database = null;
                PubSubHelper.rootRef = null;
                PubSubHelper.locationPermissionListener = null;
                PubSubHelper.localRef = null;
                PubSubHelper.statusListener = null;
                PubSubHelper.initialized = false;
            }
            userSessionInitialized = false;
        }

        if (ttsInitialized) {
            // stop interrupts any speech in progress before shutdown releases the engine; the
            // reference is then cleared.
            TextToSpeech tts = SpeechHelper.tts;
            if (tts != null) {
                tts.stop();
                SpeechHelper.tts.shutdown();
                SpeechHelper.tts = null;
            }

            ttsInitialized = false;
        }

        // Both registrations made in onCreate are removed with the same receiver object.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            unregisterReceiver(broadcastReceiver);
            receiverRegistered = false;
        }

        // Pending messages are dropped first; quitSafely then lets the looper finish what was
        // already due and exit.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quitSafely();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // An unbind caused by a configuration change is skipped, so rotating the screen does not
        // post the notification or re-register chat listeners.
        if (!configurationChanging) {
            Intent stopIntent = new Intent(this, UpdatesForegroundService.class);
            String text = getResources().getString(R.string.app_tagline);

            stopIntent.putExtra(STARTED_FROM_NOTIFICATION_EXTRA, true);
            PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // Tapping the notification opens MainActivity.
            PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), PendingIntent.FLAG_MUTABLE);
            Uri soundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The notification is ongoing, alerts only once and uses the channel created in
            // onCreate.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "channel_01")
                            .setContentText(text)
                            .setContentTitle("Ripple")
                            .setOngoing(true)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setSmallIcon(R.mipmap.ripple_icon)
                            .setColor(getApplicationContext().getResources().getColor(R.color.colorIconBackground))
                            .setOnlyAlertOnce(true)
                            .setAutoCancel(true)
                            .setContentIntent(activityPendingIntent);

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder.setChannelId("channel_01");
            }

            // Uses a fixed notification id, so repeated unbinds replace one notification; from
            // here isServiceRunningInForeground reports true.
            startForeground(12345678, builder.build());

            ChatManager chatManager = ChatManager.getInstance();
            Map<String, org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler> handlers =
                    chatManager.getAllConversationMessagesHandler();
            for (Map.Entry<String, org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler> handler  : handlers.entrySet()) {
                String recipient = handler.getKey();
                org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler cmh = handler.getValue();
                // Removing before adding keeps this service in each listener collection once, even
                // after several unbinds.
                if (cmh.messagesListeners.contains(this))
                    cmh.messagesListeners.remove(this);
                cmh.messagesListeners.add(this);
                // Each handler is connected after the listener is in place.
                cmh.connect();
            }
        }

        // Returning true makes the system call onRebind instead of onBind for later bindings.
        return true;
    }

    /**
     * The single entry point for new fixes, used by onCreate, onStartCommand and the location
     * callback; null is ignored.
     */
    public void updateLocation(Location location) {
        if (location != null) {
            // The static last fixed location is updated before anything else, because the presence
            // and share sections of checkLocationChanges read it.
            LocationPrefs.lastFixedLocation = location;

            Location oldLocation = currentLocation;
            currentLocation = location;

            // The first fix opens the session instead of measuring movement; if the static session
            // flag is already set, initUserSession returns at once and this fix still skips
            // checkLocationChanges.
            if (oldLocation == null) {
                    initUserSession();

            } else {
                checkLocationChanges();
            }

            // Every accepted fix is broadcast with the Location as LOCATION_EXTRA.
            Intent intent = new Intent(LOCATION_ACTION);
            intent.putExtra(LOCATION_EXTRA, location);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            // The result is discarded.
            isServiceRunningInForeground(this);
        }
    }

    /**
     * Each scheduleRefresh method follows the same pattern: it needs currentLocation, cancels
     * pending jobs with its own tag and queues a new job built from the current fix under that
     * tag.
     */
    public final void scheduleRefreshLocationPermission() {
        if (currentLocation != null) {
            AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "REFRESH_LOCATION_PERMISSION_SUBSCRIBE_JOB");
            AppPreferences.getJobManager().addJobInBackground(new RefreshSubscribeLocationPermissionJob(currentLocation, "REFRESH_LOCATION_PERMISSION_SUBSCRIBE_JOB"));
        }
    }

    public final void scheduleRefreshPrivateCity() {
        if (currentLocation != null) {
            AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "REFRESH_PRIVATE_CITY_SUBSCRIBE_JOB");
            AppPreferences.getJobManager().addJobInBackground(new RefreshSubscribePrivateCityJob(currentLocation, "REFRESH_PRIVATE_CITY_SUBSCRIBE_JOB"));
        }
    }

    public final void scheduleRefreshPrivateLocal() {
        if (currentLocation != null) {
            AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "REFRESH_PRIVATE_LOCAL_SUBSCRIBE_JOB");
            AppPreferences.getJobManager().addJobInBackground(new RefreshSubscribePrivateLocalJob(currentLocation, "REFRESH_PRIVATE_LOCAL_SUBSCRIBE_JOB"));
        }
    }

    public final void scheduleRefreshPublicCity() {
        if (currentLocation != null) {
            AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "REFRESH_PUBLIC_CITY_SUBSCRIBE_JOB");
            AppPreferences.getJobManager().addJobInBackground(new RefreshSubscribePublicCityJob(currentLocation, "REFRESH_PUBLIC_CITY_SUBSCRIBE_JOB"));
        }
    }

    public final void scheduleRefreshPublicLocal() {
        if (currentLocation != null) {
            AppPreferences.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "REFRESH_PUBLIC_LOCAL_SUBSCRIBE_JOB");
            AppPreferences.getJobManager().addJobInBackground(new RefreshSubscribePublicLocalJob(currentLocation, "REFRESH_PUBLIC_LOCAL_SUBSCRIBE_JOB"));
        }
    }

    /**
     * Binding takes the service out of the foreground and removes its notification, detaches chat
     * listeners so messages no longer notify, then runs checkLocationChanges so deferred refreshes
     * can go through now that the service is no longer in the foreground.
     */
    @Override
    public IBinder onBind(Intent intent) {

        stopForeground(true);
        configurationChanging = false;

        removeMessageListeners();

        checkLocationChanges();
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Marks the next unbind as part of a configuration change; the flag is cleared on the
        // following bind or rebind.
        super.onConfigurationChanged(newConfig);
        configurationChanging = true;
    }

    /**
     * Mirrors onBind for clients returning after onUnbind returned true.
     */
    @Override
    public void onRebind(Intent intent) {

        stopForeground(true);
        configurationChanging = false;

        removeMessageListeners();

        checkLocationChanges();
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is read without a null check.
        boolean startedFromNotification = intent.getBooleanExtra(STARTED_FROM_NOTIFICATION_EXTRA,
                false);

        // A start carrying the notification extra stops live updates and, when a fixed location is
        // saved, feeds it to updateLocation.
        if (startedFromNotification) {
            removeLocationUpdates();
            LatLng lastSavedLocation = LocationPrefs.getFixedLocation(getApplicationContext());
            if (lastSavedLocation != null) {
                updateLocation(LocationPrefs.toLocation(lastSavedLocation));
            }
        } else {

            // Otherwise the idempotent setup from onCreate runs again; the static flags turn the
            // chat and speech steps into no-ops when already done, while the cleanup jobs are
            // rescheduled.
            scheduleCleanupJobs();
            initChatManager();

            initTextToSpeech();

            PostStore.refreshPersonData(getApplicationContext());

            RemoteConfigHelper.ensureInitialized();
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it unless a new
        // start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onMessageChanged(Message message, ChatRuntimeException e) {
    }

    /**
     * Uses the same callback object that requestLocationUpdates registered; a SecurityException is
     * caught and ignored.
     */
    public void removeLocationUpdates() {
        try {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        } catch (SecurityException unlikely) {
        }
    }

    @Override
    public void onMessageReceived(final Message message, ChatRuntimeException e) {
        // Notifies only when the chat library passed no error and the service runs in the
        // foreground, which in this class means no client is bound.
        if ((e == null)
                && (isServiceRunningInForeground(getApplicationContext()))) {
            final String channelType = message.getChannelType();
            final String messageType = message.getType();
            final String sender = message.getSender();
            final String senderFullname = message.getSenderFullname();
            final String systemLabel = "System";
            final String personUserId = ChatManager.getInstance().getLoggedUser().getId();
            // Messages whose sender full name is "System" (any case) and messages sent by the
            // logged-in user are skipped.
            if ((!(senderFullname.equalsIgnoreCase(systemLabel)))
                    && (!(personUserId.equals(sender)))) {

                if (channelType.equalsIgnoreCase("group")) {

                    // Group text uses the recipient full name as title and "sender: text" as
                    // content, and passes the recipient id. For example, sender "Ana" with text
                    // "hi" gives "Ana: hi".
                    if (messageType.equalsIgnoreCase("text")) {
                        final String title = message.getRecipientFullname();
                        final String content =
                                message.getSenderFullname() + ": " + message.getText();
                        NotificationHelper.showNotification(getApplicationContext(),
                                "SINGLE_MESSAGE_STYLE", null,
                                title,
                                content, null, message.getSenderFullname(), null, message.getRecipient()
                        );
                    } else if (messageType.equalsIgnoreCase("image")) {

                    }
                } else if (channelType.equalsIgnoreCase("direct")) {

                    // Direct text uses the sender's full name as title and the raw text as
                    // content, and passes the sender id instead of a recipient; image messages and
                    // other channel types raise nothing.
                    if (messageType.equalsIgnoreCase("text")) {
                        final String title = message.getSenderFullname();
                        final String content = message.getText();
                        NotificationHelper.showNotification(getApplicationContext(),
                                "SINGLE_MESSAGE_STYLE", null,
                                title,
                                content, null, message.getSenderFullname(), message.getSender(), null
                        );
                    } else if (messageType.equalsIgnoreCase("image")) {

                    }

                }
            }

        }
    }

    /**
     * Callbacks are delivered on the Looper of the calling thread; a SecurityException from
     * missing permission is caught and ignored.
     */
    public void requestLocationUpdates() {
        try {
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
        }
    }

    /**
     * Scans running services for an entry with this class name and returns true as soon as one is
     * marked foreground, false otherwise.
     */
    public boolean isServiceRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only refreshes LocationPrefs.lastLocation; it never calls updateLocation, so it does
     * not start a session or trigger refreshes.
     */
    public void fetchLastLocation() {
        try {
            fusedLocationClient.getLastLocation().addOnCompleteListener(
                    new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            // A failed task or a null result leaves LocationPrefs.lastLocation
                            // unchanged.
                            if (task.isSuccessful() && task.getResult() != null) {
                                Location location = task.getResult();
                                if (location != null) {
                                    LocationPrefs.lastLocation = location;
                                }
                            }
                        }
                    });
        } catch (SecurityException ex) {
        }
    }

    /**
     * Non-static, so getService returns the enclosing service instance to bound clients.
     */
    public class LocalBinder extends Binder {
        public UpdatesForegroundService getService() {
            return UpdatesForegroundService.this;
        }
    }

    /**
     * Passed to UpdatesStopListener, which hands the service to scheduleStatusUpdate.
     */
    public static class ServiceStatusHandler implements OwnerStatusStore.StatusHandler {
        public final UpdatesForegroundService service;

        public ServiceStatusHandler(UpdatesForegroundService service) {
            this.service = service;
        }
    }

    /**
     * Gets the single read of the presence channel (ForegroundUpdateCallback).
     */
    public interface ChannelCallback extends PubSubHelper.ChannelListener {
        void onResultData(String tag, String data);
    }

    /**
     * Dispatches on the action through one if-else chain, so only the first matching branch runs
     * per broadcast. Most branches that touch the session return early until
     * userSessionInitialized is set.
     */
    public class UpdatesBroadcastReceiver extends BroadcastReceiver {
        public UpdatesBroadcastReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent inIntent) {
            // Network status 1 or 2 enables publishing and 0 disables it; any other value leaves
            // PubSubHelper.enabled as it was.
            if (inIntent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || inIntent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                final int networkStatus = AppPreferences.getNetworkStatus(getApplicationContext());
                switch (networkStatus) {
                    case 2:
                    case 1:
                        if (!PubSubHelper.enabled)
                            PubSubHelper.enabled = true;
                        break;
                    case 0:
                        PubSubHelper.enabled = false;

                        break;
                    default:
                        break;
                }
            } else if (inIntent.getAction().equals(StatusUpdateTimerJob.STATUS_TIMER_ACTION)) {
                // Each timer action re-arms its own cycle: the status timer reruns
                // scheduleStatusUpdate, and the TTL and presence timers reschedule their jobs.
                scheduleStatusUpdate(UpdatesForegroundService.this);
            } else if (inIntent.getAction().equals(NoteTTLTimerJob.NOTE_TTL_TIMER_ACTION)) {
                scheduleCleanupJobs();
            } else if (inIntent.getAction().equals(PresenceCountTimerJob.PRESENCE_CHECK_ACTION)) {
                schedulePresenceCountJobs();
            } else if (inIntent.getAction().equals(org.ixnoto.android.ui.conversations.adapters.ConversationsListAdapter.newMessagesAction)) {
                // A missing timestamp defaults to -1, which can never exceed the seen times below,
                // so such a broadcast only triggers the outgoing refresh.
                final String conversationId = inIntent.getStringExtra("conversation_id");
                final Long timestamp = inIntent.getLongExtra("timestamp_value", -1L);

                final Context appContext = getApplicationContext();

                // The latest seen time is loaded lazily from preferences while the in-memory value
                // is 0.
                if (SeenTracker.latestSeenTime.longValue() == 0L) {
                    SeenTracker.latestSeenTime = appContext.getSharedPreferences(
                            appContext.getString(R.string.ripple_store), Context.MODE_PRIVATE)
                            .getLong("latest_seen_chat_message_time", 0L);
                }

                // zeroTime tracks the newest message timestamp reported so far.
                if (timestamp > SeenTracker.zeroTime)
                    SeenTracker.zeroTime = timestamp;
                // Unread conversations, not messages, are counted: with latestSeenTime 100,
                // messages for conversation A at 150 and then 160 raise unreadCount once and leave
                // seenTimes[A] at 160.
                if (timestamp > SeenTracker.latestSeenTime) {
                    if (!SeenTracker.seenTimes.containsKey(conversationId))
                        SeenTracker.unreadCount ++;
                    SeenTracker.seenTimes.put(conversationId, timestamp);
                }

                // Sent for every new-messages broadcast, whether or not the counters changed.
                final Intent intent = new Intent(NEW_CHAT_MESSAGES_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            } else if (inIntent.getAction().equals(org.ixnoto.android.ui.conversations.adapters.ConversationsListAdapter.userRatingWantedAction)) {
                // A rating is sent only for a non-empty user id.
                String userId = inIntent.getStringExtra("user_id");
                if ((userId != null) && (!userId.isEmpty()))
                    RatingUpdater.sendRating(getApplicationContext(), userId);
            } else if (inIntent.getAction().equals(org.ixnoto.android.ui.conversations.adapters.ConversationsListAdapter.userStatusWantedAction)
                    || (inIntent.getAction().equals(org.ixnoto.android.core.conversations.ConversationsHandler.directConversationAction))) {

                String userId = null;
                if ((inIntent.getAction().equals(org.ixnoto.android.ui.conversations.adapters.ConversationsListAdapter.userStatusWantedAction))
                        || (inIntent.getAction().equals(org.ixnoto.android.core.conversations.ConversationsHandler.directConversationAction)))
                    userId = inIntent.getStringExtra("user_id");

                if ((userId != null) && (!userId.isEmpty())) {
                    // The cached status has the form status:timestamp; for example "3:5000"
                    // records status 3 at 5000. A value without a colon or with non-numeric parts
                    // throws here.
                    String statusValue = (String) ContactCache.getInstance().cache.get(userId);

                    if ((statusValue != null) && !statusValue.isEmpty()) {
                        int status = Integer.parseInt(statusValue.split(":")[0]);
                        long timestamp = Long.parseLong(statusValue.split(":")[1]);
                        PersonDataUtils.addOrUpdatePersonStatus(userId, status, timestamp);
                    }

                    // isPending stays false when the session or the list is gone, and the guard
                    // below then also blocks the subscribe.
                    boolean isPending = false;

                    if (PubSubHelper.initialized)
                        if (PubSubHelper.pendingChannels != null)
                            isPending = (PubSubHelper.pendingChannels.contains(userId));

                    // Each user id is subscribed at most once. pendingChannels is the list onDestroy
                    // walks to detach these listeners, so the add and the attach must stay
                    // together.
                    if ((!isPending) && PubSubHelper.initialized) {
                        if ((PubSubHelper.pendingChannels != null)
                                && (!PubSubHelper.pendingChannels.contains(userId))) {
                            PubSubHelper.pendingChannels.add(userId);
                            PubSubHelper.rootRef.child("users").child(userId).child("status")
                                    .addValueEventListener(PubSubHelper.statusListener);
                        }
                    }
                }
            } else if (inIntent.getAction().equals(PubSubHelper.rcvdMessageMetadataAction)) {
                // Vote metadata is comma-separated; its first four fields are a vote version id
                // and three vote values, and fields 4 to 7 carry rating counts.
                if (!userSessionInitialized)
                    return;
                String metadata = inIntent.getStringExtra("channel_received_metadata");
                String objectKey = inIntent.getStringExtra("channel_received_keypath");
                int globalObjectId = -1;
                // The object is looked up by key path; ids of 0 or less mean no stored object, and
                // nothing is updated for them.
                globalObjectId = PostStore.findObjectIdByKeyPath(getApplicationContext(), objectKey);
                final Context appContext = getApplicationContext();

                final String defaultRatingText = "0.0,0,0,0";

                if ((globalObjectId > 0)
                        && (metadata != null) && (!metadata.isEmpty())) {
                    // The request id comes from the stored post's extraValue and is used as the
                    // key for encodeVotes.
                    String requestId = PostStore.loadPostData(appContext, globalObjectId).extraValue;
                    String[] parts = metadata.split(",");
                    if (parts.length >= 4) {
                        String voteVersionId = parts[0];
                        // For metadata "v9,3,1,0" the row gets vote_version_id "v9" and
                        // vote_details "3,1,0".
                        String votes = parts[1] + "," + parts[2] + "," + parts[3];

                        if (globalObjectId > 0) {
                            // A failed provider update is caught and ignored, and encodeVotes
                            // still runs afterwards.
                            try {
                                ContentValues values = new ContentValues();
                                values.put("vote_version_id", voteVersionId);
                                values.put("vote_details", votes);
                                Uri uri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, globalObjectId);
                                appContext.getContentResolver().update(uri,
                                        values, null, null);
                                values.clear();
                            } catch (Exception ignore) {
                            }
                        }

                        AppPreferences.encodeVotes(requestId, votes);
                    }
                }

                if (globalObjectId > 0) {
                    FullRecord fullRecord = PostStore.loadPostData(getApplicationContext(), globalObjectId);
                    // Rating changes are applied only to posts not marked as the user's own, that
                    // is where spare is not 1.
                    boolean isOwner = (fullRecord != null) && (fullRecord.spare == 1);
                    if (!isOwner && fullRecord != null) {

                        FullRecord parentRecord = PostStore.loadPostData(getApplicationContext(), globalObjectId);

                        String ratingInfo = null;
                        String[] parts;
                        // Fields 4 to 7 become ratingInfo only when there are at least eight
                        // fields and none of the four is empty; for "v9,3,1,0,4,5,2.5,3.0" it is
                        // "4,5,2.5,3.0", otherwise the default "0.0,0,0,0".
                        if ((metadata != null) && !metadata.isEmpty() &&
                                ((parts = metadata.split(",")).length >= 8)) {
                            String oldCount = parts[4];
                            String newCount = parts[5];
                            String oldRating = parts[6];
                            String newRating = parts[7];
                            if (!oldCount.isEmpty() && !newCount.isEmpty()
                                    && !oldRating.isEmpty() && !newRating.isEmpty()) {
                                ratingInfo = oldCount + "," + newCount + "," + oldRating
                                        + "," + newRating;
                            }
                        }

                        ratingInfo = (ratingInfo != null) ? ratingInfo : defaultRatingText;

                        // Ratings are pushed to the replies and to any stored post keyed by the
                        // record's payload, with "0,0" as the last argument.
                        RatingUpdater.applyRatingToReplies(getApplicationContext(),
                                parentRecord.payload, ratingInfo);

                        PostStore.updateRatingIfExists(getApplicationContext(), parentRecord.payload,
                                ratingInfo, "0,0");
                    }
                }

                // Sent whether or not anything was stored, through the context passed to
                // onReceive.
                final Intent outIntent = new Intent(ON_ONLINE_RCV_UPD_VOTES_RATING_ACTION);
                LocalBroadcastManager.getInstance(context).sendBroadcast(outIntent);

            } else if (inIntent.getAction().equals(PubSubHelper.rcvdMessageAnalyticsAction)) {
                // Upserts one analytics row per start version id, with the current version id,
                // owner flag, the time counts from toTimeSlots and the reply statistics.
                if (!userSessionInitialized)
                    return;
                final String status = inIntent.getStringExtra("channel_received_text");
                final String metadata = inIntent.getStringExtra("channel_received_metadata");
                final String replydata = inIntent.getStringExtra("channel_received_replydata");
                final long posttime = inIntent.getLongExtra("channel_received_creation_date",
                        System.currentTimeMillis());
                final String objectKey = inIntent.getStringExtra("channel_received_keypath");
                final Context appContext = getApplicationContext();

                // The status text is parsed into a record whose primaryTitle is the start version
                // id and secondaryTitle the current version id; the owner flag compares the
                // record's payload with the logged-in user id.
                FullRecord record = RippleUtil.parseFullRecord(status);
                final String globalVersionId = record.primaryTitle;
                final String currVersionId = record.secondaryTitle;
                final IChatUser user = ChatManager.getInstance().getLoggedUser();
                final boolean isOwner = (user != null) && (user.getId() != null)
                        && (user.getId().equals(record.payload));
                final boolean isActive = true;
                final String labels = record.header;
                final Location location = LocationPrefs.lastFixedLocation;

                // Without coordinates the point is (0, 0), so the distance is then measured to
                // that point; without a fixed location the distance stays -1.
                final double latitude = (record.hasCoords == 1) ? record.latitude : 0.0;
                final double longitude = (record.hasCoords == 1) ? record.longitude : 0.0;

                int distance = -1;
                if (location != null) {
                    Location nearLocation = new Location("");
                    nearLocation.setLatitude(latitude);
                    nearLocation.setLongitude(longitude);
                    distance = (int) location.distanceTo(nearLocation);
                }

                final long now = System.currentTimeMillis();

                // A creation time of 0 or below falls back to now before it is split into month
                // and hour slots.
                RatingCounts ratingCounts =
                        AppPreferences.toTimeSlots((posttime <= 0) ? now : posttime);
                final int epochMonth = ratingCounts.firstCount;
                final int epochHour = ratingCounts.secondCount;

                // Defaults: the reply version is the start version id, counts are 0, and the
                // bitmaps are 24 colon-separated hour slots and 7 day slots, all zero.
                String replyCardTimestamp = globalVersionId;
                String replyCardHourSparseBitmap = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
                String replyCardDaySparseBitmap = "0:0:0:0:0:0:0";
                String replyGroupHourSparseBitmap = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
                String replyGroupDaySparseBitmap = "0:0:0:0:0:0:0";

                int replyCardCount = 0, replyGroupCount = 0;
                String[] parts;

                // Reply data needs at least seven comma fields: reply version, card count, group
                // count, then the card hour, card day, group hour and group day bitmaps. The
                // bitmaps use colons, so they do not break the comma split; non-numeric counts
                // throw.
                if ((replydata != null) && !replydata.isEmpty() &&
                        ((parts = replydata.split(",")).length >= 7)) {
                    replyCardTimestamp = parts[0];
                    replyCardCount = Integer.parseInt(parts[1]);
                    replyGroupCount = Integer.parseInt(parts[2]);
                    replyCardHourSparseBitmap = parts[3];
                    replyCardDaySparseBitmap = parts[4];
                    replyGroupHourSparseBitmap = parts[5];
                    replyGroupDaySparseBitmap = parts[6];

                }

                // One analytics row per start version id: it is inserted when absent, and
                // otherwise every column is overwritten in the row with that id when the id is
                // positive.
                ReplyStatsCache.VersionRow row = ReplyStatsCache.findVersionRow(appContext, globalVersionId);
                int id = -1;

                if (row == null) {
                    ContentValues values = new ContentValues();
                    values.put("start_version_id", globalVersionId);
                    values.put("curr_version_id", currVersionId);
                    values.put("reply_version_id", replyCardTimestamp);
                    values.put("is_owner", (isOwner) ? 1 : 0);
                    values.put("is_active", (isActive) ? 1 : 0);
                    values.put("epoch_month", epochMonth);
                    values.put("epoch_hour", epochHour);
                    values.put("labels", labels);
                    values.put("distance", distance);
                    values.put("share_latitude", latitude);
                    values.put("share_longitude", longitude);
                    values.put("reply_to_count", replyCardCount);
                    values.put("reply_to_across_day", replyCardHourSparseBitmap);
                    values.put("reply_to_across_week", replyCardDaySparseBitmap);
                    values.put("reply_group_count", replyGroupCount);
                    values.put("reply_group_across_day", replyGroupHourSparseBitmap);
                    values.put("reply_group_across_week", replyGroupDaySparseBitmap);

                    ContentResolver contentResolver = appContext.getContentResolver();

                    Uri uri = contentResolver.insert(CustomContentProvider.ANALYTICS_URI, values);
                    id = (int) ContentUris.parseId(uri);

                }
                else {
                    id = row.rowId;
                    if (id > 0) {
                        ContentValues values = new ContentValues();
                        values.put("start_version_id", globalVersionId);
                        values.put("curr_version_id", currVersionId);
                        values.put("reply_version_id", replyCardTimestamp);
                        values.put("is_owner", (isOwner) ? 1 : 0);
                        values.put("is_active", (isActive) ? 1 : 0);
                        values.put("epoch_month", epochMonth);
                        values.put("epoch_hour", epochHour);
                        values.put("labels", labels);
                        values.put("distance", distance);
                        values.put("share_latitude", latitude);
                        values.put("share_longitude", longitude);
                        values.put("reply_to_count", replyCardCount);
                        values.put("reply_to_across_day", replyCardHourSparseBitmap);
                        values.put("reply_to_across_week", replyCardDaySparseBitmap);
                        values.put("reply_group_count", replyGroupCount);
                        values.put("reply_group_across_day", replyGroupHourSparseBitmap);
                        values.put("reply_group_across_week", replyGroupDaySparseBitmap);

                        ContentResolver contentResolver = appContext.getContentResolver();
                        Uri uri = ContentUris.withAppendedId(CustomContentProvider.ANALYTICS_URI, id);
                        contentResolver.update(uri, values, null, null);
                    }

                }
            } else if (inIntent.getAction().equals(PubSubHelper.rcvdLocalMessagesAction)) {
                if (!userSessionInitialized)
                    return;
                final String status = inIntent.getStringExtra("channel_received_text");
                final String objectKey = inIntent.getStringExtra("channel_received_keypath");
                final String timestampData = inIntent.getStringExtra("channel_received_timestamp");
                final long posttime = inIntent.getLongExtra("channel_received_creation_date",
                        System.currentTimeMillis());
                // The default TTL in seconds is hours × 3600000 / 1000; for example, 24 hours
                // gives 86400 s, and ttlMillis turns it back into 86400000 ms.
                final long defaultDurationTtl =
                        RemoteConfigHelper.getNormalDurationTtlHours() * 3600000L / 1000L;
                final long ttlSecs = inIntent.getLongExtra("channel_received_ttl_secs",
                        defaultDurationTtl);
                final boolean existingKey = inIntent.getBooleanExtra("channel_received_is_existing",
                        false);
                final Context appContext = getApplicationContext();

                final long ttlMillis = ttlSecs * 1000L;

                int globalObjectId = -1;

                // Only text recognised as a record string and forming a complete post is stored;
                // otherwise globalObjectId stays -1 and only the final broadcast goes out.
                if (RippleUtil.isRippleString(status)) {
                    FullRecord record = RippleUtil.parseFullRecord(status);
                    if (PostStore.isPostComplete(record)) {
                        final long localCreate = posttime;
                        final long localExpiry = posttime + ttlMillis;
                        final String expiryText = RippleUtil.formatTimestamp(localExpiry);

                        // The key path needs at least three colon-separated fields (type, space,
                        // save type); fewer make objectParts[2] throw.
                        final String[] objectParts = objectKey.split(":");
                        final String objectType = objectParts[0];

                        final String objectSaveSpace = objectParts[1];
                        final String objectSaveType = objectParts[2];

                        // Map the key path scope to the stored space
                        final String saveSpace = objectSaveSpace.equalsIgnoreCase("local") ? "local"
                            : (objectSaveSpace.equalsIgnoreCase("city") ? "city"
                            : (objectSaveSpace.equalsIgnoreCase("global") ?
                                    (objectSaveType.equalsIgnoreCase("world") ? "world"
                                    : "country")
                            : "local"));

                        final String globalVersionId = record.primaryTitle;
                        final String currVersionId = record.secondaryTitle;

                        final String version = record.note;
                        final int zoom = record.mode;

                        final boolean isOwner;
                        final IChatUser user = ChatManager.getInstance().getLoggedUser();
                        if (user != null && user.getId() != null
                                && user.getId().equals(record.payload))
                            isOwner = true;
                        else
                            isOwner = false;

                        final int replyGroupCount = record.minCount;
                        final int replyDirectCount = record.maxCount;

                        final String labels = record.header;
                        final String theme = record.subheader;
                        final String engagement = record.tagline;
                        final String byLine = record.message;
                        final String expandedByLine = record.footer;

                        final boolean hasLocation = (record.hasCoords == 1);
                        final double latitude = record.latitude;
                        final double longitude = record.longitude;
                        final int accuracy = record.accuracy;
                        // When accuracy is 1 the record's own raw label is kept as the timestamp
                        // text; otherwise the creation time is formatted.
                        final String timestampText =
                                (record.accuracy == 1) ? record.rawLabel
                                        : RippleUtil.formatTimestamp(localCreate);
                        final boolean hasPayload = (record.hasPayload == 1);
                        final String payloadURL = hasPayload ? record.payload : null;

                        final boolean hasPreview = (record.hasPreview == 1);
                        final String previewURL = hasPreview ? record.preview : null;

                        final boolean hasExtraPayload = (record.hasExtraPayload == 1);
                        final String extraPayloadURL = hasExtraPayload ? record.extraPayload : null;

                        // New or updated rows start with the neutral rating text; real ratings
                        // arrive through the metadata branch.
                        final String ratingText = "0.0,0,0,0";

                        final String share = "";

                        final int shareAccuracy = 0;
                        final int shareStale = 0;
                        final String shareProvider = "";
                        final String shareStamp = "0.0,0,0,0";
                        // Share fields come from the record only when hasLocation is 1, with
                        // shareLatLong as name;address; otherwise empty or zero defaults are used.
                        final boolean hasShare = (record.hasLocation == 1);
                        final String shareLatLong = hasShare ? record.locationName + ";" + record.locationAddress : share;
                        final int shareLocationType = hasShare ? record.locationWidth : shareAccuracy;
                        final int shareStaleMinutes = hasShare ? record.locationHeight : shareStale;
                        final String shareLocationProvider = hasShare ? record.notesBefore : shareProvider;
                        final String shareLocationStamp = hasShare ? record.notesAfter : shareStamp;

                        // The object is looked up first by current version id, then by key path,
                        // then by start version id; only the first row of each query is used.
                        final String[] projection = {
                                "_id",
                                "start_version_id",
                                "curr_version_id"
                        };

                        String selection = "curr_version_id = ?";
                        String[] selectionArgs = { currVersionId };

                        Cursor cursor = appContext.getContentResolver()
                                .query(CustomContentProvider.OBJECT_URI, projection
                                        , selection, selectionArgs, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int count = cursor.getCount();
                            cursor.moveToFirst();
                            String curr_version_id, start_version_id;

                            start_version_id = cursor.getString(
                                    cursor.getColumnIndexOrThrow("start_version_id")
                            );
                            curr_version_id = cursor.getString(
                                    cursor.getColumnIndexOrThrow("curr_version_id")
                            );
                            globalObjectId = cursor.getInt(
                                    cursor.getColumnIndexOrThrow("_id")
                            );

                            cursor.close();

                        } else if (cursor != null) {
                            cursor.close();
                        }

                        // The post row is inserted or updated only when no object has the current
                        // version id; when one does, only its key path is upserted in the else-if
                        // branch below.
                        if (globalObjectId < 0) {
                            globalObjectId = PostStore.findObjectIdByKeyPath(appContext, objectKey);

                            if (globalObjectId < 0) {
                                selection = "start_version_id = ?";
                                selectionArgs = new String[]{globalVersionId};

                                cursor = appContext.getContentResolver()
                                        .query(CustomContentProvider.OBJECT_URI, projection
                                                , selection, selectionArgs, null);

                                if (cursor != null && cursor.moveToFirst()) {
                                    int count = cursor.getCount();

                                    cursor.moveToFirst();
                                    String curr_version_id, start_version_id;

                                    start_version_id = cursor.getString(
                                            cursor.getColumnIndexOrThrow("start_version_id")
                                    );
                                    curr_version_id = cursor.getString(
                                            cursor.getColumnIndexOrThrow("curr_version_id")
                                    );
                                    globalObjectId = cursor.getInt(
                                            cursor.getColumnIndexOrThrow("_id")
                                    );

                                    cursor.close();

                                } else {
                                    if (cursor != null)
                                        cursor.close();
                                    globalObjectId = -1;
                                }
                            }

                            boolean existingEntry;
                            // With no match at all, a new post is inserted, and a vote cached
                            // under the new row's primaryTitle is applied when it parses to 0, 1,
                            // 2 or 3.
                            if (globalObjectId < 0) {
                                globalObjectId = PostStore.insertPost(appContext, zoom, isOwner, labels
                                        , theme, engagement, expandedByLine, byLine, globalVersionId, currVersionId
                                        , version, saveSpace, hasLocation, latitude, longitude, accuracy
                                        , true, timestampText, true, expiryText, hasPayload, payloadURL
                                        , hasPreview, previewURL, hasExtraPayload, extraPayloadURL
                                        , replyGroupCount, replyDirectCount, ratingText
                                        , hasShare, shareLatLong, shareLocationType, shareStaleMinutes
                                        , shareLocationProvider, shareLocationStamp);

                                String requestId = PostStore.loadPostData(appContext, globalObjectId).primaryTitle;
                                if ((requestId != null) && !requestId.isEmpty()) {
                                    Object voteObject = GroupCache.getInstance().cache.get(requestId);
                                    if (voteObject != null) {
                                        int vote = Integer.parseInt(voteObject.toString());
                                        if ((vote == 1) ||
                                                (vote == 2) ||
                                                (vote == 3) ||
                                                (vote == 0)
                                                ) {
                                            PostStore.updateMyVote(appContext, globalObjectId, vote);
                                        }
                                    }
                                }

                                existingEntry = false;
                            }
                            else {
                                // A match by key path or start version id is overwritten with the
                                // new version's fields.
                                PostStore.updatePost(appContext, globalObjectId, zoom, labels
                                        , theme, engagement, expandedByLine, byLine, globalVersionId
                                        , currVersionId, version, saveSpace, hasLocation, latitude
                                        , longitude, accuracy, true, timestampText, true
                                        , expiryText, hasPayload, payloadURL, hasPreview, previewURL
                                        , hasExtraPayload, extraPayloadURL, replyGroupCount
                                        , replyDirectCount, ratingText, hasShare, shareLatLong
                                        , shareLocationType, shareStaleMinutes, shareLocationProvider
                                        , shareLocationStamp);
                                existingEntry = true;
                            }

                            // Own posts use upsertKeyPathIfObject with whether the row already
                            // existed; other posts use upsertKeyPath with the is-existing extra
                            // from the intent.
                            if ((globalObjectId > 0) && !objectKey.equalsIgnoreCase("")) {
                                if (isOwner) {
                                    PostStore.upsertKeyPathIfObject(appContext, objectKey, timestampData
                                            , globalObjectId, existingEntry);
                                } else {
                                    PostStore.upsertKeyPath(appContext, objectKey, timestampData
                                            , globalObjectId, existingKey);
                                }
                            }
                        } else if (!objectKey.equalsIgnoreCase("")) {
                            // The post was found by current version id, so its row is left
                            // unchanged and only the key path is recorded; for own posts it is
                            // passed as not existing.
                            if (isOwner) {
                                PostStore.upsertKeyPathIfObject(appContext, objectKey, timestampData
                                        , globalObjectId, false);
                            } else {
                                PostStore.upsertKeyPath(appContext, objectKey, timestampData
                                        , globalObjectId, existingKey);
                            }
                        }

                        // A shared location updates the rating stored for its location name with
                        // the record's notesAfter value.
                        if (hasShare) {
                            LabelHelper.updateRating(appContext, record.locationName, record.notesAfter);
                        }
                    }
                }

                if (globalObjectId >= 0) {
                    final FullRecord fullRecord = PostStore.loadPostData(getApplicationContext(), globalObjectId);
                    if (fullRecord != null) {
                        // Post notifications need the service in the foreground and the
                        // notification helper set up.
                        if (isServiceRunningInForeground(getApplicationContext())) {
                            if (chatInitialized) {
                                if (fullRecord.footer != null) {
                                    // Records with a footer use the big-picture style, posted 1000
                                    // ms later on a Handler of the calling thread's Looper; the
                                    // others use big text at once.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotificationHelper.showNotification(getApplicationContext(),
                                                    "BIG_PICTURE_STYLE", null,
                                                    fullRecord.subheader,
                                                    fullRecord.tagline,
                                                    fullRecord.footer, fullRecord.message,
                                                    null, null);
                                        }
                                    }, 1000L);
                                } else {
                                    NotificationHelper.showNotification(getApplicationContext(),
                                            "BIG_TEXT_STYLE", null,
                                            fullRecord.subheader,
                                            fullRecord.tagline,
                                            null, fullRecord.message,
                                            null, null);
                                }
                            }
                        }

                        // Replies and stored posts take the record's markerText as rating when
                        // both it and the payload are non-empty.
                        if ((fullRecord.markerText != null) && (fullRecord.payload != null) &&
                                !fullRecord.markerText.isEmpty() && !fullRecord.payload.isEmpty()) {
                            RatingUpdater.applyRatingToReplies(getApplicationContext(),
                                    fullRecord.payload, fullRecord.markerText);
                            PostStore.updateRatingIfExists(getApplicationContext(), fullRecord.payload,
                                    fullRecord.markerText, "0,0");
                        }

                    }
                }

                // Sent even when nothing was stored.
                final Intent outIntent = new Intent(ON_ONLINE_RCV_UPD_NOTES_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(outIntent);
            } else if (inIntent.getAction().equals(PostStore.publishNoteAction)) {
                if (!userSessionInitialized)
                    return;
                final String space = inIntent.getStringExtra("publish_space");
                final String type = inIntent.getStringExtra("publish_note_type");
                final String content = inIntent.getStringExtra("publish_text");
                final String existingLabels = inIntent.getStringExtra("publish_labels");
                // A missing object id defaults to -1.
                final int objectId = inIntent.getIntExtra("publish_object_id", -1);
                final boolean existing = inIntent.getBooleanExtra("publish_is_edited", false);
                // The TTL in milliseconds comes from the extra, or from the labels' default cache
                // duration when the extra is absent.
                final long defaultDurationMillis =
                        CacheDurationHelper.getCacheDurationMillis(getApplicationContext(), existingLabels);
                final long duration = inIntent.getLongExtra("publish_ttl_duration", defaultDurationMillis);
                final Location location = currentLocation;
                final Context appContext = getApplicationContext();
                // LOCATION_FLAG is 1 with live location, otherwise the saved fixed location type.
                final int LOCATION_FLAG = LocationPrefs.isLiveLocationEnabled(appContext) ? 1
                        : LocationPrefs.getFixedLocationType(appContext);

                // Without a current location nothing is published and no refresh broadcast is
                // sent.
                if (location == null) {
                    return;
                }

                // Share settings record the publish location, with now as start and now plus
                // duration as expiry.
                PostStore.updateShareSettings(getApplicationContext(), objectId,
                        true, location.getLatitude(), location.getLongitude(),
                        LOCATION_FLAG, true, RippleUtil.formatTimestamp(System.currentTimeMillis()), false
                        , RippleUtil.formatTimestamp(System.currentTimeMillis() + duration));

                final String newContent =
                        RippleUtil.appendLocation(content, location.getLatitude(), location.getLongitude(),
                                LOCATION_FLAG);

                String newKeyId;
                String requestId;
                String tag;
                String extra = null;

                requestId = PostStore.getPostVersionId(getApplicationContext(), objectId);
                tag = AppPreferences.getPostMeta(getApplicationContext(), objectId);
                extra = ReplyStatsCache.getActiveSummary(getApplicationContext(), objectId);

                // Radius depends on space and type: public local 1000 m, private local 2000 m,
                // city 20000 m in both spaces. The TTL is sent in seconds, so 21600000 ms gives
                // 21600 s.
                if (space.equals("public")) {
                    if (type.equalsIgnoreCase("local")) {
                        final int radius = 1000;
                        newKeyId = PubSubHelper.publishLocalPost(location.getLatitude()
                                , location.getLongitude(), radius, space
                                , newContent, tag, extra, duration / 1000L);
                    } else if (type.equalsIgnoreCase("city")) {
                        final int radius = 20000;
                        newKeyId = PubSubHelper.publishCityPost(location.getLatitude()
                                , location.getLongitude(), radius, space
                                , newContent, tag, extra, duration / 1000L);
                    } else {
                        // An unknown type leaves the key id null, and that null key is still
                        // passed to the upsert below.
                        newKeyId = null;
                    }
                } else {
                    if (type.equalsIgnoreCase("local")) {
                        final int radius = 2000;
                        newKeyId = PubSubHelper.publishLocalPost(location.getLatitude()
                                , location.getLongitude(), radius, space
                                , newContent, tag, extra, duration / 1000L);
                    } else if (type.equalsIgnoreCase("city")) {
                        final int radius = 20000;
                        newKeyId = PubSubHelper.publishCityPost(location.getLatitude()
                                , location.getLongitude(), radius, space
                                , newContent, tag, extra, duration / 1000L);
                    } else {
                        newKeyId = null;
                    }
                }

                // The returned key path is linked to the local object so later incoming copies are
                // matched to it.
                PostStore.upsertKeyPathIfObject(getApplicationContext(), newKeyId, requestId, objectId
                        , existing);

                final Intent outIntent = new Intent(FORCE_UPDATE_NOTES_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(outIntent);
            } else if (inIntent.getAction().equals(PostStore.republishNoteAction)) {
                if (!userSessionInitialized)
                    return;
                final String space = inIntent.getStringExtra("publish_space");
                final String base = inIntent.getStringExtra("publish_base");
                final String topic = inIntent.getStringExtra("publish_channel_name");
                final String oldKeyId = inIntent.getStringExtra("publish_keyid");
                final String existingText = (inIntent.getStringExtra("publish_text"));
                final String existingLabels = inIntent.getStringExtra("publish_labels");
                final int objectId = inIntent.getIntExtra("publish_object_id", -1);
                // Unlike publishing, the edited flag defaults to true here.
                final boolean existing = inIntent.getBooleanExtra("publish_is_edited", true);
                final long defaultDurationMillis =
                        CacheDurationHelper.getCacheDurationMillis(getApplicationContext(), existingLabels);
                final long duration = inIntent.getLongExtra("publish_ttl_duration", defaultDurationMillis);
                final String requestId = PostStore
                        .getPostVersionId(getApplicationContext(), objectId);

                final Location location = currentLocation;
                final Context appContext = getApplicationContext();
                final int LOCATION_FLAG = LocationPrefs.isLiveLocationEnabled(appContext) ? 1
                        : LocationPrefs.getFixedLocationType(appContext);
                final String content;

                // Without a current location the text is republished as it is and the share
                // settings are left unchanged.
                if (location != null) {
                    PostStore.updateShareSettings(getApplicationContext(), objectId,
                            true, location.getLatitude(), location.getLongitude(),
                            LOCATION_FLAG, true, RippleUtil.formatTimestamp(System.currentTimeMillis()), false
                            , RippleUtil.formatTimestamp(System.currentTimeMillis() + duration));
                    content = RippleUtil.appendLocation(existingText, location.getLatitude(), location.getLongitude(),
                            LOCATION_FLAG);
                }
                else {
                    content = existingText;
                }

                final String tag = AppPreferences.getPostMeta(getApplicationContext(), objectId);
                final String extra = ReplyStatsCache.getActiveSummary(getApplicationContext(), objectId);

                final long refreshDuration;
                refreshDuration = duration;

                final String newKeyId;
                // Republishing overwrites the existing key instead of creating one: public posts
                // go to posts/base/topic/key and others to posts/group/space/base/topic/key, with
                // the server timestamp and TTL in seconds.
                if (!PubSubHelper.initialized) {
                    newKeyId = null;
                } else {
                    FirebasePubSubMessage message = new FirebasePubSubMessage(content, tag, extra,
                            ServerValue.TIMESTAMP, refreshDuration / 1000L);
                    DatabaseReference postRef = (space.equals("public")
                            ? PubSubHelper.rootRef.child("posts")
                            : PubSubHelper.rootRef.child("posts").child("group").child(space))
                            .child(base).child(topic).child(oldKeyId);
                    postRef.setValue(message);
                    // The key path has the form space:base:topic:key, and is null when no session
                    // is open.
                    newKeyId = space + ":" + base + ":" + topic + ":" + oldKeyId;
                }

                PostStore.upsertKeyPathIfObject(getApplicationContext()
                        , newKeyId, requestId, objectId, existing);

                final Intent outIntent = new Intent(FORCE_UPDATE_NOTES_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(outIntent);
            } else if (inIntent.getAction().equals(PostStore.publishServiceAction)) {
                if (!userSessionInitialized)
                    return;
                final String space = inIntent.getStringExtra("publish_space");
                final String user = inIntent.getStringExtra("publish_user");
                final String content = inIntent.getStringExtra("publish_text");

                final String existingKeyId = inIntent.getStringExtra("publish_keyid");
                final int objectId = inIntent.getIntExtra("publish_service_id", -1);

                final String requestId = PostStore.getServiceVersionId(getApplicationContext(), objectId);
                final String tag = AppPreferences.getServiceMeta(getApplicationContext(), objectId);
                final String extra = ReplyStatsCache.getPassiveSummary(getApplicationContext(), objectId);

                final long refreshDuration;
                RemoteConfigHelper.ensureInitialized();
                // The service TTL is a number of days from remote config times 86400000 ms; 30
                // days gives 2592000000 ms, sent as 2592000 s.
                refreshDuration = (int) RemoteConfigHelper.remoteConfig.getLong("service_duration_ttl_days")
                        * 86400000L;

                PubSubHelper.publishServicePost(space, user, existingKeyId, content, tag, extra, refreshDuration / 1000L);

                final Intent outIntent = new Intent(FORCE_UPDATE_SERVICES_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(outIntent);
            } else if (inIntent.getAction().equals(PostStore.republishServiceAction)) {
                // Republishing a service follows exactly the publish path above, with the same TTL
                // and refresh broadcast.
                if (!userSessionInitialized)
                    return;
                final String space = inIntent.getStringExtra("publish_space");
                final String user = inIntent.getStringExtra("publish_user");
                final String content = inIntent.getStringExtra("publish_text");

                final String existingKeyId = inIntent.getStringExtra("publish_keyid");
                final int objectId = inIntent.getIntExtra("publish_service_id", -1);

                final String requestId = PostStore.getServiceVersionId(getApplicationContext(), objectId);
                final String tag = AppPreferences.getServiceMeta(getApplicationContext(), objectId);
                final String extra = ReplyStatsCache.getPassiveSummary(getApplicationContext(), objectId);

                final long refreshDuration;
                RemoteConfigHelper.ensureInitialized();
                refreshDuration = (int) RemoteConfigHelper.remoteConfig.getLong("service_duration_ttl_days")
                        * 86400000L;

                PubSubHelper.publishServicePost(space, user, existingKeyId, content, tag, extra, refreshDuration / 1000L);

                final Intent outIntent = new Intent(FORCE_UPDATE_SERVICES_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(outIntent);
            } else if (inIntent.getAction().equals(TagFilter.MANUAL_LABELS_CHANGED_ACTION)
                    || inIntent.getAction().equals(TagFilter.AUTO_LABELS_CHANGED_ACTION)) {
                if (!userSessionInitialized)
                    return;

                // Label changes refresh only the local subscriptions; automatic changes ask for a
                // normal notes update and manual ones for a forced one.
                scheduleRefreshPublicLocal();
                scheduleRefreshPrivateLocal();

                final Intent outIntent;

                if (inIntent.getAction().equals(TagFilter.AUTO_LABELS_CHANGED_ACTION)) {
                    outIntent = new Intent(UPDATE_NOTES_ACTION);
                } else {
                    outIntent = new Intent(FORCE_UPDATE_NOTES_ACTION);
                }
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(outIntent);
            } else if (inIntent.getAction().equals(LocationPrefs.LOCAL_RANGE_CHANGED)
                    || inIntent.getAction().equals(LocationPrefs.CURRENT_LOCATION_CHANGED)) {
                if (!userSessionInitialized)
                    return;
                // A range change refreshes the local subscriptions only; a location change also
                // refreshes the permission and both city subscriptions, five jobs in all.
                if (inIntent.getAction().equals(LocationPrefs.CURRENT_LOCATION_CHANGED)) {
                    scheduleRefreshLocationPermission();
                }

                scheduleRefreshPublicLocal();
                scheduleRefreshPrivateLocal();

                if (inIntent.getAction().equals(LocationPrefs.CURRENT_LOCATION_CHANGED)) {
                    scheduleRefreshPublicCity();
                    scheduleRefreshPrivateCity();
                }

                final Intent outIntent = new Intent(FORCE_UPDATE_NOTES_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(outIntent);
            } else if (inIntent.getAction().equals(LabelHelper.privateLabelsChangedAction)) {

                // There is no session check here, but each scheduleRefresh call still needs a
                // current location.
                scheduleRefreshPrivateLocal();
                scheduleRefreshPrivateCity();
            } else if (inIntent.getAction().equals(RefreshSubscribePublicLocalJob.RECHECK_ACTION)
                    || inIntent.getAction().equals(RefreshSubscribePublicCityJob.RECHECK_ACTION)
                    || inIntent.getAction().equals(RefreshSubscribePrivateLocalJob.RECHECK_ACTION)
                    || inIntent.getAction().equals(RefreshSubscribePrivateCityJob.RECHECK_ACTION)) {
                // Any of the four refresh jobs' recheck actions triggers a recheck, which itself
                // needs a current location.
                recheckFilteredOutMsgs(UpdatesForegroundService.this);
            } else if (inIntent.getAction().equals(NoteListAdapter.ACTION_NOTE_SEEN)) {

                refreshUnlinkedMsgs(UpdatesForegroundService.this);
            } else if (inIntent.getAction().equals(PubSubHelper.updateIssuesReportedAction)) {
                // The alert shows the issue count kept in AppPreferences.
                String text = "Total " + AppPreferences.getIssueCount() + " issues need to be resolved";
                String title = "Issues Reported";

                NotificationHelper.showNotification(getApplicationContext(),
                        "ALERT_STYLE", null,
                        title,
                        text, null, null,
                        null, null);
            } else if (inIntent.getAction().equals(PubSubHelper.updateUserStatusAction)) {
                final String userId = inIntent.getStringExtra("user_id");

                // The status read starts 1000 ms later on a Handler of the calling thread's
                // Looper; successes are synced with the final argument true, and failures are
                // ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PubSubHelper.UserStatusCallback callback = new PubSubHelper.UserStatusCallback() {
                            @Override
                            public void onSuccess(String phone, int status, long statusTime) {
                                OwnerStatusStore.syncPersonStatus(phone, status, statusTime, true);
                            }

                            @Override
                            public void onFailure(String phone) {
                            }
                        };

                        PubSubHelper.observeStatus(userId, callback);
                    }
                }, 1000L);
            }
        }
    }
}
