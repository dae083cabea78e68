/*
 * Offers a form with one command that asks the push registry to launch the test MIDlet by alarm,
 * and appends the outcome to the same form as text. The form is its own command listener.
 */
package com.nokia.midp.test.midptest;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AutoExecution extends Form implements CommandListener {
    private Command backCommand = new Command("Back", Command.BACK, 8);
    private Command registerAlertCommand = new Command("Register MIDlet auto activation", Command.SCREEN, 1);
    
    public AutoExecution() {
        super("Auto Exec Test");
        this.setCommandListener(this);
        this.addCommand(backCommand);
        this.addCommand(registerAlertCommand);
        this.append("Select command.");
    }

    /**
     * Back is told apart by the screen it came from: on this form it leaves the test, and on any
     * other screen it brings this form back.
     */
    public void commandAction(Command c, Displayable d) {        
        if( d == this && c == backCommand )
            MIDPTest.goBack();
        else if( d != this && c == backCommand ) // Back from another Screen
            MIDPTest.getDisplay().setCurrent( this );
        else if( c == registerAlertCommand ) {
            long currentTime = System.currentTimeMillis();
            long wakeUpTime = currentTime + 10000; // wake up after 10 seconds
            try {
                // Under MIDP, registerAlarm returns the time of an alarm this MIDlet had
                // registered before, or 0 if there was none. Each press appends a new line, so
                // repeated presses make the form longer.
                long time = PushRegistry.registerAlarm("com.nokia.midp.test.midptest.MIDPTest", wakeUpTime);
                this.append( "registerAlarm returned: " + time );
            }
            catch( ClassNotFoundException e ) {
                // Thrown when the named class is not found as a MIDlet in this suite.
                this.append( "com.nokia.midp.test.midptest.MIDPTest not found for registerAlarm." );
            }
            catch( ConnectionNotFoundException e ) {
                this.append( "Auto execution not supported (PushRegistry.registerAlarm)." );
            }
            catch( SecurityException e ) {
                this.append( "Auto execution not allowed (SecurityException)." );
            }
        }
    }
}
