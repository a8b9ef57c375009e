/*
 * Shows a user's services in a RecyclerView under a profile header, and routes item actions to
 * edit screens, confirmation dialogs, sharing and a contact dialog. Items come from ServicesStore
 * for the user id passed in the launching intent: loadServices builds a new ServicesAdapter from
 * them, and mergeStoredServices copies changed statuses into the current adapter. onCreate sets up
 * views, the layout manager and ServicesSync listening. onResume registers serviceReceiver and
 * reloads, and onPause unregisters it, so those two must stay paired. Item clicks and actions
 * first pass checkUserLogged, and the layout manager type survives recreation through the saved
 * instance state.
 */
package com.garranix.ripple.proxy;

import receiver.ServicesReceiver;

import services.ServiceOptionsClickListener;
import services.DialogCancelListener;
import services.ServiceItem;
import services.ServiceItemListener;
import services.ServicesAdapter;
import services.ServicesConnection;

import store.ServicesStore;

import util.ServiceProfile;
import util.ShareHelper;

import chat.ChatHelper;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.garranix.ripple.ui.tabs.CheckoutUserServicesActivity;

import g.H_2;
import g.h;
import g.o_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import o2.b_2;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.login.activities.AuthenticationActivity;
import org.ixnoto.android.utils.IOUtils;

import listener.ServiceButtonClickListener;
import listener.ServiceConfirmListener;
import listener.ContactsListener;

import sync.ServicesSync;

import callback.ServiceLoadCallback;

import repository.ProfileRepository;

import text.LabelFormatter;

public class AddUserServicesActivity extends o_2 implements ServiceItemListener {
    public static final int REQUEST_CODE = 0;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it must exist
     * before the first onResume runs.
     */
    public ServicesReceiver serviceReceiver;
    /**
     * Rebuilt from ServicesStore on every loadServices call, even when the adapter is kept.
     */
    public ArrayList<ServiceItem> serviceItems = null;
    public ImageView avatarView;
    public LayoutManagerType layoutManagerType;
    public boolean isBound = false;

    @Override
    public final void onStart() {
        super.onStart();

        // Binds on every start with BIND_AUTO_CREATE, which creates the service if it is not
        // running; the matching unbind happens in onStop.
        Intent intent = new Intent(this, UpdatesForegroundService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public final void onStop() {
        // Unbinds only while isBound is true, and clears the flag so a later onStop does not
        // unbind twice.
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
        super.onStop();
    }

    /**
     * Static helper that opens the profile editor with the same user_id and user_name extras this
     * activity was started with; it does nothing while isLocked is true.
     */
    public static void openEditProfile(AddUserServicesActivity activity) {
        if (!activity.isLocked) {
            Intent intent = new Intent(activity, EditUserServicesProfile.class);
            intent.putExtra("user_id", activity.userId);
            intent.putExtra("user_name", activity.userName);
            activity.startActivity(intent);

            activity.overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.push_out_to_bottom);
        }
    }

    public FloatingActionButton addButton = null;
    /**
     * Last list handed to the adapter; null until the first loadServices, which forces an adapter
     * to be built on that call.
     */
    public ArrayList<ServiceItem> services = null;
    /**
     * Passed to bindService in onStart and unbindService in onStop, so the same instance must be
     * used for both.
     */
    public final ServicesConnection serviceConnection = new ServicesConnection(this, 9);
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Replaced by a new instance on each reload, so code that holds an older adapter would not see
     * later items.
     */
    public ServicesAdapter adapter;
    public String userId = null;
    public String userName = null;
    public boolean isLoaded = false;
    public boolean isLocked = false;

    /**
     * Matches stored items to adapter rows by name and updates only the status of rows whose
     * stored status differs; adapter must already be set, as loadServices does first in onResume.
     */
    public final void mergeStoredServices() {
        // Keyed by name, so if two stored items share a name the one iterated last wins.
        HashMap<String, ServiceItem> storedServices = new HashMap<>();
        // Any failure while reading the store is swallowed, leaving the map empty or partly
        // filled, and then rows are simply left unchanged.
        try{
            getApplicationContext();
            HashMap<String, ServiceItem> items = ServicesStore.getServiceItems(userId);
            for (Map.Entry<String, ServiceItem> entry : items.entrySet()) {
                ServiceItem storedItem = entry.getValue();
                if(storedItem != null)
                    storedServices.put(storedItem.name, storedItem);
            }
        } catch(Exception ignore){}

        int k = 0;
        // Example: stored "Plumbing" has status "ACTIVE" and row 2 holds "Plumbing" with
        // "DISABLED"; row 2 gets "ACTIVE" and only item 2 is redrawn.
        for(k=0; k<adapter.items.size(); k++){
            ServiceItem serviceItem = adapter.items.get(k);
            if(serviceItem == null) continue;

            String key = serviceItem.name;
            if(storedServices.containsKey(key)){
                // Si ya existe pero cambió el status, actualizamos la lista
                boolean isSame = serviceItem.status.equals(storedServices.get(key).status);
                if(!isSame){
                    serviceItem.status = storedServices.get(key).status;
                    adapter.notifyItemChanged(k);
                }
            }
        }
    }

    @Override
    public final void onSpeakItem(ServiceItem serviceItem){
        if(a_2.A()){
            if(a_2.a != null)
                a_2.a.stop();
            return;
        }
        // Si el item aún no ha cargado totalmente, no se lee
        String name = serviceItem.nameText;
        String selectedCountry = serviceItem.locationText;
        String description = serviceItem.detailText;

        // All three texts must be non-empty; otherwise nothing is passed on at all.
        if(name == null || name.isEmpty() ||
                selectedCountry == null || selectedCountry.isEmpty() ||
                description == null || description.isEmpty())
            return;

        // serviceTypes must be non-null; for "Repair, Paint" the loop passes the formatted
        // "Repair" then "Paint", trimmed of the space after the comma.
        String[] cats = serviceItem.serviceTypes.split(",");
        a_2.a(getApplicationContext(), getResources().getString(R.string.label_service_type));

        for(String category: cats){
            category = category.trim();
            String speakCat = LabelFormatter.format(category);
            a_2.a(getApplicationContext(), speakCat);
        }

        // Order after the categories: name label, name, country label, location text, description
        // label, detail text.
        a_2.a(getApplicationContext(), getResources().getString(R.string.label_service_name));
        a_2.a(getApplicationContext(), serviceItem.nameText);
        a_2.a(getApplicationContext(), getResources().getString(R.string.label_country));
        a_2.a(getApplicationContext(), selectedCountry);
        a_2.a(getApplicationContext(), getResources().getString(R.string.label_description));
        a_2.a(getApplicationContext(), description);
    }

    // On Share item
    @Override
    public final void shareCard(MaterialCardView cardView) {
        // Renders the card to a bitmap and stores it to get a content Uri; when no Uri comes back,
        // nothing is shared.
        Bitmap imageBitmap = ShareHelper.captureView(cardView);
        Uri imageUri = ShareHelper.saveBitmap(getApplicationContext(), imageBitmap);

        if(imageUri != null){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Lets the app chosen in the share sheet read the content Uri without its own
            // permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String mimeType = getContentResolver().getType(imageUri); // Get the image mime type
            shareIntent.setDataAndType(imageUri, mimeType);

            // Add image to share
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            //Add the message of the message body
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.label_share_text));
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.label_share_footer))); // Open the dialog of the Android share window.
        }
    }

    @Override
    public final void onItemAction(int position, ServiceItem serviceItem, String action) {
        // Stops here when no logged user can be found; checkUserLogged has then already opened the
        // login screen.
        if (!checkUserLogged()) return;

        // Matching is case-insensitive, and EDIT and ENABLE share one screen that tells them apart
        // by the "type" extra; any other action string is ignored.
        if(action.equalsIgnoreCase("EDIT") || action.equalsIgnoreCase("ENABLE")){
            // Edit serviceItem
            Intent intent = new Intent(this, EditUserServiceActivity.class);
            intent.putExtra("type", action);
            intent.putExtra("service_id", serviceItem.id);
            startActivity(intent);

            overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.push_out_to_bottom);
        }else if(action.equalsIgnoreCase("CANCEL")){

            // Disable/Cancel serviceItem
            // Pide confirmación al usuario
            int serviceId = serviceItem.id;
            String strMessage = getString(R.string.label_disable_service);
            b_2 builder = new b_2(AddUserServicesActivity.this);
            // Icon, title and message of the dialog
            h params = (h) builder.b;
            params.c = R.drawable.ic_warning_white_48dp;
            params.e = getString(R.string.label_disable_service_title);
            params.g = strMessage;
            builder.l(getString(android.R.string.yes), new ServiceConfirmListener(this, serviceId, position, 0));
            // The negative button has its own listener value (13 here, 14 for delete, 15 in the
            // contact dialog).
            builder.j(getString(android.R.string.no), new DialogCancelListener(13));
            builder.i();

        }else if(action.equalsIgnoreCase("DELETE")){
            // Delete serviceItem

            // Pide confirmación al usuario
            String strMessage = "";

            // The confirmation text depends only on whether the current time is past the value
            // returned here.
            long expireDate = ShareHelper.toMillis("");
            long currentTime = System.currentTimeMillis();

            // Check if user can delete this service
            if(currentTime > expireDate) {
                strMessage = getString(R.string.label_confirm_delete_service);
            }else{
                strMessage = getString(R.string.label_confirm_delete_service_confirm);
            }

            b_2 builder = new b_2(AddUserServicesActivity.this);
            // Icon, title and message of the dialog
            h params = (h) builder.b;
            params.c = R.drawable.ic_delete_forever_white_48dp;
            params.e = getString(R.string.label_delete_service_title);
            params.g = strMessage;
            builder.l(getString(android.R.string.yes), new ServiceConfirmListener(this, serviceItem.id, position, 1));
            builder.j(getString(android.R.string.no), new DialogCancelListener(14));
            builder.i();
        }
    }

    @Override
    public final void onItemEvent(int position, ServiceItem serviceItem, String action) {}

    /**
     * Returns true when ChatManager already has a logged user or one can be read back from the
     * serialized file, which is then set on ChatManager; returns false after a toast and opening
     * AuthenticationActivity.
     */
    public final boolean checkUserLogged() {
        /*
         * If the user is not logged, try the credentials stored on disk.
         * If no login data is found, notify user and redirect him to AuthenticationActivity for logging.
         */
        if (!ChatManager.getInstance().isUserLogged()) {
            IChatUser chatUser = null;

            // Cast to IChatUser, so the file must hold that type or null.
            chatUser = (IChatUser) IOUtils.getObjectFromFile(getApplicationContext(), "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
            if (chatUser == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorNotLoggedUser), Toast.LENGTH_LONG).show();
                Intent authenticationActivityIntent = new Intent(this, AuthenticationActivity.class);
                startActivity(authenticationActivityIntent);
                return false;
            } else {
                // remember to set the logged user on ChatManager
                ChatManager.getInstance().setLoggedUser(chatUser);
            }
        }
        return true;
    }

    @Override
    public final void onItemClicked(ServiceItem serviceItem) {
        if (!checkUserLogged()) return;

        b_2 builder = new b_2(AddUserServicesActivity.this);
        // Icon and title of the dialog
        h params = (h) builder.b;
        params.c = R.drawable.ic_ic_dialog_phone;
        params.e = getResources().getString(R.string.title_phone_call);
        builder.n(R.layout.fragment_phone_call_dialog);
        builder.j(getResources().getString(R.string.button_call_cancel), new DialogCancelListener(15));
        builder.l(getResources().getString(R.string.button_call_contact), new ServiceOptionsClickListener(this, serviceItem, 7));

        // Views of the dialog layout are looked up on the object returned by builder.i(), after
        // the builder has been given the layout.
        H_2 dialog = builder.i();

        TextView dialogTitleTextView = (TextView) dialog.findViewById(R.id.dialogTitle);
        String mode = serviceItem.mode;
        if(mode != null)
            if(mode.equalsIgnoreCase("EDIT")){
                dialogTitleTextView.setText(R.string.title_detail_call);
            } else
                dialogTitleTextView.setText(R.string.title_detail_call);

        // Phone number labels
        MaterialButton label1Button = (MaterialButton) dialog.findViewById(R.id.option1);
        // Each option starts with the text "0" and a transparent background, kept when profile
        // labels are missing.
        label1Button.setText(Integer.toString(0));
        label1Button.setBackgroundColor(getResources().getColor(R.color.transparent));

        MaterialButton label2Button = (MaterialButton) dialog.findViewById(R.id.option2);
        label2Button.setText(Integer.toString(0));
        label2Button.setBackgroundColor(getResources().getColor(R.color.transparent));

        MaterialButton label3Button = (MaterialButton) dialog.findViewById(R.id.option3);
        label3Button.setText(Integer.toString(0));
        label3Button.setBackgroundColor(getResources().getColor(R.color.transparent));

        TextView serviceNameTextView = (TextView) dialog.findViewById(R.id.serviceName);
        LinearLayout favoriteLayout = (LinearLayout) dialog.findViewById(R.id.favorite);

        ServiceProfile profile = ProfileRepository.get(getApplicationContext(), serviceItem.id);
        String labels = profile.labels;
        // Needs at least three comma-separated parts: "Home,,Work" gives "Home", keeps "0", then
        // "Work"; "Home,Work," splits to two parts, since trailing empty parts are dropped, so all
        // three keep "0".
        if(labels != null && !labels.isEmpty()){
            String[] opts = profile.labels.split(",");
            if(opts.length >= 3){
                if(!opts[0].isEmpty()) label1Button.setText(opts[0]);
                if(!opts[1].isEmpty()) label2Button.setText(opts[1]);
                if(!opts[2].isEmpty()) label3Button.setText(opts[2]);
            }
        }

        // Indices 0 to 2 go to the options here and 3 to 6 to the header views in onCreate, giving
        // each view its own value.
        label1Button.setOnClickListener(new ServiceButtonClickListener(this, 0));
        label2Button.setOnClickListener(new ServiceButtonClickListener(this, 1));
        label3Button.setOnClickListener(new ServiceButtonClickListener(this, 2));

        // Set default visibility
        serviceNameTextView.setVisibility(View.GONE);
        favoriteLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g.t_2.o();

        setContentView(R.layout.activity_services_add);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        g.a_2 actionBar = getSupportActionBar();
        actionBar.m(true);

        Bundle extras = getIntent().getExtras();
        this.userId = extras.getString("user_id");
        this.userName = extras.getString("user_name");

        // Asks ChatManager's contacts synchronizer to sync the user passed in.
        ChatManager.getInstance().getContactsSynchronizer().SyncContactData(this.userId);

        ImageView iconButton = findViewById(R.id.photoImageView);
        iconButton.setOnClickListener(new ServiceButtonClickListener(this, 3));

        ImageView historyButton = findViewById(R.id.history);
        historyButton.setOnClickListener(new ServiceButtonClickListener(this, 4));

        avatarView = findViewById(R.id.profileImage);
        avatarView.setOnClickListener(new ServiceButtonClickListener(this, 5));

        addButton = findViewById(R.id.addProfile);
        addButton.setOnClickListener(new ServiceButtonClickListener(this, 6));

        Toast.makeText(getApplicationContext(), R.string.info_user_add_services, Toast.LENGTH_LONG).show();

        // Inicia recyclerview para listar los servicios disponibles
        recyclerView = findViewById(R.id.my_recycler_view);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Linear is the default; a saved type under "layoutManager", written in
        // onSaveInstanceState, replaces it.
        layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);

        layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            layoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable("layoutManager");
        }

        // Stays 0 unless the RecyclerView already has a layout manager at this point.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .H0();
        }

        switch (layoutManagerType) {
            // GridLayoutManager is a subclass of LinearLayoutManager, so it fits the same field.
            case GRID_LAYOUT_MANAGER:
                layoutManager = new GridLayoutManager();
                this.layoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Falls back to a vertical linear layout for any value not listed.
            default:
                layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.b0(scrollPosition);

        // Builds the adapter before the profile load starts; the FAB handling inside loadServices
        // needs addButton, which is set above.
        loadServices(true);
        loadUserProfile(userId, true);

        // Stops any earlier listening before starting again for this user, and onDestroy stops it.
        ServicesSync.stopListening();

        // Registra BroadcastReceiver
        serviceReceiver = new ServicesReceiver(this, 12);
        ServicesSync.startListening(this.userId);
    }

    /**
     * Reads the user's items from ServicesStore and, when forced, on the first load, or when the
     * list differs from the adapter's items, sets a new adapter filled with them.
     */
    public final void loadServices(boolean forceLoad) {
        long serviceStartTime = System.currentTimeMillis();

        serviceItems = new ArrayList<>();
        // Read failures are swallowed; the list then holds only what was read, possibly nothing,
        // and still replaces the adapter when forced.
        try{
            getApplicationContext();
            HashMap<String, ServiceItem> items = ServicesStore.getServiceItems(userId);
            for (Map.Entry<String, ServiceItem> entry : items.entrySet()) {
                ServiceItem serviceItem = entry.getValue();
                if(serviceItem != null)
                    serviceItems.add(serviceItem);
            }
        } catch(Exception ignore){}

        // Set adapter if it's need
        if(serviceItems != null && (forceLoad || services == null || !serviceItems.equals(adapter.items))) {
            services = serviceItems;

            adapter = new ServicesAdapter(new ArrayList<ServiceItem>(), this);
            // items and filteredItems each get their own copy of the entries.
            adapter.items.addAll(services);
            adapter.filteredItems.addAll(services);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);

            // FAB Button para agregar servicios
            addButton.h(true);
            updateFabVisibility(addButton);
        }
    }

    /**
     * Gathers the header views and hands them with forceLoad to a ServiceLoadCallback for
     * ServicesSync.fetchUserProfile; the userId parameter hides the field of the same name.
     */
    public final void loadUserProfile(String userId, boolean forceLoad) {
        // Same view id as the header icon given a click listener in onCreate.
        ImageView profileImage = findViewById(R.id.photoImageView);
        AppCompatTextView nameTextView = findViewById(R.id.nombreTextView);
        AppCompatTextView descriptionTextView = findViewById(R.id.profesionTextView);
        ImageView backgroundImage = findViewById(R.id.profileImage);
        TextView ratingTextView = findViewById(R.id.ratingTextView);
        TextView numVotosTextView = findViewById(R.id.numVotosTextView);
        AppCompatTextView priceTextView = findViewById(R.id.precioTextView);

        ServiceLoadCallback callback1 = new ServiceLoadCallback(this, profileImage, nameTextView, descriptionTextView, priceTextView, ratingTextView, numVotosTextView, forceLoad);
        ServicesSync.fetchUserProfile(userId, callback1);
    }

    /**
     * Acts only when the FAB's layout params are C.e_2 holding a HideBottomViewOnScrollBehavior,
     * and then calls x(fab) on it; otherwise nothing happens.
     */
    public final void updateFabVisibility(FloatingActionButton fab) {
        ViewGroup.LayoutParams layoutParams = fab.getLayoutParams();
        if (layoutParams instanceof C.e_2) {
            C.b_2 behavior = ((C.e_2) layoutParams).a;
            if (behavior instanceof HideBottomViewOnScrollBehavior) {
                ((HideBottomViewOnScrollBehavior) behavior).x(fab);
            }
        }
    }

    // Specify on BackPressed animation
    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        // Set after super.onBackPressed() so the exit uses these animations, which mirror the
        // bottom-in animation used when opening the editors.
        overridePendingTransition(R.anim.pull_in_from_top, R.anim.push_out_to_top);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_services_add, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit_profile) {
            // Opens the profile editor with the same extras as openEditProfile, but without its
            // isLocked check.
            Intent intent = new Intent(AddUserServicesActivity.this, EditUserServicesProfile.class);
            intent.putExtra("user_id", this.userId);
            intent.putExtra("user_name", this.userName);
            startActivity(intent);

            overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.push_out_to_bottom);

            return true;
        }else if(id == android.R.id.home){
            // The home button takes the same path as back, so it gets the same exit animation.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // Stop receiving local broadcasts
        j0.b_2.a(getApplicationContext()).d(serviceReceiver);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();

        // The receiver hears about updated services, an updated profile and a finished checkout.
        intentFilter.addAction(ServicesStore.ACTION_SERVICES_UPDATED);
        intentFilter.addAction(ServicesStore.ACTION_PROFILE_UPDATED);
        intentFilter.addAction(CheckoutUserServicesActivity.ACTION_CHECKOUT_DONE);
        // Receive local broadcasts for these actions
        j0.b_2.a(getApplicationContext()).b(serviceReceiver, intentFilter);

        // Passes a ContactsListener built with this activity and the value 1 to ChatHelper.
        ChatHelper.setContactsListener(this, new ContactsListener(this, 1));
        // Profile reload is not forced, while the services list is always rebuilt from the store.
        loadUserProfile(this.userId, false);
        loadServices( true);

        // Merge serviceItem updates
        mergeStoredServices();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager
        savedInstanceState.putSerializable("layoutManager", layoutManagerType);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with startListening in onCreate.
        ServicesSync.stopListening();
    }

    /**
     * Possible LayoutManagers supported by this app.
     */
    public enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
}
