/*
 * Handles the result of an image upload for the service editor. On success it closes the progress
 * dialog and loads the uploaded URL through Glide as a bitmap. Once the bitmap is ready, it stores
 * the URL on the activity and asks the activity to reload its preview. On failure it closes the
 * dialog and shows a short toast.
 */
package app.ui.listeners;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServiceActivity;

import java.util.HashMap;

import org.ixnoto.android.storage.StorageHandler;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageUploadCallback implements org.ixnoto.android.storage.OnUploadedCallback {

    public final EditServiceActivity activity;
    public final ProgressDialog progressDialog;

    public ImageUploadCallback(EditServiceActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onUploadSucceeded(String imageName, final Uri imageUrl, final String type) {
        // The progress dialog closes before the image is fetched, so no progress indicator is
        // shown while Glide downloads the bitmap.
        progressDialog.dismiss();
        Context appContext = activity.getApplicationContext();
        RequestBuilder request = com.bumptech.glide.Glide.with(appContext).asBitmap();
        // The model is assigned directly on the builder instead of through load(). isModelSet must
        // be set with it, because Glide refuses into() while that flag is false.
        request.model = imageUrl;
        request.isModelSet = true;
        request.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            Bitmap bitmap,
                            Transition<? super Bitmap> transition)
                    {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        HashMap<Object, Object> metadata = new HashMap<>();
                        metadata.put("width", width);
                        metadata.put("height", height);
                        metadata.put("src", imageUrl.toString());
                        metadata.put("description", "");
                        if (type.toLowerCase().equals("Image".toLowerCase())) {
                            activity.getString(R.string.note_type_image_label);
                        } else if (type.equals(StorageHandler.Type.File)) {
                            activity.getString(R.string.note_type_file_label);
                        }
                        // imageUrl is set first, so loadImagePreview runs with the new URL already
                        // on the activity. Both steps wait for Glide to deliver the bitmap, not
                        // just for the upload to finish.
                        activity.imageUrl = imageUrl.toString();
                        activity.loadImagePreview();
                    }
                });
    }

    @Override
    public void onUploadFailed(Exception ex) {
        // The dialog is closed on failure too, so it never stays open after either callback.
        progressDialog.dismiss();
        Context appContext = activity.getApplicationContext();
        Toast.makeText(appContext,
                activity.getResources().getString(R.string.note_image_progress_dialog_upload_failed),
                Toast.LENGTH_SHORT).show();
    }
}
