/*
 * Starts the desktop application. main adjusts the working directory, lets LockFileThread decide
 * whether to continue, shows a splash screen and hands the rest to createAndShowGUI on the Swing
 * event thread. That method starts background threads for images, properties, language, view
 * handlers and filters. It also installs the look-and-feel defaults taken from the public static
 * style fields, runs the EULA and license steps and opens the main menu. Command-line arguments
 * are then used twice: as image files passed to the main menu, and as name or name=value switches,
 * looked up by get, that open further dialogs and viewers.
 */
package com.torvira.stereomerger.main;

import com.torvira.gui.GVSplashScreen;
import com.torvira.gui.SMMemoryControl;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.Zalman.ZalmanTrimonView;
import com.torvira.stereoimage.filter.ScriptHandler;
import com.torvira.stereoimage.super3Dstation.Super3DStationView;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.panels.BatchPanel;
import com.torvira.stereomerger.panels.CopyPanel;
import com.torvira.stereomerger.panels.MainMenu;
import com.torvira.stereomerger.panels.MergePanel;
import com.torvira.stereomerger.panels.PreferencePanel;
import com.torvira.stereomerger.panels.ViewModeCombo;
import com.torvira.stereomerger.panels.ViewPanel;
import com.torvira.util.Logger;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ColorUIResource;

/**
 * Shared style settings are kept in public static fields; setupLookAndFeel copies them into
 * UIManager, and other classes can also read them directly.
 */
public class StereoMerger {
    public static final Security security = new Security();
    public static GVSplashScreen splash;
    public static int fontSize = 9;
    /**
     * Derived once at class initialization: 9 * 3 = 27. Changing fontSize later does not update
     * this value or the Font objects below.
     */
    public static int titleSize = fontSize * 3;
    public static Font textFont = new Font("Tahoma", Font.PLAIN, fontSize);
    public static Font buttonFont = new Font("Tahoma", Font.BOLD, fontSize);
    public static Font toolTipFont = new Font("Verdana", Font.PLAIN, fontSize);
    public static Font progressFont = new Font("Verdana", Font.PLAIN, fontSize);
    public static Font titleFont = new Font("Arial", Font.PLAIN, titleSize);
    public static Color buttonTextColor = Color.black;
    public static Color buttonColor = Color.orange;
    public static Color buttonSelectedColor = Color.orange.brighter();
    public static Color textColor = Color.black;
    public static Color gradient1 = new Color(0xcf, 0xe1, 0xff);
    public static Color gradient2 = new Color(0xff, 0xff, 0xff);
    public static String direction = "downright";
    public static Color comboBack = Color.white;
    public static Color comboBackSelected = Color.orange;
    public static Color menuBack = Color.white;
    public static Color toolTipBack = Color.orange;
    public static Color toolTipTextColor = Color.black;
    public static Color progressTextColor = Color.black;
    public static Color textFieldBack = Color.white;
    /**
     * Takes the value menuBack has at initialization; reassigning menuBack later leaves scrollBack
     * unchanged.
     */
    public static Color scrollBack = menuBack;
    public static int sliderHeight = 10;
    public static Color titleColor = new Color(0xff, 0xff, 0xff);
    public static Color titleShadow = new Color(0, 0, 0, 0x80);
    public static Point shadowPos = new Point(2, 2);
    public static Color dividerLine = new Color(0xff, 0x94, 0x00);
    /**
     * Integer arithmetic with the multiply done first: 9 * 200 = 1800, / 10 = 180.
     */
    public static int sliderWidth = fontSize * 200 / 10;

    public static boolean fullScreen = true;
    static int macBook2g = 4570;
    /**
     * Filled lazily by getFilePath or getClassName on first use and reused after that.
     */
    static Class stereoMergerClass;

    // ---------------------------------------------------------------------------
    public static void main(String args[]) {
        // Runs first, so the working directory is set before the lock check and every later
        // loading step.
        setHomeDirectory();

        // On false, main returns before any window is created.
        if (!LockFileThread.canRun(args))
            return;

        splash = new GVSplashScreen(
                "mainmenu.gif",
                "<html><H3>Stereomerger is written by Ola Nordmann</H3></html>");
        splash.show();
        splash.setInfo("Starting up");

        // GUI construction is deferred to the event dispatch thread, and the splash stays visible
        // while it runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI(args);
            }
        });
    }

    private static void createAndShowGUI(String args[]) {
        Logger logger = new Logger("STARTUP");
        splash.setInfo("Loading images");
        // Images, properties and language each load on their own thread, and this method continues
        // without waiting for them to finish.
        new Thread() {
            public void run() {
                Images.load();
            }
        }.start();

        splash.setInfo("Loading properties");
        new Thread() {
            public void run() {
                Property.loadProperties();
            }
        }.start();
        splash.setInfo("Loading language");
        new Thread() {
            public void run() {
                try {
                    Lang.loadLanguage();
                } catch (IOException e) {
                    splash.setInfo("**** ERROR LOADING LANGUAGE ****");
                    splash.setInfo("Stereomerger's having problems");
                    splash.setInfo("loading the language file.");
                    splash.setInfo("Please reinstall the program");
                    splash.setInfo("and try again.");
                    try {
                        // Keeps the error text on the splash for five seconds, then ends the
                        // process with status -1.
                        sleep(5000);
                    } catch (InterruptedException e1) {
                        // ignore this
                    }
                    System.exit(-1);
                }
            }
        }.start();
        splash.setInfo("Setting up graphics");
        setupLookAndFeel();
        // The returned string is kept and passed back to setLanguage once the EULA and license
        // steps are done, so those steps run with English set.
        String lang = Lang.setLanguage("English");

        logger.tick(1);

        splash.setInfo("Checking if EULA is accepted");
        security.showEULA();
        logger.tick(2);
        splash.setInfo("Verifying license");
        security.verifyLicense();
        logger.tick(4);

        Lang.setLanguage(lang);
        splash.setInfo("Loading view types");
        new Thread() {
            public void run() {
                ViewModeCombo.loadAllViewHandlers();
            }
        }.start();
        logger.tick(5);

        splash.setInfo("Loading filters");
        new Thread() {
            public void run() {
                ScriptHandler.loadFilters();
            }
        }.start();
        logger.tick(6);
        splash.setInfo("Starting camera detector");
        // Only the constructor is called; the object is not stored.
        new DriveListenerThread();

        splash.setInfo("Creating main menu");
        // Must precede handleArgs, which passes image files to this same MainMenu instance through
        // dropped.
        MainMenu.getInstance().show();
        splash.hide();
        logger.endLog();
        handleArgs(args);
        // A bare showBetaFilter switch is enough, because get returns "" rather than null when the
        // argument has no '='.
        ScriptHandler.showBeta((get(args,"showBetaFilter")!= null));
        // Each switch is checked on its own, so several windows can be opened at once. Only copy
        // uses its value, which is passed to showDialog as "" when no '=' is given.
        if (get(args,"view") !=  null)
            new ViewPanel();
        if (get(args,"copy") != null)
            CopyPanel.getInstance().showDialog(get(args,"copy"));
        if (get(args,"merge") != null)
            MergePanel.getInstance().showDialog();
        if (get(args,"batch") != null)
            BatchPanel.getInstance().showDialog();
        if (get(args,"mem") != null)
            new SMMemoryControl();
        if (get(args,"s3d") != null)
            Super3DStationView.getInstance().showViewer();
        if (get(args,"pref") != null)
            PreferencePanel.getInstance().showDialog();
        if (get(args,"Trimon") != null)
            ZalmanTrimonView.getInstance().showViewer();

    }

    /**
     * Returns the text after the first '=' of the first argument whose name matches wanted,
     * ignoring case and surrounding spaces, or "" if that argument has no '='. For example, with
     * {"Copy=/img"} and wanted "copy": '=' is at index 4, the name "Copy" lowercases to "copy" and
     * "/img" is returned. Returns null for null or empty args, a null wanted or no match. The
     * value is not trimmed.
     */
    private static String get(String args[], String wanted) {
        if (args == null || args.length <=0 || wanted == null)
            return null;
        wanted = wanted.toLowerCase().trim();
        for (int i=0; i < args.length; i++) {
            String a = args[i];
            String value = "";
            if (a != null) {
                int eq = a.indexOf("=");
                if (eq != -1) {
                    value = a.substring(eq+1);
                    a = a.substring(0, eq);
                }

                if (a.toLowerCase().trim().equals(wanted))
                    return value;
            }
        }
        return null;
    }

    /**
     * Every argument, switches included, is tried as a file path, and only existing files that
     * Utility.isImage accepts are kept. dropped is called whenever args is non-empty, even if no
     * image was found.
     */
    public static void handleArgs(String args[]) {
        if (args != null && args.length > 0) {
            ArrayList thumbs = new ArrayList();
            for (int i=0; i < args.length; i++) {
                UniFile file = new UniFile(args[i]);
                if (file.exists() && Utility.isImage(file)) {
                    thumbs.add(file.getFile());
                }
            }
            MainMenu.getInstance().dropped(thumbs);
        }

    }
    public static void setupLookAndFeel() {
        // Only on Windows; any failure is ignored, leaving the current look and feel, and the puts
        // below still run.
        if (Security.isWindows()) {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception e) {
            }
        }

        // Entries such as Title.*, Gradient.* and GVButton.* are custom keys, so only code that
        // looks them up by name uses them.
        UIManager.put("Slider.width", new Integer(sliderWidth));

        UIManager.put("Title.font", titleFont);
        UIManager.put("Title.foreground", titleColor);
        UIManager.put("Title.shadow", titleShadow);
        UIManager.put("Title.shadow.pos", shadowPos);

        // Wrapping a color in ColorUIResource marks it as a look-and-feel default, so a color set
        // explicitly on a component is not replaced when its UI is reinstalled. Some entries below
        // are put as plain Color.
        UIManager.put("Gradient.color.1", new ColorUIResource(gradient1));
        UIManager.put("Gradient.color.2", new ColorUIResource(gradient2));
        UIManager.put("Gradient.direction", direction);

        UIManager.put("Label.font", textFont);
        UIManager.put("Label.foreground", new ColorUIResource(textColor));
        UIManager.put("GVButton.background", new ColorUIResource(buttonColor));
        UIManager.put("GVButton.background.selected", new ColorUIResource(buttonSelectedColor));

        UIManager.put("Button.font", buttonFont);
        UIManager.put("Button.foreground", buttonTextColor);
        UIManager.put("ComboBox.font", textFont);
        UIManager.put("ComboBox.foreground", new ColorUIResource(textColor));
        UIManager.put("ComboBox.list.background", new ColorUIResource(comboBack));

        UIManager.put("ComboBox.disabledBackground", new ColorUIResource(comboBack));
        UIManager.put("ComboBox.disabledForeground", new ColorUIResource(textColor.brighter()));
        UIManager.put("ComboBox.selectedBackground", new ColorUIResource(comboBackSelected));
        UIManager.put("ComboBox.selectedForeground", new ColorUIResource(textColor));

        UIManager.put("CheckBox.font", textFont);
        UIManager.put("CheckBox.foreground", new ColorUIResource(textColor));
        UIManager.put("RadioButton.font", textFont);
        UIManager.put("RadioButton.foreground", new ColorUIResource(textColor));

        UIManager.put("Menu.foreground", new ColorUIResource(textColor));
        UIManager.put("Menu.background", new ColorUIResource(menuBack));
        UIManager.put("MenuItem.foreground", new ColorUIResource(textColor));
        UIManager.put("MenuItem.background", new ColorUIResource(menuBack));
        UIManager.put("RadioButtonMenuItem.foreground", new ColorUIResource(textColor));
        UIManager.put("RadioButtonMenuItem.background", new ColorUIResource(menuBack));
        UIManager.put("CheckBoxMenuItem.foreground", new ColorUIResource(textColor));
        UIManager.put("CheckBoxMenuItem.background", new ColorUIResource(menuBack));

        UIManager.put("Slider.HEIGHT", new Integer(sliderHeight));

        UIManager.put("ScrollPane.background", new ColorUIResource(scrollBack));
        UIManager.put("ScrollBar.background", new ColorUIResource(scrollBack));
        UIManager.put("TextField.background", new ColorUIResource(textFieldBack));
        UIManager.put("TextField.foreground", new ColorUIResource(textColor));
        UIManager.put("TextField.disabled.foreground", new ColorUIResource(textFieldBack));

        UIManager.put("TextField.font", textFont);

        UIManager.put("ProgressBar.background", new ColorUIResource(Color.orange.darker()));
        UIManager.put("ProgressBar.foreground", new ColorUIResource(progressTextColor));
        UIManager.put("ProgressBar.selectionBackground", new ColorUIResource(Color.black));
        UIManager.put("ProgressBar.selectionForeground", new ColorUIResource(textColor));
        UIManager.put("ProgressBar.border", new LineBorder(Color.black));
        UIManager.put("ProgressBar.font", progressFont);

        UIManager.put("StereoMerger.panel.background", new ColorUIResource(textFieldBack));
        UIManager.put("StereoMerger.panel.foreground", new ColorUIResource(textColor));
        UIManager.put("StereoMerger.line.foreground", dividerLine);
        UIManager.put("ToolTip.background", toolTipBack);
        UIManager.put("ToolTip.foreground", toolTipTextColor);
        UIManager.put("ToolTip.font", toolTipFont);
    }

    // When started from inside a StereoMerger.app bundle, use the bundle's folder as working directory
    private static void setHomeDirectory() {
        String path = getFilePath();
        // Outside an app bundle the working directory is left as it is.
        if (path.indexOf("StereoMerger.app") == -1)
            return;
        String sp = File.separator;

        // Expects a jar path with '!' after the jar name. For
        // "file:/Apps/StereoMerger.app/Contents/Java/sm.jar!/com/...", starting 6 characters after
        // "file:" and stopping at '!' gives "Apps/StereoMerger.app/Contents/Java/sm.jar". On OS X
        // the leading separator is then put back.
        path = path.substring(path.indexOf("file:") + 6, path.indexOf("!"));
        if (Security.isOsX())
            path = sp + path;
        // Cuts just before the separator that precedes the last "StereoMerger.app". Continuing the
        // example: the match is at index 6, so substring(0, 5) gives "/Apps".
        System.setProperty("user.dir", path.substring(0, path.lastIndexOf("StereoMerger.app") - 1));
    }

    private static String getFilePath() {
        // The class is looked up by name once and cached in stereoMergerClass.
        Class clz = stereoMergerClass != null ? stereoMergerClass : (stereoMergerClass = classForName("com.torvira.stereomerger.main.StereoMerger"));
        // A simple name like "StereoMerger.class" is resolved relative to the class's own package,
        // so the URL points at this class file inside whichever jar or folder holds it.
        URL url = clz.getResource(getClassName() + ".class");
        String path = url.getPath();
        return path;
    }

    private static String getClassName() {
        Class clz = stereoMergerClass != null ? stereoMergerClass : (stereoMergerClass = classForName("com.torvira.stereomerger.main.StereoMerger"));
        String className = clz.getName();
        // Strips the package: "com.torvira.stereomerger.main.StereoMerger" becomes "StereoMerger".
        int ix = className.lastIndexOf(".");
        if (ix != -1)
            className = className.substring(ix + 1);
        return className;
    }

    private final static void listProperties() {
        Enumeration e = System.getProperties().propertyNames();
        while (e.hasMoreElements()) {
            String k = e.nextElement().toString();
            System.out.println(k + "  ---- " + System.getProperty(k));
        }
    }


    private static void listArguments(String[] args) {
        for (int i = 0; i < args.length; i++) {
            System.out.println("arg[" + i + "] = " + args[i]);
        }
    }

    // Rough one second benchmark, reported relative to a 2 GHz MacBook
    private static int cpuTest() {
        int aSize = 10000;
        int a[] = new int[aSize];
        int b[] = new int[aSize];
        long time = new Date().getTime();
        int cnt = 0;
        int j = 0;
        long t2 = 0;
        while (time + 1000 > t2) {
            for (int i = 0; i < a.length; i++) {
                a[i] = i;
            }
            for (int i = 0; i < a.length; i++) {
                b[i] = (int) (a[i] * i / 0.34);
            }
            cnt++;
            j++;
            if (j == 10) {
                t2 = new Date().getTime();
                j = 0;
            }
        }
        long time2 = new Date().getTime();

        double cntd = cnt * 1000.0 / (time2 - time);
        System.out.println("cnt = " + cntd);
        double scale1 = (cntd / macBook2g) * 2.0 * 1000 / (time2 - time);
        System.out.println("Relative to MacBook 2GHz: " + Math.round(scale1 * 1000.0) / 1000.0 + " GHz");
        return cnt;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error with the same message, so
     * the caching expressions in getFilePath and getClassName need no try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
