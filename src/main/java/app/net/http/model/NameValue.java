package app.net.http.model;

/**
 * A name/value pair.
 */
public interface NameValue {


    /**
     * Obtains the name.
     *
     * @return the name
     */
    String getName();

    /**
     * Obtains the value.
     *
     * @return the value
     */
    String getValue();

}
