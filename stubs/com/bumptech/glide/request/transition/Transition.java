// Stand-in for Glide (com.bumptech.glide.request.transition.Transition), written from the project's callers.
package com.bumptech.glide.request.transition;

/** How a result is shown; this stand-in shows results at once and passes none. */
public interface Transition<R> {
}
