/*
 * Wraps a context in a Runnable whose run call starts BrandStore's brand profile sync.
 */
package app.ripple.profile;

import android.content.Context;

public class LoadProfileRunnable implements Runnable {
    public final Context context;

    public LoadProfileRunnable(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void run() {
        BrandStore.syncBrandProfile(context);
    }
}
