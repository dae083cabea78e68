/*
 * Stand-in for the push alarms MicroEmulator lacks (its PushRegistry.registerAlarm only throws
 * ConnectionNotFoundException). Given to the emulator with --impl stubs.AlarmRegistry: keeps one
 * alarm per MIDlet and starts that MIDlet when the alarm falls due. Push connections stay
 * unsupported.
 */
package stubs;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class AlarmRegistry
        implements PushRegistryDelegate, Implementation, ImplementationInitialization {

    private final Timer timer = new Timer(true);

    /** MIDlet class name to its pending Alarm. */
    private final Hashtable alarms = new Hashtable();

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /**
     * Returns the time of the alarm this one replaces, or 0; a time of 0 only removes it.
     */
    public long registerAlarm(String midlet, long time) throws ClassNotFoundException {
        Class midletClass = Suite.midletClass(midlet);
        synchronized (alarms) {
            Alarm previous = (Alarm) alarms.remove(midlet);
            if (previous != null) {
                previous.cancel();
            }
            if (time != 0) {
                Alarm alarm = new Alarm(midletClass, time);
                alarms.put(midlet, alarm);
                timer.schedule(alarm, new Date(time));
            }
            return previous == null ? 0 : previous.time;
        }
    }

    private class Alarm extends TimerTask {
        final Class midletClass;
        final long time;

        Alarm(Class midletClass, long time) {
            this.midletClass = midletClass;
            this.time = time;
        }

        public void run() {
            alarms.remove(midletClass.getName(), this);
            try {
                Suite.start(midletClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void registerConnection(String connection, String midlet, String filter)
            throws ConnectionNotFoundException {
        throw new ConnectionNotFoundException("Push connections are not supported");
    }

    public boolean unregisterConnection(String connection) {
        return false;
    }

    public String[] listConnections(boolean available) {
        return new String[0];
    }

    public String getMIDlet(String connection) {
        return null;
    }

    public String getFilter(String connection) {
        return null;
    }
}
