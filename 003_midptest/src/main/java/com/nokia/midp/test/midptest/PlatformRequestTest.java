/*
 * Implicit List of sample URLs, including tel: numbers; selecting one passes it to the main
 * MIDlet's platformRequest and reports the outcome in an Alert. A Custom command opens a TextBox
 * whose OK sends the typed string the same way. Back from the list returns to the main menu, and
 * Back from the text box returns to the list.
 */
package com.nokia.midp.test.midptest;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class PlatformRequestTest extends List implements CommandListener 
{
	
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 8);
    private Command customCommand = new Command("Custom", Command.ITEM, 9);
    /**
     * Set as the list's select command, so choosing an entry delivers this command instead of
     * List.SELECT_COMMAND.
     */
    private Command doPlatformRequest = new Command("Select", Command.ITEM, 1);

    private TextBox customTextBox = null;
    
	private String[] urls = new String[]
	{
		"http://portal.example/ea",
		"http://wap.google.com",
		"http://midlet.org",
		"tel:+35812345678901234",
		"https://foo.bar",
		"tel:040123456789p19283#098#",
		"http://midlet.org/repository/macrospace/goldminer/GoldminerTrium.jad",
	};
    
    public PlatformRequestTest()
    {
        super("Platform Request", Choice.IMPLICIT);
        
     	setSelectCommand(doPlatformRequest);
		addCommand(backCommand);
		addCommand(customCommand);
     	setCommandListener(this);
     	
     	for (int i = 0; i < urls.length; i++)
     	{
     		append(urls[i], null);
     	}
     	
     	// Long URLs wrap instead of being truncated.
     	setFitPolicy(Choice.TEXT_WRAP_ON);
     	
    }
    
    public void commandAction( Command comm, Displayable disp ) 
    {
				//Stop at home
		if( disp == this && comm == backCommand ) 
		{
			MIDPTest.goBack();
			return;
		}

		// Besides this list, only the custom text box carries backCommand.
		if(disp != this && comm == backCommand)
		{
			MIDPTest.getDisplay().setCurrent(this);
			return;
		}
		
		if (comm == doPlatformRequest)
		{
			// The entry's text is the URL itself, so the selected string is sent as is.
			doPlatformRequest(this.getString(this.getSelectedIndex()));
			return;
		}
		
		if (comm == customCommand)
		{
	        // A new 500-character box each time, so earlier input is discarded.
	        customTextBox = 
	            new TextBox("Custom", "", 500, TextField.ANY);
	        customTextBox.addCommand(okCommand);
	        customTextBox.addCommand(backCommand);
	        customTextBox.setCommandListener(this);
			MIDPTest.getDisplay().setCurrent(customTextBox);
			
			return;
		}

		if (comm == okCommand && disp == customTextBox)
		{
			MIDPTest.getDisplay().setCurrent(this);
			doPlatformRequest(customTextBox.getString());
			return;
		}
		
    }
    
    private void doPlatformRequest(String url)
    {
		try
		{
			// true means the platform handles the request only once the MIDlet exits; false means
			// no exit is needed.
			if(!MIDPTest.getInstance().platformRequest(url))
			{
				showAlert("Platform request returned.");
			}
			else
			{
				showAlert("You must exit the MIDlet for request to be processed.");
			}
		}
		catch (ConnectionNotFoundException e)
		{
			// Thrown when the platform cannot handle the given URL.
			showAlert("URL not supported.");
		}
    }
    
    
	private void showAlert(String str)
	{
		// Alert with the default timeout and no next screen; it returns to the screen that was
		// current before it.
		Alert toShow = new Alert(null, str, null, null);
		MIDPTest.getDisplay().setCurrent(toShow);
	}

    
    
}
