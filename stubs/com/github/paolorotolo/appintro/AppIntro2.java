// Stand-in for AppIntro (com.github.paolorotolo.appintro.AppIntro2), written from the project's callers.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * An intro screen: the added slides are shown one at a time in a ViewPager, with Skip at the
 * bottom left and Next (Done on the last slide) at the bottom right. Skip and Done call
 * {@link #onSkipPressed} and {@link #onDonePressed} with the current slide; a change of slide
 * calls {@link #onSlideChanged}.
 */
public abstract class AppIntro2 extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plain text buttons and no page indicator are built here; AppIntro2 uses its own layout
        // with an indicator of the slides.
        FrameLayout root = new FrameLayout(this);

        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        nextButton = new Button(this);
        nextButton.setText("Next");
        doneButton = new Button(this);
        doneButton.setText("Done");
        View spacer = new View(this);
        bottomBar.addView(skipButton);
        bottomBar.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1f));
        bottomBar.addView(nextButton);
        bottomBar.addView(doneButton);
        root.addView(bottomBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(currentSlide());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on without asking the slide; AppIntro first checks a slide that sets a
                // policy and stays on it while the policy is not met.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(currentSlide());
            }
        });

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Fragment oldSlide = slideAt(currentPosition);
                currentPosition = position;
                updateButtons();
                onSlideChanged(oldSlide, slideAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        updateButtons();
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pagerAdapter.notifyDataSetChanged();
        updateButtons();
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Asks for slides to fade into each other; the stand-in pager switches at once. */
    public void setFadeAnimation() {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    private Fragment slideAt(int position) {
        return (position >= 0 && position < slides.size()) ? slides.get(position) : null;
    }

    private Fragment currentSlide() {
        return slideAt(pager.getCurrentItem());
    }

    private void updateButtons() {
        boolean last = slides.isEmpty() || pager.getCurrentItem() >= slides.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
