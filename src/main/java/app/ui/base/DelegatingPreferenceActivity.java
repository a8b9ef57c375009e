package app.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import c.b.c.n_2;
import c.b.c.o;

/**
 * PreferenceActivity that forwards its lifecycle and content calls to a delegate.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    public n_2 delegate;

    /**
     * Created on first use and then reused, so every forwarded call reaches the same delegate.
     */
    public final n_2 getDelegate() {
        if (delegate == null) {
            delegate = new o(this, null, null, this);
        }
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both delegate calls run before super.onCreate; keep this order when adding steps.
        getDelegate().k();
        getDelegate().n(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().q();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().p(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().o();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The content goes only through the delegate, and the platform version is never called.
        getDelegate().w(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().x(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().y(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().c(view, params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().m(newConfig);
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().C(title);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // The delegate supplies the inflater, so menus inflate through it.
        return getDelegate().i();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().t();
    }

    @Override
    public void invalidateOptionsMenu() {
        // The delegate handles menu invalidation instead of the platform version.
        getDelegate().l();
    }

}
