// Stand-in for androidx.appcompat (ActionBar), written from the project's callers.
package androidx.appcompat.app;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

/**
 * The action bar of an {@link AppCompatActivity}, shown by the toolbar the activity set with
 * {@code setSupportActionBar}. The up button reaches the activity as the {@code android.R.id.home}
 * item.
 */
public class ActionBar {

    public static final int DISPLAY_SHOW_HOME = 0x2;
    public static final int DISPLAY_HOME_AS_UP = 0x4;
    public static final int DISPLAY_SHOW_TITLE = 0x8;

    private final AppCompatActivity mActivity;
    private final Toolbar mToolbar;
    private int mDisplayOptions = DISPLAY_SHOW_TITLE | DISPLAY_SHOW_HOME;
    private CharSequence mTitle;
    private boolean mTitleSet;

    /**
     * The library's ActionBar is abstract, and AppCompat provides the toolbar-backed
     * implementation; in this stub, the class itself is built around the toolbar.
     */
    ActionBar(AppCompatActivity activity, Toolbar toolbar) {
        mActivity = activity;
        mToolbar = toolbar;
        mTitle = toolbar.getTitle();
        mTitleSet = mTitle != null;
    }

    public int getDisplayOptions() {
        return mDisplayOptions;
    }

    public void setDisplayOptions(int options, int mask) {
        int old = mDisplayOptions;
        mDisplayOptions = (old & ~mask) | (options & mask);
        int changed = old ^ mDisplayOptions;
        if ((changed & DISPLAY_HOME_AS_UP) != 0) {
            updateUpButton();
        }
        if ((changed & DISPLAY_SHOW_TITLE) != 0) {
            mToolbar.setTitle((mDisplayOptions & DISPLAY_SHOW_TITLE) != 0 ? mTitle : null);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        setDisplayOptions(showHomeAsUp ? DISPLAY_HOME_AS_UP : 0, DISPLAY_HOME_AS_UP);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        setDisplayOptions(showTitle ? DISPLAY_SHOW_TITLE : 0, DISPLAY_SHOW_TITLE);
    }

    public void setTitle(CharSequence title) {
        mTitleSet = true;
        mTitle = title;
        if ((mDisplayOptions & DISPLAY_SHOW_TITLE) != 0) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * Shows the activity's title, unless the toolbar came with a title of its own: as with the
     * library, a toolbar whose title was set keeps it.
     */
    void setWindowTitle(CharSequence title) {
        if (mTitleSet) {
            return;
        }
        mTitle = title;
        if ((mDisplayOptions & DISPLAY_SHOW_TITLE) != 0) {
            mToolbar.setTitle(title);
        }
    }

    private void updateUpButton() {
        if ((mDisplayOptions & DISPLAY_HOME_AS_UP) == 0) {
            mToolbar.setNavigationIcon(null);
            mToolbar.setNavigationOnClickListener(null);
            return;
        }
        TypedArray a = mActivity.obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
        Drawable up = a.getDrawable(0);
        a.recycle();
        mToolbar.setNavigationIcon(up != null ? up : new ColorDrawable(Color.TRANSPARENT));
        // This stub uses a fixed English description, whereas the library takes it from its own
        // string resources.
        mToolbar.setNavigationContentDescription("Navigate up");
        mToolbar.setNavigationOnClickListener(v -> {
            Menu holder = new PopupMenu(mActivity, mToolbar).getMenu();
            MenuItem home = holder.add(Menu.NONE, android.R.id.home, Menu.NONE, "Navigate up");
            mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
        });
    }
}
