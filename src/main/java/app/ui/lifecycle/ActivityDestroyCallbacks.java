/*
 * Listens for one specific activity to be destroyed, then detaches itself from the application and
 * calls a subclass hook. Every other lifecycle event is ignored, so subclasses implement only
 * onTargetActivityDestroyed.
 */
package app.ui.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public abstract class ActivityDestroyCallbacks implements Application.ActivityLifecycleCallbacks {

    public final Activity targetActivity;

    public ActivityDestroyCallbacks(Activity targetActivity) {
        this.targetActivity = targetActivity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Reference comparison, so only the exact instance given to the constructor matches, not a
        // recreated activity of the same class.
        if (activity == targetActivity) {
            // Unregistering before the hook runs means this listener receives no further lifecycle
            // events.
            targetActivity.getApplication()
                    .unregisterActivityLifecycleCallbacks(this);
            onTargetActivityDestroyed();
        }
    }

    /**
     * Called once the target activity has been destroyed and this callback unregistered.
     */
    public abstract void onTargetActivityDestroyed();

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

}
