// Stand-in for Material Components (textfield.TextInputLayout), written from the project's callers.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout around an EditText. The hint is passed to the EditText; an end icon
 * button is added below it once it has a click listener.
 */
public class TextInputLayout extends LinearLayout {

    private ImageButton endIconView;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    public void setHint(CharSequence hint) {
        EditText editText = getEditText();
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setEndIconOnClickListener(View.OnClickListener listener) {
        if (endIconView == null) {
            endIconView = new ImageButton(getContext());
            endIconView.setImageResource(android.R.drawable.ic_btn_speak_now);
            addView(endIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        endIconView.setOnClickListener(listener);
    }
}
