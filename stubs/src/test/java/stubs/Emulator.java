/*
 * Test helper: runs a suite's MIDlet in MicroEmulator's headless emulator inside the test JVM,
 * with the system class loader so that tests share the MIDlet's classes, and waits on its screens.
 */
package stubs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.function.Predicate;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class Emulator {

    private static boolean started;

    /**
     * Starts the MIDlet of the suite described by the JAD, as the emulator would; the emulator
     * itself is started once, with the extra arguments of the first call.
     */
    public static MIDlet start(String jad, String midletClass, String... args) throws Exception {
        if (!started) {
            started = true;
            String[] all = new String[args.length + 4];
            System.arraycopy(args, 0, all, 0, args.length);
            all[args.length] = "--usesystemclassloader";
            all[args.length + 1] = midletClass;
            all[args.length + 2] = "--propertiesjad";
            all[args.length + 3] = jad;
            Headless.main(all);
        } else {
            Suite.start(Class.forName(midletClass));
        }
        return MIDletBridge.getCurrentMIDlet();
    }

    public static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** Waits up to ten seconds for the display to show a screen of exactly the class. */
    public static <T> T await(final Class<T> type) throws InterruptedException {
        return type.cast(await(type.getName(), current -> current.getClass() == type));
    }

    /** Waits up to ten seconds for the display to show a screen of the title. */
    public static Displayable await(String title) throws InterruptedException {
        return await(title, current -> title.equals(current.getTitle()));
    }

    /** Waits up to ten seconds for the display to show a screen that passes the test. */
    public static Displayable await(String what, Predicate<Displayable> shown)
            throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable current = display() == null ? null : display().getCurrent();
            if (current != null && shown.test(current)) {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + what + " shown but "
                + (display() == null ? null : display().getCurrent()));
    }

    /** Starts the local web server on port 8080 unless one runs there already. */
    public static void startWebServer() throws IOException {
        try {
            new LocalWebServer(8080).start();
        } catch (BindException e) {
            // the README's server already runs
        }
    }

    /** The command that a screen or MIDlet keeps in the named field. */
    public static Command command(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Command) field.get(owner);
    }
}
