/*
 * Status view target that holds the row holder for OwnerStatusStore.showOwnerStatus, created by
 * MemberRowBinder; the adapter argument is not kept.
 */
package app.ui.labels.members;

import androidx.annotation.NonNull;

import app.ripple.profile.OwnerStatusStore;

public class MemberAvatarLoaderCallback implements OwnerStatusStore.StatusViewTarget {
    public final @NonNull LabelMembersAdapter.MemberViewHolder holder;

    public MemberAvatarLoaderCallback(@NonNull LabelMembersAdapter adapter, @NonNull LabelMembersAdapter.MemberViewHolder holder) {
        this.holder = holder;
    }
}
