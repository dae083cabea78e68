package com.nokia.midp.test.midptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.Emulator;

public class MIDPTestTest {

    @BeforeClass
    public static void startWebServer() throws Exception {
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
            if (list.getString(i).equals(test)) {
                list.setSelectedIndex(i, true);
            }
        }
        MIDPTest.getInstance().commandAction(List.SELECT_COMMAND, list);
        return Emulator.await(Class.forName(MIDPTest.class.getPackage().getName() + "." + test));
    }

    private static String text(Form form) {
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
        assertTrue(text(form), text(form).indexOf(part) != -1);
        return text(form);
    }

    @Test
    public void everyEntryOfTheListOpens() throws Exception {
        String[] tests = { "BadBehaviorTest", "TimeTest", "SystemProperties", "HTTPNetworking",
                "UIStateTest", "AutoExecution", "PlatformRequestTest", "ResourceReadingTest",
                "CanvasInfo" };
        for (int i = 0; i < tests.length; i++) {
            open(tests[i]);
        }
    }

    @Test
    public void resourcesAreReadWholeAndAsImages() throws Exception {
        ResourceReadingTest test = (ResourceReadingTest) open("ResourceReadingTest");
        test.commandAction(test.startCommand, test);
        String[] sizes = { "224", "1074", "1225", "1781", "16029", "64116", "128232", "256464" };
        for (int i = 0; i < sizes.length; i++) {
            awaitText(test, "/" + sizes[i] + "_data\nAvailable: " + sizes[i] + "\nRead:" + sizes[i]);
        }
        test.commandAction(test.startMulti10Command, test);
        awaitText(test, "Read files 10 took ");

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
        auto.commandAction(Emulator.command(auto, "registerAlertCommand"), auto);
        auto.commandAction(Emulator.command(auto, "registerAlertCommand"), auto);
        String text = awaitText(auto, "registerAlarm returned: 0registerAlarm returned: ");
        assertNotEquals("0", text.substring(text.lastIndexOf(' ') + 1));

        UIStateTest ui = (UIStateTest) open("UIStateTest");
        NoUIMIDlet.instance = null;
        ui.commandAction(Emulator.command(ui, "noUIMIDletsCommand"), ui);
        awaitText(ui, "registerAlarm returned: 0");
        for (int i = 0; i < 150 && NoUIMIDlet.getInstance() == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        ui.commandAction(Emulator.command(ui, "noUIMIDletCheckCommand"), ui);
        assertEquals("RMS data added by NoUIMIDlet: 1.\n", text(ui));
        assertSame(MIDPTest.getInstance(), MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void httpRequestsAreAnsweredOnThisMachine() throws Exception {
        HTTPNetworking http = (HTTPNetworking) open("HTTPNetworking");
        http.commandAction(http.preUrl3Command, http);
        http.commandAction(http.getCommand, http);
        Form echo = (Form) Emulator.await("Content");
        assertTrue(text(echo), text(echo).indexOf("Data:\nGET http://echo.example:9123 ") != -1);

        http.commandAction(http.preUrl0Command, http);
        http.commandAction(http.headersCommand, http);
        Form content = (Form) Emulator.await("new Content",
                current -> current != echo && "Content".equals(current.getTitle()));
        assertTrue(text(content), text(content).indexOf("Resp.code: 200\n") != -1);

        http.url.setString("http://localhost:1/");
        http.commandAction(http.getCommand, http);
        Form error = (Form) Emulator.await("Error");
        assertTrue(text(error), text(error).startsWith("Error connecting to the site: IOException"));
    }
}
