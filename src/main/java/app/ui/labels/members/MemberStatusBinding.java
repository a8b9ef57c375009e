/*
 * Service listener that pairs a preferences status listener with one member id; it declares no
 * methods of its own and only carries these two values.
 */
package app.ui.labels.members;

import androidx.annotation.NonNull;

import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;

public class MemberStatusBinding implements PubSubHelper.ServiceListener {
    public final @NonNull AppPreferences.StatusListener listener;
    public final @NonNull String memberId;

    public MemberStatusBinding(@NonNull AppPreferences.StatusListener listener,
                               @NonNull String memberId) {
        this.listener = listener;
        this.memberId = memberId;
    }
}
