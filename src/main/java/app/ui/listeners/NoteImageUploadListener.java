/*
 * Receives the result of a note image upload from the storage library's callback and shows the
 * image in EditNoteActivity. On success it dismisses the progress dialog and loads the download
 * URL as a bitmap through Glide. When the bitmap arrives, it stores the URL on the activity and
 * refreshes the preview. On failure it dismisses the dialog and shows a short toast.
 */
package app.ui.listeners;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

import java.util.HashMap;

import org.ixnoto.android.storage.StorageHandler;

public class NoteImageUploadListener implements org.ixnoto.android.storage.OnUploadedCallback {

    private final EditNoteActivity activity;
    private final ProgressDialog progressDialog;

    public NoteImageUploadListener(EditNoteActivity inputActivity, ProgressDialog progressDialog) {
        this.activity = inputActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onUploadSucceeded(String fullImagePath, Uri downloadURL, String type) {

        // Dismissed before the Glide load starts, so no progress is shown while the bitmap
        // downloads.
        progressDialog.dismiss();
        RequestBuilder<Bitmap> myFutureRequest = Glide.with(activity.getApplicationContext()).asBitmap().load(downloadURL);
        myFutureRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                int image_width = bitmap.getWidth();
                int image_height = bitmap.getHeight();
                // Width and height come from the decoded bitmap and are known only here, after the
                // download, together with the URL as text.
                HashMap<String, Comparable> params = new HashMap<>();
                params.put("width", image_width);
                params.put("height", image_height);
                params.put("src", downloadURL.toString());
                // Note: We have omitted description in the case of notes.
                params.put("description", "");

                String content_type = "";
                // The image type matches regardless of case, e.g. "image" or "IMAGE".
                if (type.toLowerCase().equals("Image".toLowerCase())) content_type = activity.getString(R.string.note_type_image_label);
                else if (type.equals(StorageHandler.Type.File)) content_type = activity.getString(R.string.note_type_file_label);

                activity.attachedImageUrl = downloadURL.toString();
                activity.loadImagePreview();
            }
        });
    }

    @Override
    public void onUploadFailed(Exception e) {
        progressDialog.dismiss();
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.note_image_progress_dialog_upload_failed), Toast.LENGTH_SHORT).show();
    }

}
