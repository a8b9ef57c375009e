// Stand-in for androidx.lifecycle (lifecycle-common), written from the project's callers.
package androidx.lifecycle;

/** Marks a class that observes a {@link Lifecycle}. */
public interface LifecycleObserver {
}
