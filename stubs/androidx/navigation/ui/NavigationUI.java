// Stand-in for androidx.navigation (NavigationUI), written from the project's callers.
package androidx.navigation.ui;

import androidx.navigation.NavController;

/** Ties app bars to a {@link NavController}. */
public final class NavigationUI {

    private NavigationUI() {
    }

    public static boolean navigateUp(NavController navController, AppBarConfiguration configuration) {
        return navController.navigateUp();
    }
}
