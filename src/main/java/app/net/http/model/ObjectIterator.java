package app.net.http.model;

import java.util.Iterator;

/**
 * An {@link Iterator} over elements of any type.
 */
public interface ObjectIterator extends Iterator<Object> {

}
