package com.nokia.midp.mandani;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Start class: shows the splash screen, then the fractal canvas, and switches between the canvas
 * and the help screen.
 */
public class mandaniMIDlet extends MIDlet
{
    private Display display;
    private mandaniCanvas canvas;

    public mandaniMIDlet()
    {
        display=Display.getDisplay(this);
    }

    /**
     * Returns null when the image can't be loaded.
     */
    static Image createImage(String filename)
    {
        try {
            return Image.createImage(filename);
        } catch (IOException ioe) {
            return null;
        }
    }

    protected void startApp()
    {
        if (canvas==null)
            display.setCurrent(new SplashScreen(this));
        else
            display.setCurrent(canvas);
    }

    protected void pauseApp()
    {
        if (canvas!=null)
            canvas.stop();
    }

    protected void destroyApp(boolean unconditional)
    {
        if (canvas!=null)
            canvas.stop();
    }

    /**
     * The canvas is built once, while the splash screen shows.
     */
    void splashScreenPainted()
    {
        getCanvas();
    }

    void splashScreenDone()
    {
        display.setCurrent(getCanvas());
        canvas.start();
    }

    void menuListHelp()
    {
        display.setCurrent(new InstructionsScreen(this));
    }

    void instructionsBack()
    {
        display.setCurrent(canvas);
    }

    private synchronized mandaniCanvas getCanvas()
    {
        if (canvas==null)
            canvas=new mandaniCanvas(this);
        return canvas;
    }
}
