// Stand-in for KeyboardVisibilityEvent (KeyboardVisibilityEvent), written from the project's callers.
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's content for the soft keyboard: the keyboard counts as open when the
 * visible part of the window is more than 15% shorter than the content root. The listener is told
 * the state at once and on each change, until the activity is destroyed.
 */
public final class KeyboardVisibilityEvent {

    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private KeyboardVisibilityEvent() {
    }

    public static void setEventListener(final Activity activity, final KeyboardVisibilityEventListener listener) {
        // The window's soft input mode is not checked here, whereas the real library rejects an
        // activity set to SOFT_INPUT_ADJUST_NOTHING with an IllegalArgumentException, because such
        // a window is never resized for the keyboard.
        final View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean lastState;

            @Override
            public void onGlobalLayout() {
                boolean isOpen = isKeyboardVisible(activity);
                if (lastState == null || lastState != isOpen) {
                    lastState = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        layoutListener.onGlobalLayout();
    }

    public static boolean isKeyboardVisible(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return false;
        }
        View rootView = root.getRootView();
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int fullHeight = rootView.getHeight();
        if (fullHeight <= 0) {
            return false;
        }
        int hidden = fullHeight - visible.height();
        return hidden > fullHeight * KEYBOARD_MIN_HEIGHT_RATIO;
    }
}
