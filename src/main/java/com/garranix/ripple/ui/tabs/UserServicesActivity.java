/*
 * Shows one user's services as a list and lets the viewer change item quantities, go to checkout,
 * message or call the user, and rate, block or report a service through a dialog. refreshServices
 * builds a fresh ServiceListAdapter from BrandStore.collectServices(userId), and syncItemStatuses
 * later copies changed titles into that adapter's rows, so the adapter must exist before any sync.
 * Local broadcasts caught by ServicesReceiver between onResume and onPause trigger either kind of
 * refresh. onCreate moves the shared PubSubHelper services listener onto this user, and onStart
 * and onStop bind and unbind the updates service. The vote dialog and its button handlers share
 * state through static fields that are reset each time the dialog opens.
 */
package com.garranix.ripple.ui.tabs;

import android.content.BroadcastReceiver;
import app.preferences.AppPreferences;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;

import e.j.a.follow.PersonBlockStore;
import app.chat.GroupChatHelper;
import app.location.LocationPrefs;
import app.rating.RemoteRatingListener;
import app.pubsub.ProfileTransaction;
import app.pubsub.PubSubHelper;
import app.speech.SpeechHelper;
import app.ripple.profile.BrandStore;
import app.label.TagFilter;
import app.ui.listeners.Post;
import app.ui.listeners.ServiceListAdapter;
import app.ui.listeners.UserReportClearListener;
import app.ui.listeners.UserReportReasonListener;
import app.ui.listeners.UserServicesProfileListener;
import app.cache.RippleUtil;
import app.cache.ConversationCache;
import app.cache.DocumentCache;
import app.cache.GroupCache;
import app.cache.NumberUtil;
import app.cache.PushIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.utils.IOUtils;
import org.ixnoto.android.utils.StringUtils;

/**
 * Serves as the ServiceActionListener for its own adapter, so taps on a service card call back
 * into the methods below; the report, tag and toggle callbacks do nothing here.
 */
public class UserServicesActivity extends AppCompatActivity implements ServiceListAdapter.ServiceActionListener {

    /**
     * Can hold a GridLayoutManager as well, since GridLayoutManager extends LinearLayoutManager;
     * which one is chosen depends on layoutManagerType.
     */
    public LinearLayoutManager linearLayoutManager;
    public RecyclerView recyclerView;
    public ServiceListAdapter adapter;
    /**
     * Saved under the "layoutManager" key in onSaveInstanceState and read back in onCreate, so a
     * recreated screen keeps its grid or list layout.
     */
    public LayoutManagerType layoutManagerType;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts are
     * handled only while the screen is in the foreground.
     */
    public ServicesReceiver receiver;

    /**
     * Set from brandData.primaryTag each time the vote dialog opens; it is the GroupCache key for
     * the remembered vote and the author segment of the rating transaction path.
     */
    public static String currentUserId = "";
    public static String currentServiceName = "";

    /**
     * Counts shown on the three vote buttons, seeded from the record's "up,neutral,down" string
     * and changed by the button handlers, never going below zero.
     */
    public static int upVoteCount = 0;
    public static int neutralVoteCount = 0;
    public static int downVoteCount = 0;
    /**
     * Each Selected/SavedState pair is a 0 or 1 flag: SavedState is the vote restored from
     * GroupCache when the dialog opened, and Selected is the current choice. Confirm sends a
     * rating only when some pair differs.
     */
    public static int upSelected = 0;
    public static int upSavedState = 0;
    public static int neutralSelected = 0;
    public static int neutralSavedState = 0;
    public static int downSelected = 0;
    public static int downSavedState = 0;

    /**
     * blocked and reported track the dialog's toggles, and the Initially copies hold their values
     * at dialog open; confirm writes only the flags that changed.
     */
    public static boolean blocked = false;
    public static boolean reported = false;
    public static boolean blockedInitially = false;
    public static boolean reportedInitially = false;

    /**
     * Cleared each time the vote dialog opens; on confirm it becomes the report description, and
     * it prefills the reason field if the report dialog is opened again.
     */
    public static String reportText = null;
    /**
     * Points at the text field of the most recently shown report reason dialog; it is static, so
     * it can be reached without a reference to this activity.
     */
    public static TextInputEditText reportInput = null;

    /**
     * These header views are looked up in onCreate after the first refreshServices call and before
     * the profile observer is registered.
     */
    public ImageView profileImage;
    public AppCompatTextView brandName;
    public AppCompatTextView serviceType;
    public ImageView messageButton;
    public ImageView callButton;
    public TextView openHoursDesc;
    public TextView openDaysDesc;
    public AppCompatTextView brandDesc;

    /**
     * Guards the unbindService call in onStop; the connection callbacks below also update it.
     */
    public boolean serviceBound = false ;
    public boolean phoneCallToastShown = false;

    /**
     * The list last handed to the adapter. It is null until the first refreshServices call, and
     * that null forces the adapter to be built.
     */
    public ArrayList<Post> items = null;

    /**
     * The last search text. It is static and is reapplied to every new adapter in refreshServices,
     * so a rebuild keeps the current filter.
     */
    public static String searchQuery = null;

    /**
     * Rebuilt from BrandStore on every refreshServices call, then compared with the adapter's list
     * to decide whether to rebuild.
     */
    public ArrayList<Post>allItems = null;
    public FloatingActionButton fab = null;
    public String userId = null;
    public String userName = null;

    /**
     * The call button dials this number only when StringUtils.isValid accepts it; while it is
     * empty, taps do nothing.
     */
    public String phoneNumber = "";
    public String currencySymbol = NumberUtil.loadCurrencySymbol();

    /**
     * Builds the screen in a fixed order: toolbar, intent extras, checkout button, list and layout
     * manager, the adapter through refreshServices, then header views, profile observation and
     * button handlers, and finally the move of the shared services listener onto this user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces day mode before setContentView, so the layout inflates with the light theme;
        // setDefaultNightMode applies to the whole app, not only this screen.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);

        setContentView(R.layout.activity_user_services);

        // sets the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title keeps the toolbar from showing the app or activity label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws at once if the action bar is missing, instead of failing later on
        // the up arrow.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();

        // The user id read here keys everything below: the contact sync, the checkout check, the
        // profile observer, the call and message handlers, and the database path of the services
        // listener.
        userId = extras.getString("user_id");
        userName = extras.getString("user_name");

        // Syncs this user's contact data before any conversation can be opened from this screen.
        ChatManager.getInstance().getContactsSynchronizer().SyncContactData(userId);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checkout opens only when BrandStore reports an active service for this user;
                // otherwise a long toast explains that services must be added first.
                if(BrandStore.hasActiveService(getApplicationContext(), userId)) {
                    Intent checkoutIntent = new Intent(UserServicesActivity.this, CheckoutUserServicesActivity.class);
                    checkoutIntent.putExtra("user_id", userId);
                    checkoutIntent.putExtra("user_name", userName);

                    startActivity(checkoutIntent);
                    // Slide-in transition; onBackPressed plays the mirrored pair when leaving.
                    overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.add_services_to_checkout, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Change animations are turned off below, so notifyItemChanged from quantity or title
        // updates redraws a row without a cross-fade.
        recyclerView = findViewById(R.id.mRecyclerView);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        // On recreation, the layout type saved in onSaveInstanceState replaces the default list
        // layout.
        if(savedInstanceState != null) {

            layoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable("layoutManager");
        }

        LayoutManagerType restoredLayoutManagerType = layoutManagerType;

        int scrollPosition = 0;
        // Stays 0 unless the layout file already gave the RecyclerView a layout manager, because
        // the code sets one only after this point.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // GRID_LAYOUT_MANAGER gives a two-column grid, and LINEAR_LAYOUT_MANAGER gives a vertical
        // list that is not reversed.
        switch (restoredLayoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                linearLayoutManager = new GridLayoutManager(this, 2);
                layoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
        }

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);

        // Must run before onResume, because syncItemStatuses reads adapter.allServices and the
        // adapter is first created here. With items still null, this call always builds it.
        refreshServices(true);

        profileImage = findViewById(R.id.profile_image);
        brandName = findViewById(R.id.brand_name);
        serviceType = findViewById(R.id.service_type);
        messageButton = findViewById(R.id.message_user);
        callButton = findViewById(R.id.call_phone);
        openHoursDesc = findViewById(R.id.open_hours_desc);
        openDaysDesc = findViewById(R.id.open_days_desc);
        brandDesc = findViewById(R.id.brand_desc);

        // Registers a profile listener bound to this activity for the viewed user; onResume
        // registers another one each time the screen returns.
        PubSubHelper.observeServiceProfile(userId, new UserServicesProfileListener(this));

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Syncs contact data again before opening the conversation, because the data may
                // have changed since onCreate.
                ChatManager.getInstance().getContactsSynchronizer().SyncContactData(userId);

                GroupChatHelper.openConversation(userId, userName);

                // A network status of 0 only adds a warning toast; the conversation is opened
                // anyway.
                if(AppPreferences.getNetworkStatus(getApplicationContext()) == 0 ) {
                    Toast.makeText(getApplicationContext(), R.string.warning_no_network, Toast.LENGTH_SHORT).show();
                }

                Context context = getApplicationContext();
                if (userId != null && !userId.isEmpty()) {
                    // Starts watching the user's rating only when there is an id, so no listener
                    // is attached for a null or empty key.
                    PubSubHelper.observeRating(userId, new RemoteRatingListener(context));
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. The resolveActivity check skips startActivity when no app can handle it,
                // which would otherwise throw ActivityNotFoundException.
                if(StringUtils.isValid(phoneNumber)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

        // Clears PubSubHelper's service state before this user's listener is attached below;
        // onDestroy clears it again.
        PubSubHelper.clearService();

        receiver = new ServicesReceiver();

        // stops watching the previously observed user's services and watches this user's
        if (PubSubHelper.initialized) {
            // Detaches the shared listener from the previously watched user's path and empties
            // DocumentCache, so the vote dialog cannot find another user's cached records under
            // "brandId:serviceId" keys.
            if (PubSubHelper.currentServiceId != null) {
                PubSubHelper.rootRef.child("posts").child("service").child(PubSubHelper.currentServiceId).child("services").removeEventListener(PubSubHelper.servicesRef);
                PubSubHelper.currentServiceId = null;
                DocumentCache.getInstance().cache.evictAll();
            }
            // Attaches the shared listener to posts/service/<userId>/services and records the id,
            // so the next screen to open knows which path to detach. When PubSubHelper is not
            // initialized, no listener is attached.
            PubSubHelper.rootRef.child("posts").child("service").child(userId).child("services").addChildEventListener(PubSubHelper.servicesRef);
            PubSubHelper.currentServiceId = userId;
        }
    }

    /**
     * Registers the receiver for its three actions, hides the checkout button while the keyboard
     * is open, observes the profile again, then rebuilds the adapter before syncing titles into
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BrandStore.FORCE_UPDATE_USER_SERVICES);
        filter.addAction(BrandStore.USER_RATING_REFRESH);
        filter.addAction(CheckoutUserServicesActivity.forceResetAction);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);

        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if(isOpen) {
                    // Showing the button also slides it back up, because the scroll behavior may
                    // have slid it off screen while it was hidden.
                    fab.hide();
                }
                else {
                    fab.show();
                    setFabVisible(fab, true);
                }
            }
        });

        PubSubHelper.observeServiceProfile(userId, new UserServicesProfileListener(this));

        // force is true, so every resume rebuilds the adapter even when the list is unchanged, and
        // all rows rebind from the current caches.
        refreshServices(true);
        syncItemStatuses();
    }

    /**
     * Maps each broadcast to a refresh: FORCE_UPDATE_USER_SERVICES rebuilds only when the service
     * list changed, the checkout reset action always rebuilds, and USER_RATING_REFRESH only syncs
     * titles into the existing rows.
     */
    public class ServicesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(BrandStore.FORCE_UPDATE_USER_SERVICES)) {
                refreshServices(false);
            }
            else if(intent.getAction().equals(CheckoutUserServicesActivity.forceResetAction)) {
                refreshServices(true);
            }
            else if(intent.getAction().equals(BrandStore.USER_RATING_REFRESH)) {
                syncItemStatuses();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, UpdatesForegroundService.class);
        // Binding follows onStart and onStop. serviceBound becomes true as soon as the bind
        // request is accepted, which guards the unbind.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate; the enum is stored as a Serializable.
        outState.putSerializable("layoutManager", layoutManagerType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu that holds the search action; the SearchView's listener keeps the
        // static query and the adapter filter in step.
        getMenuInflater().inflate(R.menu.my_notes, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();

        // Both submit and each text change filter the list, so results update while typing. The
        // query is also kept so that refreshServices can apply it to a new adapter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                searchQuery = s;

                adapter.filter.filter(s);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                searchQuery = s;

                adapter.filter.filter(s);

                return true;
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Mirrors the clear done in onCreate, so PubSubHelper keeps no service state from this
        // screen once it is destroyed.
        PubSubHelper.clearService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // handles onclick events
        switch(item.getItemId()){

            // The SearchView handles the search item itself; returning true only consumes the tap.
            case R.id.action_search:
                return true;

            case android.R.id.home: // the back arrow has this id
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        // Pairs with the registration in onResume, so broadcasts are not handled while the screen
        // is paused.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);

        super.onPause();
    }

    /**
     * Keeps each item's quantity as a decimal string in ConversationCache under
     * "replyTo:startVersionId". ADD adds one, SUBSTRACT removes one but stops at zero, and a
     * quantity of zero deletes the entry. For example, no entry plus ADD stores "1", and SUBSTRACT
     * from "1" reaches 0 and removes the key.
     */
    @Override
    public void onQuantityChanged(int position, Post item, String action) {

        if(item != null) {

            String itemKey = item.replyTo + ":" + item.startVersionId;

            int quantity = 0;
            // Checks for the key first, so an item with no entry starts at 0 instead of passing
            // null to Integer.parseInt, which would throw NumberFormatException.
            if(ConversationCache.getInstance().cache.snapshot().containsKey(itemKey)) {
                quantity = Integer.parseInt((String) ConversationCache.getInstance().cache.get(itemKey));
            }

            // Action names are compared without regard to case; any other action leaves the count
            // as it was, but the entry is still rewritten or removed below.
            if(action.equalsIgnoreCase("ADD")) {
                quantity++;
            }
            else if(action.equalsIgnoreCase("SUBSTRACT")) {
                if(quantity > 0)
                    quantity--;
            }

            ConversationCache conversationCache = ConversationCache.getInstance();
            if (quantity > 0) {
                conversationCache.cache.put(itemKey, Integer.toString(quantity));
            }
            else {
                conversationCache.cache.remove(itemKey);
            }

            // Rebinds only the tapped row so it shows the new count.
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onReportClicked(int position, final Post item) {

    }

    /**
     * Requires a logged-in user, or one restored from disk. REPLY opens a one-to-one conversation
     * with the item's owner and starts watching that owner's rating; REVIEW opens the item's
     * review group chat. Any other action is ignored.
     */
    @Override
    public void onActionClicked(int position, final Post item, final String action) {

        if(!ensureUserLogged())
            return;

        if(action.equalsIgnoreCase("REPLY")) {

            ChatManager.getInstance().getContactsSynchronizer().SyncContactData(item.replyTo);

            GroupChatHelper.openConversation(item.replyTo, item.author);

            if(AppPreferences.getNetworkStatus(getApplicationContext()) == 0 ) {
                Toast.makeText(getApplicationContext(), R.string.warning_no_network, Toast.LENGTH_SHORT).show();
            }

            Context context = getApplicationContext();
            String contactId = item.replyTo;
            if (contactId != null && !contactId.isEmpty()) {
                PubSubHelper.observeRating(contactId, new RemoteRatingListener(context));
            }
        }
        else if(action.equalsIgnoreCase("REVIEW")) {

            ChatManager.getInstance().getContactsSynchronizer().SyncContactData(item.replyTo);

            // Passes the item's review group, its vote info string and the action name to the
            // group chat helper, with null as the last argument.
            GroupChatHelper.openGroupChat(getApplicationContext(), item.reviewGroup, item.voteInfo, action, null);

            if(AppPreferences.getNetworkStatus(getApplicationContext()) == 0 ) {
                Toast.makeText(getApplicationContext(), R.string.warning_no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onTagClicked(int position, final Post item, final String tag) {

    }

    @Override
    public void onItemToggled(int position, final Post item) {

    }

    /**
     * Opens the rating dialog for one service. It resets the shared static state, shows the
     * dialog, seeds counts from the cached record and the remembered vote from GroupCache, then
     * wires the vote, block and report buttons. The dialog closes at once if the record is not
     * cached.
     */
    @Override
    public void onVoteInfoClicked(int position, final Post item) {

        if(!ensureUserLogged())
            return;

        // Resets the block, report and report text state from any earlier dialog before the
        // confirm handler that reads it is built.
        blocked = false;
        reported = false;
        blockedInitially = false;
        reportedInitially = false;

        reportText = null;

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        alertDialogBuilder.setIcon(R.drawable.ripple_splash);

        String dialogTitle = getResources().getString(R.string.vote_title);

        alertDialogBuilder.setTitle(dialogTitle);
        alertDialogBuilder.setView(R.layout.voting_options);

        // Cancel writes nothing; the static choices are simply dropped and reset the next time the
        // dialog opens.
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //User clicked cancel button
            }
        });

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends a rating only when the current choice differs from the vote restored at
                // dialog open, so confirming an unchanged vote makes no network call.
                if(upSavedState != upSelected || neutralSavedState != neutralSelected || downSavedState != downSelected) {

                    // Both states are formatted as "up,neutral,down" flags. For example, switching
                    // from a saved up vote to down gives previous "1,0,0" and current "0,0,1",
                    // which encodeVotes then combines.
                    String previousRating = Integer.toString(upSavedState) + "," + Integer.toString(neutralSavedState) + "," + Integer.toString(downSavedState);
                    String currentRating = Integer.toString(upSelected) + "," + Integer.toString(neutralSelected) + "," + Integer.toString(downSelected);

                    String newRating = AppPreferences.encodeVotes(previousRating, currentRating);

                    PubSubHelper.addRating(item.replyTo, newRating, new PubSubHelper.RatingCallback(){
                        @Override
                        public void onSuccess(String target, String rating) {

                            // These read the static fields when the callback runs, not when
                            // confirm was pressed, so they hold whatever the dialog state is at
                            // that moment.
                            String brandId = item.replyTo;
                            String authorId = currentUserId;
                            int upSelectedFinal = upSelected;
                            int neutralSelectedFinal = neutralSelected;
                            int downSelectedFinal = downSelected;
                            int upSavedStateFinal = upSavedState;
                            int neutralSavedStateFinal = neutralSavedState;
                            int downSavedStateFinal = downSavedState;

                            String voteInfo = rating;

                            // 1 = up, 2 = neutral, 3 = down
                            int selected = 0;
                            if(upSelectedFinal == 1) {
                                selected = 1;
                            }
                            else if(neutralSelectedFinal == 1) {
                                selected = 2;
                            }
                            else if(downSelectedFinal == 1) {
                                selected = 3;
                            }

                            // A new push id becomes the message id of the profile transaction.
                            String messageId = PushIdGenerator.nextPushId();

                            // The transaction runs on
                            // posts/service/<brandId>/services/<authorId>/meta, where authorId is
                            // the record's primaryTag; the new flags, the old flags and the
                            // returned rating string are passed into it.
                            if (PubSubHelper.initialized) {
                                ProfileTransaction meta = new ProfileTransaction(messageId, upSelectedFinal, neutralSelectedFinal, downSelectedFinal, voteInfo, upSavedStateFinal, neutralSavedStateFinal, downSavedStateFinal);
                                PubSubHelper.rootRef.child("posts").child("service").child(brandId).child("services").child(authorId).child("meta").runTransaction(meta);
                            }

                            GroupCache userCache = GroupCache.getInstance();
                            // Remembers the vote code (1 up, 2 neutral, 3 down) under the record's
                            // primaryTag, and the next dialog restores its choice from this entry.
                            userCache.cache.put(authorId, selected);
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });
                }

                // Writes the block state only when it was toggled. The store gets the new value
                // and the stats change by +1 for a new block or -1 for an unblock; because the
                // flags differ here, delta is always one of those two.
                if(blockedInitially != blocked) {
                    PersonBlockStore.setBlocked(getApplicationContext(), item.replyTo, blocked);

                    int delta = 0;

                    if(blockedInitially == true && blocked == false)
                        delta = -1;
                    if(blockedInitially == false && blocked == true)
                        delta = 1;

                    if(delta != 0)
                        PubSubHelper.addStats(item.replyTo, 0, delta, null);
                }

                if(reportedInitially != reported) {

                    // This local userId shadows the field: it is the logged-in user's id, not the
                    // id of the user whose services are shown.
                    String userId = ChatManager.getInstance().getLoggedUser().getId();
                    String contact = item.replyTo;

                    String type = "service";
                    String description = reportText;

                    // Builds a note of the form "service:<replyTo>:services:<startVersionId>" that
                    // names the reported item; the report also carries the last fixed location.
                    StringBuilder builder = new StringBuilder("service:");
                    builder.append(item.replyTo).append(":").append("services").append(":");
                    builder.append(item.startVersionId);
                    String note = builder.toString();

                    PubSubHelper.reportIssue(userId, contact, type, description, note, LocationPrefs.lastFixedLocation);
                }
            }
        });

        // The dialog is shown before its buttons are looked up, because an AlertDialog's content
        // views do not exist until it is shown.
        final AlertDialog dialog = alertDialogBuilder.show();

        com.google.android.material.button.MaterialButton voteUpButton = dialog.findViewById(R.id.up_vote);
        voteUpButton.setText(Integer.toString(0));
        voteUpButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        com.google.android.material.button.MaterialButton voteNeutralButton = dialog.findViewById(R.id.side_vote);
        voteNeutralButton.setText(Integer.toString(0));
        voteNeutralButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        com.google.android.material.button.MaterialButton voteDownButton = dialog.findViewById(R.id.down_vote);
        voteDownButton.setText(Integer.toString(0));
        voteDownButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        // Resets the counts and choices after the buttons are drawn at zero; the cached record and
        // GroupCache below may replace them.
        upVoteCount = 0;
        neutralVoteCount = 0;
        downVoteCount = 0;
        upSelected = 0;
        upSavedState = 0;
        neutralSelected = 0;
        neutralSavedState = 0;
        downSelected = 0;
        downSavedState = 0;

        // Builds the same "brandId:serviceId" key the services listener uses in DocumentCache; if
        // either part is null, no lookup is done.
        String brandId = item.replyTo;
        String serviceId = item.startVersionId;
        RippleUtil.ShortRecord brandData = null;
        if (brandId != null && serviceId != null) {
            String brandKey = brandId + ":" + serviceId;
            if (DocumentCache.getInstance().cache.snapshot().containsKey(brandKey)) {
                brandData = (RippleUtil.ShortRecord) DocumentCache.getInstance().cache.get(brandKey);
            }
        }

        // With no cached record, the dialog closes before any button handler is attached, so
        // nothing can be confirmed.
        if (brandData == null) {
            dialog.dismiss();
            return;
        }

        currentServiceName = brandData.note;
        currentUserId = brandData.primaryTag;
        String voteInfo = brandData.reference;

        // Splits the reference string into counts. For example, "12,3,1" shows 12 up, 3 neutral
        // and 1 down; fewer than three parts, or an empty part, leaves that count at 0.
        if(voteInfo != null && !voteInfo.isEmpty()) {

            String[] ratings = brandData.reference.split(",");

            if (ratings.length >= 3) {

                if(!ratings[0].isEmpty()) {
                    voteUpButton.setText(ratings[0]);
                    upVoteCount = Integer.parseInt(ratings[0]);
                }

                if(!ratings[1].isEmpty()) {
                    voteNeutralButton.setText(ratings[1]);
                    neutralVoteCount = Integer.parseInt(ratings[1]);
                }
                if(!ratings[2].isEmpty()) {
                    voteDownButton.setText(ratings[2]);
                    downVoteCount = Integer.parseInt(ratings[2]);
                }
            }
        }

        // A remembered vote code of 1, 2 or 3 sets both the Selected and SavedState flags for that
        // button and highlights it, so confirming without a change sends nothing. Any other code
        // leaves all three buttons unselected.
        GroupCache userCache = GroupCache.getInstance();
        if(userCache.cache.snapshot().containsKey(currentUserId)) {

            int prevState = (int) userCache.cache.get(currentUserId);
            if(prevState == 1) {
                upSelected = 1;
                upSavedState = 1;
                voteUpButton.setBackgroundColor(getResources().getColor(R.color.button_selected));
            }
            else if(prevState == 2) {
                neutralSelected = 1;
                neutralSavedState = 1;
                voteNeutralButton.setBackgroundColor(getResources().getColor(R.color.button_selected));
            }
            else if(prevState == 3) {
                downSelected = 1;
                downSavedState = 1;
                voteDownButton.setBackgroundColor(getResources().getColor(R.color.button_selected));
            }

        }

        // Selecting up adds one to its count unless up is already chosen, and clears any other
        // choice by taking one from that count, never going below zero. For example, counts 12, 3,
        // 1 with neutral chosen become 13, 2, 1, and a second tap on up changes nothing.
        voteUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getApplicationContext(), R.string.positive_feedback, Toast.LENGTH_SHORT).show();

                if(upSelected == 0) {
                    upSelected = 1;

                    upVoteCount++;
                    voteUpButton.setText(Integer.toString(upVoteCount));
                    voteUpButton.setBackgroundColor(getResources().getColor(R.color.button_selected));
                }

                if(neutralSelected == 1) {
                    neutralSelected = 0;

                    if(--neutralVoteCount < 0)
                        neutralVoteCount = 0;
                    voteNeutralButton.setText(Integer.toString(neutralVoteCount));
                    voteNeutralButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                }

                if(downSelected == 1) {
                    downSelected = 0;

                    if(--downVoteCount < 0)
                        downVoteCount = 0;
                    voteDownButton.setText(Integer.toString(downVoteCount));
                    voteDownButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                }
            }
        });

        // Same rule as the up button with neutral as the target, so after any vote tap exactly one
        // of the three choices is selected.
        voteNeutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getApplicationContext(), R.string.neutral_feedback, Toast.LENGTH_SHORT).show();

                if(upSelected == 1) {
                    upSelected = 0;

                    if(--upVoteCount < 0)
                        upVoteCount = 0;
                    voteUpButton.setText(Integer.toString(upVoteCount));
                    voteUpButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                }

                if(neutralSelected == 0) {
                    neutralSelected = 1;

                    neutralVoteCount++;
                    voteNeutralButton.setText(Integer.toString(neutralVoteCount));
                    voteNeutralButton.setBackgroundColor(getResources().getColor(R.color.button_selected));
                }

                if(downSelected == 1) {
                    downSelected = 0;

                    if(--downVoteCount < 0)
                        downVoteCount = 0;
                    voteDownButton.setText(Integer.toString(downVoteCount));
                    voteDownButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                }
            }
        });

        // Same rule again with down as the target; up and neutral are cleared and their counts
        // lowered if they were chosen.
        voteDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getApplicationContext(), R.string.negative_feedback, Toast.LENGTH_SHORT).show();

                if(upSelected == 1) {
                    upSelected = 0;

                    if(--upVoteCount < 0)
                        upVoteCount = 0;
                    voteUpButton.setText(Integer.toString(upVoteCount));
                    voteUpButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                }

                if(neutralSelected == 1) {
                    neutralSelected = 0;

                    if(--neutralVoteCount < 0)
                        neutralVoteCount = 0;
                    voteNeutralButton.setText(Integer.toString(neutralVoteCount));
                    voteNeutralButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                }

                if(downSelected == 0) {
                    downSelected = 1;

                    downVoteCount++;
                    voteDownButton.setText(Integer.toString(downVoteCount));
                    voteDownButton.setBackgroundColor(getResources().getColor(R.color.button_selected));
                }
            }
        });

        // Both toggles start unselected, and the block toggle then takes its state from
        // PersonBlockStore.
        com.google.android.material.button.MaterialButton blockButton = dialog.findViewById(R.id.block_the_user);
        blockButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        final com.google.android.material.button.MaterialButton reportButton = dialog.findViewById(R.id.report_content);
        reportButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        // An existing block sets both the current and initial flags, so confirming without
        // touching the toggle writes nothing.
        if(PersonBlockStore.isBlocked(getApplicationContext(), item.replyTo)) {
            blocked = true;
            blockedInitially = true;
            blockButton.setBackgroundColor(getResources().getColor(R.color.button_selected));
            Toast.makeText(getApplicationContext(), new StringBuilder().append(getResources().getString(R.string.blocking)).append(" ").append(item.author).toString(), Toast.LENGTH_SHORT).show();
        }

        // Toggling only changes the local flag and the button color; the store and the stats are
        // updated on confirm.
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(blocked) {
                    blocked = false;
                    blockButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                    Toast.makeText(getApplicationContext(), new StringBuilder().append(getResources().getString(R.string.unblock)).append(" ").append(item.author).toString(), Toast.LENGTH_SHORT).show();
                }
                else {
                    blocked = true;
                    blockButton.setBackgroundColor(getResources().getColor(R.color.button_selected));
                    Toast.makeText(getApplicationContext(), new StringBuilder().append(getResources().getString(R.string.block)).append(" ").append(item.author).toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping while reported is on turns it off directly. Tapping while it is off opens a
        // reason dialog whose buttons receive this activity and the report button; this handler
        // never sets reported to true itself.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(reported) {
                    reported = false;
                    reportButton.setBackgroundColor(getResources().getColor(R.color.button_unselected));
                    Toast.makeText(getApplicationContext(), new StringBuilder().append(getResources().getString(R.string.will_not_report_user)).append(" ").append(item.author).toString(), Toast.LENGTH_SHORT).show();
                }
                else {

                    Toast.makeText(getApplicationContext(), new StringBuilder().append(getResources().getString(R.string.report_service)).append(" ").append(item.author).toString(), Toast.LENGTH_SHORT).show();

                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(UserServicesActivity.this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                    alertDialogBuilder.setIcon(R.drawable.ic_report_grey);

                    String dialogTitle = getResources().getString(R.string.report_reason);

                    alertDialogBuilder.setTitle(dialogTitle);
                    alertDialogBuilder.setView(R.layout.report_reason);

                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new UserReportClearListener(UserServicesActivity.this, reportButton));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.set), new UserReportReasonListener(UserServicesActivity.this, reportButton));

                    // This local dialog shadows the outer vote dialog within this block.
                    final AlertDialog dialog = alertDialogBuilder.show();

                    // The field is looked up after show for the same reason as the vote buttons,
                    // and it is prefilled with any reason already entered since the vote dialog
                    // opened.
                    reportInput = (TextInputEditText)dialog.findViewById(R.id.report_input);

                    if(reportText != null && !reportText.isEmpty()) {
                        reportInput.setText(reportText);
                    }
                }
            }
        });
    }

    /**
     * Returns true when ChatManager already has a user, or after it restores one serialized to a
     * file in app storage. If neither works, it shows a toast, opens the authentication screen and
     * returns false, and callers then stop.
     */
    public final boolean ensureUserLogged() {

        boolean isUserLogged = ChatManager.getInstance().isUserLogged();
        if (!isUserLogged) {
            IChatUser loggedUser = (IChatUser) IOUtils.getObjectFromFile(getApplicationContext(), "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
            if(loggedUser == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_not_logged_in), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, AuthenticationActivity.class);
                startActivity(intent);
                return false;
            }

            ChatManager.getInstance().setLoggedUser(loggedUser);
        }
        return true;
    }

    /**
     * Renders the tapped card to a bitmap, saves it, and offers it together with the invitation
     * text through the system share chooser; if saving returns no URI, nothing is shared.
     */
    @Override
    public void onShareClicked(int position, Post item, MaterialCardView view) {
        Bitmap bitmap = RippleUtil.captureView(view);

        Context context = getApplicationContext();
        Uri uri = RippleUtil.saveShareImage(context, bitmap);

        if(uri != null) {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the app that receives the share open the content URI of the
            // saved image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitation_message));
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title)));
        }
    }

    /**
     * Works as a toggle: a tap while speech is running stops it. Otherwise it reads the tags, the
     * title from voteInfo, the cost and the description, each after its spoken label, and only
     * when all three text fields are non-empty.
     */
    @Override
    public void onReadClicked(int position, Post item, MaterialCardView view) {

        if(SpeechHelper.isSpeaking()) {
            SpeechHelper.stop();
        }
        else {
            if(item.voteInfo != null && !item.voteInfo.isEmpty() && item.cost != null && !item.cost.isEmpty() && item.description != null && !item.description.isEmpty()) {
                // Labels are split on commas and trimmed, so "a, b" yields "a" and "b", and each
                // is passed through TagFilter.extractTagLabel before it is spoken.
                String[] tags = item.labels.split(",");

                Context context = getApplicationContext();

                SpeechHelper.speak(context, getResources().getString(R.string.tags));
                for(String tag : tags) {
                    SpeechHelper.speak(context, TagFilter.extractTagLabel(tag.trim()));
                }

                SpeechHelper.speak(context, getResources().getString(R.string.title));
                SpeechHelper.speak(context, item.voteInfo);

                SpeechHelper.speak(context, getResources().getString(R.string.cost));
                SpeechHelper.speak(context, item.cost);

                SpeechHelper.speak(context, getResources().getString(R.string.description));
                SpeechHelper.speak(context, item.description);
            }
        }
    }

    /**
     * Rebuilds the adapter when forced, on the first call, or when the freshly collected list
     * differs from the adapter's list by ArrayList.equals, which compares elements in order. A
     * failure while collecting is ignored and leaves whatever was gathered up to that point.
     */
    public final void refreshServices(boolean force) {

        long now = System.currentTimeMillis();

        allItems = new ArrayList<>();

        try {
            HashMap<String, Post> services = BrandStore.collectServices(userId);
            // Null entries are skipped, and the order follows the HashMap's iteration order rather
            // than any sort.
            for (Map.Entry<String, Post> entry : services.entrySet()) {

                Post service = entry.getValue();
                if (service != null) {
                    allItems.add(service);
                }
            }
        }
        catch (Exception ex) {
        }

        // The force and items == null tests come before adapter.allServices, and || stops at the
        // first true one, so the first call never reads the adapter while it is still null.
        if(allItems != null && (force || items == null || !allItems.equals(adapter.allServices))) {

            items = allItems;

            // The adapter starts empty, and both its full and displayed lists are then filled with
            // the same items; filtering narrows only the displayed list.
            adapter = new ServiceListAdapter(new ArrayList<Post>(), this);
            adapter.allServices.addAll(items);
            adapter.displayedServices.addAll(items);
            adapter.notifyDataSetChanged();

            recyclerView.setAdapter(adapter);

            // Reapplies the saved search, because the new adapter starts unfiltered.
            if(searchQuery != null && !searchQuery.equalsIgnoreCase("")) {
                adapter.filter.filter(searchQuery);
            }

            // After a rebuild the checkout button is shown again and slid back into view.
            fab.show();
            setFabVisible(fab, true);
        }
    }

    /**
     * Does nothing unless the button sits in a CoordinatorLayout with
     * HideBottomViewOnScrollBehavior; in that case it slides the button up to show it or down to
     * hide it.
     */
    public void setFabVisible(FloatingActionButton item, boolean visible) {

        ViewGroup.LayoutParams layoutParams = item.getLayoutParams();

        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {

            CoordinatorLayout.Behavior fabBehavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();

            if (fabBehavior instanceof HideBottomViewOnScrollBehavior) {

                HideBottomViewOnScrollBehavior<FloatingActionButton> behavior =
                        (HideBottomViewOnScrollBehavior<FloatingActionButton>) fabBehavior;

                if(visible) {
                    behavior.slideUp(item);
                }
                else {
                    behavior.slideDown(item);
                }
            }
        }
    }

    /**
     * Collects the services again, keyed by currVersionId, and for each adapter item with the same
     * id copies over a changed title and redraws that row. Only the title is synced; services with
     * no matching adapter item are ignored, and if two services share an id, the last one
     * collected wins.
     */
    public final void syncItemStatuses() {

        HashMap<String, Post> memoryServices = new HashMap<>();

        try {
            HashMap<String, Post> services = BrandStore.collectServices(userId);
            for (Map.Entry<String, Post> entry : services.entrySet()) {

                Post service = entry.getValue();
                if (service != null) {
                    memoryServices.put(service.currVersionId, service);
                }
            }
        }
        catch (Exception ex) {
        }

        // Walks the full list, allServices, and passes its index to notifyItemChanged.
        for (int i = 0; i < adapter.allServices.size(); i++) {

            Post adapterService = adapter.allServices.get(i);
            if(adapterService != null && memoryServices.containsKey(adapterService.currVersionId)) {

                boolean changed = false;

                if(!adapterService.title.equals(memoryServices.get(adapterService.currVersionId).title)) {
                    adapterService.title = memoryServices.get(adapterService.currVersionId).title;
                    changed = true;
                }

                if(changed)
                    adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Only tracks the connection state in serviceBound; the cast confirms that the service
     * returned its LocalBinder, and the binder is not used further here.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            UpdatesForegroundService.LocalBinder binder = (UpdatesForegroundService.LocalBinder) service;
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /*
     * Enum class that defines the different LayoutManagers
     * types possible
     */
    public enum LayoutManagerType {
        /**
         * The two layouts the list can use; onCreate maps each value to a layout manager, and the
         * value is saved as a Serializable across recreation.
         */
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    public boolean pendingRefresh = false;
}
