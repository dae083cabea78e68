/*
 * Shows the key help text as one text item on a form that has a single Back command, and any
 * command on the form hands control back to the MIDlet through instructionsBack. The MIDlet
 * supplies itself at construction and is kept for that return call.
 */
package com.nokia.midp.mandani;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class InstructionsScreen extends Form implements CommandListener
{
    private final mandaniMIDlet parent;

    private final Command backCommand;

    private static final String instructions="Interactively explore the Mandelbrot Set.\n\n" +
        "1/LeftMenu - zoom in\n" +
        "3/RightMenu - zoom out\n" +
        "5/CenterMenu - hires/lowres\n" +
        "2/4/6/8/Cursor - navigate\n" +
        "7 - tiny screen\n" +
        "9 - small screen\n" +
        "0 - full screen\n" +
        "*/Call - mandel/julia\n\n" +
        "Tip: use lowres and/or tiny screen for fast exploration.\n\n"+
        "'*' is a three state button: pushing it once computes the Julia Set for the current Mandelbrot and lets you navigate it. Pushing it again still shows the Julia Set, but now you can navigate the Mandelbrot in the background, changing the Julia Set. Another push returns you to the (probably updated) Mandelbrot view.\n";
        

// Construction
    InstructionsScreen(mandaniMIDlet parent)
    {
        super("Mandani Help");
        this.parent=parent;
        // A null label means only the help text appears, with no caption above it.
        append(new StringItem(null,instructions));
        backCommand=new Command("Back",Command.BACK,1);
        addCommand(backCommand);
        // This object listens for its own commands, so every command added to the form reaches
        // commandAction.
        setCommandListener(this);
    }

    public void commandAction(Command c,Displayable d)
    {
        // The command is not checked; with Back as the only command added, any action returns to
        // the parent.
        parent.instructionsBack();
    }
}
