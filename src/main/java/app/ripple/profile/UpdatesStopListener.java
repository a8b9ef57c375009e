/*
 * Takes the owner's status from pub/sub and stores it locally, timestamp first so the broadcast
 * sent by saveOwnerStatus already sees it. Then, on success or failure, it schedules the
 * foreground service's next status update, but only when a handler is given. A non-null handler
 * must be a ServiceStatusHandler, or the cast throws.
 */
package app.ripple.profile;

import android.content.Context;

import app.pubsub.PubSubHelper;
import com.garranix.ripple.service.UpdatesForegroundService;

public class UpdatesStopListener implements PubSubHelper.UserStatusCallback {
    public final Context context;
    public final OwnerStatusStore.StatusHandler handler;

    public UpdatesStopListener(Context ctx, OwnerStatusStore.StatusHandler cb) {
        context = ctx;
        handler = cb;
    }

    @Override
    public void onFailure(String userId) {
        // Errors still reach scheduleStatusUpdate, so the service acts on whatever status is already
        // stored.
        if (handler != null) {
            UpdatesForegroundService.scheduleStatusUpdate(((UpdatesForegroundService.ServiceStatusHandler) handler).service);
        }
    }

    @Override
    public void onSuccess(String userId, int statusVal, long timestamp) {
        OwnerStatusStore.saveOwnerStatusTimestamp(context, timestamp);
        OwnerStatusStore.saveOwnerStatus(context, statusVal);

        if (handler != null) {
            UpdatesForegroundService.scheduleStatusUpdate(((UpdatesForegroundService.ServiceStatusHandler) handler).service);
        }
    }
}
