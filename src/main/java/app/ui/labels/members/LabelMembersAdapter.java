/*
 * RecyclerView adapter for a label's member ids that fills each row asynchronously.
 * onBindViewHolder asks the contacts synchronizer for the user, and MemberRowBinder fills the row
 * when the answer comes. Four click listeners are set at once and capture the id and position. The
 * fragment sets the role strings, currentUserId and callback after construction and swaps items on
 * each reload. A Filter narrows items out of allMemberIds by name or phone and publishes the new
 * list back into items.
 */
package app.ui.labels.members;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

/**
 * <code>List</code> of the member ids of a label.
 */
public class LabelMembersAdapter extends org.ixnoto.android.ui.adapters.AbstractRecyclerAdapter implements Filterable {
    /**
     * Unfiltered ids that the filter searches; items holds the ids currently shown.
     */
    public List<String> allMemberIds;
    /**
     * These three fields are comma-joined id strings copied from the fragment's stored record, and
     * MemberRowBinder tests membership in them by substring.
     */
    public String superAdmins = ""; // member ids
    public String admins = ""; // member ids
    /**
     * Role name that is shown, lowercased, on rows whose id is found in admins.
     */
    public String role = "";
    public String members = ""; // member ids

    /**
     * Compared with each row's id to choose between the owner's own rating and status and another
     * member's.
     */
    public String currentUserId = "";
    /**
     * Passed to every row click listener, and each listener casts it to LabelMembersListActivity
     * on click.
     */
    public MembersHost callback = null;

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<String> result = new ArrayList<>();
            // A null or empty query restores the full unfiltered list.
            if (constraint == null || constraint.length() == 0) {
                result.addAll(allMemberIds);
            } else {
                // The query is lowercased and trimmed, names are compared lowercased and phone
                // numbers as written, so "Ann" matches the full name "ANNA".
                final String query = constraint.toString().toLowerCase().trim();
                for (final String memberId : allMemberIds) {
                    ChatManager.getInstance().getContactsSynchronizer().fetchContact(memberId, new org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer.Callback() {
                        @Override
                        public void onUserLoggedIn(IChatUser chatUser) {
                            String fn = chatUser.getFullName();
                            if (chatUser.getFullName().toLowerCase().contains(query)
                                    || chatUser.getPhoneNumber().contains(query)) {
                                result.add(memberId);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed lookup keeps the member in the result rather than hiding
                            // it.
                            result.add(memberId);
                        }
                    });
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list, so positions captured by listeners at the next bind refer
            // to this list.
            items = (List<String>) results.values;
            notifyDataSetChanged();
        }
    };

    /**
     * Reverses the caller's list in place, so [a,b,c] shows as c,b,a. allMemberIds is a separate
     * copy; items is the reversed list itself.
     */
    public LabelMembersAdapter(@NonNull Context context, @NonNull List<String> memberIds) {
        super(context, memberIds);

        // show the list in reverse order
        Collections.reverse(memberIds);

        this.allMemberIds = new ArrayList<>(memberIds);
        items = memberIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_label_member, viewGroup, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MemberViewHolder holder = (MemberViewHolder) viewHolder;
        // The position indexes items, the possibly filtered list, not allMemberIds.
        String memberId = (String) items.get(position);

        // The row's text and images are filled later by MemberRowBinder, while the listeners below
        // are attached right away.
        ChatManager.getInstance().getContactsSynchronizer().fetchContact(memberId, new MemberRowBinder(this, holder, memberId));

        final MembersHost callback = this.callback;

        // Each listener keeps memberId and the position from this bind.
        holder.itemView.setOnClickListener(new MemberRowClickListener(this, callback, memberId, position));
        holder.rating.setOnClickListener(new MemberRatingClickListener(this, callback, memberId, position));
        holder.picture.setOnClickListener(new MemberRemoveClickListener(this, callback, memberId, position));
        holder.status.setOnClickListener(new MemberStatusClickListener(this, callback, memberId, position));
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public final TextView displayName;
        public final ImageView picture;
        public final MaterialButton rating;
        public final ImageView status;
        public final TextView info;

        public MemberViewHolder(View view) {
            super(view);
            displayName = view.findViewById(R.id.label_member_display_name);
            picture = view.findViewById(R.id.label_member_picture);
            rating = view.findViewById(R.id.user_rating);
            status = view.findViewById(R.id.user_status);
            info = view.findViewById(R.id.label_member_info);

            // Rating and status start hidden, and MemberRowBinder shows them only when it has a
            // value.
            rating.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
        }
    }
}
