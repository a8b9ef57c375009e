/*
 * Robolectric tests of label management against the database. Setup signs in four users and writes
 * two labels plus each user's role lists straight to the database. It then binds the updates
 * service, so the screens see that data. Tests open the labels list from the main menu and the
 * members screen of label L1. They change roles through a row's dialog, remove a member, filter by
 * search and add people by phone. Each change is checked both on the tag's admins, moderators and
 * members strings and on each user's matching label list, and then on the rows shown. Helpers read
 * nodes as strings, render the visible rows and click dialog options.
 */
package com.garranix.ripple.ui.managelabels.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.service.ServiceSession;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.garranix.ripple.ui.managelabels.labels.LabelsListActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.ui.labels.members.LabelMembersAdapter;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My labels (main menu), a label's members and their roles, and adding a member by phone. */
@RunWith(RobolectricTestRunner.class)
public class ManageLabelsTest {

    /**
     * The Robolectric application, used as the context for intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The updates service currently bound; each bindAt is paired with a ServiceSession.stop.
     */
    private UpdatesForegroundService updates;
    /**
     * Uids of the four signed-in users; me signs in last and so is the current user for every
     * screen.
     */
    private String me, mod, member, newcomer;

    @Before
    public void startSession() throws InterruptedException {
        // The database is cleared while a session is up: listeners of earlier sessions write back.
        updates = ServiceSession.bindAt(12.97, 77.59);
        // An empty path refers to the database root, so this wipes everything while the first
        // session is bound.
        db("").removeValue();
        ShadowLooper.idleMainLooper();
        // The first session is stopped before any sign-in, so its listeners do not see the data
        // written below.
        ServiceSession.stop(updates);
        // Signs in three other users so their phone_number entries exist for lookups, then me
        // last.
        newcomer = signIn("5550000004");
        mod = signIn("5550000002");
        member = signIn("5550000003");
        me = signIn("5551234567");
        // Labels are made on the server; type 100 is a certified label.
        label("L1", "Garden", 100, me, mod, member);
        // L2 has only me as admin, with empty moderator and member lists.
        label("L2", "Market", 0, me, "", "");
        // The user side keeps comma-separated label ids, mirroring the tag side; the tests check
        // both stay in step.
        db("pubsub/users/" + me + "/admin_labels").setValue("L1,L2");
        db("pubsub/users/" + mod + "/moderator_labels").setValue("L1");
        db("pubsub/users/" + member + "/member_labels").setValue("L1");
        // Bound again only after all the data is written, so the new session starts from it.
        updates = ServiceSession.bindAt(12.97, 77.59);
    }


    @After
    public void stopSession() throws InterruptedException {
        // Runs pending main-looper work before the service is stopped.
        ShadowLooper.idleMainLooper();
        ServiceSession.stop(updates);
    }

    private String signIn(String phone) {
        SignIn.withPhone(phone);
        // After withPhone, the current Firebase user is the one just signed in.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // What each user's own app publishes in its first session.
        db("pubsub/phone_number/" + user.getPhoneNumber()).setValue(user.getUid());
        return user.getUid();
    }

    private DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * Overwrites the whole tag node, so role strings and the remaining fields are set together.
     */
    private void label(String id, String name, int type, String admins, String moderators, String members) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("name", name);
        tag.put("type", type);
        tag.put("admins", admins);
        tag.put("moderators", moderators);
        tag.put("members", members);
        tag.put("moderator_name", "moderator");
        tag.put("rating", "4.5,3,1,0");
        tag.put("ttl_hours", 24);
        tag.put("assist_message", "");
        tag.put("safe_message", "");
        tag.put("send_message_roles", "");
        db("pubsub/tags/" + id).setValue(tag);
    }

    /**
     * The single-value listener's callback runs while the looper is idled, so out[0] is set before
     * returning.
     */
    private String value(String path) {
        Object[] out = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        ShadowLooper.idleMainLooper();
        // String.valueOf turns a missing node into "null" and a number into its digits, so all
        // assertions compare strings.
        return String.valueOf(out[0]);
    }

    /**
     * Opens L1 with the same two extras the labels list puts in its intent, as checked in the
     * first test.
     */
    private LabelMembersListActivity members() {
        Intent intent = new Intent(app, LabelMembersListActivity.class)
                .putExtra("label_unique_id", "L1").putExtra("label_title", "Garden");
        LabelMembersListActivity screen = Robolectric.buildActivity(LabelMembersListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The row texts "name | role" of the members list, top to bottom. */
    private String rows(LabelMembersListActivity screen) {
        // Reads only the views the list has laid out, so rows off screen are not included.
        RecyclerView list = screen.findViewById(R.id.label_members_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.label_member_display_name)).getText())
                    .append(" | ").append(((TextView) list.getChildAt(i).findViewById(R.id.label_member_info)).getText()).append("\n");
        }
        return out.toString();
    }

    /** Clicks the member's row and picks the option that starts or ends with the given word. */
    private void pick(LabelMembersListActivity screen, String memberId, String option) {
        RecyclerView list = screen.findViewById(R.id.label_members_list);
        LabelMembersAdapter adapter = screen.membersFragment.adapter;
        // Uses the member's position in the adapter's items as the child index, which holds only
        // while every row is laid out.
        list.getChildAt(adapter.items.indexOf(memberId)).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // Clicks the first item whose text begins or ends with the option; if none matches,
        // nothing is clicked.
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().startsWith(option) || items[i].toString().endsWith(option)) {
                shadowOf(dialog).clickOnItem(i);
                break;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void menuListsTheLabelsIAdministerAndARowOpensItsMembers() {
        // The main screen is set up and its started activities cleared, so the next started one is
        // the menu item's.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_manage_tags);
        LabelsListActivity labels = Robolectric.buildActivity(LabelsListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = labels.findViewById(R.id.labels_list);
        // Me administers both labels, so exactly two rows show.
        assertEquals(2, list.getChildCount());
        assertEquals("Garden", ((TextView) list.getChildAt(0).findViewById(R.id.label_display_name)).getText().toString());
        // Garden has three people across its three role lists, and its info line ends with that
        // count.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.label_info)).getText().toString().endsWith("3 members"));
        assertEquals("Market", ((TextView) list.getChildAt(1).findViewById(R.id.label_display_name)).getText().toString());
        // Clicking the Garden row opens its members screen with the label's id and title as
        // extras.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(labels).getNextStartedActivity();
        assertEquals(LabelMembersListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("L1", opened.getStringExtra("label_unique_id"));
        assertEquals("Garden", opened.getStringExtra("label_title"));
    }

    @Test
    public void rolesChangeInTheDatabaseAndTheListFollows() {
        LabelMembersListActivity screen = members();
        // Moves the moderator to member; the toast names that user's phone number.
        pick(screen, mod, "Member");
        assertEquals("Added +545550000002 as member", ShadowToast.getTextOfLatestToast());
        pick(screen, member, "Admin");
        // After the two moves, each uid has left its old lists and joined the new ones on both the
        // user and the tag.
        assertEquals("L1", value("pubsub/users/" + mod + "/member_labels"));
        assertEquals("", value("pubsub/users/" + mod + "/moderator_labels"));
        assertEquals("L1", value("pubsub/users/" + member + "/admin_labels"));
        assertEquals("", value("pubsub/users/" + member + "/member_labels"));
        // The promoted member is appended after me in the tag's admins string.
        assertEquals(me + "," + member, value("pubsub/tags/L1/admins"));
        assertEquals("", value("pubsub/tags/L1/moderators"));
        assertEquals(mod, value("pubsub/tags/L1/members"));
        // Rows list member, then admin, then me as super admin, each as "name | role".
        assertEquals("+545550000002 | member\n+545550000003 | admin\n+545551234567 | super admin\n", rows(screen));
        // Removing the only member empties the members string, and that row disappears.
        pick(screen, mod, "Remove");
        assertEquals("", value("pubsub/tags/L1/members"));
        assertEquals("+545550000003 | admin\n+545551234567 | super admin\n", rows(screen));
    }

    @Test
    public void searchShowsTheMatchingMembers() throws Exception {
        LabelMembersListActivity screen = members();
        // The options menu is built by hand on a RoboMenu so the SearchView can be reached.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // "0003" appears only in the member's number, so one row should remain.
        search.setQuery("0003", false);
        RecyclerView list = screen.findViewById(R.id.label_members_list);
        // Filtering is not immediate: up to 100 rounds of 20 ms sleep and looper idle, about 2 s,
        // until one row shows.
        for (int i = 0; i < 100 && list.getChildCount() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("+545550000003 | member\n", rows(screen));
        // Clearing the query brings back all three rows, polled the same way.
        search.setQuery("", false);
        for (int i = 0; i < 100 && list.getChildCount() != 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, list.getChildCount());
    }

    /**
     * Builds the add screen, enters the phone, presses look up and idles so the database answer is
     * applied.
     */
    private AddLabelMemberActivity lookUp(Intent intent, String phone) {
        AddLabelMemberActivity screen = Robolectric.buildActivity(AddLabelMemberActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editTextPhone)).setText(phone);
        screen.findViewById(R.id.buttonGetPersonDetails).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void addMemberFindsTheUserByPhoneAndAddsThem() {
        LabelMembersListActivity members = members();
        // The add button starts the add screen; its intent is taken from the members screen's
        // started activities.
        members.findViewById(R.id.fab).performClick();
        AddLabelMemberActivity screen = lookUp(shadowOf(members).getNextStartedActivity(), "5550000004");
        // A registered number shows the user's phone number as the status.
        assertEquals("+545550000004", screen.statusText.getText().toString());
        screen.findViewById(R.id.buttonAddMember).performClick();
        ShadowLooper.idleMainLooper();
        // The newcomer is appended after the existing member in L1's members string and gets L1 in
        // member_labels.
        assertEquals(member + "," + newcomer, value("pubsub/tags/L1/members"));
        assertEquals("L1", value("pubsub/users/" + newcomer + "/member_labels"));
        // The still-open members screen shows the newcomer as a new first row.
        assertEquals("+545550000004 | member\n+545550000003 | member\n+545550000002 | moderator\n+545551234567 | super admin\n", rows(members));
        // A label that is not certified takes new people as moderators.
        screen = lookUp(new Intent(app, AddLabelMemberActivity.class).putExtra("label_unique_id", "L2"), "5550000004");
        screen.findViewById(R.id.buttonAddMember).performClick();
        ShadowLooper.idleMainLooper();
        // In L2, the same person is written to the moderators string and to moderator_labels.
        assertEquals(newcomer, value("pubsub/tags/L2/moderators"));
        assertEquals("L2", value("pubsub/users/" + newcomer + "/moderator_labels"));
    }

    @Test
    public void anUnknownNumberSaysSo() {
        // No phone_number entry exists for this number.
        AddLabelMemberActivity screen = lookUp(new Intent(app, AddLabelMemberActivity.class).putExtra("label_unique_id", "L1"), "5559999999");
        assertEquals("This phone number is not registered in the app", screen.statusText.getText().toString());
        // With no user found, the add button stays disabled.
        assertFalse(screen.addMemberButton.isEnabled());
    }
}
