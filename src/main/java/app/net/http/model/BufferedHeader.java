package app.net.http.model;

import org.apache.http.util.CharArrayBuffer;

/**
 * A header entry whose content is available as a character buffer.
 */
public interface BufferedHeader
        extends NameValueEntry {


    /**
     * Obtains a character buffer with the header.
     */
    CharArrayBuffer getBuffer();

}
