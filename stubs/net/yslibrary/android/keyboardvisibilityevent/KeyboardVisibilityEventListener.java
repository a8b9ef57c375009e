// Stand-in for KeyboardVisibilityEvent (KeyboardVisibilityEventListener), written from the project's callers.
package net.yslibrary.android.keyboardvisibilityevent;

/** Told when the soft keyboard opens or closes. */
public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
