/*
 * Bridges a framework PreferenceActivity to an AppCompatDelegate, so that AppCompat view
 * inflation, menus and title handling apply to a preference screen. Each lifecycle override calls
 * both the superclass and the delegate. Every content-view call goes only to the delegate, which
 * then owns the window's content. The delegate is created lazily by getDelegate, so whichever
 * override runs first still gets the same instance.
 */
package app.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * PreferenceActivity that forwards its lifecycle and content calls to a delegate.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    /**
     * Public and non-final, so other code can replace it; getDelegate creates a new one only while
     * this is null.
     */
    public AppCompatDelegate delegate;

    /**
     * Passes a null callback to AppCompatDelegate.create, so no AppCompatCallback receives the
     * delegate's events.
     */
    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // installViewFactory must run before super.onCreate so that the delegate's factory is in
        // place before any view is inflated; the delegate's own onCreate also comes before the
        // framework's setup.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The superclass is not called, so the delegate places this layout rather than the
        // framework window.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Only the title is forwarded to the delegate; the color argument reaches the superclass
        // alone.
        getDelegate().setTitle(title);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Menus inflated through this inflater come from the delegate, so they get AppCompat
        // inflation behavior.
        return getDelegate().getMenuInflater();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void invalidateOptionsMenu() {
        // Does not call super, so the options menu is rebuilt by the delegate alone.
        getDelegate().invalidateOptionsMenu();
    }

}
