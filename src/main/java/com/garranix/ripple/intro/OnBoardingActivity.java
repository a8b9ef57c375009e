/*
 * Runs the app's onboarding slideshow on top of AppIntro2 and decides where the user lands
 * afterwards. onCreate reads the launching intent to set introLaunchedByUser. When the intro was
 * not requested by the user, it either forwards straight to MainActivity or records that the intro
 * has been seen, and then it builds eleven slides with addSlides. The Skip and Done buttons both
 * end in exitIntro, which reads the same flag: an intro opened by the user just closes, returning
 * to the screen beneath it, while an automatic one replaces itself with MainActivity.
 */
package com.garranix.ripple.intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatDelegate;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntro2Fragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.github.paolorotolo.appintro.model.SliderPagerBuilder;
import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;

import app.cache.RippleUtil;

public class OnBoardingActivity extends AppIntro2
{
    /* Set when the intro screens were launched by the user, as opposed to being shown automatically at startup. */
    public boolean introLaunchedByUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // the intro may have been opened by the user, in which case we set a flag.
        Intent receivedIntent = getIntent();
        // The literal is the receiver of equalsIgnoreCase, so an intent with no EXTRA_TEXT yields
        // false instead of throwing; any casing counts, for example "Called_By_User".
        if((receivedIntent != null) && ("called_by_user").equalsIgnoreCase(receivedIntent.getStringExtra(Intent.EXTRA_TEXT))) {
            introLaunchedByUser = true;
        } else {
            // Assigned on both branches so the flag reflects only the intent that started this
            // instance.
            introLaunchedByUser = false;
        }

        // Only the automatic launch is gated and recorded; an intro requested by the user always
        // shows its slides and leaves the stored preference untouched.
        if (!introLaunchedByUser) {
            // shown at launch of the app, we double check if we are supposed to still show the intro.
            if (!RippleUtil.shouldShowIntro(getApplicationContext())) {
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                // finish() together with the return below skips both the preference write and
                // addSlides, so no slides are built for an activity that is already closing.
                finish();

                return;
            }

            // the intro is being shown now, so it is not to be shown automatically again.
            Context applicationContext = getApplicationContext();
            // The preferences file name comes from the ripple_store string resource and is opened
            // private to the app.
            SharedPreferences ripplePrefs = applicationContext.getSharedPreferences(applicationContext.getString(R.string.ripple_store), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = ripplePrefs.edit();
            // Written in onCreate, before any slide is seen, so leaving the intro part-way through
            // still counts as having shown it; apply() saves in the background without blocking
            // the UI thread.
            editor.putBoolean("show_intro_on_start", false);
            editor.apply();
        }

        // Reached on both the automatic path and the path opened by the user.
        addSlides();
    }

    /**
     * Called when the user presses the Skip button (bottom left)
     */
    @Override
    public void onSkipPressed(Fragment currentFragment)
    {
        // The superclass handling runs first, then exitIntro routes the user the same way as Done.
        super.onSkipPressed(currentFragment);

        exitIntro();
    }

    /**
     * Called when the user presses the Done button (bottom right)
     */
    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        super.onDonePressed(currentFragment);

        exitIntro();
    }

    // called when slides are changed, or when the user swipes
    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment)
    {
        // Only defers to AppIntro2; no per-slide behaviour is attached.
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * Shared exit path for Skip and Done; the branch depends solely on introLaunchedByUser as set
     * in onCreate.
     */
    public final void exitIntro() {
        if(introLaunchedByUser) {
            // we simply finish this screen, leaving the user in place
            this.finish();
        } else { // redirect to the MainActivity
            Intent mainIntent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
            // removed instead of a second copy being stacked on top; NEW_TASK is set alongside it.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            // Finished after the launch so this intro does not stay in the back stack beneath
            // MainActivity.
            this.finish();
        }
    }

    /**
     * Builds eleven pages, each with a title and description string, a drawable and the same
     * teal_200 background.
     */
    public final void addSlides() {
        SliderPage sliderPage1 = new SliderPagerBuilder()
                .title(getString(R.string.slide_1_top_text))
                .description(getString(R.string.slide_1_down_text))
                .imageDrawable(R.drawable.hyperlocal_economy_trans)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage2 = new SliderPagerBuilder()
                .title(getString(R.string.slide_2_top_text))
                .description(getString(R.string.slide_2_down_text))
                .imageDrawable(R.drawable.location_awareness_trans)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage3 = new SliderPagerBuilder()
                .title(getString(R.string.slide_3_top_text))
                .description(getString(R.string.slide_3_down_text))
                .imageDrawable(R.drawable.conversations_trans)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage4 = new SliderPagerBuilder()
                .title(getString(R.string.slide_4_top_text))
                .description(getString(R.string.slide_4_down_text))
                .imageDrawable(R.drawable.on_the_move_trans)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage5 = new SliderPagerBuilder()
                .title(getString(R.string.slide_5_top_text))
                .description(getString(R.string.slide_5_down_text))
                .imageDrawable(R.drawable.how_it_works)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage6 = new SliderPagerBuilder()
                .title(getString(R.string.slide_6_top_text))
                .description(getString(R.string.slide_6_down_text))
                .imageDrawable(R.drawable.your_localities)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage7 = new SliderPagerBuilder()
                .title(getString(R.string.slide_7_top_text))
                .description(getString(R.string.slide_7_down_text))
                .imageDrawable(R.drawable.local_services)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage8 = new SliderPagerBuilder()
                .title(getString(R.string.slide_8_top_text))
                .description(getString(R.string.slide_8_down_text))
                .imageDrawable(R.drawable.local_trust)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage9 = new SliderPagerBuilder()
                .title(getString(R.string.slide_9_top_text))
                .description(getString(R.string.slide_9_down_text))
                .imageDrawable(R.drawable.local_influence)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage10 = new SliderPagerBuilder()
                .title(getString(R.string.slide_10_top_text))
                .description(getString(R.string.slide_10_down_text))
                .imageDrawable(R.drawable.wider_reach)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        SliderPage sliderPage11 = new SliderPagerBuilder()
                .title(getString(R.string.slide_11_top_text))
                .description(getString(R.string.slide_11_down_text))
                .imageDrawable(R.drawable.insights)
                .bgColor(getApplicationContext().getResources().getColor(R.color.teal_200))
                .build();

        // The addSlide calls set the swipe order, so a new page must be added at the matching
        // position in this sequence.
        addSlide(AppIntro2Fragment.newInstance(sliderPage1));
        addSlide(AppIntro2Fragment.newInstance(sliderPage2));
        addSlide(AppIntro2Fragment.newInstance(sliderPage3));
        addSlide(AppIntro2Fragment.newInstance(sliderPage4));
        addSlide(AppIntro2Fragment.newInstance(sliderPage5));
        addSlide(AppIntro2Fragment.newInstance(sliderPage6));
        addSlide(AppIntro2Fragment.newInstance(sliderPage7));
        addSlide(AppIntro2Fragment.newInstance(sliderPage8));
        addSlide(AppIntro2Fragment.newInstance(sliderPage9));
        addSlide(AppIntro2Fragment.newInstance(sliderPage10));
        addSlide(AppIntro2Fragment.newInstance(sliderPage11));

        // hide the status bar
        showStatusBar(false);

        // Switches page transitions to the library's fade effect.
        setFadeAnimation();
    }
}
