// Stand-in for androidx.appcompat (AppCompatCallback), written from the project's callers.
package androidx.appcompat.app;

/** Receives action-mode events from an {@link AppCompatDelegate}; none are raised here. */
public interface AppCompatCallback {
}
