/*
 * Test helper: runs a suite's MIDlet in MicroEmulator's headless emulator inside the test JVM,
 * with the system class loader so that tests share the MIDlet's classes, and waits on its screens.
 */
package stubs;

import java.lang.reflect.Field;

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
    public static <T> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable current = display() == null ? null : display().getCurrent();
            if (current != null && current.getClass() == type) {
                return type.cast(current);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + type.getName() + " shown but "
                + (display() == null ? null : display().getCurrent()));
    }

    /** Waits up to ten seconds for the display to show a screen of the title. */
    public static Displayable await(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable current = display() == null ? null : display().getCurrent();
            if (current != null && title.equals(current.getTitle())) {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + title + " shown");
    }

    /** The command that a screen or MIDlet keeps in the named field. */
    public static Command command(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Command) field.get(owner);
    }
}
