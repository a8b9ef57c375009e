// Stand-in for Glide (com.bumptech.glide.request.FutureTarget), written from the project's callers.
package com.bumptech.glide.request;

import com.bumptech.glide.request.target.Target;

import java.util.concurrent.Future;

/** The target of a request submitted without a view; its result can be waited for. */
public interface FutureTarget<R> extends Future<R>, Target<R> {
}
