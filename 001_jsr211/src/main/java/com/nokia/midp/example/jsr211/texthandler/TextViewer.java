/*
 * Shows the text behind an Invocation's URL on a form titled after the URL's last path segment,
 * and on request lists the Invocation's metadata. The content is fetched with an HTTP GET during
 * construction and capped at 4096 characters. Back finishes the request as OK through
 * TextHandler.doFinish, which ends the MIDlet.
 */
package com.nokia.midp.example.jsr211.texthandler;

import java.io.InputStream;

import javax.microedition.content.Invocation;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class TextViewer extends Form implements CommandListener {

    private static final String DEFAULT_TITLE = "Text Viewer";

    private static final String NO_CONTENT = "no content to display";

    private TextHandler textHandler = null;

    private Invocation invoc = null;

    Command detailCommand = new Command("Details", Command.OK, 1);

    Command backCommand = new Command("Back", Command.OK, 2);

    TextViewer(Invocation _invoc, TextHandler _textHandler) {
        super(DEFAULT_TITLE);
        invoc = _invoc;
        this.textHandler = _textHandler;
        addCommand(detailCommand);
        addCommand(backCommand);
        setCommandListener(this);
        displayContent(invoc);
    }

    private void displayContent(Invocation invoc) {
        // appended with the content
        String url = null;
        if (invoc == null) {
            append(NO_CONTENT);
            return;
        }
        if ((url = invoc.getURL()) == null) {
            append(NO_CONTENT);
            return;
        }
        String title = url.substring(url.lastIndexOf('/') + 1);
        this.setTitle(DEFAULT_TITLE + " - " + title);

        StringBuffer txtContentBuff = null;
        HttpConnection conn = null;
        InputStream input = null;
        try {
            conn = (HttpConnection) invoc.open(false);
            conn.setRequestMethod(HttpConnection.GET);

            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                append(conn.getResponseMessage() + " ("
                        + conn.getResponseCode() + ")");
                return;
            }
            // receive and display results
            int maxLen = 4096;
            // Capacity is min(length, 4096); for a 10000-byte body it is 4096, and reading stops
            // once 4096 chars have been stored.
            int length = (int) conn.getLength();
            // length is -1 when the server sends no content length
            txtContentBuff = (length >= 0) ? new StringBuffer(Math.min(length,
                    maxLen)) : new StringBuffer();
            input = conn.openInputStream();
            int ch = 0;
            for (;;) {
                if ((ch = input.read()) == -1) {
                    break;
                }
                // Each byte read is stored directly as one char with a value from 0 to 255.
                txtContentBuff.append((char) ch);
                if (txtContentBuff.length() >= maxLen) {
                    break;
                }
            }
            append(new StringItem(null, txtContentBuff.toString(), Item.PLAIN));
        } catch (Throwable t) {
            t.printStackTrace();
            append(NO_CONTENT + " (" + t + ")");
        } finally {
            // Closes the stream before the connection; errors while closing are ignored.
            try {
                if (input != null) {
                    input.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                // ignore
            }
        }
    }

    /**
     * Details shows the invocation's type, action, IDs and invoking app in an Alert that stays
     * until dismissed, and a failure is only printed. Back finishes the request as OK.
     */
    public void commandAction(Command command, Displayable disp) {
        if (command == detailCommand) {
            try {
                String details = "";
                details = "Invocation Type: " + invoc.findType() + "\n";
                details += "Action: " + invoc.getAction() + "\n";
                details += "ID: " + invoc.getID() + "\n";

                details += "Invoking App Name: " + invoc.getInvokingAppName()
                        + "\n";
                details += "Invoking Authority: "
                        + invoc.getInvokingAuthority() + "\n";
                details += "Invoking ID: " + invoc.getInvokingID() + "\n";
                Alert alert = new Alert("Details", details, null,
                        AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                textHandler.display.setCurrent(alert);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (command == backCommand) {
            textHandler.doFinish(Invocation.OK);
            textHandler.display.setCurrent(textHandler.choices);
        }
    }
}
