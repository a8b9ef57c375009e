// Stand-in for Material Components (snackbar.Snackbar), written from the project's callers.
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A bar at the bottom of the nearest CoordinatorLayout (or the content frame) showing a message
 * and an optional action button. A timed snackbar removes itself after its duration; tapping the
 * action runs its listener and removes the bar.
 */
public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;

    private final ViewGroup targetParent;
    private final LinearLayout view;
    private final TextView messageView;
    private final Button actionView;
    private int duration;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.targetParent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        // The bar is a plain horizontal row with no background, elevation or margins, unlike the
        // styled layout Material Components builds for a snackbar.
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        messageView = new TextView(context);
        messageView.setText(text);
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setVisibility(View.GONE);
        view.addView(actionView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new Snackbar(parent, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                return (ViewGroup) current;
            }
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (ViewGroup) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        if (text == null || text.length() == 0 || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setText(text);
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                }
            });
        }
        return this;
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        return setAction(view.getResources().getText(resId), listener);
    }

    public Snackbar setActionTextColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    public View getView() {
        return view;
    }

    /**
     * The bar is added and removed at once, with no animation and no queue. In Material Components
     * a shared manager shows one snackbar at a time, so a newer one replaces the one on screen.
     * Here several can stack in the same parent.
     */
    public void show() {
        if (view.getParent() == null) {
            ViewGroup.LayoutParams params;
            if (targetParent instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            } else {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            targetParent.addView(view, params);
        }
        view.removeCallbacks(dismissRunnable);
        if (duration != LENGTH_INDEFINITE) {
            int delay = duration == LENGTH_SHORT ? SHORT_DURATION_MS
                    : duration == LENGTH_LONG ? LONG_DURATION_MS : duration;
            view.postDelayed(dismissRunnable, delay);
        }
    }

    public void dismiss() {
        view.removeCallbacks(dismissRunnable);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
