/*
 * Tests the sample screens listed by MIDPTest. Each test starts midptest.jad with the
 * stubs.AlarmRegistry implementation, selects one entry by name, and works the screen it opens
 * through commandAction and its public fields. HTTP is routed through a proxy at localhost:8080,
 * where the web server runs, so a request to another host such as echo.example is answered on this
 * machine. Form text is gathered from StringItems and polled until the expected output appears,
 * because several screens fill themselves from background threads.
 */
package com.nokia.midp.test.midptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.Emulator;

public class MIDPTestTest {

    @BeforeClass
    public static void startWebServer() throws Exception {
        // With the proxy set, the request line carries the full URL, which the echo check below
        // looks for.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "8080");
        Emulator.startWebServer();
    }

    /** Opens the entry of MIDPTest's list, as selecting it does. */
    private static Object open(String test) throws Exception {
        Emulator.start("midptest.jad", MIDPTest.class.getName(), "--impl", "stubs.AlarmRegistry");
        MIDPTest.goBack();
        List list = Emulator.await(List.class);
        for (int i = 0; i < list.size(); i++) {
            // An unknown name selects nothing, and Class.forName below then fails, since entry
            // names are class names in this package.
            if (list.getString(i).equals(test)) {
                list.setSelectedIndex(i, true);
            }
        }
        // MIDPTest is the list's listener, so sending it SELECT_COMMAND acts like choosing the
        // entry.
        MIDPTest.getInstance().commandAction(List.SELECT_COMMAND, list);
        return Emulator.await(Class.forName(MIDPTest.class.getPackage().getName() + "." + test));
    }

    private static String text(Form form) {
        // Non-string items such as ImageItems are skipped, and the texts are joined without
        // separators, so two outputs in a row read as one string.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    /** Waits up to ten seconds for the form to show the text. */
    private static String awaitText(Form form, String part) throws InterruptedException {
        for (int i = 0; i < 200 && text(form).indexOf(part) == -1; i++) {
            Thread.sleep(50);
        }
        // The whole text is the failure message, showing what arrived instead of the expected
        // part.
        assertTrue(text(form), text(form).indexOf(part) != -1);
        return text(form);
    }

    @Test
    public void everyEntryOfTheListOpens() throws Exception {
        // Each entry is opened in a freshly started suite, so one screen's state cannot affect the
        // next.
        String[] tests = { "BadBehaviorTest", "TimeTest", "SystemProperties", "HTTPNetworking",
                "UIStateTest", "AutoExecution", "PlatformRequestTest", "ResourceReadingTest",
                "CanvasInfo" };
        for (int i = 0; i < tests.length; i++) {
            open(tests[i]);
        }
    }

    @Test
    public void everyPropertyGroupIsInTheMenu() throws Exception {
        SystemProperties props = (SystemProperties) open("SystemProperties");
        // getCommands is not public, hence reflection, to see whether miaCommand was added to the
        // menu.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        assertTrue(((Vector) commands.invoke(props)).contains(props.miaCommand));
    }

    @Test
    public void aCustomPlatformRequestShowsItsOutcome() throws Exception {
        PlatformRequestTest test = (PlatformRequestTest) open("PlatformRequestTest");
        test.commandAction(Emulator.command(test, "customCommand"), test);
        TextBox custom = Emulator.await(TextBox.class);
        custom.setString("tel:123");
        test.commandAction(Emulator.command(test, "okCommand"), custom);
        // Whatever the tel: request does, an Alert must be current half a second after OK.
        Thread.sleep(500);
        assertTrue(Emulator.display().getCurrent() instanceof Alert);
    }

    /** Thread on the Threads screen spawns threads, also after a Filled form was opened. */
    @Test
    public void theThreadDoesTheWorkOfItsOwnScreen() throws Exception {
        BadBehaviorTest bad = (BadBehaviorTest) open("BadBehaviorTest");
        // Entry 0 opens the Filled form and entry 3 the Threads screen; Filled is opened first so
        // its form exists when the thread runs.
        bad.setSelectedIndex(0, true);
        bad.commandAction(List.SELECT_COMMAND, bad);
        Form filled = bad.form;
        bad.commandAction(bad.backCommand, filled);
        bad.setSelectedIndex(3, true);
        bad.commandAction(List.SELECT_COMMAND, bad);
        // The counters are reset so a non-zero total can only come from this thread.
        BadBehaviorTest.accumulated = BadBehaviorTest.offset = 0;
        bad.commandAction(bad.activateThreadCommand, bad.threadsForm);
        // Waits up to 100 × 20 ms, two seconds, for the first result.
        for (int i = 0; i < 100 && BadBehaviorTest.accumulated == 0; i++) {
            Thread.sleep(20);
        }
        bad.commandAction(bad.backCommand, bad);
        assertNotEquals("dummy calculations done", 0, BadBehaviorTest.accumulated);
        // The Filled form still holding its one item shows the thread worked on its own screen
        // only.
        assertEquals(1, filled.size());
    }

    @Test
    public void resourcesAreReadWholeAndAsImages() throws Exception {
        ResourceReadingTest test = (ResourceReadingTest) open("ResourceReadingTest");
        test.commandAction(test.startCommand, test);
        // Each line names a resource with its available and read byte counts; the three equal
        // numbers show each one was read whole.
        String[] sizes = { "224", "1074", "1225", "1781", "16029", "64116", "128232", "256464" };
        for (int i = 0; i < sizes.length; i++) {
            awaitText(test, "/" + sizes[i] + "_data\nAvailable: " + sizes[i] + "\nRead:" + sizes[i]);
        }
        // /proc/self/fd lists this process's open descriptors, so this count works only on Linux.
        // Ten rounds over eight resources open 80 streams, and fewer than 20 extra descriptors
        // means they are closed.
        int files = new File("/proc/self/fd").list().length;
        test.commandAction(test.startMulti10Command, test);
        awaitText(test, "Read files 10 took ");
        assertTrue("80 resources read, open files up by at most 20",
                new File("/proc/self/fd").list().length < files + 20);

        // One ImageItem per resource, and no Image.createImage error in the text.
        test.commandAction(test.imageCreationFromStreamCommand, test);
        int images = 0;
        for (int i = 0; i < test.size(); i++) {
            images += test.get(i) instanceof ImageItem ? 1 : 0;
        }
        assertEquals(sizes.length, images);
        assertFalse(text(test).indexOf("Image.createImage") != -1);
    }

    @Test
    public void alarmsReturnTheEarlierTimeAndLaunchTheNoUiMidlet() throws Exception {
        AutoExecution auto = (AutoExecution) open("AutoExecution");
        // Registered twice: the first call returns 0, and the second returns the earlier time. In
        // the joined text, the last word is that second, non-zero value.
        auto.commandAction(Emulator.command(auto, "registerAlertCommand"), auto);
        auto.commandAction(Emulator.command(auto, "registerAlertCommand"), auto);
        String text = awaitText(auto, "registerAlarm returned: 0registerAlarm returned: ");
        assertNotEquals("0", text.substring(text.lastIndexOf(' ') + 1));

        UIStateTest ui = (UIStateTest) open("UIStateTest");
        // Cleared so the wait below sees only the instance this alarm launches.
        NoUIMIDlet.instance = null;
        ui.commandAction(Emulator.command(ui, "noUIMIDletsCommand"), ui);
        awaitText(ui, "registerAlarm returned: 0");
        // Waits up to 15 s for the launch, then 200 ms more for it to write its record store.
        for (int i = 0; i < 150 && NoUIMIDlet.getInstance() == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        ui.commandAction(Emulator.command(ui, "noUIMIDletCheckCommand"), ui);
        // One record added, and MIDPTest is the current MIDlet again afterwards.
        assertEquals("RMS data added by NoUIMIDlet: 1.\n", text(ui));
        assertSame(MIDPTest.getInstance(), MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void httpRequestsAreAnsweredOnThisMachine() throws Exception {
        HTTPNetworking http = (HTTPNetworking) open("HTTPNetworking");
        // The third preset URL targets the echo host, so the reply shows the proxied request line.
        http.commandAction(http.preUrl3Command, http);
        http.commandAction(http.getCommand, http);
        Form echo = (Form) Emulator.await("Content");
        assertTrue(text(echo), text(echo).indexOf("Data:\nGET http://echo.example:9123 ") != -1);

        http.commandAction(http.preUrl0Command, http);
        http.commandAction(http.headersCommand, http);
        // The predicate skips the earlier echo form, so only a new Content form is accepted.
        Form content = (Form) Emulator.await("new Content",
                current -> current != echo && "Content".equals(current.getTitle()));
        assertTrue(text(content), text(content).indexOf("Resp.code: 200\n") != -1);

        http.commandAction(http.getCanvasCommand, http);
        // The canvas fetch shows the Filler and then yet another Content form.
        Filler filler = Emulator.await(Filler.class);
        Emulator.await("Content of the Canvas Get",
                current -> current != content && "Content".equals(current.getTitle()));
        Thread.sleep(200);
        // A square, whose top and bottom edges are level
        Image square = Image.createImage(20, 20);
        // The points (0,0), (10,0), (10,10) and (0,10) enclose (5,5). A new mutable image starts
        // white, so a 0 there shows fillShape painted the inside.
        filler.fillShape(square.getGraphics(), new int[] { 0, 10, 10, 0 },
                new int[] { 0, 0, 10, 10 }, 4);
        int[] middle = new int[1];
        square.getRGB(middle, 0, 1, 5, 5, 1, 1);
        assertEquals(0, middle[0] & 0xffffff);

        // Port 1 refuses the connection, so the Error form must begin with the IOException
        // message.
        http.url.setString("http://localhost:1/");
        http.commandAction(http.getCommand, http);
        Form error = (Form) Emulator.await("Error");
        assertTrue(text(error), text(error).startsWith("Error connecting to the site: IOException"));
    }
}
