package app.net.http.model;

/**
 * A name/value entry.
 */
public interface NameValueEntry extends NameValue {
}
