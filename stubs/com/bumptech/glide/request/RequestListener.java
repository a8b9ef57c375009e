// Stand-in for Glide (com.bumptech.glide.request.RequestListener), written from the project's callers.
package com.bumptech.glide.request;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * Told how a request ended. Returning false lets the target get the result (or the error
 * placeholder) as well; returning true means the listener dealt with it.
 */
public interface RequestListener<R> {

    boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource,
                            boolean isFirstResource);
}
