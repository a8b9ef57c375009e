/*
 * Reports the result of a profile image upload to the edit-profile screen. Both outcomes first
 * dismiss the progress dialog. A failure shows a short toast, and a success stores the uploaded
 * image address and loads it into the profile image view.
 */
package app.ui.listeners;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

public class ProfileImageUploadCallback implements org.ixnoto.android.storage.OnUploadedCallback {

    public final EditServicesProfile profile;
    public final ProgressDialog dialog;

    public ProfileImageUploadCallback(EditServicesProfile profile, ProgressDialog dialog) {
        this.profile = profile;
        this.dialog = dialog;
    }

    @Override
    public void onUploadFailed(Exception e) {
        dialog.dismiss();
        Toast.makeText(
                profile.getApplicationContext(),
                profile.getString(R.string.chat_profile_activity_image_progress_dialog_upload_failed),
                Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onUploadSucceeded(String requestId, Uri resultUri, String mediaAdapter) {
        dialog.dismiss();
        // The stored string is also the Glide source below, so brandImageUrl is set before the
        // load; the add-a-photo drawable shows until the image arrives, which is then cropped to a
        // circle.
        profile.brandImageUrl = resultUri.toString();
        com.bumptech.glide.Glide.with(profile.getApplicationContext())
                .load(profile.brandImageUrl)
                .placeholder(R.drawable.add_a_photo)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(profile.profileImage);
    }
}
