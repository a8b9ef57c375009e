// Stand-in for Glide (com.bumptech.glide.request.RequestOptions), written from the project's callers.
package com.bumptech.glide.request;

/** Options to {@code apply} to a request. */
public class RequestOptions extends BaseRequestOptions<RequestOptions> {

    /** Options that crop the image to a circle. */
    public static RequestOptions circleCropTransform() {
        RequestOptions options = new RequestOptions();
        options.transformation = "circleCrop";
        return options;
    }

    /** Options that scale the image to fill the view and crop what overflows. */
    public static RequestOptions centerCropTransform() {
        RequestOptions options = new RequestOptions();
        options.transformation = "centerCrop";
        return options;
    }
}
