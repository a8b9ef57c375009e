/*
 * Shows the owner's own services as a list of cards under a header filled from the stored brand
 * profile, and turns each card action into an editor screen, a confirmation dialog, a vote
 * summary, spoken text or a share sheet. onCreate builds the views, the layout manager and the
 * first adapter. Then onResume registers the broadcast receiver, refreshes the header, reloads the
 * list and refreshes titles in place, in that order. onPause unregisters the receiver, and onStart
 * and onStop bind and unbind the updates service. The list state shared by these methods is
 * cachedServices and servicesAdapter, and refreshServiceStatuses relies on an adapter that
 * loadServices has already created.
 */
package com.garranix.ripple.ui.tabs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.data.store.PostStore;
import app.ripple.profile.BrandStore;
import app.rating.RatingUpdater;
import app.speech.SpeechHelper;
import app.label.TagFilter;
import app.ui.listeners.MyServicesCancelListener;
import app.ui.listeners.MyServicesDismissListener;
import app.ui.listeners.Post;
import app.ui.listeners.RemoveItemListener;
import app.ui.listeners.ServiceDeleteDialogListener;
import app.ui.listeners.ServiceListAdapter;
import app.cache.RippleUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.utils.IOUtils;
import org.ixnoto.android.utils.StringUtils;

/**
 * Receives card callbacks from ServiceListAdapter, which is built with this activity as its
 * listener in loadServices.
 */
public class MyServicesActivity extends AppCompatActivity implements ServiceListAdapter.ServiceActionListener {

    /**
     * The list layout is kept across recreation: onSaveInstanceState stores this value and
     * onCreate reads it back.
     */
    public enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    public static final int ZERO = 0;

    public RecyclerView recyclerView;
    public ServiceListAdapter servicesAdapter;
    /**
     * Starts as LINEAR_LAYOUT_MANAGER in onCreate and is overwritten by the saved value when there
     * is one.
     */
    public LayoutManagerType layoutManagerType;

    /**
     * Holds a GridLayoutManager when the grid layout is chosen, which fits here because
     * GridLayoutManager extends LinearLayoutManager.
     */
    public LinearLayoutManager layoutManager;
    public ImageView profileImage;
    public ImageView workTimingsView;
    public ImageView enablePhoneView;

    /**
     * Created in onCreate, so it already exists when onResume registers it.
     */
    public UpdatesReceiver updatesReceiver;

    /**
     * Set only once onServiceConnected has run.
     */
    public boolean serviceBound = false;

    // True while a binding made in onStart is still held. onStop checks it so that it never
    // unbinds a connection that was never made.
    private boolean bindRequested = false;

    // Services shown in the list and services freshly loaded from the store
    public ArrayList<Post> cachedServices = null;
    /**
     * Replaced by a fresh list on every loadServices call; cachedServices stays null until the
     * first load, which forces that load to build the adapter.
     */
    public ArrayList<Post> loadedServices = null;

    /**
     * Shown and slid up after each adapter rebuild, and hidden while the soft keyboard is open.
     */
    public FloatingActionButton createServiceButton = null;

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the service to return its LocalBinder from onBind, which only
            // works for a binding inside the same process.
            UpdatesForegroundService.LocalBinder binder = (UpdatesForegroundService.LocalBinder) service;

            // The foreground service instance is obtained from the binder
            UpdatesForegroundService tmp = binder.getService();

            // Only the flag is kept; the service instance fetched above is not stored.
            MyServicesActivity.this.serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called by the system when the service's process goes away, without any unbind;
            // onStop still unbinds in that case because bindRequested stays true.
            MyServicesActivity.this.serviceBound = false;
        }
    };

    @Override
    public void onActionClicked(int pos, Post service, String action) {
        // Every action needs a logged-in user; if there is none, ensureUserLogged has already
        // opened the login screen.
        if (!this.ensureUserLogged()) {
            return;
        }

        // EDIT and ENABLE both open the editor, and the action string is passed through as given,
        // so the editor sees the caller's casing. Actions matching none of the branches are
        // ignored.
        if (action.equalsIgnoreCase("EDIT") || action.equalsIgnoreCase("ENABLE")) {
            // Edit intent
            Intent editIntent = new Intent(this, EditServiceActivity.class);
            // Callers of EditServiceActivity read "type" and "service_id"; the create button uses
            // the same keys with type NEW_SERVICE.
            editIntent.putExtra("type", action);
            editIntent.putExtra("service_id", service.serviceId);
            startActivity(editIntent);
            overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        }
        else if (action.equalsIgnoreCase("CANCEL")) {
            // The confirmed removal is done by ServiceDeleteDialogListener, which receives the
            // service id and the adapter position.
            int toDeleteId = service.serviceId;
            String message = this.getString(R.string.service_confirm_dialog_remove_message_label);

            // Ask confirmation
            MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(this,
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            ad.setIcon(R.drawable.ic_cancel_dark_grey);
            ad.setTitle(this.getString(R.string.service_confirm_dialog_remove_title_label));
            ad.setMessage(message);
            ad.setPositiveButton(this.getString(android.R.string.yes),
                    new ServiceDeleteDialogListener(this, toDeleteId, pos));
            ad.setNegativeButton(this.getString(android.R.string.no),
                    new MyServicesCancelListener(this));
            ad.show();
        }
        else if (action.equalsIgnoreCase("DELETE")) {
            // Check service validity
            long endTime = RippleUtil.parseTimestamp(service.ttl);
            // The service counts as active up to and including its end time. For example, with an
            // end time of 1000 ms, a clock of 1000 is active and a clock of 1001 is not. The
            // wording of the dialog depends on this result.
            boolean isActive = (System.currentTimeMillis() <= endTime);

            // Get the Id corresponding to the deleted service name
            int toDeleteId = service.serviceId;

            // Ripple Service deletion using a dialog
            String message  = (isActive) ?
                    this.getString(R.string.service_confirm_dialog_stop_sharing_delete_message_label) :
                    this.getString(R.string.service_confirm_dialog_delete_message_label);

            // Ask confirmation
            MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(this,
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            ad.setIcon(R.drawable.ic_delete_dark_grey);
            ad.setTitle(this.getString(R.string.service_confirm_dialog_delete_title_label));
            ad.setMessage(message);
            ad.setPositiveButton(this.getString(android.R.string.yes),
                    new RemoveItemListener(this, toDeleteId, pos));
            ad.setNegativeButton(this.getString(android.R.string.no),
                    new MyServicesDismissListener(this));
            ad.show();
        }
    }

    @Override
    public void onVoteInfoClicked(int pos, Post service) {
        if (!this.ensureUserLogged()) {
            return;
        }

        MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(this,
                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
        ad.setIcon(R.drawable.ripple_splash);
        ad.setTitle(getResources().getString(R.string.owner_vote_title));
        ad.setView(R.layout.voting_options);
        ad.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        ad.setPositiveButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Edit intent
                Intent editIntent = new Intent(MyServicesActivity.this, EditServiceActivity.class);
                editIntent.putExtra("type", "EDIT");
                editIntent.putExtra("service_id", service.serviceId);
                startActivity(editIntent);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });
        // The lookups below are done on the shown dialog because the views of the custom layout
        // exist only after show() inflates it.
        final AlertDialog dialog = ad.show();

        TextView voteDescription = (TextView) dialog.findViewById(R.id.vote_description);
        // The default description from the layout is replaced only when the card's first button is
        // EDIT.
        if (service.firstButtonAction != null && service.firstButtonAction.equalsIgnoreCase("EDIT")) {
            voteDescription.setText(R.string.owner_service_vote_edit_description);
        }

        MaterialButton upVote =  (MaterialButton)dialog.findViewById(R.id.up_vote);
        // Each count starts at "0", so it is still shown when no stored rating exists or its text
        // is malformed.
        upVote.setText(Integer.toString(0));
        upVote.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        MaterialButton sideVote = (MaterialButton)dialog.findViewById(R.id.side_vote);
        sideVote.setText(Integer.toString(0));
        sideVote.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        MaterialButton downVote = (MaterialButton)dialog.findViewById(R.id.down_vote);
        downVote.setText(Integer.toString(0));
        downVote.setBackgroundColor(getResources().getColor(R.color.button_unselected));

        TextView reportIssue = (TextView)dialog.findViewById(R.id.raise_issue);
        LinearLayout issueControls = (LinearLayout)dialog.findViewById(R.id.issue_controls);

        // Ratings
        RippleUtil.ShortRecord sst = PostStore.loadServiceData(this.getApplicationContext(), service.serviceId);
        // The stored reference holds up,side,down counts separated by commas. For example,
        // "12,3,0" shows 12, 3 and 0. With fewer than three parts every button keeps "0", and an
        // empty part keeps "0" for that button alone. String.split drops trailing empty parts, so
        // "5,2," gives only two parts and all three stay at "0".
        if (sst.reference != null && !sst.reference.isEmpty()) {
            String[] parts = sst.reference.split(",");
            if (parts.length >= 3) {
                if (!parts[0].isEmpty()) {
                    upVote.setText(parts[0]);
                }
                if (!parts[1].isEmpty()) {
                    sideVote.setText(parts[1]);
                }
                if (!parts[2].isEmpty()) {
                    downVote.setText(parts[2]);
                }
            }
        }

        // Owners cannot vote on their own post, so each vote button only explains that with a
        // toast.
        upVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), R.string.cannot_rate_own_post, Toast.LENGTH_SHORT).show();
            }
        });

        sideVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), R.string.cannot_rate_own_post, Toast.LENGTH_SHORT).show();
            }
        });

        downVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), R.string.cannot_rate_own_post, Toast.LENGTH_SHORT).show();
            }
        });

        // Issue reporting is hidden because it does not apply to the owner's own service.
        reportIssue.setVisibility(View.GONE);
        issueControls.setVisibility(View.GONE);
    }

    @Override
    public void onReportClicked(int idx, Post service) {
        return;
    }

    @Override
    public void onTagClicked(int pos, Post service, String tag) {
        return;
    }

    @Override
    public void onQuantityChanged(int idx, Post service, String quantity) {
        // Do nothing
    }

    @Override
    public void onItemToggled(int position, Post service) {
        // Do nothing
    }

    // Checks that a user is logged in, restoring the saved user if there is one
    public final boolean ensureUserLogged() {
        if (!ChatManager.getInstance().isUserLogged()) {
            IChatUser loggedUser = (IChatUser) IOUtils.getObjectFromFile(MyServicesActivity.this.getApplicationContext(),
                    "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
            if (loggedUser == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_not_logged_in), Toast.LENGTH_LONG).show();
                Intent loginIntent = new Intent(MyServicesActivity.this, AuthenticationActivity.class);
                startActivity(loginIntent);
                return false;
            }
            else {
                // Save logged-in user in ChatManager
                ChatManager.getInstance().setLoggedUser(loggedUser);
            }
        }

        return true;
    }

    @Override
    public void onReadClicked(int pos, Post service, MaterialCardView cardView) {
        // Each tap is a toggle: a tap while speech is playing stops it and does not start a new
        // reading.
        if (SpeechHelper.isSpeaking()) {
            SpeechHelper.stop();
        }
        else {
            // Read the service details only when title, cost and description are all present
            if (service.voteInfo == null || service.voteInfo.isEmpty()) {
                return;
            }

            if (service.cost == null || service.cost.isEmpty()) {
                return;
            }

            if (service.description == null || service.description.isEmpty()) {
                return;
            }

            // Labels are a comma-separated list; each entry is trimmed and turned into a label by
            // TagFilter before it is spoken.
            String[] labels = service.labels.split(",");

            // Readout order is tags, title, cost and description, each preceded by its spoken
            // heading.
            SpeechHelper.speak(this.getApplicationContext(), this.getResources().getString(R.string.tags));
            for (String l : labels) {
                String tag = l.trim();
                String extrLabel = TagFilter.extractTagLabel(tag);
                SpeechHelper.speak(this.getApplicationContext(),extrLabel);
            }

            SpeechHelper.speak(this.getApplicationContext(), this.getResources().getString(R.string.title));
            SpeechHelper.speak(this.getApplicationContext(), service.voteInfo);

            SpeechHelper.speak(this.getApplicationContext(), this.getResources().getString(R.string.cost));
            SpeechHelper.speak(this.getApplicationContext(), service.cost);

            SpeechHelper.speak(this.getApplicationContext(), this.getResources().getString(R.string.description));
            SpeechHelper.speak(this.getApplicationContext(), service.description);
        }
    }

    // Loads the owned services and replaces the adapter when they changed
    public final void loadServices() {
        long begin = System.currentTimeMillis();

        // Create a new list for services being built
        this.loadedServices = new ArrayList<>();
        
        // Any exception during loading is swallowed; services already added stay in the list, and
        // a load that fails early yields an empty list.
        try {
            // Get service IDs from the store
            Map<Integer, ?> serviceIds = PostStore.getOwnedServiceTitles(this.getApplicationContext());
            
            // Build service views for each ID
            for (Map.Entry<Integer, ?> entry : serviceIds.entrySet()) {
                Post service = PostStore.buildServiceView(this.getApplicationContext(), entry.getKey());
                if (service != null) {
                    this.loadedServices.add(service);
                }
            }
        }
        catch (Exception e) {
            // Ignore
        }

        // The first load always passes because cachedServices is null, and the null check also
        // keeps servicesAdapter from being read before it exists. Later loads compare the new list
        // with the shown list using ArrayList.equals, which compares elements in order with
        // Post.equals.
        if (this.loadedServices != null && (this.cachedServices == null || !this.loadedServices.equals(this.servicesAdapter.displayedServices))) {
            this.cachedServices = this.loadedServices;

            // Create updated adapter with new data
            this.servicesAdapter = new ServiceListAdapter(new ArrayList<>(), this);
            this.servicesAdapter.displayedServices.addAll(this.cachedServices);
            this.servicesAdapter.allServices.addAll(this.cachedServices);
            this.servicesAdapter.notifyDataSetChanged();

            // Set updated adapter to RecyclerView
            this.recyclerView.setAdapter(this.servicesAdapter);
            this.createServiceButton.show();
            this.animateCreateButton(this.createServiceButton, true);
        }
    }

    /**
     * Slides the button in or out only when it sits in a CoordinatorLayout with a
     * HideBottomViewOnScrollBehavior; in any other parent the call does nothing.
     */
    public void animateCreateButton(FloatingActionButton toAnimate, boolean up) {
        ViewGroup.LayoutParams params = toAnimate.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) params;
            CoordinatorLayout.Behavior clpb = clp.getBehavior();
            if (clpb instanceof HideBottomViewOnScrollBehavior) {
                HideBottomViewOnScrollBehavior behaviour = (HideBottomViewOnScrollBehavior) clpb;
                if (up) {
                    behaviour.slideUp(toAnimate);
                }
                else {
                    behaviour.slideDown(toAnimate);
                }
            }
        }
    }

    /**
     * Updates rows in place without rebuilding the adapter, so scroll position and views are kept.
     * It needs servicesAdapter, which the first loadServices call always creates.
     */
    public final void refreshServiceStatuses() {
        HashMap<String, Post> record = new HashMap<>();
        try {
            // Get service IDs from the store
            Map<Integer, ?> serviceIds = PostStore.getOwnedServiceTitles(this.getApplicationContext());
            
            // Build service views for each ID
            for (Map.Entry<Integer, ?> entry : serviceIds.entrySet()) {
                Post service = PostStore.buildServiceView(this.getApplicationContext(), entry.getKey());
                if (service != null) {
                    // Rows are matched by currVersionId; if two built services share one, the
                    // later one wins.
                    record.put(service.currVersionId, service);
                }
            }
        }
        catch(Exception ignored) {

        }

        for (int i = 0; i < this.servicesAdapter.displayedServices.size(); i++) {
            Post current = this.servicesAdapter.displayedServices.get(i);
            if (current == null || !record.containsKey(current.currVersionId)) {
                continue;
            }

            boolean update = false;

            // Only the title is compared and copied onto the shown Post. For example, a stored
            // title "Yoga" against a shown "Yoga class" changes the row to "Yoga" and redraws only
            // that position.
            if (!current.title.equals(record.get(current.currVersionId).title)) {
                current.title = record.get(current.currVersionId).title;
                update = true;
            }

            if (update) {
                this.servicesAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode is forced off for the whole app process, not just this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_my_services);

        // Create Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared so the toolbar shows the custom header instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // Service profile image
        this.profileImage = (ImageView) findViewById(R.id.profile_image);
        // The profile image, the timings icon and the phone icon all open the same profile editor.
        this.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent = new Intent(MyServicesActivity.this, EditServicesProfile.class);
                startActivity(editIntent);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });

        // Open timings
        this.workTimingsView = (ImageView) findViewById(R.id.work_timings);
        this.workTimingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent = new Intent(MyServicesActivity.this, EditServicesProfile.class);
                startActivity(editIntent);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });

        // Phone enable/disable
        this.enablePhoneView = (ImageView) findViewById(R.id.enable_phone);
        this.enablePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent = new Intent(MyServicesActivity.this, EditServicesProfile.class);
                startActivity(editIntent);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });

        // Button to create a new service
        this.createServiceButton = (FloatingActionButton) findViewById(R.id.fab);
        this.createServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create button opens EditServiceActivity with type NEW_SERVICE and no service
                // id.
                Toast.makeText(getApplicationContext(), R.string.create_service, Toast.LENGTH_SHORT).show();

                // Edit intent
                Intent editIntent = new Intent(MyServicesActivity.this, EditServiceActivity.class);
                editIntent.putExtra("type", "NEW_SERVICE");
                startActivity(editIntent);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });

        // Screen hint
        int duration = Toast.LENGTH_LONG;
        Toast.makeText(getApplicationContext(), R.string.your_services_label, duration).show();
        // This must run before the hasProfile check at the end of onCreate, because it is the only
        // place that sets hasProfile.
        this.refreshProfileHeader();

        // Init services list adapter
        this.recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        layoutManager = new LinearLayoutManager(this, android.content.res.Configuration.ORIENTATION_PORTRAIT, false);

        if (savedInstanceState != null) {
            // Reads the value written under the same key by onSaveInstanceState.
            layoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable("layoutManager");
        }
        LayoutManagerType lmt = layoutManagerType;
        int scrollPosition = 0;

        if (this.recyclerView.getLayoutManager() != null) {
            // A freshly inflated RecyclerView normally has no layout manager yet, which leaves the
            // position at 0. The cast also holds for a grid, which is a LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

        switch (lmt) {
            case GRID_LAYOUT_MANAGER:
                // The grid layout uses two columns.
                layoutManager = new GridLayoutManager(this, 2);
                layoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                layoutManager = new LinearLayoutManager(this, android.content.res.Configuration.ORIENTATION_PORTRAIT, false);
                layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                layoutManager = new LinearLayoutManager(this, android.content.res.Configuration.ORIENTATION_PORTRAIT, false);
                layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.scrollToPosition(scrollPosition);

        // Load services
        loadServices();

        // Receiver for ripple updates
        this.updatesReceiver = new UpdatesReceiver();

        // Show profile dialog if required
        if (!this.hasProfile) {
            Intent editIntent = new Intent(this, EditServicesProfile.class);
            startActivity(editIntent);
            overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        }
    }

    @Override
    public void onBackPressed() {
        // The reverse slide mirrors the move-right animation used when opening the editors.
        super.onBackPressed();
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    /**
     * Set to true in refreshProfileHeader once the profile has a valid name; it is never reset to
     * false.
     */
    public boolean hasProfile = false;
    /**
     * Keeps the phone-mode toast to at most once per activity instance, even though the header is
     * refreshed on every resume.
     */
    public boolean phoneToastShown = false;

    /**
     * Fills the header from the stored brand. Each field is overwritten only when its stored value
     * is valid, so an empty value leaves whatever the view already shows.
     */
    public final void refreshProfileHeader() {
        // Obtain profile and update header
        BrandStore.BrandInfo profile = BrandStore.loadBrand(this.getApplicationContext());
        ImageView postImage = (ImageView) findViewById(R.id.profile_image);
        TextView brandName = (AppCompatTextView) findViewById(R.id.brand_name);
        TextView serviceType = (AppCompatTextView) findViewById(R.id.service_type);
        ImageView serviceMode = (ImageView) findViewById(R.id.enable_phone);
        TextView openHours = (TextView) findViewById(R.id.open_hours_desc);
        TextView openDays = (TextView) findViewById(R.id.open_days_desc);
        TextView brandDescription = (AppCompatTextView) findViewById(R.id.brand_desc);

        // Update profile data
        if (StringUtils.isValid(profile.imageUrl.trim())) {
            // The image loads into the header on the application context, shows a storefront
            // placeholder while loading and is cropped to a circle.
            RequestBuilder rb = (RequestBuilder) Glide
                    .with(this.getApplicationContext())
                    .load(profile.imageUrl)
                    .placeholder(R.drawable.storefront_white);

            rb.apply(RequestOptions.circleCropTransform()).into(postImage);
        }
        if (StringUtils.isValid(profile.name.trim())) {
            brandName.setText(profile.name);
            this.hasProfile = true;
        }
        if (StringUtils.isValid(profile.serviceType.trim())) {
            serviceType.setText(profile.serviceType);
        }
        if (StringUtils.isValid(profile.description.trim())) {
            brandDescription.setText(profile.description);
        }
        if (StringUtils.isValid(profile.openHours.trim())) {
            // The stored opening hours and days go through BrandStore formatters before display.
            String humanFormat = BrandStore.formatOpenHours(profile.openHours);
            openHours.setText(humanFormat);
        }
        if (StringUtils.isValid(profile.openDays.trim())) {
            String humanFormat = BrandStore.formatOpenDays(profile.openDays);
            openDays.setText(humanFormat);
        }
        // The phone icon always reflects callPhone. The toast about incoming calls is shown only
        // on the first refresh, and the early return is safe because nothing follows it.
        if (StringUtils.isValid(profile.callPhone)) {
            serviceMode.setImageResource(R.drawable.ic_phone_enabled_white);
            if (this.phoneToastShown) {
                return;
            }

            int duration = Toast.LENGTH_LONG;
            Toast.makeText(getApplicationContext(), R.string.enable_incoming_phone_call, duration).show();
            this.phoneToastShown = true;
        }
        else {
            serviceMode.setImageResource(R.drawable.ic_phone_disabled_white);
            if (this.phoneToastShown) {
                return;
            }
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(getApplicationContext(), R.string.disable_incoming_phone_call, duration).show();
            this.phoneToastShown = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_services, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu's edit item opens the same profile editor as the header icons.
        if (id == R.id.action_edit) {
            Intent editIntent = new Intent(MyServicesActivity.this, EditServicesProfile.class);
            startActivity(editIntent);
            overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            return true;
        }
        else if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like back, including the reverse animation.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShareClicked(int pos, Post service, MaterialCardView cardView) {
        Bitmap shareBitmap = null;
        android.net.Uri URI = null;

        // The card is captured as a bitmap and saved to a shareable URI. When saving returns null,
        // nothing is shared and no message is shown.
        shareBitmap = RippleUtil.captureView(cardView);

        URI = RippleUtil.saveShareImage(this.getApplicationContext(), shareBitmap);

        //sharing implementation here
        ContentResolver cR = this.getContentResolver();
        if (URI != null){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the chosen app open the image URI, and the MIME type is taken
            // from the content resolver for that URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(URI, cR.getType(URI));
            shareIntent.putExtra(Intent.EXTRA_STREAM, URI);
            shareIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.invitation_message));
            this.startActivity(Intent.createChooser(shareIntent, this.getResources().getString(R.string.share_title)));
        }
    }

    @Override
    public void onPause() {
        // Unregister from ripple updates
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(this.updatesReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register for ripple updates
        IntentFilter intentFilter = new IntentFilter();
        // Two actions reload the whole list and two refresh titles only; UpdatesReceiver sorts
        // them.
        intentFilter.addAction(UpdatesForegroundService.FORCE_UPDATE_SERVICES_ACTION);
        intentFilter.addAction(RatingUpdater.ratingRefreshAction);
        intentFilter.addAction(BrandStore.FORCE_UPDATE_OWNER_SERVICES);
        intentFilter.addAction(BrandStore.OWNER_RATING_REFRESH);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(this.updatesReceiver, intentFilter);

        // Hide the create button while the keyboard is open
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible){
                if (visible){
                    createServiceButton.hide();
                }
                else {
                    createServiceButton.show();
                    animateCreateButton(createServiceButton,true);
                }
            }
        });

        // Update profile header
        this.refreshProfileHeader();

        // Update services
        loadServices();

        // Restore button status
        refreshServiceStatuses();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The key must match the one read in onCreate.
        bundle.putSerializable("layoutManager", layoutManagerType);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bind to the updates service
        Intent it = new Intent(this, UpdatesForegroundService.class);
        // bindService returns false when the bind cannot be made; the flag records the result so
        // that onStop unbinds only a real binding.
        this.bindRequested = bindService(it, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // Both flags are cleared after unbinding, because onServiceDisconnected is not called for
        // an unbind made by this activity.
        if (this.bindRequested) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindRequested = false;

        }
        super.onStop();
    }

    public class UpdatesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // FORCE_UPDATE actions rebuild the list through loadServices, while rating refresh
            // actions only update titles in place. Any other action is ignored.
            if (intent.getAction().equals(UpdatesForegroundService.FORCE_UPDATE_SERVICES_ACTION) || intent.getAction().equals(BrandStore.FORCE_UPDATE_OWNER_SERVICES)) {
                MyServicesActivity.this.loadServices();
            }
            else if (intent.getAction().equals(RatingUpdater.ratingRefreshAction) || intent.getAction().equals(BrandStore.OWNER_RATING_REFRESH)) {
                MyServicesActivity.this.refreshServiceStatuses();
            }

        }

    }
}
