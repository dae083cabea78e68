/*
 * Shows the current time in several forms and probes how the platform's Calendar, Date and
 * TimeZone behave. The constructor builds every item once: the raw millisecond clock, GMT and
 * default-zone calendar times, one calendar time per available zone ID, a fixed negative Date
 * split into fields, and checks of six generic GMT-offset IDs. The StringItems holding live times
 * stay in fields so the Auto update command can start a thread whose run loop rewrites them
 * through updateTimes until Back sets stopThread.
 */
package com.nokia.midp.test.midptest;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Tests system time APIs related to java.util.Calendar, java.util.Date and
 * java.util.TimeZone.
 */
public class TimeTest extends Form implements CommandListener, Runnable
{
    private Command backCommand =
            new Command("Back", Command.BACK, 8);
    private Command autoUpdateCommand =
            new Command("Auto update", Command.SCREEN, 2);

    private StringItem sysTimeStringItem;
    private StringItem calTimeStringItem;
    private StringItem gmtTimeStringItem;
    /**
     * Parallel to timeZoneIDs: index i holds the item showing the time for zone timeZoneIDs[i], so
     * updateTimes can refresh each one by index.
     */
    private StringItem[] calTimeOtherTZStringItems;
    String[] timeZoneIDs;

    /**
     * Non-null while an update thread is running; commandAction starts a new thread only when this
     * is null, and run clears it on exit.
     */
    Thread autoThread = null;
    /**
     * Polled by run on each pass; set by the Back command so the loop ends after its current
     * iteration.
     */
    boolean stopThread = false;

    /** Creates UI and checks times for static information. */
    public TimeTest()
    {
        super("Time Test");
        setCommandListener(this);
        addCommand(backCommand);
        addCommand(autoUpdateCommand);

        long time = System.currentTimeMillis();
        append("Sys time (UTC): ");
        sysTimeStringItem = new StringItem(null, "" + time);
        append(sysTimeStringItem);
        append("\n");
        gmtTimeStringItem = new StringItem(null, getCalTime("GMT"));
        append(gmtTimeStringItem);
        append("\nDefault time zone:\n");

        TimeZone tz = TimeZone.getDefault();
        append(tz.getID() + "\n");
        append("Is default time zone label \"LOCAL\": " + 
            tz.getID().equals("LOCAL"));
        append("Uses daylight time: " + tz.useDaylightTime() + "\n");
        append("Raw offset: " + tz.getRawOffset() + "\n");
        append("Calendar time for default TZ:\n");
        calTimeStringItem = new StringItem(null, getCalTime(null));
        append(calTimeStringItem);


        append("\nAll supported time zones:\n");

        // Both arrays are sized from this list so their indexes match.
        timeZoneIDs = TimeZone.getAvailableIDs();
        calTimeOtherTZStringItems = new StringItem[timeZoneIDs.length];

        for (int i = 0; i < timeZoneIDs.length; i++) {
            append("--" + timeZoneIDs[i] + "--\n");
            calTimeOtherTZStringItems[i] = new StringItem(null, getCalTime(timeZoneIDs[i]));
            append(calTimeOtherTZStringItems[i]);
            append("\n");
        }


        append("\n\n");
        append("Negative date value in Calendar:");
        // A time before the epoch: -90000000 ms is -90000 s, the value appended next, and the
        // Calendar fields show how the platform resolves such a date in the default zone.
        Date date = new Date(-90000000L);
        append("Date (divided by 1000):\n" + date.getTime() / 1000 + "\n");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        append("Date:" + cal.get(Calendar.YEAR) + "-" +
                (cal.get(Calendar.MONTH) + 1) + "-" +
                cal.get(Calendar.DATE) + ":" +
                cal.get(Calendar.HOUR_OF_DAY) + "-" +
                cal.get(Calendar.MINUTE)
           );

        append("TimeZone Generic form ID tests:\n");

        // Expected values are raw offsets in milliseconds: two hours is 2 × 3600000 = 7200000,
        // negative for zones west of GMT. The six IDs vary the colon, the leading zero and the
        // minutes part.
        tzGenericForm("GMT+02:00", 7200000);
        tzGenericForm("GMT+2:00", 7200000);
        tzGenericForm("GMT-0200", -7200000);
        tzGenericForm("GMT-200", -7200000);
        tzGenericForm("GMT+02", 7200000);
        tzGenericForm("GMT+2", 7200000);
    }

    /**
     * Appends pass only when the zone built from id reports exactly the expected raw offset; the
     * reported offset is shown either way, so an ID the platform does not recognise is visible by
     * its value.
     */
    private void tzGenericForm(String id, long expected) {
        boolean pass = false;
        TimeZone timeZone = TimeZone.getTimeZone(id);
        if (timeZone.getRawOffset() == expected) {
            pass = true;
        }
        append("Supports generic form " 
            +"(tested with \"" + id + "\"): " + pass);
        append("\nReported offset for generic form was: " + timeZone.getRawOffset());
    }

    /**
     * Refreshes all live items about every 50 ms until stopThread is set; an interrupt only logs
     * and the loop continues. Clearing autoThread at the end lets a later Auto update start a new
     * thread.
     */
    public void run() {
        while (!stopThread) {
            updateTimes();
            Thread.yield();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ie) {
                System.out.println("TimeTest thread interrupted.");
            }
        }
        autoThread = null;
    }


    
    private void updateTimes() {
        long time = System.currentTimeMillis();
        sysTimeStringItem.setText("" + time);
        calTimeStringItem.setText(getCalTime(null));
        gmtTimeStringItem.setText(getCalTime("GMT"));

        for (int i = 0; i < calTimeOtherTZStringItems.length; i++) {
            calTimeOtherTZStringItems[i].setText(getCalTime(timeZoneIDs[i]));
        }
    }

    /**
     * Reads the current time from a Calendar in the named zone, or the default zone when tzID is
     * null, and formats it as day.month.year, a newline, then hours:minutes:seconds.milliseconds
     * with no zero padding, so 9 h 5 min 7 s 42 ms reads 9:5:7.42.
     */
    private String getCalTime(String tzID) {
        Calendar calendar = null;
        if (tzID == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(tzID));
        }

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        int milliseconds = calendar.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer(25);
        sb.append(day);
        sb.append('.');
        sb.append(month);
        sb.append('.');
        sb.append(year);
        sb.append('\n');
        sb.append(hours);
        sb.append(':');
        sb.append(minutes);
        sb.append(':');
        sb.append(seconds);
        sb.append('.');
        sb.append(milliseconds);
        return sb.toString();
    }

    /**
     * Take an appropriate action when a command is executed.
     *
     * @param command The executed command
     * @param d       The Displayable
     */
    public void commandAction(Command command, Displayable d)
    {
        if (d == this && command == backCommand) {
            stopThread = true;
            MIDPTest.goBack();
        }  else if (command == autoUpdateCommand) {
            // Prevents a second updater from being started while one is running.
            if (autoThread == null) {
                autoThread = new Thread(this);
                try {
                    autoThread.start();
                } catch (IllegalThreadStateException itse) {
                    final Alert alert = new Alert("Cannot start update thread.");
                    MIDPTest.getDisplay().setCurrent(alert);
                }

            }
        }
    }
}
