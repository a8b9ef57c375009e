// Stand-in for androidx.navigation (Navigation), written from the project's callers.
package androidx.navigation;

import android.app.Activity;
import android.view.View;

/** Finds the {@link NavController} of a navigation host view. */
public final class Navigation {

    private Navigation() {
    }

    public static NavController findNavController(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        Object controller = view != null ? view.getTag() : null;
        if (controller instanceof NavController) {
            return (NavController) controller;
        }
        NavController created = new NavController();
        if (view != null) {
            view.setTag(created);
        }
        return created;
    }
}
