package com.garranix.ripple.init;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.intro.OnBoardingActivity;

import app.cache.RippleUtil;

import app.preferences.AppPreferences;

import org.ixnoto.android.ui.login.activities.ChatSplashActivity;

public class SplashActivity extends ChatSplashActivity {

    // Which Activity should be shown once the splash ends?
    @Override
    public Class<?> getTargetActivityClass() {
        // Read on every call rather than stored, so the result follows the current preference
        // state.
        boolean showIntro = RippleUtil.shouldShowIntro(getApplicationContext());

        if(showIntro) {
            // return the intro class
            return OnBoardingActivity.class;
        }

        // the introduction has been completed, so show the main screen.
        return MainActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // warn the user that they may not have a network connection
        if(AppPreferences.getNetworkStatus(getApplicationContext()) == 0) {
            Toast.makeText(getApplicationContext(), R.string.warning_no_network, Toast.LENGTH_SHORT).show();
        }
    }
}
