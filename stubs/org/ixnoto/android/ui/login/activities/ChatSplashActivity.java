// Stand-in replacement for the chat SDK's UI (called members only): the splash screen. A signed-in
// user goes straight on to the screen getTargetActivityClass() names; anyone else signs in first on
// AuthenticationActivity, and the splash closes if they leave it without signing in.
package org.ixnoto.android.ui.login.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public abstract class ChatSplashActivity extends AppCompatActivity {

    public static final int REQUEST_CODE_SIGN_IN = 100;

    /**
     * The activity shown once the splash ends.
     */
    public abstract Class<?> getTargetActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));

        if (savedInstanceState == null) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                openTargetActivity();
            } else {
                startActivityForResult(new Intent(this, AuthenticationActivity.class), REQUEST_CODE_SIGN_IN);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == RESULT_OK && FirebaseAuth.getInstance().getCurrentUser() != null) {
                openTargetActivity();
            } else {
                finish();
            }
        }
    }

    private void openTargetActivity() {
        startActivity(new Intent(this, getTargetActivityClass()));
        finish();
    }
}
