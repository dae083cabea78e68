/*
 * Stand-in for the JSR-211 content API, which MicroEmulator doesn't serve: thrown when no
 * handler takes a type or a class can't be registered.
 */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {

    public ContentHandlerException(String reason) {
        super(reason);
    }
}
