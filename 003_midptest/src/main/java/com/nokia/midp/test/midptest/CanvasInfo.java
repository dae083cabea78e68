/*
 * A canvas that echoes each raw input event as text. Every key or pointer callback clears the four
 * display strings, fills in the ones its event uses and forces a synchronous repaint. paint draws
 * those strings as stacked lines under a row of asterisks. Key names are quoted and flagged when
 * getKeyName throws, returns null or returns only whitespace.
 */
package com.nokia.midp.test.midptest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class CanvasInfo extends Canvas {

    private String press = "For testing";
    private String action = "indicators";
    private String additionalInfo1 = "during";
    private String additionalInfo2 = "networking";

    /**
     * Added so the canvas shows a command; no listener is set for it.
     */
    Command dummy = new Command( "Dummy", Command.SCREEN, 1 );

    /** Creates a new instance of CanvasInfo */
    public CanvasInfo() {
        addCommand(dummy);
    }

    protected void paint(Graphics g) {
        // Clears to white before drawing in black, so text left by the previous event is erased.
        g.setGrayScale(255);
        g.fillRect(0,0,this.getWidth(),this.getHeight());
        g.setGrayScale(0);
        g.drawString("*********", 0, 0, Graphics.TOP|Graphics.LEFT);

        // Rows are one font height apart; with a 16-pixel font the lines sit at y 0, 16, 32, 48
        // and 64.
        int fontHeight = g.getFont().getHeight();

        g.drawString(press, 0, fontHeight*1, Graphics.TOP|Graphics.LEFT);
        g.drawString(action, 0, fontHeight*2, Graphics.TOP|Graphics.LEFT);
        g.drawString(additionalInfo1, 0, fontHeight*3, Graphics.TOP|Graphics.LEFT);
        g.drawString(additionalInfo2, 0, fontHeight*4, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Called first by every handler, so a field the new event does not set prints blank instead of
     * the last event's value. For example, release, repeat and pointer events leave action empty.
     */
    private void emptyValues() {
        press = "";
        action = "";
        additionalInfo1 = "";
        additionalInfo2 = "";
    }

    private String getKeyNameExtended(int keyCode) {
        String keyName;
        try {
            keyName = getKeyName(keyCode);
        } catch (IllegalArgumentException ila) {
            keyName = "Bug: IllArgEx.";
        }
                            
        // Because of trim, a name made only of spaces also counts as empty.
        if (keyName == null) {
            keyName = "null (BUG!)";
        } else if (keyName.trim().equals("")) {
            keyName = "empty string (BUG!)";
        }
        
        return "\"" + keyName + "\"";
    }
    
    protected void keyPressed(int keyCode) {
        emptyValues();
        press = "Press: " + keyCode;
        action = "Action: " + getGameAction(keyCode);
        additionalInfo1 = "KeyName: " + getKeyNameExtended(keyCode);
        // serviceRepaints blocks until paint has run, so the screen shows this event before a
        // later callback changes the strings.
        repaint();
        serviceRepaints();
    }

    protected void keyRepeated(int keyCode) {
        emptyValues();
        press = "Repeat: " + keyCode;
        additionalInfo1 = "KeyName: " + getKeyNameExtended(keyCode);
        repaint();
        serviceRepaints();
    }

    protected void keyReleased(int keyCode) {
        emptyValues();
        press = "Release: " + keyCode;
        additionalInfo1 = "KeyName: " + getKeyNameExtended(keyCode);
        repaint();
        serviceRepaints();
    }

    protected void pointerDragged( int x, int y ) {
        emptyValues();
        press = "Pnt press: " + x + "," + y;
        repaint();
        serviceRepaints();
    }

    protected void pointerPressed( int x, int y ) {
        emptyValues();
        press = "Pnt press: " + x + "," + y;
        repaint();
        serviceRepaints();
    }

    protected void pointerReleased( int x, int y ) {
        emptyValues();
        press = "Pnt release: " + x + "," + y;
        repaint();
        serviceRepaints();
    }

    private String getActionString( int i ) {
        return ""+getKeyCode(i) + " (" + getKeyName( getKeyCode(i) ) + ")\n";
    }
}
