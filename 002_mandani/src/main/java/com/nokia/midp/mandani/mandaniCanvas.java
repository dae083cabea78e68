/*
 * Renders a Mandelbrot or Julia image on a full-screen GameCanvas by writing opaque RGB values
 * into one of two int buffers and pushing that buffer to the screen with drawRGB. Key presses
 * change shared state: the button bits, a virtual cursor, and the view centres and half-sizes.
 * keyPressed then calls myIdleFunc, which turns held zoom keys into new half-sizes and cursor
 * moves into pan amounts, and then calls updateDisplay. updateDisplay either re-renders the whole
 * view through mandel or shifts the existing pixels with System.arraycopy and renders only the
 * newly exposed strips. mandel samples one point per 4x4 block and, with high quality on, refines
 * only where neighbouring samples differ, calling iterate for each point; per-buffer validity
 * flags let a mode switch redraw a stored image without recomputing it.
 */
package com.nokia.midp.mandani;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class mandaniCanvas extends GameCanvas
{

    /**
     * Points at mArray or jArray; every render, flatten and draw goes through it, so switching
     * modes changes which image is shown and edited while the other buffer keeps its pixels.
     */
    private int pixelArray[];
    private int mArray[];
    private int jArray[];

    /**
     * (SCR_X+4)*(SCR_Y+4) elements; only the first SCR_X*SCR_Y are drawn, and the rest give room
     * for block writes and for reads one block right of or below the last block.
     */
    private int pixelArraySize;
    private int SCR_X;     // Aufl?sung in X-Richtung
    private int SCR_X2;    // Vorberechnung f?r schnelleren Speicherzugriff
    private int SCR_X3;    // Vorberechnung f?r schnelleren Speicherzugriff
    private int SCR_X4;    // Vorberechnung f?r schnelleren Speicherzugriff
    private int SCR_Y;     // Aufl?sung in Y-Richtung

    private double ABS(double x){if (x<0) return -x; return x;}
    /**
     * Returning 0 for zero keeps a zero pan exactly zero when updateDisplay rebuilds plusx and
     * plusy from the rounded pixel counts.
     */
    private double SGN(double x){if (x<0) return -1; if (x>0) return 1; return 0;}
    
    private double START_XMIN = -2.4;   // Werte Default fuer Mandelbildanzeige
    private double START_XMAX = 2.4;
    private double START_YMIN = -1.5;
    private double START_YMAX = 1.5;

    /**
     * Starting iteration limit for both views; zooming scales it through maxitd and jmaxitd.
     */
    private int START_MAXIT = 50;
    /**
     * Height divided by width, used by resetkoords to match the units per pixel on both axes.
     */
    private double ASPECTRATIO;
    /**
     * Scales cursor steps: a delta d moves a centre by d*SENS half-sizes, and a pan shifts
     * |d|*size*SENS/2 pixels.
     */
    private double SENS = 0.05;
    

    /**
     * Palette control points: otab holds palette indices from 0 to 255, and rtab, gtab and btab
     * hold red, green and blue on a 0 to 63 scale at each index; mandaniInit interpolates between
     * them linearly and multiplies by four.
     */
    private int rtab[] = { 30, 18, 63, 20, 50, 30, 63, 30, 30, 63,  6*10,  3*10,  3*10 };
    private int gtab[] = { 40, 10, 50, 63,  8, 30, 10, 50, 30, 63,     8,  6*10,  4*10 };
    private int btab[] = { 20, 63,  5, 30, 63, 30,  8, 10, 63, 63, 4*10,    7,     2*10 };
    private int otab[] = {  0, 22, 44, 66, 88,110,132,154,176,198,220, 242, 255 };
	
	
    /**
     * setsize keeps both even; mandel reads XPTS and LOX from these fields but takes LOY and YPTS
     * as arguments.
     */
    private int XPTS;     /* Gr??e des zu bearbeitenden Bildausschnittes */
    private int YPTS;
    private int LOX;      /* Linke obere Ecke */
    private int LOY;

    /**
     * Set when the whole rectangle must be rendered; updateDisplay clears it after a full render.
     */
    private boolean calc;       /* Neuberechnung, wenn erstes Bild angezeigt wurde */
    private boolean post_calc;  /* Neuberechnung bei der Maustaste = 2, wenn Maus losgelassen oderhighq (anti aliasing) */
    private boolean blub;

    /* Juliabild */
    private double ZX;
    /**
     * ZX and ZY give the Mandelbrot iteration its starting value -ZY + i*ZX; only mode 1 cursor
     * moves with combined button bits change them.
     */
    private double ZY;

    /**
     * When true, mandel refines each 4x4 block down to single pixels where samples differ; when
     * false, each block is one flat colour.
     */
    private boolean highq;
    /**
     * Makes the next mandel call skip the 4x4 sampling pass and only refine, reusing the block
     * corner pixels, which the refinement passes never overwrite.
     */
    private boolean no_firstpass;

  private int col;

  private double xmit;          // Koordinaten (Bildmitte)
  private double ymit;          //
  /**
   * Holds the negative half-width, because setkoords computes min minus max; the left edge is
   * therefore xmit-xstep.
   */
  private double xstep;         // halbe Bildbreite in x-Richtung
  private double ystep;
  /**
   * Centre and half-sizes of the Julia view; these are panned and zoomed only in mode 2, while in
   * mode 1 xmit and ymit act as the Julia constant.
   */
  private double jxmit, jymit;
  private double jxstep, jystep;
  private int maxit;       // Maximale Anzahl an Iterationen
  private int jmaxit;      // Julia Anzahl an Iterationen
  /**
   * The star key cycles it 0, 2, 1, 0; modes 1 and 2 both render the Julia image.
   */
  private int do_julia;       // Mandelbild oder Juliabild (0 = Mandelbild)
  /**
   * Unrounded iteration limits; zooming scales these by 1.04 and myIdleFunc rounds them into maxit
   * and jmaxit, so small factors accumulate instead of being lost to integer rounding.
   */
  private double maxitd;
  private double jmaxitd;
  /**
   * Pending pan in cursor units; myIdleFunc sets it and updateDisplay's scroll path consumes it
   * and sets it back to zero.
   */
  private double plusx, plusy;
  /**
   * Opaque 0xFFRRGGBB colours indexed by (limit - iterations) & 0xff.
   */
  private int mycoltab[];
  /**
   * True until the first full render; until then paint clears to black and any key only starts
   * that render.
   */
  private boolean firsttime;

  /**
   * Virtual cursor moved by the direction keys; only its difference from oldMOUSEX and oldMOUSEY
   * is ever used.
   */
  private int MOUSEX;
  private int MOUSEY;

  private int oldMOUSEX;
  private int oldMOUSEY;

  /**
   * Bit 1 is set while key 3 (or -7) is held and zooms in; bit 4 is set while key 1 (or -6) is
   * held and zooms out.
   */
  private int buttons;

  private boolean moved;
  /**
   * mvalid and jvalid mean the buffer matches the current parameters, so mandel returns at once
   * for that mode; updateDisplay sets them after rendering and input clears them.
   */
  private boolean mvalid;
  private boolean jvalid;
  /**
   * Set together with the valid flags after a render; a mode switch redraws a stored buffer
   * directly only when both its flags are set.
   */
  private boolean condmvalid;
  private boolean condjvalid;
  
  private Graphics graphics;
  
  private final mandaniMIDlet midlet;
  
  
//=============================================================================
//   

    public void start() {
      // calc and firsttime are both set by the constructor, so this reaches updateDisplay's first
      // full render.
      myIdleFunc();
    }
    public void init() {
    }

    public void stop() {
    }
    

//=============================================================================
//   
    public mandaniCanvas(mandaniMIDlet p)
    {
      // false keeps key events delivered to keyPressed and keyReleased instead of suppressing them
      // for game keys.
      super(false);
	  
      blub = false;
      highq = false;
      no_firstpass = false;
      do_julia = 0;
      firsttime = true;

      MOUSEX = 0;
      MOUSEY = 0;
  
      
      buttons = 0;
      moved = false;
      
      this.midlet = p;
      
      // Set before the dimensions are read below, because the buffer sizes and every index offset
      // depend on them.
      setFullScreenMode(true);
      
      // This GameCanvas's off-screen buffer; drawing here, including progress marks, reaches the
      // screen only through flushGraphics.
      graphics = getGraphics();
      graphics.setColor(0xffffff);

      
      SCR_X = getWidth();
      SCR_Y = getHeight();
      
      // SCR_X2, SCR_X3 and SCR_X4 are the offsets two, three and four rows down, used to reach the
      // lower rows of a 4x4 block.
      SCR_X2 = SCR_X<<1;
      SCR_X3 = SCR_X2+SCR_X;
      SCR_X4 = SCR_X2<<1;

      ASPECTRATIO = (double)SCR_Y/SCR_X;

      // Bildunterst?tzte Optimierungsverfahren
      pixelArraySize = (SCR_X+4)*(SCR_Y+4);
      mArray = new int[pixelArraySize];
      jArray = new int[pixelArraySize];
      
      //Standardmäßig auf MangelbildArray setzen
      pixelArray = mArray;

      // Needs the buffers and screen size set above, because setsize clears both buffers.
      mandaniInit();    

    }

    
  /**
   * Centres both views on the given rectangle, sets both iteration limits to t and marks
   * everything for a full render. With the defaults x -2.4..2.4, xmit = 0 and xstep = -2.4, so
   * mandel starts at x = 2.4 and moves to lower values as columns go right.
   */
  private void setkoords(double xi, double xa, double yi, double ya, int t, boolean all)
  {
    double xmin = xi;
    double xmax = xa;
    double ymin = yi;
    double ymax = ya;

    maxit = t;
    jmaxit = t;
    jmaxitd = maxitd = t;

    jxmit = xmit = (xmin+xmax)/2.0f;
    jymit = ymit = (ymin+ymax)/2.0f;
    
    // +10^-8 Verschiebung von ymit wegen Rundungsungenauigkeit
    ymit = ymit + 1.0e-08;
    jxmit = jxmit + 1.0e-08;
    jymit = jymit + 1.0e-08;

    jxstep = xstep = (xmin-xmax)/2.0f;
    jystep = ystep = (ymin-ymax)/2.0f;

    // Fenster nach unten verschieben
    ymit += 0.25f*ystep;

    // Only a full reset also returns the Mandelbrot starting value to zero.
    if (all) ZY = ZX = 0.0f;
    
    calc = true;
  
    jvalid = false;
    mvalid = false;
  }

  
//=============================================================================
// 

  private void resetkoords(boolean all)
  {
    // Stretches the default y range so both axes cover the same amount per pixel. Example on a 240
    // by 320 screen: ASPECTRATIO = 1.333, my_asp = 1.333*4.8/3.0 = 2.133 and y runs -3.2..3.2, so
    // at full size both axes cover 0.02 per pixel.
    double my_ymin, my_ymax;
    double my_asp;

    my_asp = ASPECTRATIO*((START_XMAX-START_XMIN)/(START_YMAX-START_YMIN));

    my_ymin = START_YMIN*my_asp;
    my_ymax = START_YMAX*my_asp;
    
    setkoords(START_XMIN, START_XMAX, my_ymin, my_ymax, START_MAXIT, all);
  }

//=============================================================================
// 
  private void setsize(double xp)
  {
    // Sets the rendered rectangle to width xp (at most the screen width) with the screen's
    // proportions, centres it and zeroes every pixel outside it in both buffers. Example on 240 by
    // 320 with xp = 80: XPTS = 80, YPTS = 106, LOX = 80, LOY = 106.
    int i, j;

    if(xp>SCR_X) xp = SCR_X;
    XPTS = (int) xp;
    // The product is formed in long, so it cannot overflow int before the division.
    YPTS = (int) ((long)XPTS*SCR_Y/SCR_X);
    XPTS &= ~1;
    YPTS &= ~1;

    // The division runs before & ~1, so the margin is halved and then rounded down to even.
    LOX = (SCR_X-XPTS)/2 & ~1;
    LOY = (SCR_Y-YPTS)/2 & ~1;

    for(j = 0; j < SCR_Y; j++)
    {
      for(i = 0; i < SCR_X; i++)
      {
        // On rows inside the rectangle the column jumps from LOX past its XPTS columns, so only
        // the border is zeroed and the image inside it stays.
        if(i==LOX && j>= LOY && j< LOY+YPTS)
        {
          i += XPTS;
        }
        if(i<SCR_X)
          jArray[i + j * SCR_X] = mArray[i + j * SCR_X] = 0;
      }
    }
    // Both buffers lost their content outside the new rectangle, so both modes must render again.
    calc = true;
    jvalid = false;
    mvalid = false;
  }

//=============================================================================
// 

  private void mandaniInit()
  {
    // Builds the palette as red, green and blue triples in dacregs, then packs them into mycoltab
    // and sets the default view at full size with high quality on.
    int dacregs[] = new int[256*3];

    mycoltab = new int[256];

    dacregs[2] = 0;
    dacregs[1] = 0;
    dacregs[0] = 0;

    // Segment m covers palette indices otab[m-1] to otab[m] inclusive; each shared end index is
    // written twice with the same value, since s is 1 at the end of one segment and 0 at the start
    // of the next.
    for(int m = 1; m < 13; m++)
    {
      for(int n = otab[m-1]; n <= otab[m]; n++)
      {
        double s = ((double)(n-otab[m-1])/(otab[m]-otab[m-1]));
        
        // Adding 0.5 inside 4.0*(...) makes each channel 4*v+2 for a control value v, so 63
        // becomes 254.
        dacregs[n*3+0] = (int)(4.0*(rtab[m-1]+s*(rtab[m]-rtab[m-1])+0.5));
        dacregs[n*3+1] = (int)(4.0*(gtab[m-1]+s*(gtab[m]-gtab[m-1])+0.5));
        dacregs[n*3+2] = (int)(4.0*(btab[m-1]+s*(btab[m]-btab[m-1])+0.5));
      }
    } 

    //Konvertierung zu Farbe 32Bit
    for(int i = 0; i < 256; i++)
    {
         // Subtraction binds tighter than |, so it applies only to the red term: (r<<16) -
         // 0x1000000 equals 0xFF000000 + (r<<16) for r below 256, making every colour opaque; r =
         // 0x10 gives 0xFF100000 before green and blue are ORed in.
         mycoltab[i] = ((dacregs[i*3+2])<<0) | (dacregs[i*3+1]<<8) | (dacregs[i*3+0]<<16) - 0x1000000;
    }
    resetkoords(true);
    setsize(SCR_X);

    highq = true;
    
    calc = true;
    jvalid = false;
    mvalid = false;
  }
  

//=============================================================================
// 

  private void forcelowq()
  {
    // Turns a refined image back into flat 4x4 blocks by copying each block's top-left pixel, the
    // one the first pass computed, over the other 15, so switching high quality off needs no new
    // iterations.
    int xstep = 4;
    int ystep = 4;
    int exitj = LOY+YPTS;
    int exiti = LOX+XPTS;
 
    for(int jc = LOY; jc < exitj; jc+=ystep)        
    {
      int yscreen = jc*SCR_X;

      /* Horizontale Interpolation */
      for(int ic = LOX; ic < exiti; ic+=xstep)
      {
        col = pixelArray[yscreen + ic];
    
        pixelArray[yscreen + ic             ] = col;
        pixelArray[yscreen + ic           + 1] = col;
        pixelArray[yscreen + ic           + 2] = col;
        pixelArray[yscreen + ic           + 3] = col;
    
        pixelArray[yscreen + SCR_X + ic       ] = col;
        pixelArray[yscreen + SCR_X + ic     + 1] = col;
        pixelArray[yscreen + SCR_X + ic     + 2] = col;
        pixelArray[yscreen + SCR_X + ic     + 3] = col;
    
        pixelArray[yscreen + SCR_X2 + ic       ] = col;
        pixelArray[yscreen + SCR_X2 + ic     + 1] = col;
        pixelArray[yscreen + SCR_X2 + ic     + 2] = col;
        pixelArray[yscreen + SCR_X2 + ic     + 3] = col;
    
        pixelArray[yscreen + SCR_X3 + ic       ] = col;
        pixelArray[yscreen + SCR_X3 + ic     + 1] = col;
        pixelArray[yscreen + SCR_X3 + ic     + 2] = col;
        pixelArray[yscreen + SCR_X3 + ic     + 3] = col;
      }
    }
  }

  /**
   * Draws a 16-pixel vertical mark in the colour mandel set and flushes only that column, so
   * progress is visible before draw sends the whole buffer; the next draw covers the mark.
   */
  private void progress(int x, int y, int anz)
  {
    graphics.drawLine (x,y,x,y+anz);
    this.flushGraphics(x,y,1,anz);
  }

//=============================================================================
// 
  private int iterate(double x, double y, double xmit, double ymit)
  {
    // Counts steps of z -> z*z + c that stay inside radius 3 (squared magnitude below 9), up to
    // the mode's limit. The Mandelbrot branch uses c = y - i*x and starts at -ZY + i*ZX; the Julia
    // branch starts at -y + i*x and uses c = ymit - i*xmit, the Mandelbrot centre.
    double re, im, x2, y2;

    int k;

    if(do_julia!=0)
    {
      re = -y;
      im = x;
      k = 0;
      do
      {
        x2 = re*re-im*im+ymit;
        y2 = re*im+re*im-xmit;
        re = x2;
        im = y2;
        // The empty statement continues the loop while inside; k counts only steps that stayed
        // inside, so a point that escapes on the first step returns 0 and one that never escapes
        // returns the limit.
        if(re*re+im*im<3*3) ;
        else break;
        k++;
      }
      while(k<jmaxit);
    }
    else
    {
      re = -ZY;
      im = ZX;
      k = 0;
      do
      {
        x2 = re*re-im*im+y;
        y2 = re*im+re*im-x;
        re = x2;
        im = y2;
        if(re*re+im*im<3*3) ;
        else break;
        k++;
      }
      while(k<maxit);
    }

    return(k);
  }

//=============================================================================
//   
  // Berechnet YPTS Zeilen ab Zeile LOY
  private void mandel(int LOY,int YPTS, 
      double xi, double xs, double yi, double ys, int t,
      double jxi,double jxs,double jyi,double jys,int jt)
  {
    // Renders rows LOY to LOY+YPTS and columns LOX to LOX+XPTS of the current buffer. xi and yi
    // are the top-left coordinates and xs and ys the per-pixel steps, with y changing by -ys per
    // row; Julia modes use the j-arguments. The valid flags are only read here, so several strip
    // calls in one update all render.
    double x, y, myincx, myincy;

    int ic, jc, k;

    int mygb = buttons;
    
    if(do_julia!=0)
    {
     if (jvalid) 
         return; 
     else 
     {
         xi=jxi; xs=jxs; yi=jyi; ys=jys; t=jt;
     }
    } 
    else 
    {
        if (mvalid) return;
    }

    // White for the progress marks.
    graphics.setColor(0xffffff);

      
    int xstep = 4;
    int ystep = 4;

    if(!no_firstpass)
    {
        
    int exiti = LOX+XPTS;
    int exitj = LOY+YPTS;

    // One sample per 4x4 block, so the coordinates advance four pixel steps at a time.
    double incx = xstep*xs;
    double incy = ystep*ys;
      
    y = yi;

    for(jc = LOY; jc < exitj; jc+=ystep)
    {
      int yscreen = jc*SCR_X;

      x = xi;

      for(ic = LOX; ic < exiti; ic+=xstep)
      {
    	k = iterate(x,y,xmit,ymit);

    	if(t==k)
    	{
          col = 0x0;
        } 
        else 
        {
          // Colour index counts down from the limit t and wraps at 256, so deep zooms with t above
          // 255 reuse the palette.
          col=mycoltab[(t-k)&0xff];
        }

        // With high quality only the corner is stored, because the second pass writes the other 15
        // pixels.
        if (highq) 
        {
          pixelArray[yscreen + ic ] = col;
        }
        else
        {
          pixelArray[yscreen + ic             ] = col;
          pixelArray[yscreen + ic           + 1] = col;
          pixelArray[yscreen + ic           + 2] = col;
          pixelArray[yscreen + ic           + 3] = col;
        
          pixelArray[yscreen + SCR_X + ic       ] = col;
          pixelArray[yscreen + SCR_X + ic     + 1] = col;
          pixelArray[yscreen + SCR_X + ic     + 2] = col;
          pixelArray[yscreen + SCR_X + ic     + 3] = col;
        
          pixelArray[yscreen + SCR_X2 + ic       ] = col;
          pixelArray[yscreen + SCR_X2 + ic     + 1] = col;
          pixelArray[yscreen + SCR_X2 + ic     + 2] = col;
          pixelArray[yscreen + SCR_X2 + ic     + 3] = col;
                  
          pixelArray[yscreen + SCR_X3 + ic       ] = col;
          pixelArray[yscreen + SCR_X3 + ic     + 1] = col;
          pixelArray[yscreen + SCR_X3 + ic     + 2] = col;
          pixelArray[yscreen + SCR_X3 + ic     + 3] = col;
        }

        x+=incx;
              
      }//Ende inneres for

      // This parses as ((jc-LOY) & 0xf), so a 16-row mark is drawn at the left edge every fourth
      // block row.
      if ((jc-LOY & 0xf)==0) progress(0, jc, 16);
        y-=incy;
      
    }//Ende äußeres FOR

    }//Ende First if


    /* Anti Aliasing */
    if(highq)
    {
  
    // Second pass: each block's corner is compared with the corners of the blocks to the right,
    // below and diagonally below; where they differ, a point two pixels over is computed, and
    // otherwise the corner colour is reused. The three writes fill all 15 non-corner pixels, which
    // the third pass then refines.
    myincx = 2*xs;
    myincy = 2*ys;
  
    int exiti = LOX+XPTS;
    int exitj = LOY+YPTS;
        
    xstep = 4;
    ystep = 4;

    double incx = xstep*xs;
    double incy = ystep*ys;
      
    y = yi;

    for(jc = LOY; jc < exitj; jc+=ystep)
    {
      int yscreen = jc*SCR_X;
      x = xi;
  		  
      for(ic = LOX; ic < exiti; ic+=xstep)
      {
    	// The neighbour corners still hold first-pass values, because each block writes only
    	// inside itself and never to its own corner. A difference to the right fills the top-right
    	// 2x2 quadrant and the pixel right of the corner.
    	if(pixelArray[yscreen+ic] != pixelArray[yscreen+ic+4])
        {
    	  k = iterate(x+myincx,y,xmit,ymit);
    	  if(t==k)
            col = 0x0;
    	  else
            col=mycoltab[(t-k)&0xff];

          pixelArray[yscreen+SCR_X+ic+2] = pixelArray[yscreen+SCR_X+ic+3] = pixelArray[yscreen+ic+3] = pixelArray[yscreen+ic+2] = pixelArray[yscreen+ic+1] = col;
    	} 
        else 
        {
          pixelArray[yscreen+SCR_X+ic+2] = pixelArray[yscreen+SCR_X+ic+3] = pixelArray[yscreen+ic+3] = pixelArray[yscreen+ic+2] = pixelArray[yscreen+ic+1] = pixelArray[yscreen+ic];
        }//Ende IF pixelArray Abfrage

    	// A difference below fills the bottom-left quadrant and the pixel below the corner.
    	if(pixelArray[yscreen+ic]!=pixelArray[yscreen+SCR_X4+ic]) 
        {
          k = iterate(x,y-myincy,xmit,ymit);
    	  if(t==k)
            col=0x0;
    	  else
            col=mycoltab[(t-k)&0xff];

          pixelArray[yscreen+SCR_X+ic] = pixelArray[yscreen+SCR_X2+ic] = pixelArray[yscreen+SCR_X3+ic] = pixelArray[yscreen+SCR_X3+ic+1] = pixelArray[yscreen+SCR_X2+ic+1] = col;
    	}
        else
        {
          pixelArray[yscreen+SCR_X+ic] = pixelArray[yscreen+SCR_X2+ic] = pixelArray[yscreen+SCR_X3+ic] = pixelArray[yscreen+SCR_X3+ic+1] = pixelArray[yscreen+SCR_X2+ic+1] = pixelArray[yscreen+ic];
        }

    	// A diagonal difference fills the bottom-right quadrant and the pixel diagonal to the
    	// corner.
    	if(pixelArray[yscreen+ic]!=pixelArray[yscreen+SCR_X4+ic+4]) 
        {
          k = iterate(x+myincx,y-myincy,xmit,ymit);
    	  if(t==k)
                col=0x0;
    	  else
                col=mycoltab[(t-k)&0xff];

          pixelArray[yscreen+SCR_X+ic+1] = pixelArray[yscreen+SCR_X2+ic+2] = pixelArray[yscreen+SCR_X2+ic+3] = pixelArray[yscreen+SCR_X3+ic+2] = pixelArray[yscreen+SCR_X3+ic+3] = col;
        }
    	else
        {
          pixelArray[yscreen+SCR_X+ic+1] = pixelArray[yscreen+SCR_X2+ic+2] = pixelArray[yscreen+SCR_X2+ic+3] = pixelArray[yscreen+SCR_X3+ic+2] = pixelArray[yscreen+SCR_X3+ic+3] = pixelArray[yscreen+ic];
        }
		
      
        x+=incx;
      }
      
      // Second-pass progress mark at the right edge.
      if ((jc-LOY&0x0f)==0) progress((SCR_X-1), jc, 16);
      y-=incy;
    }//Ende äußeres FOR

    exiti = LOX+XPTS;
    exitj = LOY+YPTS;
        
    // Third pass on a 2-pixel grid: a pixel between two differing samples is computed one pixel
    // step over; with no difference the second-pass value stays, so no else branch is needed.
    xstep = 2;
    ystep = 2;  
  
    incx = xstep*xs;
    incy = ystep*ys;
  
    y = yi;
	  
    for(jc = LOY; jc < exitj; jc+=ystep)
    {
      int yscreen = jc*SCR_X;
      x = xi;
    		
      for(ic = LOX; ic < exiti; ic+=xstep)
      {
        if(pixelArray[yscreen+ic]!=pixelArray[yscreen+ic+2]) 
        {
          k=iterate(x+xs,y,xmit,ymit);
          if(t==k)
            col=0x0;
          else
            col=mycoltab[(t-k)&0xff];

          pixelArray[yscreen+ic+1]=col;
        }
        
    	if(pixelArray[yscreen+ic]!=pixelArray[yscreen+SCR_X2+ic]) 
        {
          k=iterate(x,y-ys,xmit,ymit);

          if(t==k)
            col=0x0;
          else
            col=mycoltab[(t-k)&0xff];

          pixelArray[yscreen+SCR_X+ic]=col;
        }
    		  
    	if(pixelArray[yscreen+ic]!=pixelArray[yscreen+SCR_X2+ic+2]) 
        {
          k=iterate(x+xs,y-ys,xmit,ymit);

          if(t==k)
            col=0x0;
          else
            col=mycoltab[(t-k)&0xff];

          pixelArray[yscreen+SCR_X+ic+1]=col;
        }
        
        x+=incx;
        
      }
    
      // Third-pass progress mark one column further in.
      if ((jc-LOY&0x0f)==0) progress((SCR_X-2), jc,16);
          y-=incy;

    }
    
          
    }
    
    
  }  
    
  
//=============================================================================
// 
  private void updateDisplay()
  {
    // Chooses between a full render, a scroll of the existing pixels with strip renders, or
    // nothing, then marks the current mode valid and draws.
    int XPTSOLD, YPTSOLD;
    int LOXOLD, LOYOLD;
    int NEWXPTS, NEWYPTS;

    
    
    // The first call always renders the full view, whatever input arrived.
    if(firsttime)
    {
      mandel(LOY,YPTS,xmit-xstep, xstep*2.0f/XPTS, ymit+ystep, ystep*2.0f/YPTS, maxit,
          jxmit-jxstep, jxstep*2.0f/XPTS, jymit+jystep, jystep*2.0f/YPTS, jmaxit);

      firsttime = false;
      no_firstpass = false;
      calc = false;

      if(do_julia!=0) {jvalid = true;condjvalid=true;} else {mvalid = true;condmvalid=true;}
          
      draw(graphics);
    }

    /* Fall: Antialaising jetzt */
    if((buttons&7) != 2)
    {
      /* Fall: acht Bild erneut berechnen */
      if(buttons==0 && highq && post_calc)
      {
    	// With a high-quality render pending and no key held, calc takes post_calc's value; if
    	// nothing moved, the render only refines the stored 4x4 corners.
    	if(!moved) no_firstpass = true;
        
    	/* Bildberechnung aktiv bei geschiebener Maus */
    	calc = post_calc;
      }
      /* Ende Antialaising */
      post_calc = false;
    }
    else
    {
      // With the button bits exactly 2, post_calc is raised once, and a move at that point forces
      // a full render.
      if(post_calc==false)
      {
    	if(moved) calc = true;
        
    	post_calc = true;
      }
    }

    /* Fall: Kein Neuzeichnen
       - wenn das Bild berechnet wurde,
       - die Maus bewegt wurde
       - keine Mausbuttons gedrueckt wurden */
    if(!(calc || moved || buttons != 0 || post_calc)) return;

    /* Juliabild verursacht nach jeder Bildbewegung Berechnung */
    if(do_julia ==1)
    {
      // In mode 1 cursor moves change xmit and ymit, which iterate uses as the Julia constant, so
      // the whole image changes and cannot be scrolled.
      calc = true;
    }



    // Scroll path: shift the reused pixels by whole 4-pixel blocks, then render only the exposed
    // strips.
    if(!calc)
    {
      /* Animation
         Erstelle neues Bild bei Verschiebung */
      XPTSOLD = XPTS;
      YPTSOLD = YPTS;
      LOXOLD = LOX;
      LOYOLD = LOY;
      

      /* Zoomfaktor */
      NEWXPTS = (int) (ABS(plusx) * XPTSOLD * SENS/2);
      // Example: plusx = 5 on a 240-wide rectangle gives 5*240*0.05/2 = 30 pixels, rounded down to
      // 28 so strips stay on the 4-pixel block grid; nonzero shifts under 4 become 4.
      if(NEWXPTS>0 && NEWXPTS<4) NEWXPTS = 4;
    
      NEWXPTS &= ~3;
      // plusx is rebuilt from the rounded pixel count so the centre moves as far as the pixels do:
      // 28/0.05/240*2 = 4.667, and xmit then moves by xstep*4.667*0.05, the same as 28 pixel steps
      // of 2*xstep/240.
      plusx = (NEWXPTS/SENS/XPTSOLD)*2 * SGN(plusx);
      NEWYPTS = (int) (ABS(plusy) * YPTSOLD * SENS/2);
      if(NEWYPTS>0 && NEWYPTS<4)  NEWYPTS = 4;
    
      NEWYPTS &= ~3;
      plusy = (NEWYPTS / SENS / YPTSOLD) * 2 * SGN(plusy);

      // Mode 2 pans the Julia view; mode 0 pans the Mandelbrot view.
      if(do_julia==2)
      {
    	jxmit += jxstep*plusx*SENS;
    	jymit += jystep*plusy*SENS;
      }
      else
      {
        xmit += xstep*plusx*SENS;
        ymit += ystep*plusy*SENS;
      }

      /* Differezbild wird gezeichnet */
      if(NEWXPTS > XPTSOLD || NEWYPTS > YPTSOLD)
      {
        // A shift larger than the rectangle leaves nothing to reuse, so the whole view is
        // rendered.
        calc = true;
      }
      else
      {
          //erste Koordinate
      int mysrc = LOX+SCR_X*LOY;
      // Both start at the rectangle's top-left; a shift right (plusx<0) offsets the destination, a
      // shift left offsets the source, and mywdh is the width of each row that survives.
      int mydest = mysrc;
      int mywdh = XPTSOLD - NEWXPTS;
      if(plusx<0) mydest += NEWXPTS; else if(plusx>0) mysrc += NEWXPTS;

      //Shiften nach hinten => Ausschnit verkleinern
      if(plusy > 0)
      {
        // Shifting down copies from the bottom row upward, so no source row is overwritten before
        // it is copied; each row moves down by NEWYPTS.
        mysrc += (YPTSOLD - NEWYPTS - 1)*SCR_X;
        mydest += (YPTSOLD - 1)*SCR_X;

        //Kopiervorgang wiederholen
        for(int j = YPTSOLD - NEWYPTS - 1; j >= 0; j--)
        {
          System.arraycopy(pixelArray, mysrc, pixelArray, mydest, mywdh);
      	  mysrc -= SCR_X;
      	  mydest -= SCR_X;
        }
      }
      else
      {
        //Shiften nach vorne => Ausschnit vergößernn
        mysrc += NEWYPTS*SCR_X;

        // Otherwise rows move up by NEWYPTS and are copied top-down; with plusy == 0 each row is
        // copied onto itself with only the horizontal shift, which System.arraycopy handles for
        // overlapping ranges.
        for(int j = 0; j < YPTSOLD - NEWYPTS; j++)
        {
    	  System.arraycopy(pixelArray, mysrc, pixelArray, mydest, mywdh);
      	  
          mysrc += SCR_X;
          mydest += SCR_X;
        }
      }

      /* Der neue sichtbare Bildbereich muss bearbeitet werden */
      XPTS = NEWXPTS;
      // First the vertical strip NEWXPTS wide, beside the copied rows only; the horizontal strip
      // rendered later covers the full width. mandel reads XPTS and LOX from the fields, so they
      // are set for the call and restored afterwards.
      YPTS = YPTSOLD - NEWYPTS;//neue Breite

      /* Rendern der kopierten Information
         Fall Bewegung nach links
         Fall Bewegung nach rechts */
      if(plusx<0)
      {
        /* Fall Bewegung nach rechts unten */
        if(plusy > 0)
        {
          /* Ursprung verschieben */
          LOY = LOYOLD + NEWYPTS;

          // ymit-ystep + ys*YPTS equals ymit+ystep - ys*NEWYPTS, the y of the first row below the
          // top strip; the steps use the old sizes, so the strips match the copied pixels.
          mandel(LOY,YPTS,xmit-xstep, xstep*2.0f/XPTSOLD, ymit-ystep + ystep*2.0f/YPTSOLD*YPTS, ystep*2.0f/YPTSOLD, maxit,
	      	  jxmit-jxstep, jxstep*2.0f/XPTSOLD, jymit-jystep + jystep*2.0f/YPTSOLD*YPTS, jystep*2.0f/YPTSOLD, jmaxit);

          LOY = LOYOLD;
        }
        /* Fall Bewegung nach rechts oben */
        else
        {
      	mandel(LOY,YPTS,xmit-xstep, xstep*2.0f/XPTSOLD, ymit+ystep, ystep*2.0f/YPTSOLD, maxit,
	      	  jxmit-jxstep, jxstep*2.0f/XPTSOLD, jymit+jystep, jystep*2.0f/YPTSOLD, jmaxit);
        }
      }
      /* Fall Bewegung nach links */
      else if(plusx>0)
      {
        /* Ursprung verschieben */
        LOX = LOXOLD + XPTSOLD - XPTS;

        /* Fall Bewegung nach links unten */
        if(plusy>0)
        {
      	
          /* Ursprung verschieben */
          LOY = LOYOLD + NEWYPTS;
      	/* Dreieck rendern */
          mandel(LOY,YPTS,xmit+xstep-(xstep*2.0f/XPTSOLD*XPTS), xstep*2.0f/XPTSOLD, ymit-ystep + ystep*2.0f/YPTSOLD*YPTS, ystep*2.0f/YPTSOLD, maxit,
		      jxmit+jxstep-jxstep*2.0f/XPTSOLD*XPTS, jxstep*2.0f/XPTSOLD, jymit-jystep + jystep*2.0f/YPTSOLD*YPTS, jystep*2.0f/YPTSOLD, jmaxit);
        
        LOY = LOYOLD;
        }
        /* Fall Bewegung nach links oben */
        else
        {
        	// xmit+xstep - xs*XPTS is the right edge minus the strip width, matching LOX moved to
        	// the right-hand strip.
        	mandel(LOY,YPTS,xmit+xstep-xstep*2.0f/XPTSOLD*XPTS, xstep*2.0f/XPTSOLD, ymit+ystep, ystep*2.0f/YPTSOLD, maxit,
                  jxmit+jxstep-jxstep*2.0f/XPTSOLD*XPTS, jxstep*2.0f/XPTSOLD, jymit+jystep, jystep*2.0f/YPTSOLD, jmaxit);
        }
      
        LOX = LOXOLD;
      }//Ende Bewegung nach Links
      
      // Then the horizontal strip, NEWYPTS rows across the full old width: at the top when
      // shifting down and at the bottom when shifting up; with plusy == 0 neither call runs.
      XPTS = XPTSOLD;
      YPTS = NEWYPTS;

      //Fall Bewegung nach unten
      if(plusy>0)
      {
        mandel(LOY,YPTS,xmit-xstep, xstep*2.0f/XPTSOLD, ymit+ystep, ystep*2.0f/YPTSOLD, maxit,
        		jxmit-jxstep, jxstep*2.0f/XPTSOLD, jymit+jystep, jystep*2.0f/YPTSOLD, jmaxit);
      }
      else if(plusy < 0)
      {
        /* Ursprung verschieben */
		  LOY = LOYOLD + YPTSOLD - YPTS;
		  
	    // LOY now points at the last NEWYPTS rows, and the start y uses the same edge formula as
	    // the strips above.
	    mandel(LOY,YPTS,xmit-xstep, xstep*2.0f/XPTSOLD, ymit-ystep+ ystep*2.0f/YPTSOLD*YPTS, ystep*2.0f/YPTSOLD, maxit,
	    			jxmit-jxstep, jxstep*2.0f/XPTSOLD, jymit-jystep + jystep*2.0f/YPTSOLD*YPTS, jystep*2.0f/YPTSOLD, jmaxit);
	    			
	    LOY = LOYOLD;	    			
	    }
      
      XPTS = XPTSOLD;
      YPTS = YPTSOLD;
      }

      // The pan has been applied, so the next call does not shift again.
      plusx = plusy = 0;
	  
    }

    // A full render starts fresh with the first pass, so the skip request is cleared too.
    if(calc)
    {
    	mandel(LOY,YPTS,xmit-xstep, xstep*2.0f/XPTS, ymit+ystep, ystep*2.0f/YPTS, maxit,
    		jxmit-jxstep, jxstep*2.0f/XPTS, jymit+jystep, jystep*2.0f/YPTS, jmaxit);
    
      no_firstpass = false;
      calc = false;  
    }
    
    moved = false;
    
    // Both flags are set, so a later mode switch can redraw this buffer without recomputing it.
    if(do_julia!=0) {jvalid = true;condjvalid=true;} else {mvalid = true;condmvalid=true;}
    
    draw(graphics);
  }

  
  
//=============================================================================
   public void paint(Graphics g)
   {
       // Before the first render the buffer is empty, so the screen is cleared to black instead.
       // The off-screen buffer already holds the last draw; flushing here would repaint again.
       if (!firsttime)
       {
         super.paint(g);
       }
       else
       {
          g.setColor(0,0,0);
          g.fillRect(0,0,SCR_X,SCR_Y);
       }
    }
  
  
  //direkte Darstellung des Arrays mit den Bilddaten
  public void draw(Graphics g)
  {
     // Sends the first SCR_X*SCR_Y elements with scan length SCR_X and alpha ignored, then flushes
     // the off-screen buffer to the screen.
     g.drawRGB(pixelArray,0,SCR_X,0,0,SCR_X,SCR_Y,false); //Schickt es direkt zum Render
     this.flushGraphics();
    }
  
  
  private void resetmouse()
    {
    // Makes the current cursor the reference, so the next delta and moved are measured from here.
    oldMOUSEX = MOUSEX;
    oldMOUSEY = MOUSEY;

  }
  
  
  
  /**
   * Repeats do nothing, so a held key adds no further moves or zoom steps.
   */
  protected void keyRepeated(int keyCode) {
  }
  
  // Negative Tastencodes: geraetespezifische Soft- und Navigationstasten
  protected void keyReleased(int keyCode) {
    // Releasing a zoom key clears only its bit and starts no render; the cleared bit stops the
    // next myIdleFunc from zooming.
    if ((keyCode==KEY_NUM3) || (keyCode==-7))
      buttons &= ~(1);
    else if ((keyCode==KEY_NUM1) || (keyCode==-6))
      buttons &= ~(4);        
  }
  
  
  /**
   * Before the first render any key only starts it; after that the key updates mode, quality,
   * buttons, cursor or size, recomputes moved, invalidates as needed, and then always runs
   * myIdleFunc.
   */
  protected void keyPressed(int keyCode)
  {
    if (firsttime)
        myIdleFunc();
    else
    {    
        /* Auswahl zwischen Mandel und Juliabild */
        if ((keyCode==KEY_STAR) || (keyCode==-10))
        {
            // (do_julia+2)%3 cycles 0 -> 2 -> 1 -> 0; pixelArray changes only on entering 2 or 0,
            // so mode 1 keeps using jArray.
            do_julia = (do_julia+2)%3;
    
            if(do_julia==2)
            {
                /* Julia-Array verwenden */    
                pixelArray = jArray;

                // A stored image is redrawn directly when both flags are set; otherwise, with high
                // quality it is queued for re-rendering, and without it the buffer is flattened to
                // 4x4 blocks and redrawn.
                if(jvalid)  // ist Bilddaten der Julia Menge bereits valid ==> Bild wurde bereits berechnet
                {
                    if(condjvalid) //ist ein bereits berechnetes Bild
                    {
                      /* Juliabild anzeigen */
                      draw(graphics);
                    }
                    else if(highq) //Anti aliasing an und Bild wurde bereits berechnet
                    {    
                      post_calc = true;//Neue Rendern Zustand aktivieren
                      jvalid = false; // Indikator setzen, dass Bild neu gerendert werden muss
                    }
                    else
                    {
                      forcelowq();
                      draw(graphics);   //Juliabild zeichnen
                      condjvalid = true;    //Bild ist kondional valid
                    }
                }
                else
                {
                     // No stored image, so calc makes myIdleFunc render it.
                     calc = true;
                }
                
            }
            else if(do_julia==0)
            {
                 /* Mandel-Array verwenden */
                pixelArray = mArray;
                if(mvalid) //Bild wurde bereits generiert
                {
                  if(condmvalid) //kondional valide Bilder werden nur einmal gezeichnet
                  {
                    /* Mandelbild anzeigen */
                    draw(graphics);
                  }
                  else if(highq)
                  {
                    post_calc = true;
                    mvalid = false;
                  }
                  else
                  {
                    //Anti Aliasing abschalten und Ausdünnen
                    forcelowq();
                    draw(graphics);
                    
                    condmvalid = true;
                    
                  }
                }
                else
                {
                  calc = true;
                }
            }
        }
        
        // Switching to either Julia mode resets the Mandelbrot start value to 0.
        if(do_julia != 0 && ((keyCode==KEY_STAR) || (keyCode==-10)))
        {
           ZX = ZY = 0;
        }
        /* Auswahl zwischen AntiAliasing und dem NearrestNeighbour */
        if((keyCode == KEY_NUM5 || keyCode == -5))
        {
            highq = !highq;

          if(highq)
          {
            // Turning high quality on invalidates only the current mode and sets post_calc, so
            // updateDisplay refines it, skipping the first pass when nothing moved.
            post_calc = true; //Berechnug wird durchgeführt
            if(do_julia!=0)
            {
              jvalid = false; // Indikator dass, Bild neu gerendert werden muss
              condmvalid = mvalid&&!condmvalid;
            }
            else
            {
              mvalid = false;
              condjvalid = jvalid&&!condjvalid;
            }
          }
          else
          {
	    // Turning it off flattens the current buffer without iterating.
	    forcelowq();
            draw(graphics);

	    if(do_julia!=0)
	      condmvalid = mvalid&&!condmvalid;
	    else
	      condjvalid = jvalid&&!condjvalid;
	  } /* if(highq) */
        }

	/* Zoomen, Verschieben und Bildgroesse */
        if(((keyCode==KEY_NUM3) || (keyCode==-7)))
        {
            // The button bit stays set until release; resetmouse keeps earlier cursor moves from
            // counting again.
            buttons |= 1;
            resetmouse();
        }
        else if((keyCode==KEY_NUM1) || (keyCode==-6))
        {
           buttons |= 4;
           resetmouse();
        }
        else if((keyCode==KEY_NUM2) || (keyCode==-1))
        {
           // Moves are 5 cursor units, or 1 in mode 1, where they steer the Julia constant: 5 -
           // ((1&1)<<2) = 1.
           MOUSEY += (5-((do_julia&1)<<2));
        }
        else if((keyCode==KEY_NUM4) || (keyCode==-3))
         {
     	  MOUSEX -= (5-((do_julia&1)<<2));
         }
        
        else if((keyCode==KEY_NUM6) || (keyCode==-4))
        {
     	  MOUSEX += (5-((do_julia&1)<<2));
        }
        else if((keyCode==KEY_NUM8) || (keyCode==-2))
        {
     	  MOUSEY -= (5-((do_julia&1)<<2));
        }
        
        else if (keyCode==KEY_NUM7)
        {
           // SCR_X/3 is integer division; setsize clears the border and forces a full render.
           setsize(SCR_X/3);
        }
        else if (keyCode==KEY_NUM9)
        {
          setsize(SCR_X/1.5f);
        }
        else if (keyCode==KEY_NUM0) {
          setsize(SCR_X);
        }
        else if (keyCode==KEY_POUND) {
          // Hands control to the MIDlet's help menu.
          midlet.menuListHelp();
        }

	/* Mausstatus */
        moved = MOUSEX != oldMOUSEX || MOUSEY != oldMOUSEY;
      

	// Any move invalidates the Julia image; the Mandelbrot image stays valid in mode 2, where
	// moves pan only the Julia view.
	if(moved)
        {
          jvalid = false;
          if(do_julia!=2) mvalid = false;
        }

        //diese Ausgabe muß mindestens 1 x zur Initalisierung durchlaufen werden
        myIdleFunc();
    }
            
    
    }

  /**
   * Applies held zoom buttons and pending cursor moves to the view, rounds the iteration limits,
   * and calls updateDisplay when anything needs rendering; it runs from start and after each key
   * press.
   */
  private void myIdleFunc()
  {
    
    /* Aktive Mausknoepfe werden analysiert
       Maustaste = 1 vergroessert (Zoom hinein)
       Maustaste = 4 verkleinert (Zoom heraus)
       Maustaste = 3 setzt Zx (horizontal)
       Maustaste = 6 setzt Zy (horizontal)
       Maustaste = 5 setzt Zx + Zy (Schrage)
    */

    if((buttons&7)==1)
    {
      // Zooming in shrinks the half-sizes to 80% and raises the unrounded limit by 4% while it is
      // below the constant shown; zooming out reverses both with no bound. Example: a limit of 50
      // becomes 52 after one zoom in. Mode 2 zooms the Julia view, and the other modes zoom the
      // Mandelbrot view.
      if(do_julia==2)
      {
        jxstep *= 0.8;
        jystep *= 0.8;
        if(jmaxitd<63014.42307692308) jmaxitd *= 1.04;
      }
      else
      {
        xstep *= 0.8;
        ystep *= 0.8;
        if(maxitd<63014.42307692308) maxitd *= 1.04;
        mvalid = false;
      }
      calc = true;
      jvalid = false;
    }
    else if((buttons&7)==4)
    {
      if(do_julia == 2)
      {
        jxstep /= 0.8;
        jystep /= 0.8;
        jmaxitd /= 1.04;
      }
      else
      {
        xstep /= 0.8;
        ystep /= 0.8;
        
        maxitd /= 1.04;
        mvalid = false;
      }
      
      calc = true;
      jvalid = false;
    }

    
    // Adding 0.5 before the cast rounds to the nearest whole limit.
    jmaxit = (int)(jmaxitd+0.5f);
    maxit = (int)(maxitd+0.5f);

    
    if(moved)
    {
    
      /* Juliabild verwaltet Zx/Zy durch die Maus
         Man fuhr die Maus ueber das Mandelbild. Die Koordinaten
         werden in Zx/Zy festgehalten */
      if(do_julia==1 && (buttons & 7)!=2)
      {
        // In mode 1 the cursor steers instead of panning: button bits 3 and 6 move ZX or ZY by the
        // x delta minus the y delta, bits 5 move ZX and ZY by the separate deltas, and otherwise
        // xmit and ymit, the Julia constant, move. plusx stays 0 because updateDisplay fully
        // renders this mode.
        plusx=plusy=0;

        if((buttons & 7)==3)
        {
          ZX += xstep*(MOUSEX-MOUSEY-oldMOUSEX+oldMOUSEY)*SENS;
          calc = true;
        }
        else if((buttons & 7)==6)
        {
          ZY += ystep*(MOUSEX-MOUSEY-oldMOUSEX+oldMOUSEY)*SENS;
          calc = true;
        }
        else if((buttons & 7)==5)
        {
          ZX += xstep*(MOUSEX-oldMOUSEX)*SENS;
          ZY += ystep*(MOUSEY-oldMOUSEY)*SENS;
          calc = true;
        }
        else if(do_julia==2)
        {
          jxmit += jxstep*(MOUSEX-oldMOUSEX)*SENS;
          jymit += jystep*(MOUSEY-oldMOUSEY)*SENS;
        } else
        {
          xmit += xstep*(MOUSEX-oldMOUSEX)*SENS;
          ymit += ystep*(MOUSEY-oldMOUSEY)*SENS;
        }
      }
      else
      {
        // Other modes store the delta as a pan for updateDisplay's scroll path.
        plusx = MOUSEX-oldMOUSEX;
        plusy = MOUSEY-oldMOUSEY;
      }

      // The delta has been used, so the next one is measured from the current cursor.
      resetmouse();
    }

    /* Anzeige aktualisieren */
    if(calc || post_calc || moved)
    {
      // Any pending render, refinement or move reaches updateDisplay, which itself decides between
      // a full render and scrolling.
      updateDisplay();
    }    
  }
  

 
}
