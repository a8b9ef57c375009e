// Stand-in for Material Components (tabs.TabLayout), written from the project's callers.
package com.google.android.material.tabs;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one text view each. Bound to a ViewPager, it holds one tab per page titled by
 * the adapter, selects the tab of the pager's current page, and a tapped tab switches the pager.
 */
public class TabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selectedTab;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }
    };
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Scroll progress is ignored, so no indicator follows the swipe. Material Components
        // slides its selection indicator between tabs as the pager scrolls.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Tab tab = getTabAt(position);
            if (tab != null) {
                selectTabInternal(tab);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tabStrip.addView(tab.view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        if (selectedTab == null) {
            selectTabInternal(tab);
        }
    }

    /**
     * Removed tabs keep their position and their link to this layout. In Material Components each
     * removed tab is reset to position -1 and detached, and selecting a detached tab throws.
     */
    public void removeAllTabs() {
        tabs.clear();
        tabStrip.removeAllViews();
        selectedTab = null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return (index < 0 || index >= tabs.size()) ? null : tabs.get(index);
    }

    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }
        viewPager = pager;
        pagerAdapter = pager != null ? pager.getAdapter() : null;
        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
        }
        if (pagerAdapter != null) {
            pagerAdapter.registerDataSetObserver(adapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(newTab().setText(pagerAdapter.getPageTitle(i)));
        }
        if (viewPager != null && count > 0) {
            Tab current = getTabAt(viewPager.getCurrentItem());
            if (current != null) {
                selectTabInternal(current);
            }
        }
    }

    /**
     * Only the selected state of the text views changes. Nothing scrolls the strip to the tab, and
     * no tab-selected listeners are called, unlike Material Components.
     */
    private void selectTabInternal(Tab tab) {
        if (selectedTab != null) {
            selectedTab.view.setSelected(false);
        }
        selectedTab = tab;
        tab.view.setSelected(true);
    }

    /** One tab: its text, its position and its optional badge. */
    public class Tab {
        private final TextView view;
        private CharSequence text;
        private BadgeDrawable badge;
        int position = -1;

        Tab() {
            view = new TextView(TabLayout.this.getContext());
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            view.setText(text);
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public void select() {
            selectTabInternal(this);
            if (viewPager != null && position >= 0) {
                viewPager.setCurrentItem(position);
            }
        }

        /**
         * The badge is only kept and never drawn. In Material Components it is created for the
         * tab's context and shown over the tab; removing it also takes it off the view.
         */
        public BadgeDrawable getOrCreateBadge() {
            if (badge == null) {
                badge = new BadgeDrawable();
            }
            return badge;
        }

        public BadgeDrawable getBadge() {
            return badge;
        }

        public void removeBadge() {
            badge = null;
        }
    }
}
