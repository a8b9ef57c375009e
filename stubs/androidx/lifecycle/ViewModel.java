// Stand-in for androidx.lifecycle (lifecycle-viewmodel), written from the project's callers.
package androidx.lifecycle;

/** Screen data that outlives a view; kept in a {@link ViewModelStore}. */
public abstract class ViewModel {

    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
