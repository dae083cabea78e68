/*
 * A stress-test screen: an implicit list of misbehaviours, each of which either opens a helper
 * screen or at once runs code that blocks or exhausts the device. The same object listens to the
 * list and to every helper screen, and it is also the Runnable for the Thread command. So
 * commandAction dispatches on both the command and the screen it came from. The fields form,
 * arraysForm, threadsForm and doBreak carry state between the UI thread and fill threads. An
 * OutOfMemoryError that reaches commandAction or run is turned into an "Out of memory" form.
 */
package com.nokia.midp.test.midptest;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class BadBehaviorTest extends List implements CommandListener, Runnable {
    // Fills forms and memory with data, creates threads and throws exceptions.
    // Out of memory errors are caught and reported on a separate form.
    String testString = "Big TestString for adding to displayables. To see whether can handle... " +
                        "Or if OutOfMemory is thrown correctly... " +
                        "Voi voi miten tylsaa kirjoitella jotain tallaista tahan. " +
                        "Olisikohna tama nyt tarpeeksi pitka.";
    /**
     * Back is shared by the list and by every helper or error screen; commandAction tells them
     * apart by displayable.
     */
    Command backCommand = new Command("Back",Command.BACK,8);
    /**
     * Start runs the chosen fill on the UI thread inside commandAction, while Thread does the same
     * kind of work through run on a new thread.
     */
    Command activateCommand = new Command("Start",Command.SCREEN,4);
    Command activateThreadCommand = new Command("Thread",Command.SCREEN,5);

    Command selectCommand       = new Command( "Ex ui thread",
                                               Command.ITEM, 1 );
    Command fromThreadCommand   = new Command( "Ex other thread",
                                               Command.ITEM, 2 );
    Form form;
    Form arraysForm;
    Form threadsForm;
    Alert alert;
    /**
     * Set true only by Back on the list; every fill loop ends once it is true.
     */
    boolean doBreak;
    Thread fillThread;

    /**
     * The order must match the switch in commandAction, because the selected index picks the case;
     * inserting a label shifts every test after it.
     */
    private static final String[] tests = { "Form filled",
                                            "Alert filled",
                                            "List filled",
                                            "Threads",
                                            "Arrays",
                                            "Busy loop",
                                            "Infitely recursive call",
                                            "Unhandled exceptions" };

    /**
     * Static state that calculate reads and rewrites from every thread the Threads test starts.
     */
    static int accumulated;
    static int offset;
    
    public BadBehaviorTest() {
        super( "Bad", List.IMPLICIT, tests, null );
        this.addCommand(backCommand);
        this.setCommandListener(this);        
    }
    

    public void commandAction(Command c, Displayable d) {
        try {
            if( d == this && c == backCommand ) {
                doBreak = true; // Stops any running fill loop.
                MIDPTest.goBack();
            }
            else if( c == backCommand ) {
                // Back from an inner screen.
                MIDPTest.getDisplay().setCurrent( this );
            }
            else if( d == this && c == List.SELECT_COMMAND ) {
                // getSelectedIndex gives -1 when nothing is selected, and then no test runs.
                int selection = this.getSelectedIndex();
                if ( selection != -1 ) {
                    switch( selection ) {
                        case 0: formFilled(); break;
                        case 1: alertFilled(); break;
                        case 2: listFilled(); break;
                        case 3: threads(); break;
                        case 4: arrays(); break;
                        case 5: busy(); break;
                        case 6: recur(); break;
                        case 7: exceptions(); break;
                    }
                }
            }
            else if( d == form && c == activateCommand ) {
                int counter = 0;
                int lastSize = 0;
                int size = 0;
                // Appends one text item per pass, tagged with a counter and the current free
                // memory, until doBreak is true. This runs on the UI thread. Each new size is
                // compared with the last so that an append which added no item is logged.
                do {
                    counter++;
                    form.append( testString + counter + Runtime.getRuntime().freeMemory() );
                    lastSize = size;
                    size = form.size();
                    if( size <= lastSize ) {
                        System.out.println("Form doesn't grow: " + size + "/" + lastSize );
                    }
                    // The form starts with its prompt item, so the first log comes after 99
                    // appends, when size reaches 100.
                    if( size % 100 == 0 )
                        System.out.println("Form size: " + size);
                    try {
                        Thread.sleep( 20 );
                    }
                    catch (InterruptedException e) {
                        form.append( "Sleep interrupted." );
                    }
                }
                while( doBreak == false );
            }
            else if( c == activateThreadCommand ) {
                // Only the fields of the screen that Thread came from stay set, so run does its work.
                if( d != form ) {
                    form = null;
                    if( d != arraysForm )
                        arraysForm = null;
                }
                fillThread = new Thread( this );
                fillThread.start();
            }
            else if( d == arraysForm && c == activateCommand ) {
                // Add more and more integer arrays to Vector.
                int size = 50;
                Vector vec = new Vector( 100 );
                // Each pass allocates an int array 50 elements longer than the last (100, 150,
                // 200, ...). The vector keeps every array, so none can be collected and the heap
                // fills.
                do {
                    size += 50;
                    int[] arr = new int[size];
                    for( int i = 0; i < arr.length; i++ ) {
                        arr[i] = size;
                    }
                    vec.addElement( arr );
                }
                while( doBreak == false );
            }
            else if( d == list && ( c == List.SELECT_COMMAND ||
                                    c == selectCommand         ||
                                    c == fromThreadCommand ) ) {
                // List.SELECT_COMMAND and "Ex ui thread" throw on the UI thread from inside
                // commandAction, while "Ex other thread" hands an exception of the same kind to a
                // new thread.
                int sel = list.getSelectedIndex();
                if ( sel != -1 ) {
                    switch( sel ) {
                        case 0: {   //IllegalArgumentException: empty string
                            if (c == fromThreadCommand) {
                                throwExceptionInNewThread( new IllegalArgumentException( "Bad behavior test" ) );
                            } else {
                                // An empty key makes getProperty throw IllegalArgumentException.
                                System.getProperty( "" );
                            }
                            break;
                        }
                        case 1: {   //ConnectionNotFoundException
                            try {
                                // The scheme is not one Connector knows, so open is expected to
                                // throw ConnectionNotFoundException. It is wrapped in an unchecked
                                // RuntimeException because commandAction cannot throw checked
                                // exceptions. Its catch must stay before the IOException catch,
                                // its superclass, or the code would not compile.
                                Connector.open( "foo://jeejee/" );
                            }
                            catch( ConnectionNotFoundException e ) {
                                RuntimeException re = new RuntimeException( "ConnectionNotFoundException as RuntimeException: " + e.getMessage() );
                                if (c == fromThreadCommand) {
                                    throwExceptionInNewThread( re );
                                } else {
                                    throw re;
                                }
                            } catch (IOException e) {
                                RuntimeException re = new RuntimeException( e.getMessage() );
                                if (c == fromThreadCommand) {
                                    throwExceptionInNewThread( re );
                                } else {
                                    throw re;
                                }
                            }
                            break;
                        }
                        case 2: {   //NullPointerException
                            if (c == fromThreadCommand) {
                                throwExceptionInNewThread( new NullPointerException( "Foo" ) );
                            } else {
                                // A null key makes getProperty throw NullPointerException.
                                System.getProperty( null );
                            }
                            break;
                        }
                        case 3: {   //ArithmeticException
                            if (c == fromThreadCommand) {
                                throwExceptionInNewThread( new ArithmeticException( "Foo" ) );
                            } else {
                                // Integer division by zero throws ArithmeticException at run time.
                                int x = 0 / 0;
                            }
                            break;
                        }
                    }
                }
            }
        } catch ( OutOfMemoryError e ) {
            // The catch wraps the whole dispatch, so memory running out in any Start loop ends on
            // this screen. It reuses this object as listener, so its Back lands in the
            // inner-screen branch and shows the list again.
            Form errorForm = new Form( "Out of memory" );
            errorForm.append( "Gracefully catched Out of Memory Error." );
            errorForm.addCommand( backCommand );
            errorForm.setCommandListener( this );
            MIDPTest.getDisplay().setCurrent( errorForm );
        } 
    }

    /*
     * Creates a new thread to throw the given exception.
     */
    private void throwExceptionInNewThread(RuntimeException e) {
        // Returns at once, so commandAction completes normally while the new thread runs.
        Runnable runnable = new ThrowExceptionRunnable(e);

        new Thread(runnable).start();
    }


    // Fills the active form, allocates arrays or spawns threads until stopped.
    public void run() {

        // The fields are checked in the order form, arraysForm, threadsForm. Thread has set every
        // field checked before its own screen's back to null, so the screen it came from decides
        // the work.
        try {
            int counter = 0;
            Vector vec = new Vector( 100 );
            int lastSize = 0;
            int size = 0;
    
            while( doBreak == false ) {
                if( form != null ) {
                    form.append( testString + counter + Runtime.getRuntime().freeMemory() );
                    counter++;
                    lastSize = size;
                    size = form.size();
                    if( size <= lastSize ) {
                        System.out.println("Form doesn't grow:" + size + "/" + lastSize );
                    }
                    if( size % 100 == 0 )
                        System.out.println("Form size: " + size);
                }
                else if( arraysForm != null ) {
                    // counter is reset here, so the first array has 100 elements and each next one
                    // 50 more. This inner loop runs until doBreak, so the outer sleep is not
                    // reached meanwhile.
                    counter = 50;
                    do {
                        counter += 50;
                        int[] arr = new int[counter];
                        for( int i = 0; i < arr.length; i++ ) {
                            arr[i] = counter;
                        }
                        vec.addElement( arr );
                    }
                    while( doBreak == false );
                }
                else if( threadsForm != null ) {
                    // Each pass starts another thread on this same run, which also takes this
                    // branch and starts its own threads every 20 ms. The number of spawning
                    // threads roughly doubles per pass (1, 2, 4, ...) until creation or memory
                    // fails.
                    calculate();
                    Thread thr = new Thread( this );
                    thr.start();
                    int count = Thread.activeCount();
                    // Logs only when the active count is a multiple of 20, for example at 20, 40
                    // or 60 threads.
                    if( count % 20 == 0 )
                        System.out.println("Threads#" + count );
                }
                try {
                    Thread.sleep( 20 );
                }
                catch (InterruptedException e) {
                    if( form != null )
                        form.append( "Sleep interrupted." );
                }
            }
        } catch ( OutOfMemoryError e ) {
            // The same recovery as in commandAction, here reached on the fill thread.
            Form errorForm = new Form( "Out of memory" );
            errorForm.append( "Gracefully catched Out of Memory Error." );
            errorForm.addCommand( backCommand );
            errorForm.setCommandListener( this );
            MIDPTest.getDisplay().setCurrent( errorForm );
        }
    }

    /**
     * Dummy work for each spawned thread. With accumulated and offset both 0, one call leaves
     * accumulated 0 and offset -42, and the next leaves accumulated -42 and offset -84.
     */
    static void calculate() {
        int a = accumulated;
        int b = offset;
        
        a += b;
        b = a-42;
    
        accumulated = a;
        offset = b;
    }

    /**
     * Each call builds a new form and drops the old one with its items; setting the form field
     * also routes run to form filling.
     */
    private void formFilled() {
        form = new Form( "Filled" );
        form.append( "Press Start or Thread to activate or Form fill." );
        form.setCommandListener(this);
        form.addCommand(backCommand);
        form.addCommand(activateCommand);
        form.addCommand(activateThreadCommand);
        MIDPTest.getDisplay().setCurrent( form );
    }

    private void alertFilled() {
    }

    private void listFilled() {

    }

    /**
     * Only Back and Thread are offered, so thread creation always goes through run.
     */
    private void threads() {
        threadsForm = new Form( "Threads" );
        threadsForm.append( "Press Thread to activate thread creation with dummy calculation process." );
        threadsForm.setCommandListener(this);
        threadsForm.addCommand(backCommand);
        threadsForm.addCommand(activateThreadCommand);
        MIDPTest.getDisplay().setCurrent( threadsForm );

    }

    private void arrays() {
        arraysForm = new Form( "Arrays" );
        arraysForm.append( "Press Start or Thread to activate array creation to memory." );
        arraysForm.setCommandListener(this);
        arraysForm.addCommand(backCommand);
        arraysForm.addCommand(activateCommand);
        arraysForm.addCommand(activateThreadCommand);

        MIDPTest.getDisplay().setCurrent( arraysForm );
    }

    /**
     * Spins on the UI thread and never returns, so the MIDlet stops handling commands.
     */
    private void busy() {
        for( ;; ) {
            // stay
        }
    }

    /**
     * The loop never reaches a second pass because the inner call never returns, so only the VM's
     * stack limit ends it. The error that follows is not an OutOfMemoryError, so commandAction's
     * handler does not catch it.
     */
    private void recur() {
        for( ;; )
            recur();
    }


    /**
     * The order must match cases 0 to 3 in commandAction's exceptions branch.
     */
    private static String[] stringElements = { "IllegalArgumentException",
                                               "ConnectionNotFoundException",
                                               "NullPointerException",
                                               "ArithmeticException" };
    /**
     * Non-null only after the Exceptions test was opened; commandAction compares displayables
     * against it.
     */
    List list = null;


    private void exceptions() {
        list = new List("Exceptions",
                                 List.IMPLICIT,
                                 stringElements, null);

        list.addCommand(selectCommand);
        list.addCommand(fromThreadCommand);
        list.addCommand(backCommand);
        list.setCommandListener(this);
        MIDPTest.getDisplay().setCurrent(list);
    }
}
