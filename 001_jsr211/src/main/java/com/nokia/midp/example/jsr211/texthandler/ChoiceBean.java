/*
 * Pairs the on-screen hyperlink item for a favorite link with the URL text stored for it;
 * ChoiceList keeps one per entry and finds it by the item's position on its form.
 */
package com.nokia.midp.example.jsr211.texthandler;

import javax.microedition.lcdui.StringItem;

public class ChoiceBean {
	private StringItem keyTitle;

	private String choiceName;

	ChoiceBean(StringItem _keyTitle, String _choiceName) {
		this.keyTitle = _keyTitle;
		this.choiceName = _choiceName;
	}

	public StringItem getKeyTitle() {
		return this.keyTitle;
	}

	public void setKeyTitle(StringItem keyTitle) {
		this.keyTitle = keyTitle;
	}

	public String getChoiceName() {
		return this.choiceName;
	}

	public void setChoiceName(String choiceName) {
		this.choiceName = choiceName;
	}
}
