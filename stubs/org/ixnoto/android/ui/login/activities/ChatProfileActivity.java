// Stand-in replacement for the chat SDK's UI (called members only): the logged user's profile
// (name, phone number and e-mail address).
package org.ixnoto.android.ui.login.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garranix.ripple.R;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class ChatProfileActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView nameText;
    public TextView phoneText;
    public TextView emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_profile);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameText = findViewById(R.id.chat_profile_name);
        phoneText = findViewById(R.id.chat_profile_phone);
        emailText = findViewById(R.id.chat_profile_email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IChatUser user = ChatManager.getInstance().getLoggedUser();
        if (user == null) {
            Toast.makeText(this, R.string.user_not_logged_in, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        nameText.setText(user.getFullName() != null ? user.getFullName() : "");
        phoneText.setText(user.getPhoneNumber() != null ? user.getPhoneNumber() : "");
        emailText.setText(user.getEmail() != null ? user.getEmail() : "");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
