// Stand-in for Glide (com.bumptech.glide.request.BaseRequestOptions), written from the project's callers.
package com.bumptech.glide.request;

/**
 * Options shared by requests and {@link RequestOptions}. The transformation is recorded by name;
 * this stand-in does not change the image's pixels.
 */
public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> {

    protected int placeholderId;
    protected String transformation;

    /** Drawable shown while loading and, as no error drawable is set, when the load fails. */
    public T placeholder(int resourceId) {
        placeholderId = resourceId;
        return self();
    }

    /** Takes over the options that {@code other} sets. */
    public T apply(BaseRequestOptions<?> other) {
        if (other.placeholderId != 0) {
            placeholderId = other.placeholderId;
        }
        if (other.transformation != null) {
            transformation = other.transformation;
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
