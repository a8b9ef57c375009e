// Stand-in for androidx.fragment (FragmentActivity), written from the project's callers.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that hosts androidx fragments: its own lifecycle moves the fragments added to
 * {@link #getSupportFragmentManager()}.
 */
public class FragmentActivity extends Activity {

    private final FragmentManager mFragments = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike androidx, which restores the saved fragments from savedInstanceState in onCreate,
        // this stub ignores the saved state and only moves the fragments to CREATED.
        super.onCreate(savedInstanceState);
        mFragments.moveTo(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.moveTo(Fragment.ACTIVITY_CREATED);
        mFragments.moveTo(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.moveTo(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.moveTo(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.moveTo(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.moveTo(Fragment.INITIALIZING);
    }
}
