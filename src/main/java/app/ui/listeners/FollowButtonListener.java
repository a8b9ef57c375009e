/*
 * Toggles following of the user shown in the rating dialog. Each click flips the shared following
 * flag, swaps the follow button's color and top icon, shows a toast and updates followCount on its
 * count button. Turning a follow on also clears blocking and followingTags, which resets the block
 * and mute buttons.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

/**
 * Toggles following the user shown in the rating dialog. The flags and counters are static fields
 * on ChatTabFragment, shared with BlockUserButtonListener.
 */
public class FollowButtonListener implements View.OnClickListener {
    public final ChatTabFragment fragment;
    public final String userName;
    public final MaterialButton followButton;
    public final MaterialButton blockButton;
    public final MaterialButton followCountButton;
    public final MaterialButton blockCountButton;
    /**
     * The mute button is only ever reset to unselected here, when a new follow clears
     * followingTags.
     */
    public final MaterialButton muteButton;

    public FollowButtonListener(
            ChatTabFragment fragment, MaterialButton followButton, String userName,
            MaterialButton followCountButton, MaterialButton blockButton,
            MaterialButton blockCountButton, MaterialButton muteButton) {
        this.fragment = fragment;
        this.followButton = followButton;
        this.userName = userName;
        this.followCountButton = followCountButton;
        this.blockButton = blockButton;
        this.blockCountButton = blockCountButton;
        this.muteButton = muteButton;
    }

    @Override
    public void onClick(View view) {  // toggle following of the user
        // Follow and block exclude each other. This branch mirrors the block branch of
        // BlockUserButtonListener.
        if (ChatTabFragment.following) {
            ChatTabFragment.following = false;
            followButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_unselected));
            // This is the same icon BlockUserButtonListener sets when a block ends a follow, so
            // the button looks the same whichever way the follow stopped.
            followButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_follow_black, 0, 0);
            // The unfollow toast appends a second message after the user's name, telling them
            // posts with followed tags still arrive.
            Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.unfollowing) +
                    " " + userName + "." + " " + fragment.getResources().getString(R.string.still_receive_posts_followed_tags), Toast.LENGTH_SHORT).show();
            // Unfollowing goes through decrementFollowCount, while following uses a plain
            // increment below; the clamp afterwards keeps the displayed count at zero or above.
            ChatTabFragment.decrementFollowCount();
            if (ChatTabFragment.followCount < 0) ChatTabFragment.followCount = 0;
            followCountButton.setText(Integer.toString(ChatTabFragment.followCount));
        } else {
            ChatTabFragment.following = true;
            followButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_selected));
            // The check icon marks an active follow until the next click swaps it back.
            followButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_check_black, 0, 0);
            Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.following_all_posts_of) +
                    " " + userName + " " + fragment.getResources().getString(R.string.within_your_locality_range), Toast.LENGTH_SHORT).show();
            ChatTabFragment.followCount++;
            followCountButton.setText(Integer.toString(ChatTabFragment.followCount));
            // Turning follow on cancels a pending block of the user. It decrements the block count
            // with the same zero floor.
            if (ChatTabFragment.blocking == true) {  // convert block into follow activity
                ChatTabFragment.blocking = false;
                blockButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_unselected));
                ChatTabFragment.blockCount--; 
                if (ChatTabFragment.blockCount <0) ChatTabFragment.blockCount = 0;
                blockCountButton.setText(Integer.toString(ChatTabFragment.blockCount));
            }
            // A follow also ends followingTags and unselects the mute button, but no counter
            // changes for it.
            if (ChatTabFragment.followingTags == true) {
                ChatTabFragment.followingTags = false;
                muteButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_unselected));
            }
        }
    }
}
