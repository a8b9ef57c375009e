// Stand-in for androidx.lifecycle (lifecycle-common), written from the project's callers.
package androidx.lifecycle;

/** Something with a {@link Lifecycle}: an activity, a fragment or a fragment's view. */
public interface LifecycleOwner {

    Lifecycle getLifecycle();
}
