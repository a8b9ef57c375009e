// Stand-in for Glide (com.bumptech.glide.request.target.SimpleTarget), written from the project's callers.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

/** A {@link Target} that only needs the result; the other callbacks do nothing. */
public abstract class SimpleTarget<Z> implements Target<Z> {

    public SimpleTarget() {
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }
}
