// Stand-in for ToastCompat (me.drakeet.support.toast.ToastCompat), written from the project's callers.
package me.drakeet.support.toast;

import android.content.Context;
import android.widget.Toast;

/** A Toast that shows through the platform Toast it wraps. */
public final class ToastCompat extends Toast {

    private final Toast toast;

    private ToastCompat(Context context, Toast base) {
        super(context);
        this.toast = base;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(context, Toast.makeText(context, text, duration));
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Override
    public void show() {
        toast.show();
    }
}
