/*
 * Plays a WAV audio file handed to this MIDlet through the JSR 211 content handler registry. The
 * constructor registers the MIDlet as the handler for audio/x-wav and as its request listener.
 * When a request arrives, invocationRequestNotify takes it, and handleAudio opens its URL over
 * HTTP. A worker thread then shows the player form and starts a Player on the response stream. The
 * pending Invocation is shared state: doFinish reports a status for it to the registry, clears it,
 * and exits if the registry requires that; any failing stage shows an error Alert and finishes the
 * request as CANCELLED.
 */
package com.nokia.midp.example.jsr211.audiohandler;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AudioHandler extends MIDlet implements CommandListener,
        RequestListener {
    private static final String FORM_TITLE = "Audio Player";

    private static final String TICKER_TITLE = "Playing Audio File";

    private static final String MSG_CAN_NOT_READ_AUDIO = "Can not read Audio";

    private static final String CONTENT_TYPE_AUDIO = "audio/x-wav";

    /**
     * Serves both as the application ID passed to Registry.getRegistry and as the handler class
     * name passed to register.
     */
    private static final String CLASS_NAME = "com.nokia.midp.example.jsr211.audiohandler.AudioHandler";

    private Display display = null;

    private Form audioForm = null;

    private Command stopCommand = new Command("Back", Command.OK, 1);

    private Command exitCommand = new Command("Exit", Command.BACK, 1);

    /**
     * Created on the worker thread that handleAudio starts, reading from audioStream.
     */
    private Player player;

    /**
     * The request being handled; non-null means it has not yet been finished with the registry,
     * and doFinish or invocationRequestNotify clears or replaces it.
     */
    private Invocation invocation;

    private ContentHandlerServer handler;

    private Registry registry;

    private InputStream audioStream;
    private String receivedType;

    public AudioHandler() {
        display = Display.getDisplay(this);
        // If registration throws, the MIDlet receives no requests, so an error Alert offering only
        // Exit is shown and stays until the user dismisses it.
        try {
            // Register this content handler using the Registry
            registry = Registry.getRegistry(CLASS_NAME);
            // audio/x-wav content type
            handler = registry.register(CLASS_NAME, new String[] { CONTENT_TYPE_AUDIO },
                    null, null, null, null, null);
            // register may return null; the listener is attached only on success, because
            // invocationRequestNotify depends on handler being set.
            if (handler != null) {
                // registry success
                handler.setListener(this);
            }
        } catch (Exception che) {
            // catch the ContentHandlerException
            che.printStackTrace();
            Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO, che.toString(), null,
                    AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(exitCommand);
            alert.setCommandListener(this);
            display.setCurrent(alert);
        }
    }

    /**
     * Builds and shows a new form on each call, with a ticker and an optional centered image; it
     * runs on the worker thread just before playback starts.
     */
    private void displayAudioPlayForm() {
        audioForm = new Form(FORM_TITLE);
        audioForm.removeCommand(exitCommand);
        String name = invocation.getURL();
        name = name.substring(name.lastIndexOf('/') + 1);
        audioForm.addCommand(stopCommand);
        audioForm.setCommandListener(this);
        audioForm.setTicker(new Ticker(TICKER_TITLE));
        // A missing or unreadable image only leaves the form without a picture; playback still
        // goes ahead.
        try {
            ImageItem imageItem = new ImageItem(null, null,
                    ImageItem.LAYOUT_CENTER, "-no image-");
            imageItem.setImage(Image
.createImage("/com/nokia/midp/example/jsr211/res/audio_player.png"));
            audioForm.append(imageItem);
        } catch (Exception e) {
            // Ignore
        }
        display.setCurrent(audioForm);
    }

    protected void startApp() throws MIDletStateChangeException {
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    /**
     * Back is matched by its label and Exit by identity; both finish any pending request as OK and
     * then end the MIDlet.
     */
    public void commandAction(Command command, Displayable disp) {
        System.out.println(command.getLabel());
        if (command.getLabel().equals("Back") || command == exitCommand) {
            try {
                doFinish(Invocation.OK);
                destroyApp(true);
                notifyDestroyed();
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called by the registry when a request is waiting. A request still held from before is
     * finished as OK first, then the next one is fetched without blocking; a null result means
     * nothing was queued, and nothing else happens.
     */
    public void invocationRequestNotify(ContentHandlerServer server) {
        System.out.println("invocationRequestNotify()");
        if (invocation != null) {
            // the previous invocation is still pending
            handler.finish(invocation, Invocation.OK);
        }
        invocation = handler.getRequest(false);
        if (invocation != null) {
            // Handle the Audio play
            handleAudio(invocation);
        }
    }

    /**
     * Opening the connection and checking the status run on the calling thread, while form display
     * and playback run on a new thread. A non-200 status or any exception shows an Alert and
     * finishes the request as CANCELLED, and the finally block closes the HttpConnection once the
     * thread has started.
     */
    private void handleAudio(final Invocation _invoc) {
        HttpConnection conn = null;
        try {
            // The cast assumes an http URL; any other connection type throws a ClassCastException,
            // which ends in the catch block below.
            conn = (HttpConnection) _invoc.open(false);
            int status = conn.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
                        "Audio not available at " + _invoc.getURL(), null,
                        AlertType.ERROR);
                display.setCurrent(alert);
                doFinish(Invocation.CANCELLED);
                return;
            }
            receivedType = conn.getType();
            // The received content type is not checked
            if (!receivedType.equals(CONTENT_TYPE_AUDIO)) {
            }
            audioStream = conn.openInputStream();

            // Player creation and start may block, so they run off the listener thread; a failure
            // there also cancels the request.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        displayAudioPlayForm();
                        // play audio
                        player = Manager.createPlayer(audioStream,
                                CONTENT_TYPE_AUDIO);
                        player.start();
                    } catch (Exception e) {
                        Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
                                "Unable to play Audio", null, AlertType.ERROR);
                        display.setCurrent(alert);
                        doFinish(Invocation.CANCELLED);
                    }
                }

            }).start();
        } catch (Exception e) {
            Alert alert = new Alert(MSG_CAN_NOT_READ_AUDIO,
                    "Audio not available", null, AlertType.ERROR);
            display.setCurrent(alert);
            doFinish(Invocation.CANCELLED);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException ioe) {
                // Ignore if there is any error.
            }
        }
    }

    /**
     * Returns true only when the registry's reply to finish required the MIDlet to exit, in which
     * case notifyDestroyed has already been called. With no pending request it does nothing and
     * returns false. The field is cleared before any exit, so a later call cannot finish the same
     * request twice.
     */
    boolean doFinish(int status) {
        if (invocation != null) {
            boolean mustExit = handler.finish(invocation, status);
            invocation = null;
            if (mustExit) {
                try {
                    destroyApp(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
                notifyDestroyed();
                return true;
            }
        }
        return false;
    }
}
