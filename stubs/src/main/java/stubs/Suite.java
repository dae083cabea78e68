/*
 * Stand-in glue for MicroEmulator, which can run only one MIDlet of a suite and has no call to
 * start one: finds the MIDlets the suite's MIDlet-n attributes list and starts one through the
 * emulator's own start routine, in place of the launcher or beside the MIDlet that runs.
 */
package stubs;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;

public class Suite {

    private static ClassLoader loader;

    /** MIDlet to the MIDlet class to start once it has exited. */
    private static final Hashtable next = new Hashtable();

    /**
     * Loads the named class when a MIDlet-n attribute lists it; the class loader is the one of
     * the suite's MIDlets.
     */
    public static Class midletClass(String name) throws ClassNotFoundException {
        for (int n = 1;; n++) {
            String attr = MIDletBridge.getAppProperty("MIDlet-" + n);
            if (attr == null) {
                throw new ClassNotFoundException(name + " is no MIDlet of this suite");
            }
            if (attr.substring(attr.lastIndexOf(',') + 1).trim().equals(name)) {
                return Class.forName(name, true, loader());
            }
        }
    }

    static synchronized ClassLoader loader() {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        if (current != null && !isLauncher(current)) {
            loader = current.getClass().getClassLoader();
        }
        return loader != null ? loader : Suite.class.getClassLoader();
    }

    static boolean isLauncher(MIDlet midlet) {
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        return context == null || context.isLauncher();
    }

    /**
     * Starts the MIDlet unless it is the one running: it replaces the launcher, or runs beside
     * another MIDlet of the suite, which stays on the display.
     */
    public static synchronized void start(Class midletClass) throws Exception {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        if (current != null && current.getClass() == midletClass) {
            return;
        }
        boolean replace = current == null || isLauncher(current);
        Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class,
                MIDletAccess.class);
        startMidlet.setAccessible(true);
        startMidlet.invoke(MIDletBridge.getMicroEmulator(), midletClass,
                replace ? MIDletBridge.getMIDletAccess(current) : null);
        if (!replace) {
            MIDletBridge.setCurrentMIDlet(current);
        }
    }

    /**
     * Ends a MIDlet that runs beside the current one without ending that one, where the emulator
     * would end the current MIDlet; EmulatorFixes calls it first in MIDlet.notifyDestroyed().
     */
    public static boolean destroyedBeside(MIDlet midlet) {
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        if (context == null || MIDletBridge.getCurrentMIDlet() == midlet) {
            return false;
        }
        MIDletBridge.destroyMIDletContext(context);
        return true;
    }

    /**
     * After a MIDlet's startApp: repaints the screen that its constructor may have set while it
     * was not yet current, which the emulator would show only at the next key.
     */
    public static void started() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access != null && access.getDisplayAccess() != null) {
            access.getDisplayAccess().repaint();
        }
    }

    /** Starts the MIDlet class once the MIDlet has exited, or now when no MIDlet runs. */
    public static void startAfter(MIDlet midlet, Class midletClass) throws Exception {
        if (midlet == null) {
            start(midletClass);
        } else {
            next.put(midlet, midletClass);
        }
    }

    /**
     * Last in MIDlet.notifyDestroyed() (see EmulatorFixes), when the emulator has ended the MIDlet
     * and started its launcher: starts the MIDlet class that waited for this exit.
     */
    public static void destroyed(MIDlet midlet) {
        Class midletClass = (Class) next.remove(midlet);
        try {
            if (midletClass != null) {
                start(midletClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
