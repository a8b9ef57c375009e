// Stand-in for Material Components (chip.Chip), written from the project's callers.
package com.google.android.material.chip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A chip: a CheckBox whose clicks toggle it only while it is checkable (android:checkable,
 * checkable unless set false). The chip icon is shown at the start.
 */
public class Chip extends CheckBox {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private boolean checkable = true;
    private Drawable chipIcon;
    private float chipIconSize;
    private float chipStartPadding;
    private float chipEndPadding;
    private float textStartPadding;

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Defaults to checkable when the attribute is absent; the library takes that default
            // from the chip's style.
            checkable = attrs.getAttributeBooleanValue(ANDROID_NS, "checkable", true);
        }
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        if (!checkable) {
            super.setChecked(false);
        }
    }

    @Override
    public void toggle() {
        if (checkable) {
            super.toggle();
        }
    }

    public void setChipIcon(Drawable chipIcon) {
        this.chipIcon = chipIcon;
        applyIcon();
    }

    public void setChipIconSize(float chipIconSize) {
        this.chipIconSize = chipIconSize;
        applyIcon();
    }

    public void setChipStartPadding(float chipStartPadding) {
        this.chipStartPadding = chipStartPadding;
        applyPadding();
    }

    public void setChipEndPadding(float chipEndPadding) {
        this.chipEndPadding = chipEndPadding;
        applyPadding();
    }

    public void setTextStartPadding(float textStartPadding) {
        this.textStartPadding = textStartPadding;
        applyPadding();
    }

    private void applyIcon() {
        if (chipIcon != null && chipIconSize > 0) {
            chipIcon.setBounds(0, 0, (int) chipIconSize, (int) chipIconSize);
            // Shows the icon as a start compound drawable; the library draws it inside the chip's
            // own background drawable.
            setCompoundDrawables(chipIcon, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(chipIcon, null, null, null);
        }
    }

    private void applyPadding() {
        setPadding((int) chipStartPadding, getPaddingTop(), (int) chipEndPadding, getPaddingBottom());
        setCompoundDrawablePadding((int) textStartPadding);
    }
}
