/*
 * Fills one member row once the contacts synchronizer returns the member's user: name, rating
 * button, status icon, role text and circle-cropped avatar. A static map from each holder to its
 * latest member id stops late callbacks from writing into a row that has since been rebound.
 * Rating and status are hidden first and shown again only when there is a value, because holders
 * are reused.
 */
package app.ui.labels.members;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.garranix.ripple.R;

import org.ixnoto.android.core.users.models.IChatUser;

import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.label.LabelHelper;
import app.rating.RatingUpdater;
import app.ripple.profile.OwnerStatusStore;

public class MemberRowBinder implements org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer.Callback {
    public final @NonNull LabelMembersAdapter adapter;
    public final @NonNull LabelMembersAdapter.MemberViewHolder holder;
    public final @NonNull String memberId;

    // Latest member bound to each row holder, so an earlier lookup for a recycled row is ignored.
    private static final Map<LabelMembersAdapter.MemberViewHolder, String> BOUND_MEMBERS =
            Collections.synchronizedMap(new WeakHashMap<LabelMembersAdapter.MemberViewHolder, String>());

    public MemberRowBinder(@NonNull LabelMembersAdapter adapter,
                           @NonNull LabelMembersAdapter.MemberViewHolder holder,
                           @NonNull String memberId) {
        this.adapter = adapter;
        this.holder = holder;
        this.memberId = memberId;
        // Registering here makes the newest bind win, so a holder bound to "a" and then rebound to
        // "b" makes a late reply for "a" return early.
        BOUND_MEMBERS.put(holder, memberId);
    }

    /**
     * A lookup error leaves the row's views untouched.
     */
    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onUserLoggedIn(IChatUser chatUser) {
        if (!memberId.equals(BOUND_MEMBERS.get(holder))) {
            return;
        }
        String displayName = chatUser.getFullName();
        holder.displayName.setText(displayName);

        String picture = chatUser.getProfilePictureUrl();

        holder.rating.setVisibility(View.GONE);
        // The own row reads the owner's rating from RatingUpdater, while other members use the
        // stored rating title, and a null or empty title keeps the button hidden.
        if (adapter.currentUserId.equals(memberId)) {
            String rate = RatingUpdater.getOwnerRating(holder.itemView.getContext());
            String rl = RatingUpdater.getRatingLabel(rate);
            holder.rating.setText(rl);
            holder.rating.setVisibility(View.VISIBLE);
        } else {
            RippleUtil.TitledValue tv = PostStore.loadRating(holder.itemView.getContext(), memberId);
            String rate = tv != null && tv.title != null && !tv.title.isEmpty() ? tv.title : null;
            if (rate != null) {
                String rl = RatingUpdater.getRatingLabel(rate);
                holder.rating.setText(rl);
                holder.rating.setVisibility(View.VISIBLE);
            }
        }

        holder.status.setVisibility(View.GONE);
        boolean ownUser = adapter.currentUserId.equals(memberId);
        OwnerStatusStore.showOwnerStatus(holder.itemView.getContext(), ownUser, memberId, holder.status, true, false, new MemberAvatarLoaderCallback(adapter, holder));

        String roleText = "";
        // Matching is by substring on the comma-joined id strings, checked in order: super admins,
        // admins, members. A substring hit in superAdmins, such as "u1" inside "u12,u3", goes to
        // LabelHelper.isLabelInList, and a false answer gives "admin". Admins show the lowercased
        // role, and no match leaves the text empty.
        if (adapter.superAdmins != null && adapter.superAdmins.contains(memberId)) {
            if (LabelHelper.isLabelInList(memberId, adapter.superAdmins)) {
                roleText = "super admin";
            } else {
                roleText = "admin";
            }
        } else if (adapter.admins != null && adapter.admins.contains(memberId)) {
            roleText = "" + adapter.role.toLowerCase();
        } else if (adapter.members != null && adapter.members.contains(memberId)) {
            roleText = "member";
        }
        holder.info.setText(roleText);

        ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(holder.itemView.getContext())
                .load(picture)
                .placeholder(R.drawable.ic_person_avatar))
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(holder.picture);
    }
}
