// Stand-in for Material Components (badge.BadgeDrawable), written from the project's callers.
package com.google.android.material.badge;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** A badge on a tab: holds its number and colours, draws nothing. */
public class BadgeDrawable extends Drawable {

    private int number = -1;

    public void setNumber(int number) {
        this.number = Math.max(0, number);
        invalidateSelf();
    }

    public int getNumber() {
        return number < 0 ? 0 : number;
    }

    public void setMaxCharacterCount(int maxCharacterCount) {
        invalidateSelf();
    }

    public void setBackgroundColor(int backgroundColor) {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
