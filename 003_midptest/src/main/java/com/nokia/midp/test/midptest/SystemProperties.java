/*
 * Fills a form with groups of system and application property values, one group per menu command.
 * Each add method appends lines built by showProp, which reads System.getProperty, or by
 * showAppProp, which reads MIDPTest.getInstance().getAppProperty. Both also echo each line to
 * standard output and share propbuf. The constructor appends the base group. Later commands keep
 * adding to the form until Clear removes every item.
 */
package com.nokia.midp.test.midptest;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A form to show various system properties.
 *
 */
public class SystemProperties extends Form implements CommandListener {
    /**
     * One command per property group, plus Back and Clear. Each is matched by identity in
     * commandAction, so a new group needs a field, a construction, an addCommand call and a branch
     * there.
     */
    Command backCommand, clearCommand, baseCommand, wmaCommand, mmapiCommand, btCommand,
            ammsCommand, m3gAPICommand, m2gAPICommand,
            nokiaCommand, appCommand, miscCommand, webServiceCommand,
            fileAPICommand, pimAPICommand,
            satsaAPICommand, locationAPICommand, 
            sipAPICommand, chapiCommand, paymentCommand, miaCommand, javaSECommand;
            
    /**
     * Scratch buffer shared by showProp and showAppProp. Its contents are valid only within a
     * single call, because each call resets it to length zero.
     */
    private StringBuffer propbuf;

    public SystemProperties() {
        super("System Properties");
        //the commands to clear and show each type
        backCommand = new Command("Back", Command.BACK, 8);
        // A lower priority value marks a more important command, and the platform may use it to
        // order the menu. Clear and the base group use 1, and App uses 6. Back has type BACK, so
        // the device can map it to its own back action.
        clearCommand     = new Command("Clear", Command.SCREEN, 1);
        baseCommand    = new Command("MIDP/CLDC base platform", Command.SCREEN, 1);
        wmaCommand    = new Command("WMA", Command.SCREEN, 2);
        mmapiCommand  = new Command("MMAPI", Command.SCREEN, 3);
        ammsCommand  = new Command("AMMS", Command.SCREEN, 3);
        m3gAPICommand = new Command("M3G", Command.SCREEN, 3);
        m2gAPICommand = new Command("M2G", Command.SCREEN, 3);        
        btCommand    = new Command("BT", Command.SCREEN, 4); 
        webServiceCommand    = new Command("Web Services API", Command.SCREEN, 4);
        nokiaCommand    = new Command("Nokia", Command.SCREEN, 5);
        appCommand    = new Command("App", Command.SCREEN, 6);
        miscCommand    = new Command("Misc", Command.SCREEN, 4);
        fileAPICommand    = new Command("File API", Command.SCREEN, 4);
        pimAPICommand    = new Command("PIM API", Command.SCREEN, 4);
        satsaAPICommand    = new Command("SATSA API", Command.SCREEN, 4);        
        locationAPICommand    = new Command("Location API", Command.SCREEN, 4);
        sipAPICommand    = new Command("SIP API", Command.SCREEN, 4);
        miaCommand    = new Command("Mobile I18N", Command.SCREEN, 4);
        chapiCommand    = new Command("CHAPI", Command.SCREEN, 4);
        paymentCommand    = new Command("Payment API", Command.SCREEN, 4);
        javaSECommand    = new Command("Java SE", Command.SCREEN, 4);                        
        // Handle events for Commands
        setCommandListener(this);
        addCommand(backCommand);
        addCommand(clearCommand);
        addCommand(baseCommand);
        addCommand(wmaCommand);
        addCommand(mmapiCommand);
        addCommand(ammsCommand);        
        addCommand(m3gAPICommand);        
        addCommand(m2gAPICommand);        
        addCommand(btCommand);
        addCommand(webServiceCommand);
        addCommand(nokiaCommand);
        addCommand(appCommand);
        addCommand(miscCommand);
        addCommand(fileAPICommand);
        addCommand(pimAPICommand);
        addCommand(satsaAPICommand);
        addCommand(locationAPICommand);
        addCommand(sipAPICommand);
        addCommand(miaCommand);
        addCommand(chapiCommand);
        addCommand(paymentCommand);
        addCommand(javaSECommand);        

        // Initial capacity only. The StringBuffer grows if a property value makes a line longer.
        propbuf = new StringBuffer(1000);
        
        //show the defaults
        addBaseProps();
    }

    /**
     * Formats one system property as a display line. For example, key k with value abc gives k =
     * "abc" followed by a newline, and an undefined key gives k = <undefined>. The returned String
     * is a separate copy, so the next call's reset of propbuf does not change it.
     */
    String showProp(String k) {
        String v = System.getProperty(k);
        // Reset is required because propbuf still holds the line from the previous call.
        propbuf.setLength(0);
        propbuf.append(k);
        propbuf.append(" = ");
        if (v == null) {
            propbuf.append("<undefined>");
        } else {
            propbuf.append("\"");
            propbuf.append(v);
            propbuf.append("\"");
        }
        propbuf.append("\n");
        String res =  propbuf.toString();
        System.out.print(res);  
        return res;
    }

    /**
     * Uses the same format as showProp, but the value comes from
     * MIDPTest.getInstance().getAppProperty(k). An attribute that returns null there also shows as
     * <undefined>.
     */
    String showAppProp(String k) {
        String v = MIDPTest.getInstance().getAppProperty(k);
        propbuf.setLength(0);
        propbuf.append(k);
        propbuf.append(" = ");
        if (v == null) {
            propbuf.append("<undefined>");
        } else {
            propbuf.append("\"");
            propbuf.append(v);
            propbuf.append("\"");
        }
        propbuf.append("\n");
        String res =  propbuf.toString();
        System.out.print(res);  
        return res;
    }

    /**
     * Back is honored only when the event comes from this form; every other command is dispatched
     * by identity alone. Group methods only append, so choosing the same group twice lists it
     * twice until Clear is used.
     */
    public void commandAction(Command c, Displayable d) {
        if (d == this && c == backCommand) {
            // Navigation is passed to MIDPTest.goBack, and this form keeps its current items.
            MIDPTest.goBack();
        } else if (c == clearCommand) {
            // Clear the form
            deleteAll();
        } else if (c == baseCommand) {
            // Same method the constructor calls, so this samples memory again and appends a fresh
            // copy of the base group.
            addBaseProps();
        } else if (c == wmaCommand) {
            addWMAProps();
        } else if (c == mmapiCommand) {
            addMMAPIProps();
        } else if (c == ammsCommand) {
            addAMMSProps();
        } else if (c == m3gAPICommand) {
            addM3GAPIProps();
        } else if (c == m2gAPICommand) {
            addM2GAPIProps();            
        } else if (c == btCommand) {
            addBTProps();
        } else if (c == webServiceCommand) {
        	addWebServicesProps();
        }else if (c == nokiaCommand) {
            addInternalProps();
        } else if (c == appCommand) {
            addAppProps();
        } else if (c == miscCommand) {
            addNonStandardProps();
        } else if (c == fileAPICommand) {    	
            addFileAPIProps();
        } else if (c == pimAPICommand) {    	
            addPIMAPIProps();
        } else if (c == satsaAPICommand) {    	
            addSATSAProps();
        } else if (c == locationAPICommand) {
            addLocationAPIProps();
        } else if (c == sipAPICommand) {
            addSIPAPIProps();
        } else if (c == miaCommand) {
            addMIAProps();
        } else if (c == chapiCommand) {
            addCHAPIProps();
        } else if (c == paymentCommand) {
            addPaymentAPIProps();
        } else if (c == javaSECommand) {
            addJavaSEProps();
        }

    }

    /**
     * Requests garbage collection before sampling, so Free Memory reflects the state after that
     * request; Total Memory is read right after. It then appends the CLDC, MIDP, JTWI and MSA
     * keys, each set under its own header.
     */
    private void addBaseProps() {
        Runtime rt = Runtime.getRuntime();
                    	
    	rt.gc();
    	long freeMem = rt.freeMemory();
    	long totalMem = rt.totalMemory();

    	append("Free Memory = "+freeMem+"\n");
    	append("Total Memory = "+totalMem+"\n");    	


        append("System Properties.\n");
        append("\nCLDC defined:\n");
        append(showProp("microedition.platform"));
        append(showProp("microedition.encoding"));
        append(showProp("microedition.configuration"));
        append(showProp("microedition.profiles"));
        append("\n");

        append("\nMIDP defined:\n");
        append(showProp("microedition.locale"));
        append(showProp("microedition.commports"));
        append(showProp("microedition.hostname"));
        append("\n");


        append("\nJTWI defined:\n");
        append(showProp("microedition.jtwi.version"));
        append("\n");
    
        append("\nMSA defined:");
        append(showProp("microedition.msa.version"));
        append("\n");
    
    }

    /**
     * Each header starts with a newline so it sits below the earlier output, and the final newline
     * separates this group from the next.
     */
    private void addWMAProps() {
        append("\nWMA defined:");
        append(showProp("wireless.messaging.version"));
        append(showProp("wireless.messaging.sms.smsc"));
        append(showProp("wireless.messaging.mms.mmsc"));
        append("\n");
    }

    /**
     * Lists media capability keys. Absent keys show as <undefined> rather than being skipped, so
     * the group always has the same number of lines.
     */
    private void addMMAPIProps() {
        append("\nMMAPI defined:");
        append(showProp("microedition.media.version"));
        append(showProp("supports.mixing"));
        append(showProp("supports.audio.capture"));
        append(showProp("supports.video.capture"));
        append(showProp("supports.recording"));
        append(showProp("audio.encodings"));
        append(showProp("video.encodings"));
        append(showProp("video.snapshot.encodings"));
        append(showProp("streamable.contents"));
        append("\n");
    }
    
    private void addAMMSProps() {
        append("\nAMMS defined:");
        append(showProp("microedition.amms.version"));
        append(showProp("supports.mediacapabilities"));
        append(showProp("tuner.modulations"));
        append(showProp("audio.samplerates"));
        append(showProp("audio3d.simultaneouslocations"));
        append(showProp("camera.orientations"));
        append(showProp("camera.resolutions"));        
        append("\n");
    }

    private void addM3GAPIProps() {
        append("\nM3G defined:");
        append(showProp("microedition.m3g.version"));
        append("\n");
    }

    private void addM2GAPIProps() {
        append("\nM2G defined:");
        append(showProp("microedition.m2g.version"));
        append(showProp("microedition.m2g.svg.baseProfile"));
        append(showProp("microedition.m2g.svg.version"));
        append("\n");
    }

    
    private void addBTProps() {
        append("\nBT defined:");
        append(showProp("bluetooth.api.version"));
        append(showProp("obex.api.version"));
        // Numeric limits such as the maximum receive MTU are shown as the strings the platform
        // reports, not parsed as numbers.
        append(showProp("bluetooth.l2cap.receiveMTU.max"));
        append(showProp("bluetooth.connected.devices.max"));
        append(showProp("bluetooth.connected.inquiry"));
        append(showProp("bluetooth.connected.page"));
        append(showProp("bluetooth.connected.inquiry.scan"));
        append(showProp("bluetooth.connected.page.scan"));
        append(showProp("bluetooth.master.switch"));
        append(showProp("bluetooth.sd.trans.max"));
        append(showProp("bluetooth.sd.attr.retrievable.max"));
        append("\n");
    }

    private void addWebServicesProps() {
        append("\nWeb services defined:");
        append(showProp("xml.jaxp.subset.version"));
        append(showProp("xml.rpc.subset.version"));
        append("\n");
    }
    
    /**
     * Lists device-specific keys through showProp. Any key the platform does not define appears as
     * <undefined>.
     */
    private void addInternalProps() {

        append("\nInt. defined:\n");

        append(showProp("com.nokia.network.access"));
        append(showProp("com.nokia.mid.dateformat"));
        append(showProp("com.nokia.mid.timeformat"));
        append(showProp("com.nokia.memoryramfree"));        
        append(showProp("com.nokia.mid.imei"));
        append(showProp("com.nokia.mid.imsi"));
        append(showProp("com.nokia.mid.networkid"));
        append(showProp("com.nokia.mid.networksignal"));
        append(showProp("com.nokia.mid.networkavailability"));
        append(showProp("com.nokia.mid.batterylevel"));        
        append(showProp("com.nokia.mid.countrycode"));
        append("\n");
    }

    /**
     * Reads descriptor attributes through showAppProp, then looks up Created-By and
     * MicroEdition-Profile again as system properties, so both sources appear for the same keys.
     * Only MIDlet-1 and MIDlet-2 are listed.
     */
    private void addAppProps() {

        append("\nApp properties:\n");
        append(showAppProp("MIDlet-Name"));
        append(showAppProp("MIDlet-Version"));
        append(showAppProp("MIDlet-Vendor"));
        append(showAppProp("MIDlet-Icon"));
        append(showAppProp("MIDlet-Description"));
        append(showAppProp("MIDlet-Info-URL"));
        append(showAppProp("MIDlet-Jar-URL"));
        append(showAppProp("MIDlet-Jar-Size"));
        append(showAppProp("MIDlet-Data-Size"));
        append(showAppProp("MicroEdition-Profile"));
        append(showAppProp("MicroEdition-Configuration"));
        append(showAppProp("MIDlet-1"));
        append(showAppProp("MIDlet-2"));
        append(showAppProp("UserDefined1"));
        append(showAppProp("User Defined 2"));
        append(showAppProp("Manifest-Version"));
        append(showAppProp("Created-By"));
        append(showProp("Created-By"));
        append(showProp("MicroEdition-Profile"));  
        append("\n");
    }
    
    /**
     * Lists keys from several implementations. Each one is shown, whether or not it is defined.
     */
    private void addNonStandardProps() {

        append("Rather various implementation internals:\n");
        append(showProp("com.symbian.midp.serversocket.support"));
        append(showProp("com.symbian.default.to.suite.icon"));
        append(showProp("com.sun.midp.io.http.proxy"));
        append(showProp("com.sun.midp.lcdui.skin"));        
        append(showProp("microedition.encodingClass"));
        append(showProp("microedition.http_proxy"));
        append(showProp("IMEI"));
        append(showProp("phone.imei"));
        append(showProp("com.nokia.imei"));
        append(showProp("microedition.timezone"));
        append("\n");
    }
   
    /**
     * Lists the file connection version, then the directory keys, then the same keys with .name
     * appended, then the roots keys. Unlike the earlier groups, it appends no header and no
     * closing newline.
     */
    private void addFileAPIProps() {
    	
        append(showProp("microedition.io.file.FileConnection.version"));
        
        append(showProp("file.separator"));
        append(showProp("fileconn.dir.photos"));
        append(showProp("fileconn.dir.videos"));
        append(showProp("fileconn.dir.graphics"));
        append(showProp("fileconn.dir.tones"));
        append(showProp("fileconn.dir.music"));
        append(showProp("fileconn.dir.recordings"));
        append(showProp("fileconn.dir.themes"));
        append(showProp("fileconn.dir.received"));
        append(showProp("fileconn.dir.memorycard"));
        append(showProp("fileconn.dir.private"));        
        
        append(showProp("fileconn.dir.photos.name"));
        append(showProp("fileconn.dir.videos.name"));
        append(showProp("fileconn.dir.graphics.name"));
        append(showProp("fileconn.dir.tones.name"));
        append(showProp("fileconn.dir.music.name"));
        append(showProp("fileconn.dir.recordings.name"));
        append(showProp("fileconn.dir.themes.name"));
        append(showProp("fileconn.dir.received.name"));
        append(showProp("fileconn.dir.memorycard.name"));
        append(showProp("fileconn.dir.private.name"));        
        
        append(showProp("fileconn.dir.roots.names"));
        append(showProp("fileconn.dir.roots.name"));                 
    }
    
    /**
     * This single-key group and the ones below it append no header, so their line follows straight
     * after whatever the form already shows.
     */
    private void addPIMAPIProps() {
        append(showProp("microedition.pim.version"));
    }
    
    private void addSATSAProps() {
    	
    	append(showProp("microedition.satsa.apdu.version"));
    	append(showProp("microedition.satsa.crypto.version"));
    	append(showProp("microedition.satsa.pki.version"));
    	append(showProp("microedition.smartcardslots"));
    }
    
    private void addLocationAPIProps() {
        append(showProp("microedition.location.version"));
    }
    
    private void addSIPAPIProps() {
        append(showProp("microedition.sip.version"));
    }
    
    private void addMIAProps() {
        append(showProp("microedition.global.version"));
    }
    
    private void addCHAPIProps() {
        append(showProp("microedition.chapi.version"));
    }

    private void addPaymentAPIProps() {
        append(showProp("microedition.payment.version"));
    }
    
    /**
     * Lists standard Java SE property keys. A runtime that lacks any of them shows that key as
     * <undefined>.
     */
    private void addJavaSEProps() {
        append(showProp("java.version"));
        append(showProp("java.vendor"));
        append(showProp("java.vendor.url"));
        append(showProp("java.home"));
        append(showProp("java.vm.specification.version"));
        append(showProp("java.vm.specification.vendor"));
        append(showProp("java.vm.specification.name"));
        append(showProp("java.vm.version"));
        append(showProp("java.vm.vendor"));
        append(showProp("java.vm.name"));
        append(showProp("java.specification.version"));
        append(showProp("java.specification.vendor"));
        append(showProp("java.specification.name"));
        append(showProp("java.class.version"));
        append(showProp("java.class.path"));
        append(showProp("java.library.path"));
        append(showProp("java.io.tmpdir"));
        append(showProp("java.compiler"));
        append(showProp("java.ext.dirs"));
        append(showProp("os.name"));
        append(showProp("os.arch"));
        append(showProp("os.version"));
        append(showProp("file.separator"));
        append(showProp("path.separator"));
        // The value is inserted between the quotes unchanged, so its line-break characters end up
        // inside the quoted text.
        append(showProp("line.separator"));
        append(showProp("user.name"));
        append(showProp("user.home"));
        append(showProp("user.dir"));
    }
}
