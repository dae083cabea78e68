/*
 * Drives manual checks of how the MIDlet's UI lifecycle behaves, all from one command listener.
 * Most commands clear the form, append what will happen, and schedule a TimerTask on the shared
 * timer so the display change or query happens seconds later, when the tester may have moved the
 * application to the background. Two ShowHideCanvas instances, using this form as their listener,
 * count showNotify, hideNotify and paint calls so visibility changes can be watched. Static fields
 * are exposed for other classes, and PushRegistry is used to schedule a separate MIDlet without
 * UI, whose stored record count is checked afterwards.
 */
package com.nokia.midp.test.midptest;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * A Form to tests correcness of all functions related to a UI environments,
 * such as pauseApp, destroyApp, Canvas.showNotify, Canvas.repaint, setCurrent etc.
 * It is assumed that application can be, from MIDP point of view, started and
 * stopped (in UI sense) by hiding and showing the running application.
 */
public class UIStateTest extends Form implements CommandListener
{
    /**
     * Added only to the background Alert; together with backCommand it returns to this form when
     * used from any other displayable.
     */
    Command okCommand = new Command("OK", Command.OK, 1);
    Command backCommand = new Command("Back", Command.BACK, 8);
    private Command backgroundCommand = new Command("setCurrent(null)", Command.SCREEN, 1);
    private Command backForegroundCommand = new Command("setCurrent(this)", Command.SCREEN, 2);
    private Command isShownCommand = new Command("isShown()", Command.SCREEN, 3);
    private Command pauseAppCommand = new Command("pauseApp count", Command.SCREEN, 4);
    private Command destroyAppCommand = new Command("destroyApp()", Command.SCREEN, 5);
    private Command condExitCommand = new Command("Cond. exit test", Command.SCREEN, 6);
    private Command showHideNotifyCommand = new Command("Show/hide notify", Command.SCREEN, 3);
    /**
     * Not added to this form: nextCanvas and toggleFCModeCanvas appear only on ShowHideCanvas, so
     * their branches always see a canvas as the displayable.
     */
    private Command nextCanvas = new Command("Next Canvas", Command.SCREEN, 4);
    private Command toggleFCModeCanvas = new Command("Toggle normal/fc mode ", Command.SCREEN, 5);
    private Command resumeRequestCommand = new Command("Resume request", Command.SCREEN, 10);
    private Command showTimedAlertFromBG = new Command("Show timed BG Alert", Command.SCREEN, 11);
    private Command showAlertFromBG = new Command("Show BG Alert", Command.SCREEN, 11);
    private Command noUIMIDletsCommand = new Command("Launch no UI MIDlet", Command.SCREEN, 11);
    private Command noUIMIDletCheckCommand = new Command("Check no UI MIDlet", Command.SCREEN, 11);

    /**
     * One timer thread runs every scheduled task in turn; tasks call append and setCurrent from
     * that thread, not from the event thread.
     */
    Timer timer = new Timer();

    /**
     * This class never changes it; the pauseApp count command only reports its value.
     */
    public static int pauseCount = 0;
    /**
     * Set by the conditional exit command; nothing in this class reads it.
     */
    public static boolean condExitTest = false;
    /**
     * Created on first use and reused, so its notify counters keep adding up across visits.
     */
    private Canvas showHideCanvas = null;
    /**
     * One flag is shared by both canvases, so it tracks the mode last requested for whichever
     * canvas sent the toggle.
     */
    private boolean fullScreenModeStatus = false;

    /** Creates UI. */
    public UIStateTest()
    {
        super("UI State Test");
        setCommandListener(this);
        addCommand(backCommand);
        addCommand(backgroundCommand);
        addCommand(backForegroundCommand);
        addCommand(isShownCommand);
        addCommand(pauseAppCommand);
        addCommand(destroyAppCommand);
        addCommand(condExitCommand);
        addCommand(showHideNotifyCommand);
        addCommand(resumeRequestCommand);
        addCommand(showAlertFromBG);
        addCommand(showTimedAlertFromBG);
        addCommand(noUIMIDletsCommand);
        addCommand(noUIMIDletCheckCommand);

        append("Select command.");
    }

    /**
     * Take an appropriate action when a command is executed.
     *
     * @param command The executed command
     * @param d       The Displayable
     */
    public void commandAction(Command command, Displayable d)
    {
        // Order matters: Back on this form leaves the test, while Back or OK from a canvas or
        // Alert must return here before any other branch is checked.
        if (d == this && command == backCommand) {
            MIDPTest.goBack();
        } else if (d != this && (command == backCommand || command == okCommand)) {
            MIDPTest.getDisplay().setCurrent(this);
        } else if (command == backgroundCommand) {
            // Clearing the form first leaves only the message for the current check.
            while (this.size() != 0) {
                this.delete(0);
            }
            append("setCurrent(null) called in 3 seconds.");
            // Three seconds gives time to observe the form before the display is released; the
            // follow-up append still goes to this form even though it is no longer current.
            timer.schedule(new TimerTask() {
                public void run() {
                    MIDPTest.getDisplay().setCurrent(null);
                    append("Called setCurrent(null).");
                }
            }, 3000);
        } else if (command == backForegroundCommand) {
            while (this.size() != 0) {
                this.delete(0);
            }
            append("setCurrent(this) called in 5 seconds.");
            timer.schedule(new TimerTask() {
                public void run() {
                    MIDPTest.getDisplay().setCurrent(UIStateTest.this);
                    append("Called setCurrent(this).");
                }
            }, 5000);
        } else if (command == isShownCommand) {
            while (this.size() != 0) {
                this.delete(0);
            }
            append("isShown() checked in 3 seconds.");
            // Checked later so the result reflects whether the form is visible after the tester
            // hides or shows the application.
            timer.schedule(new TimerTask() {
                public void run() {
                    boolean isShown = isShown();
                    append("isShown(): " + isShown);
                }
            }, 3000);
        } else if (command == showHideNotifyCommand) {
            if (showHideCanvas == null) {
               showHideCanvas = new ShowHideCanvas(this, "First canvas");
            }
            MIDPTest.getDisplay().setCurrent(showHideCanvas);

        } else if (command == nextCanvas) {
            System.out.println("First canvas/command action -> setCurrent(Second canvas)");
            // Each press makes a fresh canvas with zeroed counters, so the current canvas receives
            // a hideNotify while the new one gets its own showNotify.
            MIDPTest.getDisplay().setCurrent(new ShowHideCanvas(this, "Second canvas"));
        } else if (command == toggleFCModeCanvas) {
            // The cast holds because this command is only added to canvases.
            Canvas c = (Canvas)d;
            fullScreenModeStatus = !fullScreenModeStatus;
            System.out.println("Going to fc mode: " + fullScreenModeStatus);
            c.setFullScreenMode(fullScreenModeStatus);

        } else if (command == pauseAppCommand) {
            while (this.size() != 0) {
                this.delete(0);
            }
            append("pauseApp has been called for this MIDlet " + pauseCount + " times.");
        } else if (command == destroyAppCommand) {
            while (this.size() != 0) {
                this.delete(0);
            }
            append("destroyApp has been called for this MIDlet " +
                   MIDPTest.getInstance().getDestroyCount() + " times.");
        } else if (command == condExitCommand) {
            while (this.size() != 0) {
                this.delete(0);
            }
            condExitTest = true;
            append("(Only usable if there a way to do MIDlet exit from" +
                   " platform that causes destroyApp(false) call.) " +
                   "Conditional exit test. Exit the MIDlet.");
        } else if (command == resumeRequestCommand) {
            while (this.size() != 0) {
                this.delete(0);
            }
            append("notifyPaused()");
            // The MIDlet tells the platform it has entered the paused state, then asks to be
            // resumed five seconds later from the timer thread.
            MIDPTest.getInstance().notifyPaused();
            append("resumeRequest() in 5 seconds.");
            timer.schedule(new TimerTask() {
                public void run() {
                    append("Calling resumeRequest.");
                    MIDPTest.getInstance().resumeRequest();
                }
            }, 5000);
        } else if (command == showTimedAlertFromBG) {
            // Releases the display first so the alert is requested while the application is in the
            // background; with no commands added, the alert keeps its default timeout.
            MIDPTest.getDisplay().setCurrent(null);
            timer.schedule(new TimerTask() {
                public void run() {
                    append("Showing timed Alert from BG.");
                    Alert alert = new Alert(null,
                            "1 message received.", null, AlertType.INFO);
                    MIDPTest.getDisplay().setCurrent(alert);
                }
            }, 5000);
        } else if (command == showAlertFromBG) {
            MIDPTest.getDisplay().setCurrent(null);
            timer.schedule(new TimerTask() {
                public void run() {
                    append("Showing Alert from BG.");
                    Alert alert = new Alert(null, "1 message received.",
                                             null, AlertType.INFO);
                    // Both commands route through the d != this branch of commandAction, which
                    // makes this form current again.
                    alert.addCommand(okCommand);
                    alert.addCommand(backCommand);
                    alert.setCommandListener(UIStateTest.this);
                    MIDPTest.getDisplay().setCurrent(alert);
                }
            }, 5000);
        } else if (command == noUIMIDletsCommand) {
                //register
                long t10s = System.currentTimeMillis() + 10000;
                String midletName = "com.nokia.midp.test.midptest.NoUIMIDlet";
                try {
                    // Asks for NoUIMIDlet to be launched ten seconds from now; the returned value
                    // is the time of any alarm it replaces, or 0. Unlike most branches this one
                    // appends without clearing the form.
                    long res = PushRegistry.registerAlarm(midletName, t10s);

                    append("registerAlarm returned: " + res);
                } catch (ClassNotFoundException cnfe) {
                    append(midletName + " not found for registerAlarm.");
                } catch (ConnectionNotFoundException cnfe) {
                    append("Auto execution not supported (PushRegistry.registerAlarm).");
                } catch (SecurityException se) {
                    append("Auto execution not allowed (SecurityException).");
                }
            } else if (command == noUIMIDletCheckCommand) {
                while (this.size() != 0) {
                    this.delete(0);
                }
                // Reads how many records the launched MIDlet stored, then calls killMIDlet on it.
                int rmsCount = NoUIMIDlet.getInstance().getRMSCount();
                append("RMS data added by NoUIMIDlet: " + rmsCount + ".\n");
                NoUIMIDlet.killMIDlet();
            }
    }

    /**
     * Canvas that counts its lifecycle callbacks and draws the show and hide counts, logging every
     * callback to standard output so the order of events can be compared.
     */
    static class ShowHideCanvas extends Canvas {

        // dummy commands to allow menu to appear even when real command seen
        Command dummy1, dummy2, dummy3, dummy4, dummy5;

        /**
         * Counters start at zero per instance and only increase; the sizeChanged count is logged
         * but not drawn.
         */
        int _paintCount;
        int _showNotifyCount;
        int _hideNotifyCount;
        int _sizeChangedCount;

        String name;
        private final UIStateTest owner;

        ShowHideCanvas(UIStateTest owner, String name) {
            super();
            this.owner = owner;
            dummy1 = new Command("Dummy to allow menu", Command.SCREEN, 1);
            dummy2 = new Command("Dummy to allow menu", Command.SCREEN, 2);
            dummy3 = new Command("Dummy to allow menu", Command.SCREEN, 3);
            dummy4 = new Command("Dummy to allow menu", Command.SCREEN, 3);
            dummy5 = new Command("Dummy to allow menu", Command.SCREEN, 3);

            _paintCount = 0;
            _showNotifyCount = 0;
            _hideNotifyCount = 0;
            _sizeChangedCount = 0;
            this.name = name;
            // Back and the two canvas-only commands come from the owner so commandAction can
            // compare them by identity.
            addCommand(owner.backCommand);
            addCommand(dummy1);
            addCommand(dummy2);
            addCommand(dummy3);
            addCommand(dummy4);
            addCommand(dummy5);
            addCommand(owner.nextCanvas);
            addCommand(owner.toggleFCModeCanvas);
            // Commands on the canvas are handled by the owning form's commandAction.
            this.setCommandListener(owner);
        }

        /**
         * Logs the count before incrementing, so the first paint prints 0, then clears to white
         * and draws both counters in black, one font line apart.
         */
        protected void paint(Graphics g) {
            System.out.println(name + "/paint: " + _paintCount);
            _paintCount = _paintCount + 1;
            int lineHeight = g.getFont().getHeight();
            g.setGrayScale(255);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setGrayScale(0);
            g.drawString("Show notify #" + _showNotifyCount,
                         0, 0*lineHeight, Graphics.LEFT | Graphics.TOP);
            g.drawString("Hide notify #" + _hideNotifyCount,
                         0, 1*lineHeight, Graphics.LEFT | Graphics.TOP);
        }

        /**
         * Each notify bumps its counter and requests a repaint so the new count appears on screen.
         */
        protected void showNotify() {
            System.out.println(name + "/show: " + _showNotifyCount);
            _showNotifyCount = _showNotifyCount + 1;
            repaint();
        }    
    
        protected void hideNotify() {
            System.out.println(name + "/hide: " + _hideNotifyCount);
            _hideNotifyCount = _hideNotifyCount + 1;
            repaint();
        }

        protected void sizeChanged(int w, int h) {
            System.out.println(name + "/sizeChanged: " + _sizeChangedCount);
            _sizeChangedCount = _sizeChangedCount + 1;
            repaint();
        }
    }
}
