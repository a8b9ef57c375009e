package app.net.http.model;

/**
 * A pair of strings.
 */
public interface StringPair {


    /**
     * Obtains the first string.
     *
     * @return the first string
     */
    String getFirst();

    /**
     * Obtains the second string.
     *
     * @return the second string
     */
    String getSecond();

}
