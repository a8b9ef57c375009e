// Stand-in replacement for the chat SDK's UI (called members only): the sign-in screen. It leads to
// phone sign-in (ChatVerifyPhoneActivity) or to e-mail sign-up (ChatSignUpActivity); when either
// ends signed in, this screen ends with RESULT_OK.
package org.ixnoto.android.ui.login.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.garranix.ripple.R;

public class AuthenticationActivity extends AppCompatActivity {

    public static final int REQUEST_CODE_PHONE_SIGN_IN = 200;
    public static final int REQUEST_CODE_EMAIL_SIGN_UP = 201;

    public Button phoneSignInButton;
    public Button emailSignUpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        phoneSignInButton = findViewById(R.id.phone_sign_in);
        emailSignUpButton = findViewById(R.id.email_sign_up);

        phoneSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AuthenticationActivity.this, ChatVerifyPhoneActivity.class),
                        REQUEST_CODE_PHONE_SIGN_IN);
            }
        });
        emailSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AuthenticationActivity.this, ChatSignUpActivity.class),
                        REQUEST_CODE_EMAIL_SIGN_UP);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE_PHONE_SIGN_IN || requestCode == REQUEST_CODE_EMAIL_SIGN_UP)
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
