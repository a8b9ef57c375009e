package app.net.http.model;

/**
 * Represents the status line of an HTTP response.
 */
public interface StatusLine {


    /**
     * Returns the status code from this status line.
     *
     * @return the status code
     */
    int getStatusCode();

}
