/*
 * Lists the services of the user named in the launch intent that have a quantity in the cart, lets
 * those quantities change, keeps a running total, and sends the order into that user's
 * conversation. Cart membership and counts live in ConversationCache under keys of the form
 * replyTo:startVersionId, with each count stored as a decimal string. loadCartItems, updateTotal,
 * updateQuantity and the send button all read and write that same state. onCreate builds the views
 * and then fills the list and total, and onResume repeats both steps. The activity binds to
 * UpdatesForegroundService between onStart and onStop and tracks only whether it is bound.
 */
package com.garranix.ripple.ui.tabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;

import app.ui.listeners.CheckoutServiceAdapter;
import app.ui.listeners.Post;
import app.ripple.profile.BrandStore;
import app.cache.NumberUtil;
import app.cache.ConversationCache;
import app.chat.GroupChatHelper;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.ixnoto.android.core.ChatManager;

/**
 * Shows the services of a user that are in the cart together with their total cost,
 * and sends the order as system messages to the user's conversation.
 */
public class CheckoutUserServicesActivity extends AppCompatActivity implements CheckoutServiceAdapter.CheckoutListener {

    public static final String TAG = CheckoutUserServicesActivity.class.getSimpleName();
    public static final String activityTag = TAG;
    /**
     * Action broadcast locally after an order is sent; it is built from the class name so
     * receivers can match it.
     */
    public static final String forceResetAction = activityTag + ".force_reset_user_services_qty";
    /**
     * Set true in onServiceConnected and false on disconnect or in onStop.
     */
    public boolean isServiceBound = false;
    /**
     * Holds bindService's result so that onStop unbinds only after a successful bind request.
     */
    private boolean bindRequested = false;
    public RecyclerView recyclerView;
    public CheckoutServiceAdapter adapter;
    /**
     * Stays null until the first loadCartItems, and that null is what forces the adapter to be
     * built on the first load.
     */
    public ArrayList<Post> displayedItems = null;
    public ArrayList<Post> cartItems = null;
    public FloatingActionButton fab = null;
    public TextView billInfoView = null;
    public String userId = null;
    public String userName = null;
    public TextView totalCostView = null;
    /**
     * Saved in onSaveInstanceState and read back in onCreate, so the chosen layout survives
     * recreation.
     */
    public LayoutManagerType layoutManagerType;
    public LinearLayoutManager layoutManager;

    public CheckoutUserServicesActivity() {
        // The symbol is loaded before any total or order line is formatted with
        // NumberUtil.currencySymbol.
        NumberUtil.loadCurrencySymbol();
    }

    public enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /*
     * Tracks the binding to UpdatesForegroundService.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to UpdatesForegroundService, cast the IBinder and get the service instance
            UpdatesForegroundService.LocalBinder binder = (UpdatesForegroundService.LocalBinder) service;
            setIsServiceBound(binder.getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            setIsServiceUnbound();
        }
    };

    /**
     * Changes the cached count of one cart item, then rebinds its row and recomputes the total.
     * For example, a cached "2" becomes "3" on ADD.
     */
    public void updateQuantity(int position, Post item, String operation){
        if (item != null) {
            String itemId = item.replyTo + ":" + item.startVersionId;
            int qty = 0;
            if (ConversationCache.getInstance().cache.snapshot().containsKey(itemId)) {
                // A missing key means a quantity of 0. A stored value that is not a decimal
                // integer makes parseInt throw NumberFormatException.
                qty = Integer.parseInt((String)ConversationCache.getInstance().cache.get(itemId));
            }
            if (operation.equalsIgnoreCase("ADD")) {
                qty++;
            } else if (operation.equalsIgnoreCase("SUBSTRACT")) {
                // The guard keeps the count from going below 0. For example, "SUBSTRACT" on 1
                // gives 0, and the entry is then removed.
                if (qty > 0) {
                    qty--;
                }
            }
            // Any operation other than ADD or SUBSTRACT leaves qty as read. A held count is
            // written back unchanged, and a missing one stays absent.
            if (qty > 0) {
                ConversationCache.getInstance().cache.put(itemId, Integer.toString(qty));
            } else {
                // Removing the key, rather than storing "0", is what drops the item from the sums
                // and from the next loadCartItems.
                ConversationCache.getInstance().cache.remove(itemId);
            }
            // Only the changed row is rebound, while the total is recomputed from the whole cache.
            adapter.notifyItemChanged(position);
            updateTotal();
        }
    }

    private void setIsServiceBound(UpdatesForegroundService mService) {
        isServiceBound = true;
    }

    private void setIsServiceUnbound() {
        isServiceBound = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Sets AppCompat's default night mode to 1 (light variant of the theme), regardless of the
         * user's system wide dark setting
         */
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_checkout_user_services);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Objects.requireNonNull(getSupportActionBar())
                .setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry "user_id" and "user_name" extras, and userId keys every
        // cart lookup below.
        Bundle extras = getIntent().getExtras();
        userId = extras.getString("user_id");
        userName = extras.getString("user_name");
        ChatManager.getInstance().getContactsSynchronizer().SyncContactData(userId);

        totalCostView = (TextView) findViewById(R.id.total_cost);

        billInfoView = (TextView)  findViewById(R.id.addln_bill_info);
        billInfoView.setText(userName + " " + getResources().getString(R.string.additional_bill_info));

        // FAB button
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an active service for this user, nothing is sent and only a toast is
                // shown.
                if (BrandStore.hasActiveService(getApplicationContext(), userId)) {
                    //save in individual contact
                    ChatManager.getInstance().sendSystemMessage(userId, userName, "Requested Items :", "direct", "system", null, null);
                    double totalCost = 0.0d;
                    try {
                        var services = BrandStore.collectServices(userId);
                        for(var entry : services.entrySet()) {
                            Post p = entry.getValue();
                            if (p != null) {
                                String itemId = p.replyTo + ":" +  p.startVersionId;
                                // Only items with a cached quantity are part of the order.
                                if (ConversationCache.getInstance().cache.snapshot().containsKey(itemId)) {
                                    double unitPrice = NumberUtil.parseDouble(p.cost);
                                    int qty = Integer.parseInt((String) ConversationCache.getInstance().cache.get(itemId));
                                    double cost = unitPrice * qty;
                                    totalCost += cost;
                                    // Example: qty 2 at unit price 3.5 gives a cost of 7.0, sent
                                    // as "2 x " followed by voteInfo, the symbol and the formatted
                                    // 7.0.
                                    String line = qty + " x " + p.voteInfo + "    :  " + NumberUtil.currencySymbol + " " + NumberUtil.formatNumber(cost);
                                    ChatManager.getInstance().sendSystemMessage(userId, userName, line, "direct", "system", null, null);
                                    // Each item is cleared from the cart right after its line is
                                    // sent, so lines already sent stay cleared even if a later
                                    // item fails.
                                    ConversationCache.getInstance().cache.remove(itemId);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), String.valueOf(ex.getMessage()), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // If anything above throws, the remaining items are skipped, no summary is
                    // sent and the screen stays open.
                    String summary = getResources().getString(R.string.total_cost) + " " + NumberUtil.currencySymbol + " " + NumberUtil.formatNumber(totalCost);
                    ChatManager.getInstance().sendSystemMessage(userId, userName, summary, "direct", "system", null, null);
                    //end of save in individual contact

                    GroupChatHelper.openConversation(userId, userName);
                    // The local broadcast tells registered receivers to reset quantities, and then
                    // the screen closes.
                    Intent intent = new Intent(forceResetAction);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), R.string.add_services_to_send, Toast.LENGTH_LONG).show();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        // On recreation, the saved layout type replaces the default linear one.
        if (savedInstanceState != null) {
            layoutManagerType = (LayoutManagerType)
                    savedInstanceState.getSerializable("layoutManager");
        }
        setRecyclerViewLayoutManager(layoutManagerType);
        loadCartItems();
        updateTotal();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide transition on leaving; the toolbar's up arrow reaches this too,
        // through onOptionsItemSelected.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    /**
     * Rebuilds cartItems from the user's services that have a cached quantity, in the map's
     * iteration order. Any exception is swallowed, which leaves whatever was collected up to that
     * point.
     */
    public final void loadCartItems() {
        System.currentTimeMillis();

        cartItems = new ArrayList<>();

        try {
            var bservices = BrandStore.collectServices(userId);

            for(var entry : bservices.entrySet()) {
                Post p = entry.getValue();
                if (p != null) {
                    String itemId = p.replyTo + ":" +  p.startVersionId;
                    if (ConversationCache.getInstance().cache.snapshot().containsKey(itemId)) {
                        cartItems.add(p);
                    }
                }
            }
        } catch (Exception ex) {  }

        // A new adapter is created on the first load, or when the cart list differs from what the
        // adapter shows. Otherwise the existing adapter and rows are kept.
        if (cartItems != null && (displayedItems == null || !cartItems.equals(adapter.items))){
            displayedItems = cartItems;
            adapter = new CheckoutServiceAdapter(new ArrayList<>(), this);
            // items and allItems both get the same posts, and the adapter reports back to this
            // activity as its CheckoutListener.
            adapter.items.addAll(displayedItems);
            adapter.allItems.addAll(displayedItems);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            fab.show();
            // Slides the button back into view in case the scroll behaviour had hidden it.
            animateFab(fab, true);
        }
    }

    /**
     * Sums unit price times quantity over every cached cart item. Example: price "10" with qty "3"
     * and price "2.5" with qty "2" give 30 + 5 = 35, shown as the symbol followed by
     * formatNumber(35).
     */
    public final void updateTotal() {
        double totalCost = 0d;
        try {
            Map<String, Post> bservices = BrandStore.collectServices(userId);
            for(var entry : bservices.entrySet()) {
                Post p = entry.getValue();
                if (p != null) {
                    String itemId = p.replyTo + ":" +  p.startVersionId;
                    if (ConversationCache.getInstance().cache.snapshot().containsKey(itemId)) {
                        double unitPrice = NumberUtil.parseDouble(p.cost);
                        int qty = Integer.parseInt((String) ConversationCache.getInstance().cache.get(itemId));
                        double cost = unitPrice * qty;
                        totalCost += cost;
                    }
                }
            }
        } catch(Exception ex) {
            // On failure the total is blanked rather than showing a partial sum, and the exception
            // message is shown.
            totalCostView.setText("");
            Toast.makeText(getApplicationContext(), String.valueOf(ex.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        totalCostView.setText(NumberUtil.currencySymbol + " " + NumberUtil.formatNumber(totalCost));
    }

    /**
     * Acts only when the button sits in a CoordinatorLayout with HideBottomViewOnScrollBehavior,
     * and does nothing otherwise. Passing true slides the button up into view, and false slides it
     * down.
     */
    public void animateFab(FloatingActionButton fab, boolean animate){
        ViewGroup.LayoutParams layoutParams = fab.getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) layoutParams;
            CoordinatorLayout.Behavior behavior = p.getBehavior();
            if (behavior instanceof HideBottomViewOnScrollBehavior){
                HideBottomViewOnScrollBehavior obs = (HideBottomViewOnScrollBehavior) behavior;
                if(animate)
                    obs.slideUp(fab);
                else
                    obs.slideDown(fab);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate goes through onBackPressed, so it uses the same exit
        // animation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable("layoutManager", layoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Keeps the scroll position across a layout manager swap; it is 0 when no manager is set
        // yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast holds for both types because GridLayoutManager extends LinearLayoutManager.
            // The call returns RecyclerView.NO_POSITION (-1) when no item is fully visible.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Two columns.
                layoutManager = new GridLayoutManager(this, 2);
                this.layoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                // Orientation 1 is vertical, with the layout not reversed.
                layoutManager = new LinearLayoutManager(this, 1, false);
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                layoutManager = new LinearLayoutManager(this, 1, false);
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bind to UpdatesForegroundService
        Intent intent = new Intent(this, UpdatesForegroundService.class);
        // bindService returns false when the service cannot be bound, and that result decides
        // whether onStop unbinds.
        bindRequested = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // Unbind from the service
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }
        // Cleared here because onServiceDisconnected is not called on a normal unbind.
        isServiceBound = false;
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the button while the soft keyboard is open and brings it back when the keyboard
        // closes.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if(isOpen){
                    fab.hide();
                } else {
                    fab.show();
                    animateFab(fab, true);
                }
            }
        });
        // Reloads so that quantities changed while the screen was hidden are shown.
        loadCartItems();
        updateTotal();
    }

}
