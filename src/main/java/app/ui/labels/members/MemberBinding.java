/*
 * Report listener that pairs a preferences change listener with one member id; it declares no
 * methods of its own and only carries these two values.
 */
package app.ui.labels.members;

import androidx.annotation.NonNull;

import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;

public class MemberBinding implements PubSubHelper.ReportListener {
    public final @NonNull AppPreferences.ChangeListener listener;
    public final @NonNull String memberId;

    public MemberBinding(@NonNull AppPreferences.ChangeListener listener,
                         @NonNull String memberId) {
        this.listener = listener;
        this.memberId = memberId;
    }
}
