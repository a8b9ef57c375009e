/*
 * Drives the services screens in Robolectric against the Firebase database: adding and validating
 * services, listing, cancelling, deleting and editing them, saving a services profile, and
 * browsing, rating, reporting and ordering another user's services. Before each test, startSession
 * signs in a fresh phone number and creates the updates service. It gives the service a location
 * fix, binds it for the screens and announces the network; stopSession destroys it afterwards. The
 * helpers fill and send the editors, press dialog buttons, and read database paths back through
 * dbValue. Every step idles the main looper, so that queued callbacks and database events have run
 * before the assertions.
 */
package com.garranix.ripple.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.ui.messages.activities.MessageListActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.cache.ConversationCache;
import app.data.store.PostStore;
import app.pubsub.PubSubHelper;
import app.ripple.profile.BrandStore;

/** My services, the service editor, the services profile, another user's services and checkout. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that stopSession destroys the same service instance the screens
     * were bound to.
     */
    private ServiceController<UpdatesForegroundService> updates;
    private String me;
    /**
     * Set only by openOtherUsersServices, so it stays null in tests that never open another user's
     * services.
     */
    private String other;

    /** Each test has its own users, so the database paths of earlier tests stay apart. */
    private static int run = 10;
    /**
     * Built from run, which is incremented before use: the first test gets 5552000011 and
     * 5553000011, the next 5552000012 and 5553000012.
     */
    private String mainPhone;
    private String otherPhone;

    @Before
    public void startSession() {
        run++;
        mainPhone = "55520000" + run;
        otherPhone = "55530000" + run;
        // The checkout test expects this cache to be empty after an order, so it is emptied here
        // to keep an earlier test's entries out.
        ConversationCache.getInstance().cache.evictAll();
        me = signIn(mainPhone);
        // The first location fix starts the updates service's database session.
        updates = Robolectric.buildService(UpdatesForegroundService.class).create();
        Location here = new Location("test");
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        // The location fix comes before binding, so any screen that binds already finds a started
        // session.
        updates.get().updateLocation(here);
        Intent bind = new Intent(app, UpdatesForegroundService.class);
        // From now on, Robolectric answers a bindService call for this intent with this
        // controller's binder, so every screen gets the same service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UpdatesForegroundService.class), updates.get().onBind(bind));
        // The system tells the service the network is up.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the connectivity broadcast and the work the location fix posted before the test
        // body starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopSession() {
        // Lets callbacks still posted by the test run while the service is alive, before destroy
        // tears its session down.
        ShadowLooper.idleMainLooper();
        updates.destroy();
        // The session's listeners stay on the database and write through rootRef.
        PubSubHelper.rootRef = FirebaseDatabase.getInstance().getReference("pubsub");
    }

    /**
     * openOtherUsersServices calls this to switch the current user and later to switch back to
     * mainPhone; the returned uid is the one used in database paths.
     */
    private String signIn(String phone) {
        SignIn.withPhone(phone);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * The one-element array lets the anonymous listener hand the value out. The result is null
     * when nothing is stored at the path, or when the callback has not fired by the time the
     * looper is idle.
     */
    private Object dbValue(String path) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        ShadowLooper.idleMainLooper();
        return out[0];
    }

    /**
     * Presses the given button of the most recent dialog, then idles so that the work posted by
     * its click handler has run.
     */
    private void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * position is an index among the RecyclerView's attached child views, not an adapter position;
     * the lists here hold only two rows.
     */
    private View row(Activity screen, int position, int view) {
        return ((ViewGroup) screen.findViewById(R.id.mRecyclerView)).getChildAt(position).findViewById(view);
    }

    /**
     * Every service costs 2.50. Chips are matched by their view tag, and the outer loop walks the
     * chips in their order in the dialog. With no tags, the labels dialog is never opened, which
     * is how the untagged case is produced.
     */
    private EditServiceActivity fillService(String title, String... tags) {
        EditServiceActivity screen = Robolectric.buildActivity(EditServiceActivity.class,
                new Intent(app, EditServiceActivity.class).putExtra("type", "NEW_SERVICE")).setup().get();
        screen.titleInput.setText(title);
        screen.costInput.setText("2.50");
        screen.descriptionInput.setText("Fresh every morning");
        if (tags.length > 0) {
            screen.addLabelsButton.performClick();
            ChipGroup chips = ShadowDialog.getLatestDialog().findViewById(R.id.select_labels_group);
            for (int i = 0; i < chips.getChildCount(); i++) {
                for (String tag : tags) {
                    if (tag.equals(chips.getChildAt(i).getTag())) chips.getChildAt(i).performClick();
                }
            }
            clickDialog(DialogInterface.BUTTON_POSITIVE);
        }
        return screen;
    }

    private EditServiceActivity sendService(String title) {
        // Every sent service has both tags. Because chips are clicked in dialog order, the stored
        // record lists them as store,bakery.
        EditServiceActivity screen = fillService(title, "bakery", "store");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private EditServicesProfile saveProfile(String name) {
        EditServicesProfile screen = Robolectric.buildActivity(EditServicesProfile.class).setup().get();
        screen.brandNameInput.setText(name);
        screen.serviceTypeInput.setText("bakery");
        screen.brandDescInput.setText("Breads and cakes");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // Only a non-empty name reaches a confirmation dialog; an empty name is refused with a
        // toast, so there is no dialog to press.
        if (name.length() > 0) clickDialog(DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    @Test
    public void newServiceIsStoredAndPublished() {
        // A successful send closes the editor.
        assertTrue(sendService("Bread").isFinishing());
        // Services are stored under this user's services node keyed by generated ids, so the map
        // size counts the published services.
        Map<?, ?> published = (Map<?, ?>) dbValue("pubsub/posts/service/" + me + "/services");
        assertEquals(1, published.size());
        String text = ((Map<?, ?>) published.values().iterator().next()).get("text").toString();
        assertTrue(text.contains("store,bakery") && text.contains("Bread") && text.contains("2.50"));
        assertEquals(1, PostStore.getOwnedServiceTitles(app).size());
        // The service's review group was created in the chat.
        assertNotNull(dbValue("apps/" + app.getString(R.string.chat_firebase_appId) + "/groups"));
    }

    @Test
    public void serviceWithLongTitleOrNoTagIsRefused() {
        // The title is longer than thirty characters. The assertion only checks the start of the
        // toast, because its text may go on after the warning string.
        EditServiceActivity screen = fillService("A title that runs past thirty characters", "bakery");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.warning_title_max_length)));
        // This title is short enough but has no tags, so the refusal must come from the missing
        // tag.
        screen = fillService("Bread");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertEquals(app.getString(R.string.tag_service), ShadowToast.getTextOfLatestToast());
        // Neither refused service reached the local store.
        assertEquals(0, PostStore.getOwnedServiceTitles(app).size());
    }

    @Test
    public void myServicesListsCancelsDeletesAndEdits() {
        sendService("Bread");
        sendService("Cakes");
        // Puts a brand in the local store so that the list screen's header can show its name.
        BrandStore.saveBrand(app, 1, "", "Sunny Bakery", "bakery", "Breads", "", "9:18", "0:1:1:1:1:1:0");
        MyServicesActivity screen = Robolectric.buildActivity(MyServicesActivity.class).setup().get();
        assertEquals("Sunny Bakery", ((TextView) screen.findViewById(R.id.brand_name)).getText().toString());
        assertEquals(2, screen.servicesAdapter.displayedServices.size());
        String path = "pubsub/posts/service/" + me + "/services";
        // Edit opens the service editor.
        row(screen, 0, R.id.editButton).performClick();
        assertEquals(EditServiceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Trace: cancelling row 0 removes it from the published node, so 2 become 1. Reposting row
        // 0 opens an editor with type ENABLE. Cancelling row 1 empties the node, so it reads as
        // null. Deleting row 1 drops it from the local store, so the titles and displayed rows go
        // from 2 to 1.
        row(screen, 0, R.id.cancelButton).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((Map<?, ?>) dbValue(path)).size());
        row(screen, 0, R.id.repostButton).performClick();
        assertEquals("ENABLE", shadowOf(screen).getNextStartedActivity().getStringExtra("type"));
        row(screen, 1, R.id.cancelButton).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        row(screen, 1, R.id.deleteButton).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(dbValue(path));
        assertEquals(1, PostStore.getOwnedServiceTitles(app).size());
        assertEquals(1, screen.servicesAdapter.displayedServices.size());
    }

    @Test
    public void servicesProfileIsSavedAndPublished() {
        // One save writes the brand locally, publishes it under the user's profile node with the
        // signed-in phone, and opens the note editor with publish_service_profile set to YES.
        EditServicesProfile screen = saveProfile("Sunny Bakery");
        assertEquals("Sunny Bakery", BrandStore.loadBrand(app).name);
        Map<?, ?> profile = (Map<?, ?>) dbValue("pubsub/posts/service/" + me + "/profile");
        assertEquals("Sunny Bakery", profile.get("brand_name"));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber(), profile.get("call_phone"));
        Intent note = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("YES", note.getStringExtra("publish_service_profile"));
    }

    @Test
    public void servicesProfileWithoutNameIsRefused() {
        saveProfile("");
        assertEquals(app.getString(R.string.not_valid_brand_name_label), ShadowToast.getTextOfLatestToast());
        assertNull(dbValue("pubsub/posts/service/" + me + "/profile"));
    }

    /** Another user publishes a profile and two services; the main user opens them. */
    private UserServicesActivity openOtherUsersServices() {
        // Publishes the profile and both services as the other user, then signs the main user back
        // in, so the screen looks at someone else's services.
        other = signIn(otherPhone);
        saveProfile("Ann's Kitchen");
        sendService("Bread");
        sendService("Cakes");
        signIn(mainPhone);
        UserServicesActivity screen = Robolectric.buildActivity(UserServicesActivity.class,
                new Intent(app, UserServicesActivity.class).putExtra("user_id", other).putExtra("user_name", "Ann"))
                .setup().get();
        // Delivers the screen's database reads for the other user's profile and services.
        ShadowLooper.idleMainLooper();
        // Drops the activities started while publishing, such as the profile's note editor, so
        // that later getNextStartedActivity checks see only this screen's starts.
        shadowOf(app).clearNextStartedActivities();
        return screen;
    }

    @Test
    public void otherUsersServicesAreShownRatedReportedAndKeptInCart() {
        UserServicesActivity screen = openOtherUsersServices();
        assertEquals("Ann's Kitchen", screen.brandName.getText().toString());
        assertEquals(2, screen.adapter.displayedServices.size());
        row(screen, 0, R.id.add_button).performClick();
        // Two adds on the same row give a quantity of 2.
        row(screen, 0, R.id.add_button).performClick();
        assertEquals("2", ((TextView) row(screen, 0, R.id.quantity)).getText().toString());
        screen.messageButton.performClick();
        assertEquals(other, shadowOf(app).getNextStartedActivity().getStringExtra(MessageListActivity.EXTRA_RECIPIENT_ID));
        // Gives the package manager an activity for exactly the dial intent the call button builds
        // from screen.phoneNumber, so that the button's start can be observed.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + screen.phoneNumber)), dialer);
        screen.callButton.performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());
        row(screen, 1, R.id.vote_info).performClick();
        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        // Up-votes in the vote dialog, files a report with the text Spam through a nested dialog,
        // then confirms the vote dialog itself.
        vote.findViewById(R.id.up_vote).performClick();
        vote.findViewById(R.id.report_content).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.report_input)).setText("Spam");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dbValue("pubsub/users/" + other + "/rating").toString().contains(",1,"));
        assertTrue(dbValue("pubsub/report_issues").toString().contains("Spam"));
        // Only the owner is in a service's review group: for others REVIEW loads the group and opens no chat.
        row(screen, 1, R.id.reviewButton).performClick();
        ShadowLooper.idleMainLooper();
        // The review group id comes from the shown service; its owner is checked in the chat's
        // group list.
        String group = screen.adapter.displayedServices.get(1).reviewGroup;
        assertEquals(other, ChatManager.getInstance().getGroupsSyncronizer().getById(group).getOwner());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void checkoutSendsTheOrderAndResetsTheCart() {
        UserServicesActivity screen = openOtherUsersServices();
        // The cart holds 2 of row 0 and 1 of row 1. That makes two distinct items, and since every
        // service costs 2.50, the total is 3 × 2.50 = 7.50.
        row(screen, 0, R.id.add_button).performClick();
        row(screen, 0, R.id.add_button).performClick();
        row(screen, 1, R.id.add_button).performClick();
        screen.fab.performClick();
        Intent checkoutIntent = shadowOf(screen).getNextStartedActivity();
        // The checkout screen is built from the intent the cart button produced, so it receives
        // the cart as the app passes it.
        CheckoutUserServicesActivity checkout = Robolectric.buildActivity(CheckoutUserServicesActivity.class, checkoutIntent).setup().get();
        assertEquals(2, checkout.adapter.items.size());
        assertTrue(checkout.totalCostView.getText().toString().endsWith("7.50"));
        checkout.fab.performClick();
        ShadowLooper.idleMainLooper();
        // The order is read from the chat messages stored under the owner for the main user. It
        // must list each item with its quantity and the total.
        String sent = dbValue("apps/" + app.getString(R.string.chat_firebase_appId) + "/users/" + other + "/messages/" + me).toString();
        assertTrue(sent.contains("Requested Items :") && sent.contains("2 x Bread") && sent.contains("1 x Cakes") && sent.contains("7.50"));
        assertEquals(other, shadowOf(app).getNextStartedActivity().getStringExtra(MessageListActivity.EXTRA_RECIPIENT_ID));
        // An empty cache after the order is the reset cart.
        assertEquals(0, ConversationCache.getInstance().cache.size());
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void checkoutWithEmptyCartIsRefused() {
        UserServicesActivity screen = openOtherUsersServices();
        // Nothing was added, so the checkout button starts no screen and shows a toast instead.
        screen.fab.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(app.getString(R.string.add_services_to_checkout), ShadowToast.getTextOfLatestToast());
    }
}
