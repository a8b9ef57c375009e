/*
 * Works out a cache lifetime in milliseconds. The default is the remote normal TTL in hours,
 * replaced by the hasTarget value of the first valid label's group when that group loads. When the
 * post options contain "post_long", the remote day count overrides both.
 */
package app.ripple.profile;

import android.content.Context;

import app.cache.RippleUtil;
import app.config.RemoteConfigHelper;
import app.data.store.PostStore;
import app.label.LabelHelper;
import app.preferences.AppPreferences;

public class CacheDurationHelper {
    public static long getCacheDurationMillis(Context ctx, String labelsRaw) {
        long durationHours = RemoteConfigHelper.getNormalDurationTtlHours();
        if (labelsRaw != null && !labelsRaw.isEmpty()) {
            String firstLabel = LabelHelper.getFirstValidLabel(labelsRaw);
            if (firstLabel != null && !firstLabel.isEmpty()) {
                String labelId = LabelHelper.getLabelId(firstLabel);
                RippleUtil.CompactRecord labelExtra = PostStore.loadGroup(ctx, labelId);
                if (labelExtra != null) {
                    durationHours = labelExtra.hasTarget;
                }
            }
        }

        boolean config = AppPreferences.getPostOptions(ctx).contains("post_long");
        if (config) {
            RemoteConfigHelper.ensureInitialized();
            // Example: 7 days gives 7 × 86,400,000 = 604,800,000 ms; the (int) cast narrows the
            // day count first.
            return 86400000L * (int) RemoteConfigHelper.remoteConfig.getLong("long_duration_ttl_days");
        }

        // Example: 24 hours gives 24 × 3,600,000 = 86,400,000 ms; durationHours is a long, so the
        // product uses long arithmetic.
        return durationHours * 60 * 60 * 1000;
    }
}
