package app.net.http.model;

import org.apache.http.HttpRequest;

/**
 * Represents an HTTP request message.
 */
public interface HttpRequestMessage extends HttpRequest {
}
