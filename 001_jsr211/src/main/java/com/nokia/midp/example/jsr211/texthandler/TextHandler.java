/*
 * Runs the favorite-links application and, once the user executes a link, registers itself as the
 * content handler for text/plain and can invoke that link. The constructor shows the ChoiceList,
 * and registerAndConfirm registers the handler and asks for confirmation. Proceed passes the
 * remembered url to doInvoke, and text requests that the registry delivers to
 * invocationRequestNotify are shown in a TextViewer. The pending Invocation is shared with
 * doFinish, which finishes it and exits.
 */
package com.nokia.midp.example.jsr211.texthandler;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TextHandler extends MIDlet implements CommandListener,
		RequestListener {
	private static final String CONFIRM = "Confirmation";

	private static final String FAVORITE_LINKS = "Favorite Links";

	private static final String CONTENT_TYPE = "text/plain";

	private static final String CLASS_NAME = "com.nokia.midp.example.jsr211.texthandler.TextHandler";

	Display display = null;

	private Command proceedCommand = new Command("Proceed", Command.OK, 1);

	private Command backCommand = new Command("Back", Command.OK, 2);

	private Command exitCommand = new Command("Exit", Command.BACK, 2);

	private Invocation invocation;

	private ContentHandlerServer handler;

	private Registry registry;

	/**
	 * Shared with ChoiceList and TextViewer, and shown again when Back is chosen.
	 */
	ChoiceList choices;

	/**
	 * Set by registerAndConfirm and read when Proceed is chosen.
	 */
	String url;

	public TextHandler() {
		this.display = Display.getDisplay(this);
		choices = new ChoiceList(FAVORITE_LINKS, this);
		display.setCurrent(choices);
	}

	protected void startApp() throws MIDletStateChangeException {
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	void showCurrentInvocation(Invocation invoc) {
		Form textViewerForm = new TextViewer(invoc, this);
		display.setCurrent(textViewerForm);
	}

	/**
	 * Registration is repeated each time a link is executed. On an exception an Alert is shown,
	 * and the confirmation form appears only when both registry and handler are non-null.
	 */
	void registerAndConfirm(String _url) {
		this.url = _url;
		try {
			// Register this content handler using the Registry
			registry = Registry.getRegistry(CLASS_NAME);
			// Text content type
			handler = registry.register(CLASS_NAME,
					new String[] { CONTENT_TYPE }, null, null, null, null, null);
			if (handler != null) {
				// registry success
				handler.setListener(this);
			}
		} catch (Exception che) {
			// catch the ContentHandlerException
			che.printStackTrace();
			displayMessage("Could not register " + CONTENT_TYPE + ": " + che);
		}
		if (registry != null && handler != null) {
			confirmationScreen("Registration Successful!\n\nWant to Proceed?");
		}
	}

	private void displayMessage(String message) {
		Alert alert = new Alert("Message", message, null, AlertType.INFO);
		display.setCurrent(alert);
	}

	private void confirmationScreen(String msg) {
		Form confirmForm = new Form(CONFIRM);
		confirmForm.addCommand(backCommand);
		confirmForm.addCommand(proceedCommand);

		confirmForm.append(msg);

		confirmForm.setCommandListener(this);

		display.setCurrent(confirmForm);

	}

	public void commandAction(Command command, Displayable disp) {
		if (command == proceedCommand) {
			doInvoke(url);
		} else if (command == backCommand) {
			display.setCurrent(choices);
		} else if (command == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		}
	}

	/**
	 * Finishes any request still held as OK, then fetches the next one without blocking; a null
	 * result means nothing was queued.
	 */
	public void invocationRequestNotify(ContentHandlerServer server) {
		if (invocation != null) {
			// the previous invocation is still pending
			handler.finish(invocation, Invocation.OK);
		}
		invocation = handler.getRequest(false);
		if (invocation != null) {
			// show the current query results from the Invocation
			showCurrentInvocation(invocation);
		}
	}

	/**
	 * Only an OK status has an effect: any pending request is finished, and the MIDlet then exits
	 * whether or not one was pending.
	 */
	void doFinish(int invocStatus) {
		if (invocStatus == Invocation.OK) {
			if (invocation != null) {
				handler.finish(invocation, invocStatus);
				invocation = null;
			}
			destroyApp(true);
			notifyDestroyed();
		}
	}

	/**
	 * When registry.invoke returns true, this MIDlet must exit so the chosen handler can run; any
	 * exception, including an unset registry, shows an Alert naming the URL.
	 */
	void doInvoke(String url) {
		try {
			Invocation invoc = new Invocation(url);
			if (registry.invoke(invoc)) {
				destroyApp(true);
				notifyDestroyed();

			}
		} catch (Exception ex) {
			displayMessage("Could not link to " + url);
		}
	}

}
