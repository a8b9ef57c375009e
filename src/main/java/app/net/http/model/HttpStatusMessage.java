package app.net.http.model;

import org.apache.http.HttpMessage;

/**
 * Represents an HTTP response message.
 */
public interface HttpStatusMessage extends HttpMessage {
}
