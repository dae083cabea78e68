/*
 * Animates a nine-point polygon whose vertices bounce around the canvas, filling it with a
 * scanline routine and outlining it in red. Drawing goes into an off-screen image that paint
 * copies to the screen. The constructor seeds the vertices and starts a thread. Its run loop
 * alternates animate (draw, then move vertices) with a synchronous repaint. Every 100 frames it
 * turns the elapsed time into a frames-per-second figure drawn in the corner.
 */
package com.nokia.midp.test.midptest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Filler extends Canvas implements Runnable {
    /**
     * Off-screen buffer sized to the canvas at construction; animate draws into it and paint only
     * copies it.
     */
    Image RenderImage;
    int round = 0;
    String roundStr = "0";
    int angle = 0;
    int incr = 3;
    int WID = 50;
    int HT = 50;
    boolean stopped;
    Thread bThread;
    int fps;

    /**
     * Column indices into each row of line: endpoints, slope IK, intercept IC and the source
     * vertex index.
     */
    static final int IX1 = 0;
    static final int IY1 = 1;
    static final int IX2 = 2;
    static final int IY2 = 3;
    static final int IK = 4;
    static final int IC = 5;
    static final int ISRC = 6;
    /**
     * Edge table reused by every fillShape call; its 16 rows cap how many points fillShape uses.
     */
    int[][] line;
    int nlines;
    int N_EDGES = 9;
    int[] edgeX;
    int[] edgeY;
    int[] incrX;
    int[] incrY;

    boolean paintDone;

    /**
     * initFillShape must run before the first fillShape, and the arrays must exist before the
     * thread draws, which is why the thread is started last.
     */
    Filler() {
        initFillShape();
        WID = getWidth();
        HT = getHeight();

        if(RenderImage == null)
            RenderImage = Image.createImage(WID,HT);

        edgeX = new int[N_EDGES];
        edgeY = new int[N_EDGES];
        incrX = new int[N_EDGES];
        incrY = new int[N_EDGES];

        // All vertices start at WID/2, HT/3 and differ only in velocity: i%3+1 gives 1, 2 or 3
        // pixels per frame. Vertex 4 onward moves left and vertex 5 onward also moves up, so
        // vertex 4 moves (-2, +2) and vertex 7 moves (-2, -2).
        for(int i=0;i<N_EDGES;i++) {
            edgeX[i] = WID/2;
            edgeY[i] = HT/3;
            incrX[i] = i%3+1;
            incrY[i] = i%3+1;
            if (i>3) {
                incrX[i] = -incrX[i];
                if (i>4)
                    incrY[i] = -incrY[i];
            }
        }

        bThread = new Thread(this);
        bThread.start();
    }

    /**
     * Hiding the canvas ends the animation thread; showing it again starts a new one.
     */
    protected void hideNotify() {
        bThread = null;
    }

    protected void showNotify() {
        if (bThread == null) {
            bThread = new Thread(this);
            bThread.start();
        }
    }

    public void initFillShape() {
        line = new int[16][];
        for(int i=0;i<16;i++) {
            line[i] = new int[7];
        }
    }

    /**
     * Fills the closed polygon made by the first n points, where n is the smallest of the array
     * length, nPoints and the 16 table rows.
     */
    public void fillShape(Graphics g, int[] xPoints, int[] yPoints, int nPoints) {
        int i, j, k, ixUp, ixDn, y;
        int x1;
        int xx[] = xPoints;
        int yy[] = yPoints;

        i = Math.min(xx.length, xx.length);
        k = Math.min(line.length, nPoints);

        i = Math.min(i,k);

        // Each edge from point ixUp to the next (wrapping to 0) is stored in row nlines, upper end
        // first, with x as a function of y: slope IK = dx/dy and intercept IC = x - IK*y, as MathFP
        // values. Edges with equal y are skipped, since dy would be zero, and take no row. Example:
        // the edge (10,0)-(20,10) gets IK 1 and IC 10, so at y 5 x is 15.
        for (nlines=0, ixUp = ixDn = 0; ixUp < i; ixUp++) {
            j = (ixUp+1)%i;
            if ( yy[ixUp] > yy[j] ) {
                line[nlines][IX1] = xx[j];
                line[nlines][IY1] = yy[j];
                line[nlines][IX2] = xx[ixUp];
                line[nlines][IY2] = yy[ixUp];

                line[nlines][IK] = MathFP.div ( MathFP.toFP(xx[j]-xx[ixUp]), MathFP.toFP(yy[j]-yy[ixUp]) );
                line[nlines][IC] = MathFP.toFP(xx[j]) - MathFP.mul(line[nlines][IK], MathFP.toFP(yy[j]));

                line[nlines][ISRC] = ixUp;
                nlines++;
            }
            else if ( yy[ixUp] < yy[j] ) {
                line[nlines][IX1] = xx[ixUp];
                line[nlines][IY1] = yy[ixUp];
                line[nlines][IX2] = xx[j];
                line[nlines][IY2] = yy[j];

                line[nlines][IK] = MathFP.div ( MathFP.toFP(xx[ixUp]-xx[j]), MathFP.toFP(yy[ixUp]-yy[j]) );
                line[nlines][IC] = MathFP.toFP(xx[j]) - MathFP.mul(line[nlines][IK], MathFP.toFP(yy[j]));
                line[nlines][ISRC] = ixUp;
                nlines++;
            }
        }

        int yMax = -420;
        int yMin = 420;

        // The vertical extent of the stored edges bounds the scanlines; the row at yMax itself is
        // not drawn.
        for(ixUp=0; ixUp<nlines; ixUp++) {
            if (line[ixUp][IY1] > yMax)
                yMax = line[ixUp][IY1];
            if (line[ixUp][IY2] > yMax)
                yMax = line[ixUp][IY2];
            if (line[ixUp][IY1] < yMin)
                yMin = line[ixUp][IY1];
            if (line[ixUp][IY2] < yMin)
                yMin = line[ixUp][IY2];
        }

        // Scanline fill: draw a horizontal span between the outermost edge crossings
        for (y=yMin; y<yMax; y++) {
            int xRight = -3000;
            int xLeft = 3000;
            ixUp = ixDn = -1;
            int yinput = MathFP.toFP(y);
            for(j=0; j<nlines;j++) {
                // An edge counts on row y when y lies in its closed range, and IK*y + IC is its
                // crossing. Only the leftmost and rightmost crossings are kept, so each row is one
                // span.
                if(y >= line[j][IY1] && y <= line[j][IY2]) {
                    x1 = MathFP.toInt (MathFP.mul(line[j][IK], yinput) + line[j][IC]);
                    if(x1 < xLeft) {
                        xLeft = x1;
                        ixDn = j;
                    }
                    if(x1 > xRight) {
                        xRight = x1;
                        ixUp = j;
                    }
                }
            }
            // A row with no crossing keeps xLeft 3000 above xRight -3000, so nothing is drawn.
            if(xRight>xLeft) {
                g.drawLine(xLeft,y,xRight,y);
            }
        }
    }

    public void animate() {
        // Each frame clears the whole buffer to white before filling in black and outlining in
        // red.
        Graphics db = RenderImage.getGraphics();

        db.setColor(0xFFFFFF);
        db.fillRect(0,0,WID,HT);
        db.setColor(0x000000);

        fillShape(db,edgeX,edgeY,N_EDGES);

        db.setColor(0xFF0000);

        for(int i=0;i<N_EDGES;i++) {
            db.drawLine(edgeX[i],edgeY[i],edgeX[(i+1)%N_EDGES],edgeY[(i+1)%N_EDGES]);
        }

        // Moves and bounces each vertex. A vertex at x WID-2 with speed 3 reaches WID+1, is
        // clamped to WID-1, and its speed becomes -3.
        for(int i=0;i<N_EDGES;i++) {
            edgeX[i] += incrX[i];
            edgeY[i] += incrY[i];

            if(edgeX[i]>=WID) {
                edgeX[i] = WID-1;
                incrX[i] = -incrX[i];
            }
            else if (edgeX[i] < 0) {
                edgeX[i] = 0;
                incrX[i] = -incrX[i];
            }

            if(edgeY[i]>=HT) {
                edgeY[i] = HT-1;
                incrY[i] = -incrY[i];
            }
            else if (edgeY[i] < 0) {
                edgeY[i] = 0;
                incrY[i] = -incrY[i];
            }
        }
    }

    public void paint(Graphics g) {
        g.drawImage(RenderImage,0,0,0);
        // fps is set by run, so it reads 0 until the first 100 frames are done.
        g.drawString("fps: "+fps, 1, 1, 0);
        paintDone = true;
    }

    int nw=0;

    void doSleep() {
        try {
            Thread.sleep(3000);
        }
        catch(Exception e) {
        }
    }

    void allow() {
        // Yields the CPU until paint has set paintDone; nw counts the passes.
        while (!paintDone) {
            nw++; //look busy
            try {
                Thread.yield();
            }
            catch(Exception e) {
            }
        }
    }

    public void run() {
        long u,v;

        System.gc();
        paintDone = false;
        nw = 0;
        v = System.currentTimeMillis();

        // Draws at most ten million frames while the canvas is shown; after that run returns and
        // the picture stops changing.
        for(long count = 0;  count < 10000000 && bThread == Thread.currentThread(); ) {
            animate();
            repaint();
            serviceRepaints();
            allow();
            // Every 100 frames: 100 frames over u-v milliseconds is 100000/(u-v) frames per
            // second, so 2000 ms gives 50.
            if(count % 100 == (100-1)) {
                u=System.currentTimeMillis();
                fps = (int)(100000/(u-v));
                v = System.currentTimeMillis();
            }
            count++;
        }
    }
}
