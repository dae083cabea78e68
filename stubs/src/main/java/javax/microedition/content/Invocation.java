/*
 * Stand-in for the JSR-211 content API, which MicroEmulator doesn't serve: a request to handle
 * the content at a URL.
 */
package javax.microedition.content;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Invocation {

    public static final int OK = 5;

    public static final int CANCELLED = 6;

    private final String url;

    private String type;

    String id;

    String invokingAppName;

    String invokingID;

    int status;

    public Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    /**
     * The type a registered suffix gives, else the Content-Type the server sends without its
     * parameters.
     */
    public String findType() throws IOException {
        if (type == null) {
            type = Registry.typeOfSuffix(url);
        }
        if (type == null) {
            HttpConnection conn = (HttpConnection) Connector.open(url);
            try {
                conn.setRequestMethod(HttpConnection.HEAD);
                type = conn.getType();
            } finally {
                conn.close();
            }
            if (type == null) {
                throw new ContentHandlerException("No type for " + url);
            }
            if (type.indexOf(';') != -1) {
                type = type.substring(0, type.indexOf(';'));
            }
            type = type.trim();
        }
        return type;
    }

    public String getAction() {
        return null;
    }

    public String getID() {
        return id;
    }

    public String getInvokingAppName() {
        return invokingAppName;
    }

    /** The invoking suite isn't signed, so no authority vouches for it. */
    public String getInvokingAuthority() {
        return null;
    }

    public String getInvokingID() {
        return invokingID;
    }

    public Connection open(boolean timeouts) throws IOException {
        return Connector.open(url, Connector.READ, timeouts);
    }
}
