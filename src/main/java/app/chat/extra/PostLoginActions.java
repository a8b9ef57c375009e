package app.chat.extra;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.ixnoto.android.ui.ChatUI;
import org.ixnoto.android.ui.messages.listeners.OnMessageClickListener;

/**
 * What the app sets up once a user has signed in, as the application does at start for a user
 * already signed in: links tapped in chat messages open in a viewer.
 */
public class PostLoginActions {

    public static void run(final Context context) {
        ChatUI.getInstance().setOnMessageClickListener(new OnMessageClickListener() {
            @Override
            public void G(TextView textView, ClickableSpan clickableSpan) {
                URLSpan span = (URLSpan) clickableSpan;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                // started from the application context, not from an Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
