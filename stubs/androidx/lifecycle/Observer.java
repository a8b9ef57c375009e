// Stand-in for androidx.lifecycle (lifecycle-livedata), written from the project's callers.
package androidx.lifecycle;

/** Receives the values of a {@link LiveData}. */
public interface Observer<T> {

    void onChanged(T t);
}
