package app.ui.labels.members;

import androidx.annotation.NonNull;

/**
 * Told the outcome of a change to a member's role in a label: onMemberAdded when the change went
 * through, onMemberRemoved when it failed.
 */
public interface MemberEventListener {
    /**
     * Both ids are non-null; labelId names the label whose membership changed.
     */
    public void onMemberAdded(@NonNull String userId, @NonNull String labelId);
    public void onMemberRemoved(@NonNull String userId, @NonNull String labelId);
}
