/*
 * Drives the text-handler MIDlet through JUnit, the way a user would. Each test starts the suite
 * from jsr211.jad with TextHandler and takes the link list it shows. It then calls commandAction
 * with commands fetched from the shown objects by field name, as picking soft keys would. Opening
 * a link takes two steps, the link's fire command and then Proceed on the Confirmation form, and
 * execute wraps both. One test rewrites the running suite's Nok-Resource-File-Name attribute
 * through reflection and puts /links.txt back in a finally block.
 */
package com.nokia.midp.example.jsr211.texthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.jar.Attributes;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.JadProperties;

import com.nokia.midp.example.jsr211.audiohandler.AudioHandler;

import stubs.Emulator;

public class TextHandlerTest {

    /**
     * Runs once for the whole class, so the server must already serve the sample and echo links
     * before any test opens them.
     */
    @BeforeClass
    public static void startWebServer() throws Exception {
        Emulator.startWebServer();
    }

    /**
     * Each test calls this, directly or through execute, so it begins from a newly started
     * TextHandler and its freshly built list.
     */
    private static ChoiceList links() throws Exception {
        Emulator.start("jsr211.jad", TextHandler.class.getName());
        return Emulator.await(ChoiceList.class);
    }

    private static int indexOf(Form form, String title) {
        // Every item is cast to StringItem, so this only works while the form shows links and no
        // TextFields. A missing title fails the test instead of returning -1.
        for (int i = 0; i < form.size(); i++) {
            if (title.equals(((StringItem) form.get(i)).getText())) {
                return i;
            }
        }
        throw new AssertionError("No link " + title);
    }

    /** Execute on the link, then Proceed on the confirmation. */
    private static void execute(String title) throws Exception {
        ChoiceList links = links();
        // The link item itself is passed, so the fire command knows which link to open.
        links.commandAction(Emulator.command(links, "fireCommand"), links.get(indexOf(links, title)));
        Form confirm = Emulator.await(Form.class);
        assertEquals("Confirmation", confirm.getTitle());
        // Proceed is handled by the MIDlet rather than the list, so the handler is taken from the
        // bridge.
        TextHandler handler = (TextHandler) MIDletBridge.getCurrentMIDlet();
        handler.commandAction(Emulator.command(handler, "proceedCommand"), confirm);
    }

    private static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void listsTheLinksOfTheFileThenOfTheJad() throws Exception {
        ChoiceList links = links();
        // The two file links come before the two jad links. The next test confirms this split:
        // with an unreadable file, the file's two entries become one error entry and the list has
        // three items.
        String[] titles = { "Sample text", "Sample audio", "Header echo", "Beep" };
        assertEquals(titles.length, links.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((StringItem) links.get(i)).getText());
        }
    }

    /** A link file that can't be read, or whose line lacks the separator, shows its message. */
    @Test
    public void aLinkFileThatFailsToLoadIsReportedInTheList() throws Exception {
        links();
        TextHandler handler = (TextHandler) MIDletBridge.getCurrentMIDlet();
        // The jad attributes are held in a private field of the emulator, so they are reached by
        // reflection. A ChoiceList built afterwards with the same handler reads the changed value.
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        Attributes attributes =
                ((JadProperties) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
        try {
            // An unreadable file gives "Invalid file" at index 0, followed by the two jad links,
            // so the size is 3 and Beep sits at index 2.
            attributes.putValue("Nok-Resource-File-Name", "/missing.txt");
            ChoiceList links = new ChoiceList("Favorite Links", handler);
            assertEquals(3, links.size());
            assertEquals("Invalid file", ((StringItem) links.get(0)).getText());
            assertEquals("Beep", ((StringItem) links.get(2)).getText());

            // A line without the separator fails the whole load: only the one error entry is left,
            // and the jad links are not listed either.
            attributes.putValue("Nok-Resource-File-Name", "/links-without-separator.txt");
            links = new ChoiceList("Favorite Links", handler);
            assertEquals(1, links.size());
            assertEquals("Failed to load text", ((StringItem) links.get(0)).getText());
        } finally {
            // Restored so later tests in the same JVM read the usual link file.
            attributes.putValue("Nok-Resource-File-Name", "/links.txt");
        }
    }

    @Test
    public void addSaveDetailsAndDeleteALink() throws Exception {
        ChoiceList links = links();
        // Add turns the list into an editor whose items 0 and 1 are the title and URL fields.
        links.commandAction(Emulator.command(links, "addCommand"), links.get(0));
        TextField title = (TextField) links.get(0);
        ((TextField) links.get(1)).setString("http://localhost:8080/more.txt");
        // The padded title is later found as "More", so saving trims it.
        title.setString(" More ");
        links.commandAction(Emulator.command(links, "saveCommand"), title);
        int added = indexOf(links, "More");

        links.commandAction(Emulator.command(links, "detailCommand"), links.get(added));
        assertEquals("http://localhost:8080/more.txt", Emulator.await(Alert.class).getString());
        // The detail alert replaced the list on screen, so the list is shown again before Delete
        // is used.
        Emulator.display().setCurrent(links);

        links.commandAction(Emulator.command(links, "deleteCommand"), links.get(added));
        // Four links and Beep last again show that only the added link was removed.
        assertEquals(4, links.size());
        assertEquals("Beep", ((StringItem) links.get(3)).getText());
    }

    @Test
    public void textLinksOpenInTheTextViewerByTheSuffixOrTheServersType() throws Exception {
        // "Sample text" is typed by its .txt suffix, while "Header echo" has no suffix and gets
        // its type from the server's Content-Type.
        execute("Sample text");
        TextViewer viewer = Emulator.await(TextViewer.class);
        assertEquals("Text Viewer - hello.txt", viewer.getTitle());
        assertTrue(text(viewer).startsWith("Hello from the local web server."));
        viewer.commandAction(viewer.detailCommand, viewer);
        // The invocation's id is the class of the handler that took the type, here TextHandler
        // itself, and its action is null.
        assertTrue(Emulator.await(Alert.class).getString().startsWith(
                "Invocation Type: text/plain\nAction: null\nID: " + TextHandler.class.getName()));
        // Back returns to the list before execute starts the suite again for the next link.
        viewer.commandAction(viewer.backCommand, viewer);

        execute("Header echo");
        viewer = Emulator.await(TextViewer.class);
        // The echo reply begins with the request line the handler sent.
        assertTrue(text(viewer).startsWith("GET /echo HTTP/1.1\n"));
        viewer.commandAction(viewer.backCommand, viewer);
    }

    @Test
    public void aLinkThatCannotBeReachedIsReported() throws Exception {
        ChoiceList links = links();
        TextHandler handler = (TextHandler) MIDletBridge.getCurrentMIDlet();
        // Port 1 refuses connections. The URL is not in the list, so it is passed straight to
        // registerAndConfirm, and the failure only appears after Proceed.
        handler.registerAndConfirm("http://localhost:1/nowhere");
        Form confirm = Emulator.await(Form.class);
        handler.commandAction(Emulator.command(handler, "proceedCommand"), confirm);
        assertEquals("Could not link to http://localhost:1/nowhere",
                Emulator.await(Alert.class).getString());
        // The list replaces the alert so the screen is left as a user would find it.
        Emulator.display().setCurrent(links);
    }

    /** Each audio link in one session starts an AudioHandler of its own, which plays it. */
    @Test
    public void audioLinksStartTheAudioHandler() throws Exception {
        // The private player field is read reflectively to check that playback advanced.
        Field playing = AudioHandler.class.getDeclaredField("player");
        playing.setAccessible(true);
        AudioHandler previous = null;
        for (String title : new String[] { "Sample audio", "Beep" }) {
            execute(title);
            Form player = (Form) Emulator.await("Audio Player");
            AudioHandler audio = (AudioHandler) MIDletBridge.getCurrentMIDlet();
            // On the first pass previous is null, so only the second pass checks that a new
            // AudioHandler was started.
            assertNotSame(previous, audio);
            // After a second of playing, the player form must still be current (no error alert
            // took its place) and the media time must be past zero.
            Thread.sleep(1000);
            assertSame(player, Emulator.display().getCurrent());
            assertTrue(((Player) playing.get(audio)).getMediaTime() > 0);
            audio.commandAction(new Command("Back", Command.BACK, 1), player);
            previous = audio;
        }
    }
}
