// Stand-in for androidx.navigation (AppBarConfiguration), written from the project's callers.
package androidx.navigation.ui;

/** Which destinations are top-level for the app bar's up button. */
public final class AppBarConfiguration {

    private AppBarConfiguration() {
    }
}
