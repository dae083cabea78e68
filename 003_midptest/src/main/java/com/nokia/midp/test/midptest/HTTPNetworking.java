/*
 * Form that fetches a URL over HttpConnection and shows either a header report or the full body.
 * commandAction runs on the thread that delivers commands: it picks a waiting screen (a progress
 * Gauge form or a Filler canvas), sets headersOnlyInNetThread and progressInd, then starts a
 * thread whose run() performs the request. The worker updates the gauge only while progressInd is
 * non-null. It then replaces the screen with a Content or Error form whose Back command leads back
 * to this form. Both fetch methods close the stream and connection in finally blocks.
 */
package com.nokia.midp.test.midptest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

public class HTTPNetworking extends Form implements CommandListener, Runnable 
{
    /**
     * backCommand is also added to the result and error forms; commandAction tells the cases apart
     * by which displayable sent it.
     */
    Command backCommand = new Command("Back", Command.BACK, 8);
    Command getCommand = new Command("Get", Command.ITEM, 2);
	Command getCanvasCommand = new Command("Canvas Get", Command.ITEM, 4);
	Command getFSCanvasCommand = new Command("FSCanvas Get", Command.ITEM, 4);
	Command headersCommand = new Command("Headers", Command.ITEM, 3);
	/**
	 * Holds the address every fetch uses, up to 256 characters; the preset commands overwrite its
	 * text.
	 */
	TextField url = new TextField("URL", "http://www.google.com", 256, TextField.ANY);
					
	Command preUrl0Command = new Command("URL: ForumNokia", Command.ITEM, 100);
	Command preUrl1Command = new Command("URL: Google", Command.ITEM, 101);
	Command preUrl2Command = new Command("URL: Intranet", Command.ITEM, 102);
	Command preUrl3Command = new Command("URL: Erik's header echo", Command.ITEM, 103);
	
	/**
	 * Indexed by the matching preUrlN command, 0 to 3.
	 */
	static final String[] preUrls =
		{"http://172.21.119.201/dls/testuser/MIDPTest/menu.wml",
		 "http://www.google.com",
		 "http://intranet.example",
		 "http://echo.example:9123"
		 };

	/**
	 * Written by commandAction before the worker thread starts and read once in run(): true for
	 * Headers and FSCanvas Get, false for Get and Canvas Get.
	 */
	boolean headersOnlyInNetThread;
          
	Thread netThread = null;

	/**
	 * Non-null only when the progress form of a Get or Headers command is shown; the canvas
	 * variants set it to null, so the fetch methods skip every setValue call.
	 */
	Gauge progressInd = null;

    public HTTPNetworking()
    {
        super("Networking");
     	setCommandListener(this);
		addCommand(backCommand);
		addCommand(getCommand);
		addCommand(headersCommand);
		addCommand(getCanvasCommand);
		addCommand(getFSCanvasCommand);
		addCommand(preUrl0Command);
		addCommand(preUrl1Command);
		addCommand(preUrl2Command);
		addCommand(preUrl3Command);

		this.append(url);
    }	

    /**
     * Takes the command and handles it
     */
    public void commandAction( Command comm, Displayable disp ) 
    {
		//Stop at home
		if( disp == this && comm == backCommand ) 
		{
			// Back pressed on this form itself leaves the test for the main menu.
			MIDPTest.goBack();
			return;
		}
		if(comm == backCommand)
		{
			// Back from a Content or Error form returns to this form.
			MIDPTest.getDisplay().setCurrent(this);
			return;
		}

		if(comm == preUrl0Command)
		{
			// A preset only fills the field; nothing is fetched until one of the four fetch
			// commands.
			url.setString(preUrls[0]);
			return;
		}
		if(comm == preUrl1Command)
		{
			url.setString(preUrls[1]);
			return;
		}
		if(comm == preUrl2Command)
		{
			url.setString(preUrls[2]);
			return;
		}
		if(comm == preUrl3Command)
		{
			url.setString(preUrls[3]);
			return;
		}
		// All four fetch commands share this path, and the field text must be non-null.
		if((comm == getCommand || comm == headersCommand ||
			comm == getCanvasCommand || comm == getFSCanvasCommand) && url.getString() != null)
		{
			if(comm == getCanvasCommand || comm == getFSCanvasCommand )
			{
				// Clearing the gauge reference tells the worker there is no progress display
				// during canvas fetches.
				progressInd = null;
				Canvas filler = new Filler();
				if( comm == getFSCanvasCommand )
				{
					// Only the FSCanvas variant switches the canvas to full screen; both variants
					// otherwise show the same canvas.
					filler.setFullScreenMode(true);
					System.out.println("Full screen mode Canvas test");
				}
				MIDPTest.getDisplay().setCurrent(filler);
			}
			else
			{
				Form formToDisplay = new Form("Progress...");

				// Non-interactive gauge from 0 to 100; the headers fetch steps it through 0, 30,
				// 50, 70, 90 and 100.
				progressInd = new Gauge("Progress", false, 100, 0);
					
				formToDisplay.append(progressInd);
				formToDisplay.setCommandListener(this);
					
				Display display = MIDPTest.getDisplay();
				display.setCurrent(formToDisplay);
			}
			// Must be set before start(), because run() reads it once at the beginning.
			if( comm == getCommand || comm == getCanvasCommand )
				headersOnlyInNetThread = false;
			else
				headersOnlyInNetThread = true;
			// Each fetch starts a fresh thread, so the blocking network calls stay off the thread
			// that delivers commands.
			Thread t = new Thread(this);
			t.start();
		}
    }

	/**
	 * Thread for connecting via network
	 */
	public void run()
	{
		// Yields, then pauses about 100 ms before connecting; an interrupt only cuts the pause
		// short.
		Thread.yield();
		try{Thread.sleep(100);}catch(InterruptedException ie) {}
		try
		{	
			String result = null;
			
			// Exceptions from either fetch propagate to the catches below, which replace the
			// screen with an Error form instead.
			if( headersOnlyInNetThread )
				result = getHeadersViaHttpConnection(this.url.getString());
			// Will open full stream and close it
			else
				result = getViaHttpConnection(this.url.getString());
				
			Form formToDisplay = new Form("Content");
			formToDisplay.append(result);
	 		formToDisplay.addCommand(backCommand);
	 		formToDisplay.setCommandListener(this);
			
			Display display = MIDPTest.getDisplay();
			display.setCurrent(formToDisplay);
			
			// The gauge reference is cleared only on success; the error paths leave it as it was.
			progressInd = null;
		}
		catch(ConnectionNotFoundException e)
		{
			// ConnectionNotFoundException extends IOException, so this catch must come first; each
			// catch shows the exception name and message with a Back command.
			Form formToDisplay = new Form("Error");
			
			formToDisplay.append("Error connecting to the site: "+
								 "ConnectionNotFoundException ("+
								 e.getMessage() +
								 ")");
	 		formToDisplay.addCommand(backCommand);
	 		formToDisplay.setCommandListener(this);
			
			Display display = MIDPTest.getDisplay();	
			display.setCurrent(formToDisplay);
		}
		catch(IOException e)
		{
			Form formToDisplay = new Form("Error");
			
			formToDisplay.append("Error connecting to the site: "+
								 "IOException ("+
								 e.getMessage() +
								 ")");
	 		formToDisplay.addCommand(backCommand);
	 		formToDisplay.setCommandListener(this);
			
			Display display = MIDPTest.getDisplay();
			display.setCurrent(formToDisplay);
		}
		catch(NullPointerException e)
		{
			Form formToDisplay = new Form("Error");
			
			formToDisplay.append("Error connecting to the site: "+
								 "NullPointerException ("+
								 e.getMessage() +
								 ")");
	 		formToDisplay.addCommand(backCommand);
	 		formToDisplay.setCommandListener(this);
			
			Display display = MIDPTest.getDisplay();
			display.setCurrent(formToDisplay);
		}
		catch(SecurityException e)
		{
			Form formToDisplay = new Form("Error");
			
			formToDisplay.append("Error connecting to the site: "+
								 "SecurityException ("+
								 e.getMessage() +
								 ")");
	 		formToDisplay.addCommand(backCommand);
	 		formToDisplay.setCommandListener(this);
			
			Display display = MIDPTest.getDisplay();
			display.setCurrent(formToDisplay);
		}
		catch(OutOfMemoryError e)
		{
			// A body too large for memory, such as one with a huge announced length.
			Form formToDisplay = new Form("Error");
			formToDisplay.append("Error connecting to the site: OutOfMemoryError");
	 		formToDisplay.addCommand(backCommand);
	 		formToDisplay.setCommandListener(this);
			MIDPTest.getDisplay().setCurrent(formToDisplay);
		}

	}	

	/**
	 * Formats epoch milliseconds as day.month.year in the default time zone without zero padding;
	 * HttpConnection reports 0 for an absent date header, which prints the epoch day in that zone.
	 */
	private String parseDate( long i )
	{
		Calendar c = Calendar.getInstance();
		c.setTime( new Date(i) );
		// Calendar.MONTH is zero-based
		return c.get(Calendar.DATE) + "." + (c.get(Calendar.MONTH) + 1) + "."
			+ c.get(Calendar.YEAR);
	}

	/**
	 * Opens the URL and its input stream without reading the body, and returns a text report of
	 * status, dates and selected headers; an absent header prints as "null", because concatenation
	 * turns a null getHeaderField result into that word.
	 */
	String getHeadersViaHttpConnection(String url) throws IOException
	{
		InputStream is = null;
		HttpConnection conn = null;
		String result = null;
		if( progressInd != null ) progressInd.setValue(0);
		
		try
		{ // check finally >>
			conn = (HttpConnection)Connector.open(url);
			// A return inside try still runs finally, but the literal is returned as is and lines
			// appended to result there are lost.
			if( conn == null )
				return "Connector returned null. MIDP implementation bug!";
			// Must precede openInputStream, which ends the setup state after which request
			// properties can no longer be set.
			conn.setRequestProperty("Accept", "*/*");
			result = "Connector open.\n";
			if( progressInd != null ) progressInd.setValue(30);
			is = conn.openInputStream();
			if( is == null )
				return "openInputStream returned null. MIDP implementation bug!";
			result += "InputStream open.\n";
			if( progressInd != null ) progressInd.setValue(50);

			String connUrl = conn.getURL();
			String ct  = conn.getType();
			String enc = conn.getEncoding();
			String rc = ""+conn.getResponseCode();
			String resm = conn.getResponseMessage();
			String date = parseDate(conn.getDate());
			String lm = parseDate(conn.getLastModified());
			String exp = parseDate(conn.getExpiration());

			if( progressInd != null ) progressInd.setValue(70);

			// getLength returns -1 when the length is unknown.
			int len = (int)conn.getLength();
			result += "Url: \"" + connUrl + "\"\n";
			result += "Headers-" + "\nContent-Type: \"" + ct + "\""
				+ "\nEnc: \"" + enc + "\"" + "\nLen: " + len + "\n";
			result += "Resp.code: " + rc + "\nrespMsg: \"" + resm + "\"\n";
			result += "Date: " + date + "\n";
			result += "Last-Modified: " + lm + "\nexpiration: " + exp + "\n";
			result += "Location:"
				+ conn.getHeaderField("Location") + "\n";
			result += "Content-Location:"
				+ conn.getHeaderField("Content-Location") + "\n";
			result += "User-Agent:"
				+ conn.getHeaderField("User-agent") +"\n";
			result += "Server:"
				+ conn.getHeaderField("Server") +"\n";
			result += "Via:" + conn.getHeaderField("Via") + "\n";
			result += "Host:" + conn.getHeaderField("Host") + "\n";
			result += "From:" + conn.getHeaderField("From") + "\n";
			result += "Content-Range:" + conn.getHeaderField("Content-Range") + "\n";
			result += "Range:" + conn.getHeaderField("Range") + "\n";
			result += "Content-Language:" + conn.getHeaderField("Content-Language") + "\n";
			
			if( progressInd != null ) progressInd.setValue(90);
		}
		finally
		{
			// If an exception left the try block, these appends still run, but the exception
			// propagates and result is discarded.
			if( is != null  )
			{
				is.close();
				result += "Stream closed.\n";
			}
			if( conn != null )
			{
				conn.close();
				result += "Connector closed.\n";
			}
			if( progressInd != null ) progressInd.setValue(100);
		}
		return result;
	}
	
	/**
	 * Reads the whole body: with a positive length it reads repeatedly into a buffer of that size,
	 * otherwise byte by byte; both paths map each byte to one char as ISO-8859-1 does.
	 */
	String getViaHttpConnection(String url) throws IOException
	{
		InputStream is = null;
		HttpConnection conn = null;
		String result = null;
		// c holds the latest read result, count counts reads up to 20, and cc counts groups of 20
		// and wraps to 0 at 100, i.e. after 2000 reads; the gauge shows cc while the body is read.
		int c, count = 0, cc = 0;
		if( progressInd != null ) progressInd.setValue(0);
		
		try
		{ // check finally >>
			StringBuffer sb;
			byte data[];
			conn = (HttpConnection)Connector.open(url);
			if( conn == null )
				return "Connector returned null. MIDP implementation bug!";
			conn.setRequestProperty("Accept", "*/*");
			if( progressInd != null ) progressInd.setValue(20);
			result = "Connector open.\n";
			if( progressInd != null ) progressInd.setValue(50);
			is = conn.openInputStream();
			if( is == null )
				return "openInputStream returned null. MIDP implementation bug!";
			if( progressInd != null ) progressInd.setValue(80);
			result += "InputStream Open.\n";

			String ct  = conn.getType();
			String enc = conn.getEncoding();
			int len = (int)conn.getLength();
			result += "Properties: " + ct + ", " + enc + ", len:" + len + "\n";
			
			if( progressInd != null ) progressInd.setValue(0);
			
			// With a length of 5000, a 5000-byte buffer is allocated; a read may return fewer
			// bytes, so each pass appends only c bytes until read returns -1.
			if( len > 0 )
			{
				data = new byte[len];

				result += "Data:\n";
				while( (c = is.read(data)) != -1 )
				{
					result += new String( data, 0, c, "ISO-8859-1" );
					System.out.println("Stp");
					if(++count == 20)
					{
						System.out.println("********************Inc");
						count = 0;
						if( ++cc == 100 )
							cc = 0;
						if( progressInd != null ) progressInd.setValue(cc);
					}
				}
				result += "\n";
			}
			else
			{
				// A length of 0 or -1 (unknown) lands here.
				count = cc = 0;
				sb = new StringBuffer(30);				
				
				while( (c = is.read()) != -1 )
				{
					// Casting the byte value 0 to 255 to char yields the same character that
					// ISO-8859-1 decoding gives.
					sb.append( (char)c );
					System.out.println("Stp");
					if(++count == 20)
					{
						System.out.println("********************Inc");
						count = 0;
						if( ++cc == 100 )
							cc = 0;
						if( progressInd != null ) progressInd.setValue(cc);
					}
				}
				result += "Data:\n" + sb + "\n";
			}
			result += "Stream end.\n";
			if( progressInd != null ) progressInd.setValue(90);
		}
		finally
		{
			if( is != null  )
			{
				is.close();
			}
			// Unlike the headers method, these lines are appended whether or not the stream and
			// connection were opened.
			result += "Stream closed.\n";
			if( conn != null )
			{
				conn.close();
			}
			result += "Connector closed.\n";
		}
		// Outside finally, so on an exception the gauge keeps its last value.
		if( progressInd != null ) progressInd.setValue(100);
		return result;
	}

}
