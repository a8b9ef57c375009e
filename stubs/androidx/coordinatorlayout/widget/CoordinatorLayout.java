// Stand-in for androidx.coordinatorlayout (CoordinatorLayout), written from the project's callers.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;

/**
 * Lays its children out as a FrameLayout does. Each child's layout params can carry a Behavior,
 * set in code or named by the child's layout_behavior attribute (a class name, or a string
 * resource holding one).
 */
public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Layout params of a CoordinatorLayout child; they hold the child's Behavior. */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        private Behavior behavior;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            if (attrs != null) {
                behavior = parseBehavior(context, attrs);
            }
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            behavior = source.behavior;
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public Behavior getBehavior() {
            return behavior;
        }
    }

    /** Extra handling of one child of a CoordinatorLayout. */
    public abstract static class Behavior<V extends View> {

        /**
         * A behavior here is only constructed and never called by the layout. In androidx,
         * behaviors take part in measuring, layout, nested scrolling and touch handling.
         */
        public Behavior(Context context, AttributeSet attrs) {
        }
    }

    /**
     * A name without a dot is used as it stands, whereas androidx puts its widget package in
     * front. The attribute is matched by name alone, whatever its namespace. The constructor is
     * looked up again on each inflation, where androidx caches it.
     */
    static Behavior parseBehavior(Context context, AttributeSet attrs) {
        String name = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("layout_behavior".equals(attrs.getAttributeName(i))) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                if (resId != 0) {
                    try {
                        name = context.getString(resId);
                    } catch (Resources.NotFoundException e) {
                        name = null;
                    }
                } else {
                    name = attrs.getAttributeValue(i);
                }
                break;
            }
        }
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (name.startsWith(".")) {
            name = context.getPackageName() + name;
        }
        try {
            Class<?> cls = Class.forName(name, false, context.getClassLoader());
            Constructor<?> constructor = cls.getConstructor(Context.class, AttributeSet.class);
            return (Behavior) constructor.newInstance(context, attrs);
        } catch (Exception e) {
            throw new RuntimeException("Could not inflate Behavior subclass " + name, e);
        }
    }
}
