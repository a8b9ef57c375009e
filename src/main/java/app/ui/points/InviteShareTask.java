/*
 * Shares an invitation. It decodes the invite image resource and saves it through
 * RippleUtil.saveShareImage to get a Uri, then opens a chooser with an ACTION_SEND intent carrying
 * that image and the invitation text, followed by a slide transition.
 */
package app.ui.points;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.points.EarnPointsMemberActivity;

import app.cache.RippleUtil;

public class InviteShareTask implements Runnable {

    public final EarnPointsMemberActivity activity;

    public InviteShareTask(EarnPointsMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        Bitmap mbitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ripple_invite);
        Uri imageUri = RippleUtil.saveShareImage(activity.getApplicationContext(), mbitmap);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Lets the app picked in the chooser read the saved image through the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is taken from the content resolver for this Uri, so it follows however the
        // image was saved.
        intent.setDataAndType(imageUri, activity.getContentResolver().getType(imageUri));
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.invitation_message));
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.invitation_title)));
        // Called right after startActivity so that the slide animation applies to that transition.
        activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }
}
