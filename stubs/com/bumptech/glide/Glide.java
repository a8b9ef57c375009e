// Stand-in for Glide (com.bumptech.glide.Glide), written from the project's callers.
package com.bumptech.glide;

import android.content.Context;

/**
 * Entry point of the image loader. This stand-in loads synchronously and only from the device:
 * see {@link RequestBuilder}.
 */
public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
