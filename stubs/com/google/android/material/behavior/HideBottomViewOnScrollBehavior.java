// Stand-in for Material Components (behavior.HideBottomViewOnScrollBehavior), written from the project's callers.
package com.google.android.material.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** Slides a bottom view out of sight and back, at once (no animation). */
public class HideBottomViewOnScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public HideBottomViewOnScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void slideUp(V child) {
        child.setTranslationY(0f);
    }

    public void slideDown(V child) {
        int bottomMargin = 0;
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
        }
        child.setTranslationY(child.getHeight() + bottomMargin);
    }
}
