// Stand-in replacement for the chat SDK: string checks.
package org.ixnoto.android.utils;

import android.util.Patterns;

public class StringUtils {

    /**
     * True for a non-null, non-empty string (callers trim first where blanks matter).
     */
    public static boolean isValid(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
