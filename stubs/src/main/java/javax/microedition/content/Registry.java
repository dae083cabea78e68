/*
 * Stand-in for the JSR-211 content API, which MicroEmulator doesn't serve. Handlers of the
 * running suite come from register calls and from the suite's MicroEdition-Handler-n attributes
 * ("class, types, suffixes", lists separated by spaces); invoke queues the invocation for the
 * handler of its type and, when the handler is another MIDlet, starts it once the invoker exits.
 */
package javax.microedition.content;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import stubs.Suite;

public class Registry {

    private static final String HANDLER_ATTRIBUTE = "MicroEdition-Handler-";

    /** Type to the class name of its handler. */
    private static final Hashtable handlers = new Hashtable();

    /** Suffix to type. */
    private static final Hashtable suffixTypes = new Hashtable();

    /** Handler class name to its ContentHandlerServer. */
    private static final Hashtable servers = new Hashtable();

    private final String id;

    private Registry(String id) {
        this.id = id;
    }

    public static Registry getRegistry(String classname) {
        return new Registry(classname);
    }

    /**
     * The action names aren't used here; any array or null is taken.
     */
    public ContentHandlerServer register(String classname, String[] types, String[] suffixes,
            String[] actions, Object[] actionnames, String ID, String[] accessAllowed)
            throws ClassNotFoundException {
        Suite.midletClass(classname);
        for (int i = 0; types != null && i < types.length; i++) {
            handlers.put(types[i], classname);
            for (int j = 0; suffixes != null && j < suffixes.length; j++) {
                suffixTypes.put(suffixes[j], types[i]);
            }
        }
        return server(classname);
    }

    /**
     * Queues the invocation for its handler and returns true when that handler is another MIDlet,
     * which starts once the calling MIDlet has exited.
     */
    public boolean invoke(Invocation invocation) throws IOException {
        String type = invocation.findType();
        String handler = (String) handlers.get(type);
        if (handler == null) {
            handler = attribute(type, 1);
        }
        if (handler == null) {
            throw new ContentHandlerException("No handler for " + type);
        }
        Class handlerClass;
        try {
            handlerClass = Suite.midletClass(handler);
        } catch (ClassNotFoundException e) {
            throw new ContentHandlerException(e.getMessage());
        }
        MIDlet invoker = MIDletBridge.getCurrentMIDlet();
        invocation.id = handler;
        invocation.invokingID = id;
        invocation.invokingAppName = MIDletBridge.getAppProperty("MIDlet-Name");
        server(handler).queue(invocation);
        if (invoker != null && invoker.getClass() == handlerClass) {
            return false;
        }
        try {
            Suite.startAfter(invoker, handlerClass);
        } catch (Exception e) {
            throw new ContentHandlerException(e.toString());
        }
        return true;
    }

    static String typeOfSuffix(String url) {
        String suffix = url.substring(url.lastIndexOf('/') + 1);
        if (suffix.indexOf('.') == -1) {
            return null;
        }
        suffix = suffix.substring(suffix.lastIndexOf('.'));
        String type = (String) suffixTypes.get(suffix);
        return type != null ? type : attribute(suffix, 2);
    }

    /**
     * Looks through the MicroEdition-Handler-n attributes for one that lists the value in field
     * 1 (types) or 2 (suffixes); returns its class name for types, its first type for suffixes.
     */
    private static String attribute(String value, int field) {
        String attr;
        for (int n = 1; (attr = MIDletBridge.getAppProperty(HANDLER_ATTRIBUTE + n)) != null; n++) {
            String[] fields = (attr + ", , ").split(",");
            if ((" " + fields[field].trim() + " ").indexOf(" " + value + " ") != -1) {
                return field == 1 ? fields[0].trim() : fields[1].trim().split(" ")[0];
            }
        }
        return null;
    }

    private static synchronized ContentHandlerServer server(String classname) {
        ContentHandlerServer server = (ContentHandlerServer) servers.get(classname);
        if (server == null) {
            server = new ContentHandlerServer();
            servers.put(classname, server);
        }
        return server;
    }
}
