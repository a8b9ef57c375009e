// Stand-in for Glide (com.bumptech.glide.RequestManager), written from the project's callers.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** Starts image requests for one context. */
public class RequestManager {

    final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** A request whose result is a {@link Bitmap}. */
    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(context, Bitmap.class);
    }

    /** A request for {@code model} whose result is a {@link Drawable}. */
    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<>(context, Drawable.class).load(model);
    }
}
