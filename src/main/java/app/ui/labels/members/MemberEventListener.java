package app.ui.labels.members;

import androidx.annotation.NonNull;

/**
 * Notified when a member is added to or removed from a label.
 */
public interface MemberEventListener {
    /**
     * Both ids are non-null; labelId names the label whose membership changed.
     */
    public void onMemberAdded(@NonNull String labelId, @NonNull String userId);
    public void onMemberRemoved(@NonNull String labelId, @NonNull String userId);
}
