// Stand-in for androidx.appcompat (AppCompatDelegate), written from the project's callers.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Lets any activity take the AppCompat calls: content, title, menus and lifecycle are forwarded
 * here. The app-wide night mode is kept here too.
 */
public abstract class AppCompatDelegate {

    public static final int MODE_NIGHT_NO = 1;

    /**
     * The mode is ignored, so night mode never changes. Androidx stores the default and applies it
     * to running AppCompat activities.
     */
    public static void setDefaultNightMode(int mode) {
    }

    public static AppCompatDelegate create(Activity activity, AppCompatCallback callback) {
        return new ActivityDelegate(activity);
    }

    AppCompatDelegate() {
    }

    public abstract void installViewFactory();

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onPostCreate(Bundle savedInstanceState);

    public abstract void onPostResume();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void setContentView(int resId);

    public abstract void setContentView(View view);

    public abstract void setContentView(View view, ViewGroup.LayoutParams params);

    public abstract void addContentView(View view, ViewGroup.LayoutParams params);

    public abstract void setTitle(CharSequence title);

    public abstract MenuInflater getMenuInflater();

    public abstract void invalidateOptionsMenu();

    /** Puts the content straight into the activity's window. */
    private static final class ActivityDelegate extends AppCompatDelegate {
        private final Activity mActivity;
        private MenuInflater mMenuInflater;

        ActivityDelegate(Activity activity) {
            mActivity = activity;
        }

        /**
         * No inflater factory is installed, so layouts keep platform widgets. Androidx swaps in
         * AppCompat ones such as AppCompatTextView.
         */
        @Override
        public void installViewFactory() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onPostResume() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void setContentView(int resId) {
            mActivity.getWindow().setContentView(resId);
        }

        @Override
        public void setContentView(View view) {
            mActivity.getWindow().setContentView(view);
        }

        @Override
        public void setContentView(View view, ViewGroup.LayoutParams params) {
            mActivity.getWindow().setContentView(view, params);
        }

        @Override
        public void addContentView(View view, ViewGroup.LayoutParams params) {
            mActivity.getWindow().addContentView(view, params);
        }

        @Override
        public void setTitle(CharSequence title) {
            mActivity.getWindow().setTitle(title);
        }

        @Override
        public MenuInflater getMenuInflater() {
            if (mMenuInflater == null) {
                mMenuInflater = new MenuInflater(mActivity);
            }
            return mMenuInflater;
        }

        @Override
        public void invalidateOptionsMenu() {
            mActivity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        }
    }
}
