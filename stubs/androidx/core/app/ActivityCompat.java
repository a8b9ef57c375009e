// Stand-in for androidx.core (ActivityCompat), written from the project's callers.
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/** Activity helpers that answer from the platform. */
public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
