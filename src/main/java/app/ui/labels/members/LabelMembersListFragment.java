/*
 * Lists the members of one label, identified by the "label_unique_id" argument. reloadMembers
 * reads the stored record for the label and splits its three comma-joined id fields into one list.
 * It starts a contact sync for each id and a rating request for other users without a stored
 * rating. It then creates or refreshes the adapter and switches between the list and the empty
 * view. A local broadcast receiver, registered in onResume and removed in onPause, reloads on a
 * display update or on a change to this label.
 */
package app.ui.labels.members;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.label.LabelHelper;
import app.rating.RatingUpdater;

public class LabelMembersListFragment extends Fragment {
    /**
     * Given to the adapter as its callback only when the adapter is first created, so it has to be
     * set before the first reload.
     */
    public MembersHost host;

    /* -- widgets -- */
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public RelativeLayout emptyView;

    public static String labelTag;
    public LabelMembersAdapter adapter = null;

    public String labelId = "";

    /**
     * Created once in onCreate so that onPause unregisters the same instance that onResume
     * registered.
     */
    public LabelChangeReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        receiver = new LabelChangeReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_label_members_list, container, false);
        // The arguments must carry this key before the view is built, and every reload reads the
        // id.
        labelId = getArguments().getString("label_unique_id");

        recyclerView = (RecyclerView) v.findViewById(R.id.label_members_list);
        recyclerView.addItemDecoration(new org.ixnoto.android.ui.decorations.DividerItemDecoration(getContext(), 1, getResources().getDrawable(R.drawable.decorator_activity_my_groups_list)));

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        emptyView = v.findViewById(R.id.layout_no_label_members);

        // onResume reloads again right after this, so the first display reads the record twice.
        reloadMembers();

        return v;
    }

    @Override
    public void onPause() {
        // Broadcasts sent while paused are missed, and the reload in onResume catches up on them.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LabelMembersListActivity.UPDATE_DISPLAY_ACTION);
        intentFilter.addAction(LabelHelper.labelChangedAction);

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, intentFilter);
        reloadMembers();
    }

    public void reloadMembers() {
        IChatUser user = ChatManager.getInstance().getLoggedUser();
        String userId = user != null ? user.getId() : "";
        // The record's title, body and subject hold the super admin, admin and member id lists, as
        // copied to the adapter below, and its label holds the admin role name.
        RippleUtil.CompactRecord info = PostStore.loadGroup(requireContext(), labelId);
        List<String> memberIds = new ArrayList<>();
        // The isEmpty test matters because splitting "" yields one empty id. Ids are appended
        // title first, then body, then subject, so title "a", body "b,c" and subject "d" give
        // [a,b,c,d], which is shown as d,c,b,a.
        if (info != null && !info.title.isEmpty()) {
            String[] values = info.title.split(",");
            for (int i = 0; i < values.length; i++) {
                memberIds.add(values[i]);
                // A sync is started for every id, the current user included.
                ChatManager.getInstance().getContactsSynchronizer().SyncContactData(values[i]);
                // A rating is requested only for other users with no stored rating id
                // (findPersonRowId below zero). The user's own rating is read elsewhere.
                if (!userId.equals(values[i]) && PostStore.findPersonRowId(requireContext(), values[i]) < 0) {
                    RatingUpdater.sendRating(requireContext(), values[i]);
                }
            }
        }
        // Same steps as the title loop, for the admin ids.
        if (info != null && !info.body.isEmpty()) {
            String[] values = info.body.split(",");
            for (int i = 0; i < values.length; i++) {
                memberIds.add(values[i]);
                ChatManager.getInstance().getContactsSynchronizer().SyncContactData(values[i]);
                if (!userId.equals(values[i]) && PostStore.findPersonRowId(requireContext(), values[i]) < 0) {
                    RatingUpdater.sendRating(requireContext(), values[i]);
                }
            }
        }
        // Same steps again, for the plain member ids.
        if (info != null && !info.subject.isEmpty()) {
            String[] values = info.subject.split(",");
            for (int i = 0; i < values.length; i++) {
                memberIds.add(values[i]);
                ChatManager.getInstance().getContactsSynchronizer().SyncContactData(values[i]);
                if (!userId.equals(values[i]) && PostStore.findPersonRowId(requireContext(), values[i]) < 0) {
                    RatingUpdater.sendRating(requireContext(), values[i]);
                }
            }
        }
        // On the first load the adapter constructor reverses memberIds itself, and the role fields
        // are copied after construction.
        if (adapter == null) {
            adapter = new LabelMembersAdapter(getActivity(), memberIds);
            if (host != null) adapter.callback = host;
            if (info != null) {
                adapter.superAdmins = info.title;
                adapter.admins = info.body;
                adapter.role = info.label;
                adapter.members = info.subject;
            }
            adapter.currentUserId = userId;
            recyclerView.setAdapter(adapter);
        } else {
            if (info != null) {
                adapter.superAdmins = info.title;
                adapter.admins = info.body;
                adapter.role = info.label;
                adapter.members = info.subject;
            }
            adapter.currentUserId = userId;

            // show the list in reverse order
            Collections.reverse(memberIds);

            // The reverse above matches what the constructor does on the first load. allMemberIds
            // gets its own copy, so filtering still has the full list after items is replaced.
            adapter.allMemberIds = new ArrayList<>(memberIds);
            adapter.items = memberIds;
            adapter.notifyDataSetChanged();
            // Reattaches the adapter if the RecyclerView no longer holds it.
            if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
        }
        // getItemCount reflects the new items, and a label with no ids shows emptyView instead of
        // the list.
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public class LabelChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A display update reloads whatever the label is.
            if (intent.getAction().equals(LabelMembersListActivity.UPDATE_DISPLAY_ACTION)) {
                reloadMembers();
                return;
            }
            // only reload for changes of this fragment's label
            if (intent.getAction().equals(LabelHelper.labelChangedAction)) {
                String s = intent.getStringExtra("label_unique_id");
                // Changes without this extra, or for another label, are ignored.
                if (s != null && s.equals(labelId)) reloadMembers();
                return;
            }
        }
    }
}
