// Stand-in for Glide (com.bumptech.glide.RequestBuilder), written from the project's callers.
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * One image request, run synchronously when it is put into a view or target. Only images on the
 * device load: a {@link Bitmap} or {@link Drawable}, a resource id, a {@link File} or local path,
 * and a file, content or android.resource {@link Uri} (also as a string). Anything else (http
 * URLs, empty or null models) fails: the listener's onLoadFailed is called and the target gets
 * the placeholder.
 */
public class RequestBuilder<TranscodeType> extends BaseRequestOptions<RequestBuilder<TranscodeType>> {

    private final Context context;
    private final Class<TranscodeType> transcodeClass;
    private RequestListener<TranscodeType> requestListener;

    /** The thing to load; set by {@link #load(Object)}. */
    public Object model;
    /** Whether {@link #model} was set, even to null. */
    public boolean isModelSet;

    RequestBuilder(Context context, Class<TranscodeType> transcodeClass) {
        this.context = context;
        this.transcodeClass = transcodeClass;
    }

    public RequestBuilder<TranscodeType> load(Object model) {
        this.model = model;
        this.isModelSet = true;
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return super.apply(options);
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    /** Loads into the view: the placeholder first, then the image or, on failure, the placeholder. */
    public Target<TranscodeType> into(final ImageView view) {
        // No thread check and no scale-type transformation here; Glide's into(ImageView) throws
        // off the main thread and, when no transformation is set, fits or crops the image to the
        // view's scale type.
        return into(new Target<TranscodeType>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                view.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                view.setImageDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(TranscodeType resource, Transition<? super TranscodeType> transition) {
                if (resource instanceof Bitmap) {
                    view.setImageBitmap((Bitmap) resource);
                } else {
                    view.setImageDrawable((Drawable) resource);
                }
            }
        });
    }

    public <Y extends Target<TranscodeType>> Y into(Y target) {
        if (!isModelSet) {
            throw new IllegalArgumentException("You must call #load() before calling #into()");
        }
        Drawable placeholder = placeholderId != 0 ? context.getDrawable(placeholderId) : null;
        target.onLoadStarted(placeholder);
        // The image is decoded at its full size and nothing is cached; Glide by default
        // downsamples to the target's size and keeps results in memory and disk caches.
        TranscodeType resource = loadResource();
        if (resource != null) {
            DataSource dataSource = (model instanceof Bitmap || model instanceof Drawable)
                    ? DataSource.MEMORY_CACHE : DataSource.LOCAL;
            if (requestListener == null
                    || !requestListener.onResourceReady(resource, model, target, dataSource, true)) {
                target.onResourceReady(resource, null);
            }
        } else {
            GlideException e = new GlideException("Failed to load resource for model " + model);
            if (requestListener == null || !requestListener.onLoadFailed(e, model, target, true)) {
                target.onLoadFailed(placeholder);
            }
        }
        return target;
    }

    /** Loads without a view; the result reaches the listener and the returned future. */
    public FutureTarget<TranscodeType> submit() {
        return into(new ResultTarget<TranscodeType>());
    }

    /** The model decoded as {@code TranscodeType}, or null when it cannot be loaded here. */
    private TranscodeType loadResource() {
        Object resource;
        if (model instanceof Drawable) {
            resource = model;
        } else if (model instanceof Integer) {
            int resId = (Integer) model;
            resource = transcodeClass == Bitmap.class
                    ? BitmapFactory.decodeResource(context.getResources(), resId)
                    : context.getDrawable(resId);
        } else {
            resource = decodeBitmap(model);
        }
        if (resource == null) {
            return null;
        }
        if (transcodeClass == Bitmap.class && resource instanceof BitmapDrawable) {
            resource = ((BitmapDrawable) resource).getBitmap();
        } else if (transcodeClass == Drawable.class && resource instanceof Bitmap) {
            resource = new BitmapDrawable(context.getResources(), (Bitmap) resource);
        }
        return transcodeClass.isInstance(resource) ? transcodeClass.cast(resource) : null;
    }

    private Bitmap decodeBitmap(Object source) {
        if (source instanceof Bitmap) {
            return (Bitmap) source;
        }
        if (source instanceof File) {
            return BitmapFactory.decodeFile(((File) source).getAbsolutePath());
        }
        if (source instanceof String) {
            String text = (String) source;
            if (text.startsWith("/")) {
                return BitmapFactory.decodeFile(text);
            }
            source = Uri.parse(text);
        }
        if (!(source instanceof Uri)) {
            return null;
        }
        Uri uri = (Uri) source;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)
                && !ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** The target of {@link #submit()}: holds the result for {@link #get()}. */
    private static final class ResultTarget<R> implements FutureTarget<R> {
        private R resource;

        @Override
        public void onLoadStarted(Drawable placeholder) {
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
        }

        @Override
        public void onResourceReady(R resource, Transition<? super R> transition) {
            this.resource = resource;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        /**
         * Returns at once; Glide's future blocks while the load runs, and calling get on the main
         * thread before it is done throws.
         */
        @Override
        public R get() throws ExecutionException {
            if (resource == null) {
                throw new ExecutionException(new GlideException("Load failed"));
            }
            return resource;
        }

        /**
         * The timeout is ignored; Glide's timed get throws TimeoutException when the load does not
         * end in time.
         */
        @Override
        public R get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }
    }
}
