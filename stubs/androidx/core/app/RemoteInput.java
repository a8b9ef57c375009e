// Stand-in for androidx.core (RemoteInput), written from the project's callers.
package androidx.core.app;

import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

/** A text input of a notification action, such as an inline reply; built into the platform one. */
public final class RemoteInput {

    private final String mResultKey;
    private final CharSequence mLabel;
    private final CharSequence[] mChoices;
    private final boolean mAllowFreeFormTextInput;
    private final int mEditChoicesBeforeSending;
    private final Bundle mExtras;
    private final Set<String> mAllowedDataTypes;

    /** The input with every setting given; the result key must not be null. */
    public RemoteInput(String resultKey, CharSequence label, CharSequence[] choices,
                boolean allowFreeFormTextInput, int editChoicesBeforeSending, Bundle extras,
                Set<String> allowedDataTypes) {
        mResultKey = resultKey;
        mLabel = label;
        mChoices = choices;
        mAllowFreeFormTextInput = allowFreeFormTextInput;
        mEditChoicesBeforeSending = editChoicesBeforeSending;
        mExtras = extras;
        mAllowedDataTypes = allowedDataTypes;
    }

    /** The results the system added to an intent sent by a remote-input action. */
    public static Bundle getResultsFromIntent(Intent intent) {
        return android.app.RemoteInput.getResultsFromIntent(intent);
    }

    android.app.RemoteInput toPlatform() {
        android.app.RemoteInput.Builder b = new android.app.RemoteInput.Builder(mResultKey)
                .setLabel(mLabel)
                .setChoices(mChoices)
                .setAllowFreeFormInput(mAllowFreeFormTextInput)
                .setEditChoicesBeforeSending(mEditChoicesBeforeSending)
                .addExtras(mExtras);
        for (String type : mAllowedDataTypes) {
            b.setAllowDataType(type, true);
        }
        return b.build();
    }
}
