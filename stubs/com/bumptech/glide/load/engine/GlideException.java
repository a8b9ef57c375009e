// Stand-in for Glide (com.bumptech.glide.load.engine.GlideException), written from the project's callers.
package com.bumptech.glide.load.engine;

/** Why a request failed. */
public final class GlideException extends Exception {

    public GlideException(String message) {
        super(message);
    }
}
