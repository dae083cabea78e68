/*
 * Full-screen splash that draws a centred image and four white text lines on black, and tells the
 * MIDlet on each paint. A thread started in the constructor waits five seconds, while a key press
 * can end the splash sooner. Both paths meet in dismiss, whose flag lets splashScreenDone fire
 * only once.
 */
package com.nokia.midp.mandani;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends Canvas implements Runnable
{
    private final mandaniMIDlet midlet;
    private Image splashImage;
    /**
     * Set by the first dismiss call; later calls from the timer or another key press see true and
     * do nothing.
     */
    private volatile boolean dismissed=false;

    SplashScreen(mandaniMIDlet midlet)
    {
        this.midlet=midlet;
        setFullScreenMode(true);
        (new Thread(this)).start();
    }

    public void run()
    {
        // Dismiss the splash screen after 5 seconds
        synchronized(this) {
            try {
                // wait needs this object's monitor, hence the synchronized block; an interrupt
                // ends the wait early and still leads to dismiss.
                wait(5000);
            } catch (InterruptedException ie) {
            }
        }
        dismiss();
    }

    public void paint(Graphics g)
    {
        int width=getWidth();
        int height=getHeight();
        
        int lheight=g.getFont().getHeight();
        String[] mytext={"Sample Studio", "presents", "Fast Mandelbrot Set", "# for help"};

        g.setColor(0);
        g.fillRect(0,0,width,height);
        if (getSplashImage(width,height)!=null) {
            g.drawImage(splashImage,width/2,height/2, Graphics.HCENTER | Graphics.VCENTER);
            // The image is dropped after drawing, so a later paint loads it again through
            // getSplashImage.
            splashImage=null;
        }
        
        g.setColor(16777215);
        g.drawString(mytext[0],width/2,5,Graphics.TOP | Graphics.HCENTER);
        g.drawString(mytext[1],width/2,5+lheight+3,Graphics.TOP | Graphics.HCENTER);
        // With height 200 and font height 12, this line sits at 200-5-24-3=168 and the next at
        // 183, a gap of lheight+3.
        g.drawString(mytext[2],width/2,height-5-lheight*2-3,Graphics.TOP | Graphics.HCENTER);
        g.drawString(mytext[3],width/2,height-5-lheight,Graphics.TOP | Graphics.HCENTER);
        midlet.splashScreenPainted();
    }

    /**
     * Loads the image only when none is held; paint skips drawing it when this returns null.
     */
    private Image getSplashImage(int maxWidth, int maxHeight)
    {
        if (splashImage==null)
            splashImage=mandaniMIDlet.createImage("/WekaLogo.png");
        return splashImage;
    }

    public void keyPressed(int keyCode)
    {
        dismiss();
    }

    private synchronized void dismiss()
    {
        if (!dismissed)
        {
            dismissed=true;
            midlet.splashScreenDone();
        }
    }
}
