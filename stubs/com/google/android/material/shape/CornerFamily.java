// Stand-in for Material Components (shape.CornerFamily), written from the project's callers.
package com.google.android.material.shape;

/** How a corner is shaped. */
public final class CornerFamily {
    public static final int ROUNDED = 0;
    private CornerFamily() {
    }
}
