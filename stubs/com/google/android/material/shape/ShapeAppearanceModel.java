// Stand-in for Material Components (shape.ShapeAppearanceModel), written from the project's callers.
package com.google.android.material.shape;

/** Holds the corner family and size of a shaped view (all four corners alike). */
public class ShapeAppearanceModel {

    private final int cornerFamily;
    private final float cornerSize;

    public ShapeAppearanceModel() {
        this(CornerFamily.ROUNDED, 0f);
    }

    private ShapeAppearanceModel(int cornerFamily, float cornerSize) {
        this.cornerFamily = cornerFamily;
        this.cornerSize = cornerSize;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private int cornerFamily = CornerFamily.ROUNDED;
        private float cornerSize;

        public Builder(ShapeAppearanceModel other) {
            this.cornerFamily = other.cornerFamily;
            this.cornerSize = other.cornerSize;
        }

        public Builder setAllCorners(int cornerFamily, float cornerSize) {
            this.cornerFamily = cornerFamily;
            this.cornerSize = cornerSize;
            return this;
        }

        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(cornerFamily, cornerSize);
        }
    }
}
