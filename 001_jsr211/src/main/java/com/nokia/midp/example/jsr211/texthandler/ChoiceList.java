/*
 * Shows a form of favorite-link titles and lets the user run, add, delete and inspect them.
 * Entries come first from a resource file named by a JAD property, one title~url pair per
 * CRLF-terminated line, and then from numbered JAD properties in the same title~url form. Each
 * entry is a ChoiceBean whose hyperlink StringItem carries the item commands. Vector positions are
 * matched to form positions, so the Vector and the form must change together. Executing an entry
 * passes its URL to TextHandler.registerAndConfirm, and Exit ends the MIDlet through TextHandler.
 */
package com.nokia.midp.example.jsr211.texthandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ChoiceList extends Form implements CommandListener,
		ItemCommandListener {

	private static final String MSG_FAILED_TO_LOAD_TEXT = "Failed to load text";

	private static final String MSG_INVALID_FILE = "Invalid file";

	/**
	 * Prefix of the numbered properties, read as prefix1, prefix2 and so on until one is missing.
	 */
	private static final String JAD_NOKIA_CHOICE = "Nok-Choice-";

	private static final String JAD_NOKIA_RESOURCE_FILE = "Nok-Resource-File-Name";

	/**
	 * Each resource-file line must end with CRLF; a last line without it is not parsed.
	 */
	private static final String NEW_LINE = "\r\n";

	private static final String SEPARATOR = "~";

	private Display display = null;

	/**
	 * ChoiceBeans in form order; index i must describe form item i so that Details, Delete and
	 * getURL use the right URL.
	 */
	private Vector choiceList = new Vector();

	Alert alert = new Alert("Choice Details");

	private TextField titleTextField;

	private TextField urlTextField;

	private Command fireCommand = new Command("Execute", Command.ITEM, 1);

	private Command addCommand = new Command("Add", Command.ITEM, 2);

	private Command deleteCommand = new Command("Delete", Command.ITEM, 3);

	private Command detailCommand = new Command("Details", Command.ITEM, 4);

	private Command saveCommand = new Command("Save", Command.ITEM, 1);

	private Command exitCommand = new Command("Exit", Command.ITEM, 5);

	private Command backCommand = new Command("Back", Command.BACK, 6);

	private TextHandler textHandler;

	public ChoiceList(String title, TextHandler _textHandler) {
		super(title);
		this.textHandler = _textHandler;
		this.display = _textHandler.display;
		String strChoices = null;
		// A failed read leaves strChoices null, so the file part of parsing is skipped and the
		// placeholder plus any JAD entries remain.
		try {
			strChoices = readResourceFile();
		} catch (Exception ex) {
			choiceList.removeAllElements();
			choiceList.addElement(new ChoiceBean(new StringItem(null, MSG_INVALID_FILE), null));
		}

		// If parsing fails partway, every entry gathered so far is dropped and a single
		// placeholder is shown instead.
		try {
			generateChoiceList(strChoices);
		} catch (Exception e) {
			choiceList.removeAllElements();
			choiceList.addElement(new ChoiceBean(new StringItem(null, MSG_FAILED_TO_LOAD_TEXT), null));
		}

		displayChoices();
		configureTextFields();

	}

	private void configureTextFields() {
		this.titleTextField = new TextField("Add Title:", "", 30,
				TextField.INITIAL_CAPS_WORD);
		titleTextField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		titleTextField.addCommand(saveCommand);
		titleTextField.setItemCommandListener(this);
		this.urlTextField = new TextField("Add Link:", "http://", 128,
				TextField.URL);
		urlTextField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		urlTextField.addCommand(saveCommand);
		urlTextField.setItemCommandListener(this);
	}

	private void displayChoices() {
		for (int index = 0; index < choiceList.size(); index++) {
			ChoiceBean choiceBean = (ChoiceBean) choiceList.elementAt(index);
			append(choiceBean.getKeyTitle());
		}

		addCommand(exitCommand);
		setCommandListener(this);
	}

	private void generateChoiceList(String strChoices) {
		while ((strChoices != null) && (strChoices.indexOf(NEW_LINE) != -1)) {
			String item = strChoices.substring(0, strChoices.indexOf(NEW_LINE));
			String key = item.substring(0, item.indexOf(SEPARATOR));
			String value = item.substring(item.indexOf(SEPARATOR) + 1);

			StringItem choice = new StringItem(null, key, Item.HYPERLINK);
			choice.setLayout(Item.LAYOUT_2
					| Item.LAYOUT_NEWLINE_AFTER);
			choice.setDefaultCommand(fireCommand);
			choice.addCommand(addCommand);
			choice.addCommand(deleteCommand);
			choice.addCommand(detailCommand);
			choice.setItemCommandListener(this);
			ChoiceBean choiceBean = new ChoiceBean(choice, value);
			choiceList.addElement(choiceBean);
			strChoices = strChoices.substring(strChoices.indexOf(NEW_LINE) + 2);
		}
		// JAD values without "~" are skipped, but keyNum still advances, so later numbers are
		// still read.
		int keyNum = 1;
		strChoices = null;
		do {
			strChoices = textHandler.getAppProperty(JAD_NOKIA_CHOICE + keyNum++);
			System.out.println(strChoices);
			if (strChoices == null) {
				break;
			}
			String key = "";
			String value = "";
			if (strChoices.indexOf(SEPARATOR) != -1) {
				key = strChoices.substring(0, strChoices.indexOf(SEPARATOR));
				value = strChoices.substring(strChoices.indexOf(SEPARATOR) + 1);

				if (value != null) {
					StringItem choice = new StringItem(null, key,
							Item.HYPERLINK);
					choice.setLayout(Item.LAYOUT_2
							| Item.LAYOUT_NEWLINE_AFTER);
					choice.setDefaultCommand(fireCommand);
					choice.addCommand(addCommand);
					choice.addCommand(deleteCommand);
					choice.addCommand(detailCommand);
					choice.setItemCommandListener(this);
					ChoiceBean choiceBean = new ChoiceBean(choice, value);
					choiceList.addElement(choiceBean);
				}
			}
		} while (strChoices != null);
	}

	/**
	 * Reads the whole resource named by the resource-file property, 32 chars at a time, in the
	 * default encoding. A missing property or resource leaves the stream null, so the read fails
	 * with an exception.
	 */
	private String readResourceFile() throws IOException {
		InputStream is = getClass().getResourceAsStream(
				textHandler.getAppProperty(JAD_NOKIA_RESOURCE_FILE));
		InputStreamReader r = new InputStreamReader(is);
		char[] buffer = new char[32];
		StringBuffer sb = new StringBuffer();
		int count;
		// The reader is closed even when a read throws.
		try {
			while ((count = r.read(buffer, 0, buffer.length)) > -1)
				sb.append(buffer, 0, count);
		} finally {
			r.close();
		}

		return sb.toString();
	}

	/**
	 * Adds to the Vector only; the item appears on the form the next time displayChoices runs, as
	 * happens after Save.
	 */
	public void addChoice(String keyTitle, String choiceName) {
		StringItem choice = new StringItem(null, keyTitle, Item.HYPERLINK);
		choice.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
		choice.setDefaultCommand(fireCommand);
		choice.addCommand(addCommand);
		choice.addCommand(addCommand);
		choice.addCommand(deleteCommand);
		choice.addCommand(detailCommand);
		choice.setItemCommandListener(this);
		ChoiceBean choiceBean = new ChoiceBean(choice, choiceName);
		this.choiceList.addElement(choiceBean);
	}

	/**
	 * Removes from the Vector only; the caller must also delete the form item at the same index to
	 * keep the two aligned.
	 */
	public void deleteChoice(int index) {
		this.choiceList.removeElementAt(index);
	}

	/**
	 * itemIndex is the item's position on the form, and it also serves as the Vector index.
	 */
	public void commandAction(Command command, Item item) {
		int itemIndex = getItemIndex(item);
		if (command == fireCommand) {
			if (textHandler != null) {
				// The URL comes from the bean matching this item; if the item is not on the form,
				// its visible title is used as the URL instead.
				String url = textHandler.choices.getURL(item);
				if (url == null) {
					url = ((StringItem) item).getText();
				}
				textHandler.registerAndConfirm(url);
			}

		} else if (command == addCommand) {
			// Add clears the form so that only the two entry fields show; the list returns after
			// Save.
			removeItems();
			titleTextField.setString("");
			urlTextField.setString("http://");
			insert(0, titleTextField);
			insert(1, urlTextField);
		} else if (command == deleteCommand) {
			// The form item and the bean are removed at the same index so that positions stay
			// aligned.
			delete(itemIndex);
			choiceList.removeElementAt(itemIndex);
		} else if (command == detailCommand) {
			alert
					.setString(((ChoiceBean) choiceList.elementAt(itemIndex))
							.getChoiceName());
			alert.setTimeout(Alert.FOREVER);
			alert.setType(AlertType.INFO);
			this.display.setCurrent(alert);
		} else if (command == saveCommand) {
			// Save appends the new entry and rebuilds the form from the whole Vector;
			// displayChoices also adds Exit back.
			addChoice(titleTextField.getString().trim(), urlTextField.getString().trim());
			removeItems();
			displayChoices();
		}
	}

	Command yes = new Command("Yes", Command.OK, 1);

	Command no = new Command("No", Command.CANCEL, 2);

	void displayMessage(String msg) {
		Form form = new Form("Text Viewer");

		form.append(msg);
		form.addCommand(yes);
		form.addCommand(no);

		form.setCommandListener(this);

		display.setCurrent(form);
	}

	/**
	 * Deletes from the front until the form is empty.
	 */
	private void removeItems() {
		while (size() > 0) {
			delete(0);
		}
	}

	public void commandAction(Command command, Displayable disp) {
		if (command == exitCommand) {
			textHandler.destroyApp(true);
			textHandler.notifyDestroyed();
		}
	}

	/**
	 * A linear scan by identity; returns -1 when the item is not on this form.
	 */
	private int getItemIndex(Item item) {
		int itemIndex = 0;

		for (itemIndex = 0; itemIndex < this.size(); itemIndex++) {
			if (this.get(itemIndex) == item) {
				return itemIndex;
			}
		}
		return -1;
	}

	/**
	 * Returns null when the item is not found, and commandAction then falls back to the item's
	 * text.
	 */
	public String getURL(Item item) {
		int index = getItemIndex(item);
		return (index < 0) ? null
				: ((ChoiceBean) this.choiceList.elementAt(index)).getChoiceName();
	}

}
