/*
 * Tests the fractal MIDlet by starting it from mandani.jad and painting its canvas into an
 * offscreen image, so frames can be compared pixel by pixel. Keys go through the emulator display,
 * with 300 ms pauses after press and release so the canvas has redrawn before the next snapshot.
 * The assertions rely on colour 0 (black) at chosen points, such as the centre of the first view.
 */
package com.nokia.midp.mandani;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import stubs.Emulator;

public class mandaniTest {

    private static mandaniCanvas canvas() throws Exception {
        Emulator.start("mandani.jad", mandaniMIDlet.class.getName());
        return Emulator.await(mandaniCanvas.class);
    }

    /** The canvas as it is painted on the screen. */
    private static int[] screen(mandaniCanvas canvas) {
        // Painting straight into an image of the canvas's size makes the snapshot independent of
        // what the emulator currently shows.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] pixels = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        return pixels;
    }

    private static int[] afterKey(mandaniCanvas canvas, int key) throws Exception {
        Emulator.display().keyPressed(key);
        Thread.sleep(300);
        Emulator.display().keyReleased(key);
        Thread.sleep(300);
        return screen(canvas);
    }

    private static int at(mandaniCanvas canvas, int[] screen, int x, int y) {
        // The pixels are row-major, so (x, y) is at y*width+x; the alpha byte is masked off so
        // black compares as 0.
        return screen[y * canvas.getWidth() + x] & 0xffffff;
    }

    @Test
    public void theSplashGivesWayToTheMandelbrotSet() throws Exception {
        mandaniCanvas canvas = canvas();
        int[] screen = screen(canvas);
        int w = canvas.getWidth(), h = canvas.getHeight();
        assertEquals(0, at(canvas, screen, w / 2, h / 2));
        assertNotEquals(0, at(canvas, screen, 0, 0));
    }

    @Test
    public void keysZoomMoveResizeAndSwitchTheView() throws Exception {
        mandaniCanvas canvas = canvas();
        int[] shown = screen(canvas);
        // Each of these keys must change the frame from the one before it, star included, since it
        // switches the view.
        int[] keys = { Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM4,
                Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM5, Canvas.KEY_STAR };
        for (int i = 0; i < keys.length; i++) {
            int[] next = afterKey(canvas, keys[i]);
            assertFalse("key " + (char) keys[i], Arrays.equals(shown, next));
            shown = next;
        }
        // Key 7 makes the corner black. After 9, the point at a fifth of the width is not black.
        // Pressing 7 again gives exactly the frame from the first 7, and 0 turns the corner
        // non-black.
        shown = afterKey(canvas, Canvas.KEY_NUM7);
        assertEquals(0, at(canvas, shown, 0, 0));
        int[] small = afterKey(canvas, Canvas.KEY_NUM9);
        assertNotEquals(0, at(canvas, small, canvas.getWidth() / 5, canvas.getHeight() / 2));
        assertArrayEquals(shown, afterKey(canvas, Canvas.KEY_NUM7));
        assertNotEquals(0, at(canvas, afterKey(canvas, Canvas.KEY_NUM0), 0, 0));
    }

    /** Zooming the Mandelbrot image raises its iteration limit only, not the Julia image's. */
    @Test
    public void theJuliaImageKeepsItsOwnIterationLimit() throws Exception {
        mandaniCanvas canvas = canvas();
        // The private do_julia field is read reflectively; star is pressed until it is 0, so the
        // sequence below starts from a known view.
        Field view = mandaniCanvas.class.getDeclaredField("do_julia");
        view.setAccessible(true);
        while (view.getInt(canvas) != 0) {
            afterKey(canvas, Canvas.KEY_STAR);
        }
        // The next star gives the Julia frame, and two more bring back the view with do_julia at
        // 0. Three zooms there must leave the Julia frame unchanged when the fourth star shows it
        // again.
        int[] julia = afterKey(canvas, Canvas.KEY_STAR);
        afterKey(canvas, Canvas.KEY_STAR);
        afterKey(canvas, Canvas.KEY_STAR);
        for (int i = 0; i < 3; i++) {
            afterKey(canvas, Canvas.KEY_NUM3);
        }
        assertArrayEquals(julia, afterKey(canvas, Canvas.KEY_STAR));
    }

    @Test
    public void theHelpReturnsToTheSet() throws Exception {
        mandaniCanvas canvas = canvas();
        // Pound opens help, and Back on it must bring the canvas back.
        Emulator.display().keyPressed(Canvas.KEY_POUND);
        InstructionsScreen help = Emulator.await(InstructionsScreen.class);
        help.commandAction(Emulator.command(help, "backCommand"), help);
        Emulator.await(mandaniCanvas.class);
    }
}
