// Stand-in for androidx.lifecycle (lifecycle-viewmodel), written from the project's callers.
package androidx.lifecycle;

/** Something that keeps a {@link ViewModelStore}. */
public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
