/*
 * Glide request listener that puts the loaded drawable into the given ImageView itself.
 */
package app.ui.labels.members;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

public class GlideImageListener implements RequestListener {
    public final ImageView imageView;

    public GlideImageListener(LabelMembersListActivity activity, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                                   boolean isFirstResource) {
        // The resource is cast to Drawable, so requests that decode to another type throw
        // ClassCastException here.
        Drawable drawable = (Drawable) resource;
        imageView.setImageDrawable(drawable);
        // Returning false lets Glide go on with its normal handling and also deliver the resource
        // to the target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide and the target.
        return false;
    }
}
