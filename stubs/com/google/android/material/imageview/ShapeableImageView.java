// Stand-in for Material Components (imageview.ShapeableImageView), written from the project's callers.
package com.google.android.material.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.android.material.shape.ShapeAppearanceModel;

/** An ImageView that holds a shape; the shape is kept, not drawn. */
public class ShapeableImageView extends ImageView {

    private ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel();

    public ShapeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeAppearanceModel getShapeAppearanceModel() {
        return shapeAppearanceModel;
    }

    public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        invalidate();
    }
}
