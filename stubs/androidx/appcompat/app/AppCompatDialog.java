// Stand-in for androidx.appcompat (AppCompatDialog), written from the project's callers.
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;

/** Base of the AppCompat dialogs. */
public class AppCompatDialog extends Dialog {

    public AppCompatDialog(Context context, int theme) {
        super(context, theme);
    }
}
