package app.net.http.impl;

import app.net.http.model.HttpStatusMessage;
import app.net.http.model.MessageEntity;
import app.net.http.model.StatusLine;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicStatusLine;

/**
 * Basic implementation of an HTTP response.
 */
public class BasicHttpResponse extends AbstractHttpMessage
        implements HttpStatusMessage {


    /**
     * The status line, if set.
     */
    public StatusLine statusline;

    /**
     * The protocol version, if set.
     */
    public ProtocolVersion ver;

    /**
     * The status code.
     */
    public int code;

    /**
     * The reason phrase, if set.
     */
    public String reason;

    /**
     * The response entity, if set.
     */
    public MessageEntity entity;


    /**
     * Returns the status line, building it lazily from the protocol version,
     * status code and reason phrase if it has not been set.
     *
     * @return the status line
     */

    public StatusLine getStatusLine() {

        // Built once and cached, so later changes to ver, code or reason are ignored until
        // statusline is set back to null.
        if (statusline == null) {
            // fall back to the default protocol version
            ProtocolVersion pv = this.ver;
            // A missing protocol version falls back to HttpVersion.p.
            if (pv == null) {
                pv = HttpVersion.p;
            }
            String reason = this.reason;
            if (reason == null) {
                reason = null;
            }
            statusline = new BasicStatusLine(pv, this.code, reason);
        }

        return statusline;
    }


    @Override
    public ProtocolVersion getProtocolVersion() {
        return ver;
    }


    @Override
    public String toString() {

        StringBuilder buf = new StringBuilder();
        // This call also builds and caches the status line if it is unset.
        buf.append(getStatusLine());
        buf.append(' ');
        buf.append(headers);

        // The entity is appended only when set, so a response without one ends after the headers.
        if (entity != null) {
            buf.append(' ');
            buf.append(entity);
        }
        return buf.toString();
    } // toString


}
