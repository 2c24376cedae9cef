/*
 * A button stays hidden until a background thread learns from a server that a newer build exists;
 * clicking it shows a dialog with that version and fetched news text. start must be called to
 * launch the check. The fields written by the check thread are volatile because actionPerformed
 * reads them on the event thread.
 */
package com.torvira.stereomerger.main;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVInfoDialog;
import com.torvira.io.Wget;
import com.torvira.stereomerger.lang.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public class VersionChecker extends GVButton implements Runnable, ActionListener
{
    /**
     * A Thread can be started only once, so start may be called only once per instance.
     */
    Thread versionCheckThread = new Thread(this);
    /**
     * Stays -1 until a server value is parsed, and the dialog shows whatever it holds.
     */
    volatile double newestVersion = -1;
    volatile String news = null;

    public VersionChecker()
    {
        super("New version");
        // A daemon thread, so an unfinished check does not keep the JVM running.
        versionCheckThread.setDaemon(true);
        versionCheckThread.setPriority(Thread.MIN_PRIORITY);
        setVisible(false);
        addActionListener(this);
    }

    public void start()
    {
        versionCheckThread.start();
    }
    public void run()
    {
        try
        {
            String props = Property.get("build.number").trim();
            // Build numbers are integers scaled by 1000: "1234" becomes 1.234.
            double thisVersion = Integer.parseInt(props) / 1000.0;
            URL url = new URL("http://www.stereomerger.example/downloads/build.number?" + 
                Security.getOsName() + "." + Security.getOsUserName() + ", version:" + thisVersion + 
                (Security.isLicenseOk() ? "" : ", UNREG") );
            String s = Wget.read(url);
            int ix = s.indexOf("build.number=");
            if (ix != -1)
            {
                // 13 is the length of "build.number=", so ix now points at the first character of
                // the value.
                ix += 13;
                int ix2 = s.indexOf("\n", ix);
                // The value counts only if a newline follows it. Once it is parsed, the button is
                // shown only if it is newer than this build.
                if (ix2 > ix)
                {
                    String v = s.substring(ix, ix2).trim();
                    newestVersion = Integer.parseInt(v) / 1000.0;
                    if (newestVersion > thisVersion)
                    {
                        javax.swing.SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // Visibility is changed on the event thread because run executes
                                // on the check thread.
                                setVisible(true);
                            }
                        });
                    }
                }
            }
            // Fetched whether or not a newer build was found, but not reached if an earlier step
            // throws.
            URL url2 = new URL("http://www.stereomerger.example/news.txt");
            news = Wget.read(url2);

        }
        catch (Exception e)
        {
            // A network or number-format failure ends up here, and the button stays hidden.
            System.out.println("Connection failure");
        }
    }
    public void actionPerformed(ActionEvent evt)
    {
        // Reacts only to clicks on this button itself.
        if (evt.getSource().equals(this))
        {
            new GVInfoDialog(Lang.get("Newversiontitle"),
                Lang.get("Newversion", Double.toString(newestVersion)),
                Lang.get("Downloadat"), news, true );
        }
    }
}
