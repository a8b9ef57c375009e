// Stand-in for Material Components (floatingactionbutton.ExtendedFloatingActionButton), written from the project's callers.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/** A Button with text that shows and hides at once. */
public class ExtendedFloatingActionButton extends Button {

    public ExtendedFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
