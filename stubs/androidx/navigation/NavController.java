// Stand-in for androidx.navigation (NavController), written from the project's callers.
package androidx.navigation;

/** Navigates between the destinations of a navigation host; the app declares no graph here. */
public class NavController {

    NavController() {
    }

    /** Goes up one destination; with no destinations to go back to, there is nowhere to go. */
    public boolean navigateUp() {
        return false;
    }
}
