package app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Holds a Toast built from a string resource; callers show it through the toast field.
 */
public class CustomToast {
    public final Toast toast;

    public CustomToast(Toast toast) {
        this.toast = toast;
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        return new CustomToast(Toast.makeText(context, resId, duration));
    }
}
