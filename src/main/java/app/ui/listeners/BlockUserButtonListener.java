/*
 * Toggles a block on the user shown in the rating dialog. It paints the block button, shows a
 * toast with the user's name and keeps blockCount on its count button. The state is static on
 * ChatTabFragment, so every listener instance and the fragment read and write the same flags and
 * counts. Turning a block on also ends an active follow and lowers followCount, while turning it
 * off leaves following untouched.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

/**
 * Toggles blocking the user shown in the rating dialog, the mirror of FollowButtonListener. Both
 * share the static flags and counters on ChatTabFragment.
 */
public class BlockUserButtonListener implements View.OnClickListener {
    public final ChatTabFragment fragment;
    public final String userName;
    public final MaterialButton blockButton;
    public final MaterialButton followButton;
    public final MaterialButton followCountButton;
    public final MaterialButton blockCountButton;

    public BlockUserButtonListener(
            ChatTabFragment fragment,
            MaterialButton blockButton, String userName,
            MaterialButton blockCountButton, MaterialButton followButton,
            MaterialButton followCountButton) {
        this.fragment = fragment;
        this.blockButton = blockButton;
        this.userName = userName;
        this.blockCountButton = blockCountButton;
        this.followButton = followButton;
        this.followCountButton = followCountButton;
    }

    @Override
    public void onClick(View view) {  // if wish to block, turn on button; otherwise revert to no block
        // blocking is one static flag rather than a per-user value, so the branch taken depends on
        // whatever the last block or follow click left there.
        if (ChatTabFragment.blocking) {
            ChatTabFragment.blocking = false;
            blockButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_unselected));
            Toast.makeText(fragment.getContext(),
                    fragment.getResources().getString(R.string.unblock) + " " + userName, Toast.LENGTH_SHORT).show();
            ChatTabFragment.blockCount--;
            // This floors the count at zero. If blockCount is already 0, the decrement gives -1
            // and this resets it to 0, so the button never shows a negative number.
            if (ChatTabFragment.blockCount < 0) ChatTabFragment.blockCount = 0;
            blockCountButton.setText(Integer.toString(ChatTabFragment.blockCount));
        } else {
            // This branch only clears following, never sets it, so a block and a follow can't both
            // stay active.
            ChatTabFragment.blocking = true;
            blockButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_selected));
            Toast.makeText(fragment.getContext(),
                    fragment.getResources().getString(R.string.block) + " " + userName, Toast.LENGTH_SHORT).show();
            ChatTabFragment.blockCount++;
            blockCountButton.setText(Integer.toString(ChatTabFragment.blockCount));
            if (ChatTabFragment.following) {  // convert follow into block activity
                ChatTabFragment.following = false;
                followButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_unselected));
                // This restores the same follow icon that FollowButtonListener sets when
                // unfollowing, so both paths leave the follow button looking alike.
                followButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_follow_black, 0, 0);
                ChatTabFragment.decrementFollowCount();
                // followCount is clamped after the shared decrement so the follow count button
                // never shows a value below zero.
                if (ChatTabFragment.followCount < 0) ChatTabFragment.followCount = 0;
                followCountButton.setText(Integer.toString(ChatTabFragment.followCount));
            }
        }
    }
}
