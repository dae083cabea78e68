/*
 * MIDlet with no screen: startApp launches a worker thread that prints a line about every 3
 * seconds until destroyApp sets stopWorker. Lifecycle progress is stored as a one-byte record
 * value, 1 after start and 2 after destroy. getRMSCount reads that value back, and killMIDlet
 * destroys the static instance unconditionally and notifies the platform.
 */
package com.nokia.midp.test.midptest;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class NoUIMIDlet extends MIDlet implements Runnable 
{
	/**
	 * Assigned in the constructor; killMIDlet and getInstance depend on it.
	 */
	static NoUIMIDlet instance;

	Thread worker = null;

	boolean stopWorker = false;

	private static String packageString = "com.nokia.midp.test.midptest";


	public NoUIMIDlet() 
	{
		instance = this;
		
	} 


	public void run()
	{	
		// The flag is checked only before each sleep, so after destroyApp the thread may print
		// once more before it ends.
		while(!stopWorker)
		{
			try
			{
				Thread.sleep(3000);
			}
			catch(InterruptedException e){}
			System.out.println("NoUIMIDlet running...");
		}
	}

	public void startApp() 
	{
		System.out.println("NoUIMidlet startApp. Starting worker thread to print to system out.");
    	// startApp starts a worker unless one still runs, so a resume after pause keeps its worker.
    	if( worker == null || !worker.isAlive() )
    	{
    		worker = new Thread(this);
			worker.start();
    	}
		try
		{
			RecordStore rs = RecordStore.openRecordStore("NoUIMIDlet destroyApp", true );
			byte[] b;
			if( rs.getNumRecords() != 0 )
			{
				b = rs.getRecord(1);
				// Overwrites rather than increments, so the stored value shows which lifecycle
				// stage ran last.
				b[0] = 1;
				rs.setRecord(1, b, 0, 1);
			}
			else rs.addRecord( new byte[] {1}, 0, 1 );
			rs.closeRecordStore();
		}
		catch(RecordStoreException rse)
		{
			throw new RuntimeException("RecordStoreException");
		}
	}

	public void pauseApp() 
	{
		System.out.println("NoUIMidlet pauseApp.");
	}

	public void destroyApp(boolean cond)
	throws MIDletStateChangeException
	{	
		stopWorker = true;
		System.out.println("NoUIMIDlet DestroyApp: unconditional=" +cond);
		try
		{
			RecordStore rs = RecordStore.openRecordStore("NoUIMIDlet destroyApp", true );
			byte[] b;
			if( rs.getNumRecords() != 0 )
			{
				b = rs.getRecord(1);
				b[0] = 2;
				rs.setRecord(1, b, 0, 1);
			}
			else rs.addRecord( new byte[] {2}, 0, 1 );
			rs.closeRecordStore();
		}
		catch(RecordStoreException rse)
		{
			throw new RuntimeException("RecordStoreException");
		}

		// Same one-time refusal of a conditional destroy as the main MIDlet; stopWorker and the
		// stored 2 are already set when it throws.
		if( !cond && UIStateTest.condExitTest == true )
		{
			UIStateTest.condExitTest = false;
			throw new MIDletStateChangeException("I don't want to die!");
		}
	}
	
	public byte getRMSCount()
	{	
		try
		{
			RecordStore rs = RecordStore.openRecordStore("NoUIMIDlet destroyApp", true );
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
	
	public static void killMIDlet() 
	{
		try{instance.destroyApp(true);}catch(MIDletStateChangeException mscex){}
		instance.notifyDestroyed();
	}

	public static NoUIMIDlet getInstance() {
		return instance;
	}
	
}
