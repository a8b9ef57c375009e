/*
 * When the contacts synchronizer reports a logged-in user, loads that user's profile picture with
 * Glide into the given image view. The image is circle-cropped, and a person avatar is set as the
 * placeholder. Errors from the synchronizer are ignored.
 */
package app.ui.listeners;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.garranix.ripple.R;

import org.ixnoto.android.core.users.models.IChatUser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class ProfileImageLoadListener implements org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer.Callback {

    public final ChatTabFragment fragment;
    public final ImageView imageView;

    public ProfileImageLoadListener(ChatTabFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onUserLoggedIn(IChatUser chatUser) {
        String imageUrl = chatUser.getProfilePictureUrl();
        // A null or empty URL skips loading and leaves the image view as it was.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            RequestBuilder<Drawable> request = (RequestBuilder) Glide.with(fragment.requireContext())
                    .load(imageUrl).placeholder(R.drawable.ic_person_avatar);
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(
                        GlideException v1,
                        Object v2,
                        Target<Drawable> v3,
                        boolean v4)
                {
                    return false;
                }
                @Override
                public boolean onResourceReady(
                        Drawable v1,
                        Object v2,
                        Target<Drawable> v3,
                        DataSource v4,
                        boolean v5)
                {
                    // The view is set by hand here because submit() loads into a future target
                    // rather than into imageView. For the same reason, the placeholder never
                    // reaches imageView.
                    imageView.setImageDrawable(v1);
                    // Returning false lets Glide also deliver the resource to the future target as
                    // usual.
                    return false;
                }
            });
            // The circle crop is applied after the listener is attached. submit() without a size
            // loads the image at its original dimensions.
            request.apply(RequestOptions.circleCropTransform()).submit();
        }
    }
}
