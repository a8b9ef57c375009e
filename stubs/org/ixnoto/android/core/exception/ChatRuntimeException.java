// Stand-in replacement for the chat SDK: unchecked error handed to chat listeners and callbacks.
package org.ixnoto.android.core.exception;

public class ChatRuntimeException extends RuntimeException {

    public ChatRuntimeException(String message) {
        super(message);
    }

    public ChatRuntimeException(Throwable cause) {
        super(cause);
    }
}
