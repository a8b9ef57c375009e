package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

/**
 * Toggles blocking the tag, the mirror of FollowButtonListener. Both share the static flags and
 * counters on ChatTabFragment.
 */
public class BlockButtonListener2 implements View.OnClickListener {
    public final ChatTabFragment fragment;
    public final String tag;
    public final MaterialButton blockButton;
    public final MaterialButton followButton;
    public final MaterialButton followCountButton;
    public final MaterialButton blockCountButton;

    public BlockButtonListener2(
            ChatTabFragment fragment,
            MaterialButton blockButton, String tag,
            MaterialButton blockCountButton, MaterialButton followButton,
            MaterialButton followCountButton) {
        this.fragment = fragment;
        this.blockButton = blockButton;
        this.tag = tag;
        this.blockCountButton = blockCountButton;
        this.followButton = followButton;
        this.followCountButton = followCountButton;
    }

    @Override
    public void onClick(View view) {  // if wish to block, turn on button; otherwise revert to no block
        if (ChatTabFragment.blocking) {
            ChatTabFragment.blocking = false;
            blockButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_unselected));
            Toast.makeText(fragment.getContext(),
                    fragment.getResources().getString(R.string.unblock) + " " + tag, Toast.LENGTH_SHORT).show();
            ChatTabFragment.pendingRating--; // pendingRating tracks the number blocked
            // Floor at zero so the block badge never shows a negative count.
            if (ChatTabFragment.pendingRating < 0) ChatTabFragment.pendingRating = 0;
            blockCountButton.setText(Integer.toString(ChatTabFragment.pendingRating));
        } else {
            ChatTabFragment.blocking = true;
            blockButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_selected));
            Toast.makeText(fragment.getContext(),
                    fragment.getResources().getString(R.string.block) + " " + tag, Toast.LENGTH_SHORT).show();
            ChatTabFragment.pendingRating++; // pendingRating tracks the number blocked
            blockCountButton.setText(Integer.toString(ChatTabFragment.pendingRating));
            // Blocking cancels an active follow and reverses what the follow path did: flag,
            // colour, icon and count. Unlike the follow path, it leaves followingTags untouched.
            if (ChatTabFragment.following) {  // convert follow into block activity
                ChatTabFragment.following = false;
                followButton.setBackgroundColor(fragment.getResources().getColor(R.color.button_unselected));
                followButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_follow_black, 0, 0);
                ChatTabFragment.decrementPending();
                if (ChatTabFragment.pendingCount < 0) ChatTabFragment.pendingCount = 0;
                followCountButton.setText(Integer.toString(ChatTabFragment.pendingCount));
            }
        }
    }
}
