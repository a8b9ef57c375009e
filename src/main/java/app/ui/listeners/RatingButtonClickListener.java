/*
 * Click listener for the rating button that only shows a short toast with the click_rating_button
 * string.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;

public class RatingButtonClickListener implements View.OnClickListener {

    public final ChatTabFragment fragment;

    public RatingButtonClickListener(ChatTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(fragment.getContext(), R.string.click_rating_button, Toast.LENGTH_SHORT).show();
    }
}
