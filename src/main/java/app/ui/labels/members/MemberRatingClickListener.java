/*
 * Click handler that opens the host activity's user rating dialog for one member row, using the
 * member id and adapter position captured when the row was bound.
 */
package app.ui.labels.members;

import android.view.View;

import androidx.annotation.NonNull;

import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

public class MemberRatingClickListener implements View.OnClickListener {
    public final @NonNull MembersHost host;
    public final @NonNull String memberId;
    public final int position;

    public MemberRatingClickListener(@NonNull LabelMembersAdapter adapter,
                                     @NonNull MembersHost host,
                                     @NonNull String memberId,
                                     int position) {
        this.host = host;
        this.memberId = memberId;
        this.position = position;
    }

    /**
     * host must be a LabelMembersListActivity for this cast, and the position is the one from bind
     * time, in the possibly filtered list.
     */
    @Override
    public void onClick(View v) {
        ((LabelMembersListActivity) host).showUserRatingDialog(memberId, position);
    }
}
