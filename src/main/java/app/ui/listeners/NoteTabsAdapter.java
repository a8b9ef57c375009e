/*
 * Supplies three pager pages with titles from tabTitles in matching order. Position 0 is
 * DisplayNotesFragment, 1 is TrendsFragment and 2 is ChatTabFragment.
 */
package app.ui.listeners;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.DisplayNotesFragment;

public  class NoteTabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public static final int[] tabTitles = new int[] {R.string.tab_nearby, R.string.tab_trends, R.string.tab_chat};
    public final Context context;

    public NoteTabsAdapter(Context context, androidx.fragment.app.FragmentManager mgr) {
        super(mgr);
        this.context = context;
    }

    @Override
    public int getCount() {
        // This fixed count must match both the length of tabTitles and the branches in getItem.
        return(3);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return(context.getResources().getString(tabTitles[position]));
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; FragmentPagerAdapter asks for one only when the
        // fragment manager doesn't already hold the page.
        if (position == 0) {
            return (new DisplayNotesFragment());
        } else if (position == 1) {
            return (new TrendsFragment());
        } else if (position == 2) {
            return (new ChatTabFragment());
        }
        return null;
    }
}
