// Stand-in replacement for the chat SDK: a required field is missing from a stored record.
package org.ixnoto.android.core.exception;

public class ChatFieldNotFoundException extends Exception {

    public ChatFieldNotFoundException(String message) {
        super(message);
    }
}
