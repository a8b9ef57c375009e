package app.ui.listeners;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.garranix.ripple.R;

import org.ixnoto.android.core.users.models.IChatUser;

import e.d.a.b_2;
import e.d.a.e_2;
import e.d.a.n.f_2;
import e.d.a.n.g_2;
import e.d.a.n.j.i_2;

public class ProfileImageLoadListener implements n.b.a.c.c.b.c_2.c_3 {

    public final ChatTabFragment fragment;
    public final ImageView imageView;

    public ProfileImageLoadListener(ChatTabFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void a(Exception e) {
    }

    /**
     * Loads the user's picture only when a non-empty URL is given. Otherwise imageView keeps its
     * current drawable.
     */
    @Override
    public void b(IChatUser chatUser) {
        String imageUrl = chatUser.getProfilePictureUrl();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            e_2<Drawable> request = (e_2) b_2.d(fragment.requireContext())
                    .o(imageUrl).i(R.drawable.ic_person_avatar);
            request.x(new f_2<Drawable>() {
                @Override
                public boolean m(
                        GlideException v1,
                        Object v2,
                        i_2<Drawable> v3,
                        boolean v4)
                {
                    // Returns false in both callbacks and does nothing else on failure.
                    return false;
                }
                // The image is set here by hand, so imageView changes only once a drawable has
                // arrived.
                @Override
                public boolean d(
                        Drawable v1,
                        Object v2,
                        i_2<Drawable> v3,
                        DataSource v4,
                        boolean v5)
                {
                    imageView.setImageDrawable(v1);
                    return false;
                }
            });
            request.a(g_2.t()).z();
        }
    }
}
