package app.shared.core;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.garranix.ripple.MainActivity;

/**
 * Action of the permission rationale snackbar in MainActivity: asks for the permissions again
 * with the request code that onRequestPermissionsResult matches (34).
 */
public final class PermissionRetryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String[] permissions;

    public PermissionRetryClickListener(MainActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(View view) {
        ActivityCompat.requestPermissions(activity, permissions, 34);
    }
}
