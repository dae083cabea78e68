/*
 * Stand-in for the JSR-211 content API, which MicroEmulator doesn't serve: the queue of
 * invocations that wait for one handler class. It outlives the handler MIDlet, so a request
 * queued before the MIDlet starts reaches the listener it sets; a listener whose MIDlet has
 * ended gets no more requests.
 */
package javax.microedition.content;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public class ContentHandlerServer {

    private final Vector requests = new Vector();

    private RequestListener listener;

    public void setListener(RequestListener listener) {
        this.listener = listener;
        notifyListener();
    }

    /**
     * Returns the oldest waiting invocation, or null when none waits and wait is false.
     */
    public Invocation getRequest(boolean wait) {
        synchronized (requests) {
            while (wait && requests.isEmpty()) {
                try {
                    requests.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (requests.isEmpty()) {
                return null;
            }
            Invocation invocation = (Invocation) requests.elementAt(0);
            requests.removeElementAt(0);
            return invocation;
        }
    }

    /**
     * Sets the invocation's status. No response goes back to an invoker here, so the handler
     * never has to exit for one and false is returned.
     */
    public boolean finish(Invocation invocation, int status) {
        invocation.status = status;
        return false;
    }

    void queue(Invocation invocation) {
        synchronized (requests) {
            requests.addElement(invocation);
            requests.notifyAll();
        }
        notifyListener();
    }

    private void notifyListener() {
        final RequestListener current = listener;
        if (current instanceof MIDlet && MIDletBridge.getMIDletContext((MIDlet) current) == null) {
            return;
        }
        if (current != null && !requests.isEmpty()) {
            new Thread() {
                public void run() {
                    current.invocationRequestNotify(ContentHandlerServer.this);
                }
            }.start();
        }
    }
}
