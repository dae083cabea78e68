/*
 * Times reading a fixed list of bundled resources into one shared byte buffer and shows the
 * results on this form. Start commands launch a thread whose run method either reads each resource
 * once with verbose output, or repeats the whole list multiTimes times and reports only the total
 * time. commandAction sets multi and multiTimes before starting the thread, and run resets multi
 * when it finishes.
 */
package com.nokia.midp.test.midptest;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class ResourceReadingTest extends Form implements CommandListener, Runnable {
	
	Command backCommand;
	Command startCommand;
	Command startMulti10Command;
	Command startMulti100Command;
	Command startMulti1000Command;
	Command imageCreationFromStreamCommand;
	/**
	 * When true, run does the repeated silent pass. run sets it back to false at the end, so a
	 * later plain Start gets the verbose pass.
	 */
	boolean multi;
	
	/**
	 * Number of passes over files in multi mode. Each multi command overwrites it before starting
	 * the thread.
	 */
	int multiTimes;
	
	String files[] = {"/224_data", 
					  "/1074_data", 
			  		  "/1225_data", 
			  		  "/1781_data", 
			  		  "/16029_data", 
			  		  "/64116_data", 
			  		  "/128232_data", 
			  		  "/256464_data"};
	
	/**
	 * Every read goes into this one array. A single read call fills at most arr.length bytes and
	 * overwrites what the previous read left.
	 */
	byte arr[] = new byte[256464]; 

	public ResourceReadingTest() {
		super("Resource Reading");
		backCommand = new Command("Back", Command.BACK, 8);
		startCommand = new Command("Start", Command.SCREEN, 1);
		startMulti10Command = new Command("Start multi 10", Command.SCREEN, 1);
		startMulti100Command = new Command("Start multi 100", Command.SCREEN, 1);
		startMulti1000Command = new Command("Start multi 1000", Command.SCREEN, 1);
		imageCreationFromStreamCommand = new Command("Image from stream test", Command.SCREEN, 5);		
		multi = false;
		multiTimes = 100;
		setCommandListener(this);
		addCommand(backCommand);
		addCommand(startCommand);
		addCommand(startMulti10Command);
		addCommand(startMulti100Command);
		addCommand(startMulti1000Command);
		addCommand(imageCreationFromStreamCommand);
	}
	
	/**
	 * Times one read call into arr. With verbose off it appends nothing unless an IOException
	 * occurs. The count shown is what that single read returned, which can be less than the
	 * resource size, or -1 at end of stream.
	 */
	private void readFile(String fileName, boolean verbose) {
		
		InputStream is = this.getClass().getResourceAsStream(fileName);
		if (is == null) {
			throw new NullPointerException("null stream, no such file?");
		}
		try {
			if (verbose) {
				append(fileName+"\n");
			}
			if (verbose) {
				append("Available: "+is.available()+"\n");
			}
			long timeBeforeRead = System.currentTimeMillis();
			int readCount = is.read(arr, 0, arr.length);
			long timeAfterRead = System.currentTimeMillis();
			if (verbose) {
				append("Read:"+readCount+" ("+(timeAfterRead-timeBeforeRead)+"ms)\n");						
			}
			if (verbose) {
				append("\n");
			}
		} catch (IOException ioe) {
			append("IOException\n");
		} finally {
			try {
				is.close();
			} catch (IOException ioe) {
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (d == this && c == backCommand) {
		    MIDPTest.goBack();
		} else if (c == startCommand) {
		    new Thread(this).start();
		} else if (c == startMulti10Command) {
			append("Please wait, running multi read test 10 times.\n");
			multiTimes = 10;
			multi = true;
		    new Thread(this).start();			
		} else if (c == startMulti100Command) {
			append("Please wait, running multi read test 100 times.\n");
			multiTimes = 100;
			multi = true;
		    new Thread(this).start();			
		} else if (c == startMulti1000Command) {
			append("Please wait, running multi read test 1000 times.\n");
			multiTimes = 1000;
			multi = true;
		    new Thread(this).start();
		} else if (c == imageCreationFromStreamCommand) {
			// Runs on the thread that delivered the command, not a new one. OutOfMemoryError is
			// caught so that one large resource does not stop the remaining ones.
			for (int i = 0; i < files.length; i++) {
				append(files[i]+"\n");
				InputStream is = this.getClass().getResourceAsStream(files[i]);
				try {					
					append(Image.createImage(is));
					append("\n");
				} catch (IOException e) {
					append("IOException on Image.createImage\n");
				} catch (OutOfMemoryError e) {
					append("OutOfMemoryError on Image.createImage\n");					
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public void run() {
				
		if (multi) {
			long timeBefore = System.currentTimeMillis();
			// Total work is multiTimes times files.length reads, timed as one span. For example,
			// 10 passes over the 8 paths make 80 readFile calls.
			for (int i = 0; i < multiTimes; i++) {
				for (int fileI = 0; fileI < files.length; fileI++) {
					readFile(files[fileI], false);
				}
			}
			long timeAfter = System.currentTimeMillis();
			append("Read files "+multiTimes+" took "+(timeAfter-timeBefore)+" ms\n");
		} else {
			for (int i = 0; i < files.length; i++) {
				readFile(files[i], true);
			}
		}
		multi = false;
	}

}
