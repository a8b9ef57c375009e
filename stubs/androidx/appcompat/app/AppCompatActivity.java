// Stand-in for androidx.appcompat (AppCompatActivity), written from the project's callers.
package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

/**
 * A {@link FragmentActivity} whose action bar is a {@link Toolbar} from its layout. The options
 * menu the activity creates goes into that toolbar, its items and the up button reach
 * {@link #onOptionsItemSelected(MenuItem)}, and the activity title shows in it.
 */
public class AppCompatActivity extends FragmentActivity {

    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private boolean mMenuRebuildPosted;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void setSupportActionBar(Toolbar toolbar) {
        mToolbar = toolbar;
        if (toolbar == null) {
            mActionBar = null;
            return;
        }
        mActionBar = new ActionBar(this, toolbar);
        mActionBar.setWindowTitle(getTitle());
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
        invalidateOptionsMenu();
    }

    public ActionBar getSupportActionBar() {
        return mActionBar;
    }

    /** Called when the up button is pressed; goes to the parent activity when one is declared. */
    public boolean onSupportNavigateUp() {
        return onNavigateUp();
    }

    @Override
    public void invalidateOptionsMenu() {
        if (mToolbar == null) {
            super.invalidateOptionsMenu();
            return;
        }
        if (!mMenuRebuildPosted) {
            mMenuRebuildPosted = true;
            mHandler.post(this::rebuildToolbarMenu);
        }
    }

    private void rebuildToolbarMenu() {
        mMenuRebuildPosted = false;
        if (mToolbar == null || isFinishing()) {
            return;
        }
        Menu menu = mToolbar.getMenu();
        menu.clear();
        if (onCreateOptionsMenu(menu)) {
            onPrepareOptionsMenu(menu);
        } else {
            menu.clear();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home && mActionBar != null
                && (mActionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            return onSupportNavigateUp();
        }
        return false;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mActionBar != null) {
            mActionBar.setWindowTitle(title);
        }
    }
}
