/*
 * MIDlet entry point: shows an implicit List of test names, and on selection loads the class of
 * that name from this package by reflection and displays it. The constructor stores itself in the
 * static instance that getDisplay, goBack and getInstance read, so tests can call them only after
 * the MIDlet is constructed. destroyApp keeps a one-byte count of destroy calls in a record store,
 * which getDestroyCount reads back, and it consults UIStateTest flags to test a refused
 * conditional exit.
 */
package com.nokia.midp.test.midptest;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MIDPTest extends MIDlet implements CommandListener 
{
	/**
	 * Assigned in the constructor; null until then.
	 */
	static MIDPTest instance;
	private Display display;
	
	private static String packageString = "com.nokia.midp.test.midptest";

	private Command exitCommand;

	private List selectionList; 
	
	private String[] testNames =  {
		"BadBehaviorTest",
		"TimeTest",
		"SystemProperties", 
		"HTTPNetworking",
		"UIStateTest",
		"AutoExecution",
		"PlatformRequestTest",
		"ResourceReadingTest",
		"CanvasInfo"};

	public MIDPTest() {
		instance = this;
		exitCommand = new Command("Exit", Command.EXIT, 2);
		display = Display.getDisplay(this);

		selectionList = new List("MIDPTest", Choice.IMPLICIT, testNames, null);
		selectionList.addCommand(exitCommand);
		selectionList.setCommandListener(this);
	} 

	public void startApp() 
	{
		display.setCurrent(selectionList);
	}
	
	public void pauseApp() 
	{
		System.out.println("PauseApp.");
		UIStateTest.pauseCount++;
	}

	public void destroyApp(boolean cond)
	throws MIDletStateChangeException
	{
		System.out.println("DestroyApp: unconditional=" +cond);
		try
		{
			// Record 1 of store "destroyApp" holds the count: the first call creates it with 1 and
			// later calls increment it, so after 127 the byte wraps to -128.
			RecordStore rs = RecordStore.openRecordStore("destroyApp", true );
			byte[] b;
			if( rs.getNumRecords() != 0 )
			{
				b = rs.getRecord(1);
				b[0]++;
				rs.setRecord(1, b, 0, 1);
			}
			else rs.addRecord( new byte[] {1}, 0, 1 );
			rs.closeRecordStore();
		}
		catch(RecordStoreException rse)
		{
			throw new RuntimeException("RecordStoreException");
		}
		// Refuses one conditional destroy when UIStateTest asked for it; clearing the flag first
		// lets the next request succeed.
		if( !cond && UIStateTest.condExitTest == true )
		{
			UIStateTest.condExitTest = false;
			throw new MIDletStateChangeException("I don't want to die!");
		}
	}

	public byte getDestroyCount()
	{	
		try
		{
			RecordStore rs = RecordStore.openRecordStore("destroyApp", true );
			try
			{
				if( rs.getNumRecords() == 0 )
					return 0;
				return rs.getRecord(1)[0];
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch(RecordStoreException rse)
		{
			throw new RuntimeException("RecordStoreException");
		}
	}

	/**
	 * Needs a Displayable class with a public no-argument constructor; lookup or instantiation
	 * failures return an Alert naming the class instead of throwing.
	 */
	public Displayable getTestObject(String testObject) 
	{
		String testclass = packageString + "." + testObject;
		Displayable testComponent = null;
		String errMsg = "";
		
		try
		{
			Class testClass = Class.forName(testclass);
			testComponent = (Displayable)testClass.newInstance();
		}
		catch(ClassNotFoundException cnfe)
		{
			errMsg = "Test not available: " + testclass;
			testComponent = new Alert( null, errMsg, null, null );
			return testComponent;
		}
		catch(IllegalAccessException iae)
		{
			errMsg = "IllegalAccessException:\n"+ testclass ;
			testComponent = new Alert( "Error", errMsg, null, null );
			return testComponent;
		}
		catch(InstantiationException ie)
		{
			errMsg = "InstantiationException:\n"+ testclass ;
			testComponent = new Alert( "Error", errMsg, null, null );
			return testComponent;
		}
			
		return testComponent;
	
	}
	
	/**
	 * Exits the MIDlet or opens the selected test
	 */
	public void commandAction(Command com, Displayable dis) 
	{
		if( com == exitCommand) 
		{
			// destroyApp(true) cannot reach the refusal branch, so the empty catch only satisfies
			// the checked exception.
			try{destroyApp(true);}catch(MIDletStateChangeException mscex){}
			notifyDestroyed();
			return;
		}
		// Reached for the implicit selection, the list's only other command.
		int index = selectionList.getSelectedIndex();
		
		if( index < 0 || index > testNames.length )
			return;
		
		display.setCurrent(getTestObject(testNames[index]));

	}

	public static Display getDisplay() { return instance.display; }

	/**
	 * Go back to main menu
	 **/
	public static void goBack()
	{
		instance.startApp();
	}	
	
	public static MIDPTest getInstance() {
		return instance;
	}
	
}
