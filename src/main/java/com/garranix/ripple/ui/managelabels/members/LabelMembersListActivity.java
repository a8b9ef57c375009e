/*
 * Hosts the screen that lists the members of one label and lets the user search them, add a
 * member, and view a member's rating. onCreate reads the label title and id from the launching
 * intent and hands the same extras to a LabelMembersListFragment, which gets this activity as its
 * host. Toolbar search text is pushed into every LabelMembersListFragment's adapter filter as the
 * user types or submits. The add button opens AddLabelMemberActivity for the same label.
 * showUserRatingDialog builds its dialog only after the member's contact has been fetched.
 */
package com.garranix.ripple.ui.managelabels.members;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garranix.ripple.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.labels.members.GlideImageListener;
import app.ui.labels.members.LabelMemberButtonsBinder;
import app.ui.labels.members.BlockedUsersClickListener;
import app.ui.labels.members.DownVoteClickListener;
import app.ui.labels.members.FollowersButtonClickListener;
import app.ui.labels.members.LabelMembersListFragment;
import app.ui.labels.members.MembersHost;
import app.ui.labels.members.NoOpDialogListener;
import app.ui.labels.members.RatingButtonClickListener;
import app.ui.labels.members.SideVoteClickListener;
import app.ui.labels.members.UpVoteClickListener;
import app.ripple.profile.OwnerStatusStore;
import app.pubsub.PubSubHelper;
import app.rating.RatingUpdater;
import app.data.store.PostStore;
import app.cache.RippleUtil;

import java.util.List;

import org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class LabelMembersListActivity extends AppCompatActivity implements MembersHost {
    /**
     * TAG and ACTIVITY_TAG hold the same value, the simple class name, which also prefixes the
     * broadcast action below.
     */
    public static final String TAG = LabelMembersListActivity.class.getSimpleName();
    public static final String ACTIVITY_TAG = TAG;

    // Local broadcast action asking listeners to refresh their display.
    public static final String UPDATE_DISPLAY_ACTION = (ACTIVITY_TAG + ".update_display");

    /**
     * The broadcast goes through the LocalBroadcastManager of the application context, so only
     * receivers registered with that manager in this process receive it. The intent carries no
     * extras, only the action.
     */
    public static void sendUpdateDisplayBroadcast(LabelMembersListActivity activity) {
        Intent intent = new Intent(UPDATE_DISPLAY_ACTION);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Created in onCreate, given this activity as host and shown in R.id.container.
     */
    public LabelMembersListFragment membersFragment;
    /**
     * Taken from the "label_unique_id" extra and passed on to AddLabelMemberActivity when a member
     * is added.
     */
    public String labelUniqueId;
    /**
     * Stays null until onCreate looks up R.id.fab.
     */
    public FloatingActionButton addMemberFab = null;
    /**
     * Starts empty and is filled at the end of onCreate only when a user is logged in, so it is
     * never null.
     */
    public String loggedUserId = "";

    // Shows the rating details of a label member in a dialog.
    public void showUserRatingDialog(String ownerUserId, int backgroundColor) {
        // Starting from an empty string gives the equals call below a non-null receiver when
        // nobody is logged in.
        String currentUserId = "";
        final IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
        if (loggedUser != null) {
            currentUserId = loggedUser.getId();
        }
        final boolean isOwnProfile = currentUserId.equals(ownerUserId);
        ContactsSynchronizer contactsSynchronizer = ChatManager.getInstance().getContactsSynchronizer();
        // Everything after this point runs inside the fetch callback, so no dialog appears until
        // the contact arrives. onError is empty, so a failed fetch shows nothing.
        contactsSynchronizer.fetchContact(ownerUserId, new ContactsSynchronizer.Callback() {
            @Override
            public void onUserLoggedIn(IChatUser chatUser) {
                String userName = chatUser.getFullName();
                String photoUrl = chatUser.getProfilePictureUrl();
                // For the user's own profile the rating string comes from RatingUpdater. For
                // others it is the title of the stored rating, and it stays empty when no rating
                // is stored or its title is null or empty.
                String points = "";
                if (isOwnProfile) {
                    points = RatingUpdater.getOwnerRating(getApplicationContext());
                } else {
                    RippleUtil.TitledValue rating = PostStore.loadRating(getApplicationContext(), ownerUserId);
                    if (rating != null) {
                        if ((rating.title != null) && (!rating.title.isEmpty())) {
                            points = rating.title;
                        }
                    }
                }
                LabelMembersListActivity activity = LabelMembersListActivity.this;
                String userId = ownerUserId;
                boolean ownProfile = isOwnProfile;
                // Zero is the text shown on all six counter buttons until real values replace it
                // below.
                int size = 0;
                MaterialAlertDialogBuilder dialogBuilder;
                AlertDialog alertDialog;
                ImageView userPicture;
                ImageView userStatus;
                TextView userDetailsText;
                LayoutInflater inflater = LayoutInflater.from(activity);
                // The title layout is inflated with no parent because the dialog builder adopts it
                // as the custom title view.
                View dlgTitleLayout = inflater.inflate(R.layout.rating_title, null);
                userPicture = dlgTitleLayout.findViewById(R.id.user_picture);
                userPicture.setImageResource(R.drawable.ic_person_avatar);
                userStatus = dlgTitleLayout.findViewById(R.id.user_status);
                // Fills the status image for this user before the dialog is shown.
                OwnerStatusStore.showOwnerStatus(activity.getApplicationContext(), ownProfile,
                        userId, userStatus, true, false,
                        null);
                userDetailsText = dlgTitleLayout.findViewById(R.id.title_user_details);
                userDetailsText.setText(userName + " - " + RatingUpdater.getRatingLabel(points));
                TextView ownerRatingInfo;
                dialogBuilder = new MaterialAlertDialogBuilder(activity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
                // custom title view of the dialog
                dialogBuilder.setCustomTitle(dlgTitleLayout);
                dialogBuilder.setView(R.layout.user_rating);
                dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.ok),
                    new NoOpDialogListener(activity));
                // show() must come before the findViewById calls on the dialog, because the
                // user_rating views set through setView exist only once the dialog has been
                // created.
                alertDialog = dialogBuilder.show();
                // The picture is requested only for a non-empty URL; otherwise the avatar set
                // above stays. submit() does not bind the result to a view, so userPicture is
                // handed to GlideImageListener instead.
                if (photoUrl != null && !photoUrl.isEmpty()) {
                    GlideImageListener requestListener = new GlideImageListener(activity, userPicture);
                    RequestBuilder<Drawable> builder = (RequestBuilder<Drawable>) Glide.with(activity.getApplicationContext())
                        .load(photoUrl).placeholder(R.drawable.ic_person_avatar);
                    builder.listener(requestListener);
                    builder.apply(RequestOptions.circleCropTransform()).submit();
                }
                ownerRatingInfo =  alertDialog.findViewById(R.id.rating_description);
                // The description text differs between the user's own profile and another member's
                // profile.
                if (isOwnProfile) {
                    ownerRatingInfo.setText(R.string.owner_rating_dialog);
                } else {
                    ownerRatingInfo.setText(R.string.user_rating_dialog);
                }
                // Each counter button starts with the unselected background colour.
                MaterialButton ownerRating =  alertDialog.findViewById(R.id.overall_rating);
                ownerRating.setText(RatingUpdater.getRatingLabel(points));
                ownerRating.setBackgroundColor(activity.getResources().getColor(R.color.button_unselected));
                MaterialButton userFollowers =  alertDialog.findViewById(R.id.user_followers);
                userFollowers.setText(Integer.toString(size));
                userFollowers.setBackgroundColor(activity.getResources().getColor(R.color.button_unselected));
                MaterialButton upvotes =  alertDialog.findViewById(R.id.up_vote);
                upvotes.setText(Integer.toString(size));
                upvotes.setBackgroundColor(activity.getResources().getColor(R.color.button_unselected));
                MaterialButton side_votes =  alertDialog.findViewById(R.id.side_vote);
                side_votes.setText(Integer.toString(size));
                side_votes.setBackgroundColor(activity.getResources().getColor(R.color.button_unselected));
                MaterialButton downvotes =  alertDialog.findViewById(R.id.down_vote);
                downvotes.setText(Integer.toString(size));
                downvotes.setBackgroundColor(activity.getResources().getColor(R.color.button_unselected));
                MaterialButton blocked_users =  alertDialog.findViewById(R.id.blocked_by_users);
                blocked_users.setText(Integer.toString(size));
                blocked_users.setBackgroundColor(activity.getResources().getColor(R.color.button_unselected));
                // now update
                PubSubHelper.observeStats(userId, new LabelMemberButtonsBinder(
                    activity, userFollowers, blocked_users));
                // The points string is read as comma-separated fields, and fields 1 to 3 are used
                // as up, side and down votes. For example, "x,5,2,1" sets the buttons to 5, 2 and
                // 1. A string with fewer than four fields, or an empty field, leaves the button at
                // 0.
                if ((points != null) && (!points.isEmpty())) {
                    String[] splits = points.split(",");
                    if (splits.length >= 4) {
                        if (!splits[1].isEmpty()) {
                            upvotes.setText(splits[1]);
                        }
                        if (!splits[2].isEmpty()) {
                            side_votes.setText(splits[2]);
                        }
                        if (!splits[3].isEmpty()) {
                            downvotes.setText(splits[3]);
                        }
                    }
                }
                // Every counter button's listener receives only the activity, not the user id.
                ownerRating.setOnClickListener(new RatingButtonClickListener(activity));
                userFollowers.setOnClickListener(new FollowersButtonClickListener(activity));
                upvotes.setOnClickListener(new UpVoteClickListener(activity));
                side_votes.setOnClickListener(new SideVoteClickListener(activity));
                downvotes.setOnClickListener(new DownVoteClickListener(activity));
                blocked_users.setOnClickListener(new BlockedUsersClickListener(activity));
                // no follow on manage label members
                Button follow_user =  alertDialog.findViewById(R.id.follow_user);
                Button block_user =  alertDialog.findViewById(R.id.block_user);
                Button report_user =  alertDialog.findViewById(R.id.report_user);
                // Follow, block and report, together with their description, are hidden on this
                // screen.
                follow_user.setVisibility(View.GONE);
                block_user.setVisibility(View.GONE);
                report_user.setVisibility(View.GONE);
                TextView follow_description =  alertDialog.findViewById(R.id.follow_description);
                follow_description.setVisibility(View.GONE);
            }
            @Override
            public void onError(Exception error) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the app-wide default night mode to light before the layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_manage_label_members_list);

        Intent intent = getIntent();
        // The activity must be launched with extras holding "label_title" and "label_unique_id";
        // getExtras() returns null otherwise and the next line would throw.
        Bundle memberListExtras = intent.getExtras();
        final String title = memberListExtras.getString("label_title");
        labelUniqueId = memberListExtras.getString("label_unique_id");
        setTitle(title);
        membersFragment = new LabelMembersListFragment();
        membersFragment.host = this;
        // The fragment receives the same extras bundle as its arguments, so it sees the same label
        // id and title.
        membersFragment.setArguments(memberListExtras);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace leaves only this fragment in R.id.container. commit schedules the transaction
        // rather than running it immediately.
        fragmentTransaction.replace(R.id.container, membersFragment, null);
        fragmentTransaction.commit();

        addMemberFab = (FloatingActionButton) findViewById(R.id.fab);
        addMemberFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the label id and title on, so the add screen works on the same label, and
                // slides the new screen in from the right.
                Intent intent = new Intent(LabelMembersListActivity.this, AddLabelMemberActivity.class);
                intent.putExtra("label_unique_id", labelUniqueId);
                intent.putExtra("label_title", title);
                startActivity(intent);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });
        final IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
        if (loggedUser != null) {
            loggedUserId = loggedUser.getId();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide of the one used when opening the add screen.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.label_members, menu);
        MenuItem searchViewMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchViewMenuItem.getActionView();
        // Submit and change do the same work, so the list filters as the user types. Each
        // LabelMembersListFragment in the fragment manager has its labelTag set and its adapter
        // filtered with the text. Returning true marks the event as handled.
        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof LabelMembersListFragment) {
                        LabelMembersListFragment member_fragment = (LabelMembersListFragment) fragment;
                        member_fragment.labelTag = s;
                        member_fragment.adapter.filter.filter(s);
                    }
                }
                return(true);
            }

            @Override
            public boolean onQueryTextChange(String s) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof LabelMembersListFragment) {
                        LabelMembersListFragment member_fragment = (LabelMembersListFragment) fragment;
                        member_fragment.labelTag = s;
                        member_fragment.adapter.filter.filter(s);
                    }
                }
                return(true);
            }
        };
        searchView.setOnQueryTextListener(queryListener);
        return(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item is consumed here, because the filtering is done by the query listener
        // set in onCreateOptionsMenu.
        if (id == R.id.action_search) {
            return(true);
        }
        // The up arrow goes through onBackPressed, so it plays the same exit animation as the back
        // key.
        if (id == android.R.id.home){
            onBackPressed();
            return(true);
        }
        return(super.onOptionsItemSelected(item));
    }
}
