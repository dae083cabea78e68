/*
 * Stand-in for the JSR-211 content API, which MicroEmulator doesn't serve: told when an
 * invocation waits for its content handler.
 */
package javax.microedition.content;

public interface RequestListener {

    void invocationRequestNotify(ContentHandlerServer handler);
}
