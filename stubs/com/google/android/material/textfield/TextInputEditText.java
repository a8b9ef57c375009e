// Stand-in for Material Components (textfield.TextInputEditText), written from the project's callers.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A plain EditText. */
public class TextInputEditText extends EditText {

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
