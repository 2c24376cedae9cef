/*
 * Keeps application settings in one shared static table keyed by trimmed lower-case names, filled
 * by loadProperties from a default file, then the user file, then a build-number file, so later
 * files override earlier keys. get and contains spin until loading has finished, and the typed
 * getters (boolean, int, long, date, array, map) parse the raw strings that get returns. Arrays
 * are stored as "|"-joined strings, and maps as "|"-joined "k=v" pairs. Every set reschedules a
 * delayed save, which writes the whole table to the user file on a separate thread.
 */
package com.torvira.stereomerger.main;

import com.torvira.gui.GVInfoDialog;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Manages the properties of the application.
 * <p>
 * <b>Thread safe</b>
 */
public class Property implements DelayedEventListener {
    /** The name of the properties file. */
    static final String fileName = "StereoMerger.app" + File.separator + "stereomerger.properties";
    /** The name of the <b>default</b> properties file. */
    static final String defaultFileName = "StereoMerger.app" + File.separator + "stereomerger_default.properties";
    /** The name of the <b>build number</b> properties file. */
    static final String buildFile = "StereoMerger.app" + File.separator + "build.number";
    static Property instance = new Property();
    /** The hashtable of all properties. */
    static final Hashtable<String,String> hash = new Hashtable<String,String>();
    /** Platform dependent separator. */
    static final String sep = File.separator;
    /** Platform dependent character separator. */
    static final char cSep = File.separatorChar;
    static String fullPath = null;
    /** Stores the properties after some delay. */
    static DelayedInvokation saveProperties = new DelayedInvokation(new Property(), 2000);
    
	/**
	 * The save thread started last; saveProperties waits for it to end before starting another, so
	 * two writes never overlap.
	 */
	static Thread storeThread = null;
	/**
	 * Set by loadProperties only after all three files are read; get and contains spin until it is
	 * true.
	 */
	static boolean loaded = false;

    public static synchronized String get(String key) {
    	// The loop holds the class lock while it waits, so loadProperties must be called first
    	// from some thread, otherwise this never ends; loadProperties locks hash rather than the
    	// class, so it can still run.
    	if (!loaded)
    		while (!loaded) {
    			try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
    		} 

    	// Keys are normalized here the same way as in loadPropertyFile and set, so " Foo " and
    	// "foo" reach the same entry.
    	key = key.trim().toLowerCase();
    	// If no file gave any entry, the table stays empty and every call reloads all three files.
    	if ( hash.isEmpty() )
    		loadProperties();
    	
    	String res = hash.get(key);
    	// A missing key yields "" rather than null, so the typed getters see an empty string for
    	// absent keys.
    	res = res != null ? res.trim() : "";
    	return res;    	
    }

    public static synchronized boolean contains(String key) {
    	if (!loaded)
    		while (!loaded) {
    			try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
    		} 

    	key = key.trim().toLowerCase();
    	if ( hash.isEmpty() )
    		loadProperties();
    	
    	String res = hash.get(key);
    	return res != null;    	
    }

    public static synchronized void set(String key, String value) {
    	if ( key == null )
    		return;
    	if ( value == null )
    		value = "";
    	
    	key = key.trim().toLowerCase();
    	// Stored values are trimmed here; loaded values keep their spaces until get trims them.
    	hash.put(key, value.trim());
        // Each change restarts the delayed save.
        saveProperties.invokeLater();
    }

    /**
     * @see DelayedEventListener#delayedEvent
     */
    public void delayedEvent(DelayedEvent de) {
        // The listener is a separate Property instance; only events from the saveProperties
        // invoker trigger a write.
        if (de.getSource().equals(saveProperties))
            saveProperties();
    }

    /** Loads all the properties. */
    public static void loadProperties() {
    	// Locking on hash keeps the save thread from writing a half-loaded table.
    	synchronized (hash) {
    		loadPropertyFile(Security.getAppDirectory()+sep+defaultFileName);
    		loadPropertyFile(Security.getAppDirectory()+sep+fileName);
    		loadPropertyFile(Security.getAppDirectory()+sep+buildFile);
    		loaded = true;
		}
    }  
    
    /** Loads the given property file. */
    private static void loadPropertyFile(String fileName) {
        FileInputStream fis = null;
        DataInputStream dis = null;
        // A missing or unreadable file throws into the empty catch, so that file is skipped and
        // loading goes on with the next one.
        try {
            // read the lines from the file
            fis = new FileInputStream(fileName);
            dis = new DataInputStream(fis);
            // readLine turns each byte into one char, which matches the ISO-8859-1 encoding used
            // when saving.
            while (fis.available() > 0) {
                String line = dis.readLine();
                // Lines without "=" are skipped, and the split is at the first "=", so "a=b=c"
                // stores key "a" with value "b=c" (not trimmed).
                int p = line.indexOf("=");
                if (p != -1)
                    hash.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1));
            }
        } catch (Exception e) {
		} finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Keeps only entries that exist on disk; for example "/x|/gone", where only /x exists, gives
     * {"/x"}, and if none exist the result is the OS default directory alone.
     */
    public static synchronized String[] getPathArray(String key) {
    	String[] strings = Property.getArray(key);
    	Vector<String> vect = new Vector<String>();
    	for( int i=0; i<strings.length; i++ )
    		if ( (new File(strings[i])).exists() )
    			vect.add(strings[i]);
    	if (vect.size() == 0) {
        	strings = new String[]{ Security.getDefaultDirectory() };
    	} else {
        	strings = new String[vect.size()];
        	vect.toArray(strings);
    	}
    	return strings;
    }
    
    public static synchronized String[] getArray(String key) {
    	ArrayList<String> strs = new ArrayList<String>();
    	// StringTokenizer drops empty tokens, so "a||b" gives {"a","b"} and an absent key gives an
    	// empty array.
    	StringTokenizer st = new StringTokenizer(get(key), "|");
    	while( st.hasMoreTokens() ) {
    		strs.add(st.nextToken().trim());
    	}
    	return (String[])strs.toArray(new String[0]);
    }
    
    public static synchronized void setArray( String key, String[] values ) {
    	String value = "";
    	if (values != null) {
	    	for( int i=0; i<values.length; i++ ) {
	    		// Elements must not contain "|", or getArray will split them into several entries
	    		// on reading.
	    		value += (i == 0 ? "" : "|")+values[i];
	    	}
    	}
    	set(key, value);
    }

    public static synchronized HashMap getHash(String key) {
    	HashMap hash = new HashMap();
    	String val = get(key);
    	if ( val != null ) {
	    	StringTokenizer st = new StringTokenizer(val, "|");
	    	while( st.hasMoreTokens() ) {
	    		String str = st.nextToken().trim();
	    		// Pairs without "=" are dropped; the split is at the first "=", and both sides are
	    		// trimmed.
	    		int idx = str.indexOf("=");
	    		if (idx != -1)
		    		hash.put(str.substring(0, idx).trim(), str.substring(idx+1).trim());
	    	}
    	}
    	return hash;
    }
    
    public static synchronized void setHash( String key, HashMap hash ) {
    	String value = "";
    	if (hash != null) {
    		// Keys and values come from two iterators over the same unchanged map, which walk the
    		// entries in matching order, so each key is paired with its own value.
    		Iterator values = hash.values().iterator();
    		Iterator keys = hash.keySet().iterator();
    		boolean first = true;
			while(keys.hasNext()) {
				value += (first ? "" : "|")+keys.next()+"="+values.next();
				first = false;
			}
    	}
    	set(key, value);
    }

    public static synchronized boolean getBoolean(String key) {
    	String b = get(key);
    	// Only "true" in any letter case gives true; an absent key ("") gives false.
    	return b != null && b.trim().equalsIgnoreCase("true");
    }
    
    public static synchronized void setBoolean(String key, boolean v) {
    	set(key, v ? "true" : "false");
    }

    public static synchronized int getInt(String key) {
    	String i = get(key);
    	if (i == null )
    		return 0;
    	else if (i.trim().equals("") )
    		return 0;
    	else {
        	try {
        		// Non-numeric text yields 0, so a result of 0 cannot tell an absent key from a
        		// stored zero.
        		return Integer.parseInt(i);
        	} catch (Exception e) {
        		return 0;
        	}
    	}
    }

    public static synchronized void setInt(String key, int v) {
    	set(key, String.valueOf(v));
    }
    
    public static synchronized void insertIntoArray(String key, String value) {
    	addToArray( key, value, true );
    }
    
    public static synchronized void appendToArray(String key, String value) {
    	addToArray( key, value, false );
    }

    private static synchronized void addToArray(String key, String value, boolean beginning) {
        String[] vals = getArray(key);
        ArrayList<String> valList = new ArrayList<String>(vals.length);
        // At most the first 25 existing entries are kept before the new value is added, so the
        // list tops out at 26.
        for( int i=0; i<vals.length && i<25; i++ )
        	valList.add(vals[i]);
        // Moves an existing value instead of duplicating it; for example ["a","b"] with "b"
        // inserted at the beginning becomes ["b","a"].
        if (valList.contains(value))
        	valList.remove(value);
        if (beginning)
            valList.add(0, value);
        else
            valList.add(value);
        setArray(key, (String[])valList.toArray(new String[0]));
    }

    public static synchronized void addToHash(String key, String hashKey, String hashValue) {
        // Read, change and write all happen under the class lock, so concurrent edits of the same
        // key are not lost.
        HashMap vals = getHash(key);
        vals.put(hashKey, hashValue);
        setHash(key, vals);
    }

    public static synchronized void replaceInHash(String key, String oldHashKey, String hashKey, String hashValue) {
        HashMap vals = getHash(key);
        vals.remove(oldHashKey);
        vals.put(hashKey, hashValue);
        setHash(key, vals);
    }

    public static synchronized void removeFromHash(String key, String hashKey) {
        HashMap vals = getHash(key);
        vals.remove(hashKey);
        setHash(key, vals);
    }

    public static boolean hashContains(String key, String hashKey) {
        HashMap vals = getHash(key);
        return vals.containsKey(hashKey);
    }

    /** Stores the properties in the properties file. */
    public static void saveProperties() {
        // Polls once per 1000 ms until the previous write has ended.
        while (storeThread != null && storeThread.isAlive()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        storeThread = new Thread() {
        	public void run() {
        		synchronized (hash) {
			        PrintStream out = null;
			        FileOutputStream fos = null;
			        try {
			        	// A Hashtable's keys and elements enumerate in the same order, so each
			        	// keyword lines up with its value.
			        	Enumeration<String> e = hash.elements();
			        	Enumeration<String> keys = hash.keys();
			        	StringBuffer sb = new StringBuffer(1000);
			            while (e.hasMoreElements()) {
			                String keyword = keys.nextElement();
			                String value = ((String) e.nextElement()).trim();
			                // Writes "key = value" lines, which loadPropertyFile reads back by
			                // trimming the key; the leading space of the value is removed later by
			                // get.
			                sb.append(keyword+" = "+value+"\n");
			            }
			            
			            fos = new FileOutputStream(Security.getAppDirectory() + sep + fileName);
			            out = new PrintStream(fos, false, "ISO-8859-1");
			            out.print(sb.toString());
			        } catch (Exception e) {
			            // A failed write is reported to the user in a dialog instead of being
			            // thrown.
			            new GVInfoDialog(Lang.get("Error"), Lang.get("Propertyproblem"), e.toString());
			        } finally {
			            if (out != null)
			                out.close();
			            if (fos != null) {
			                try {
			                    fos.close();
			                } catch (IOException e) {
			                }
			            }
					}
        		}
        	}
        };
        // As a non-daemon thread, it keeps the JVM alive until the write has finished.
        storeThread.setDaemon(false);
        storeThread.setPriority(Thread.MAX_PRIORITY);
        storeThread.start();
    }
    
    public static String getBuildNumber() {
    	// For example, build.number 1234 gives "1.234"; an absent key gives "", and parseInt
    	// throws NumberFormatException.
    	int nbr = Integer.parseInt(Property.get("build.number"));
    	double version = nbr/1000.0;
        return String.valueOf(version);
    }

    public static synchronized java.util.Date getDate(String key) {
        long val = getLong(key);
        // A value of 0, meaning absent or unparsable, yields the current time instead of the
        // epoch.
        return val == 0 ? (new java.util.Date()) : (new java.util.Date(val));
    }
    
    public static synchronized long getLong(String key) {
        String res = get(key);
        if (res == null || res.trim().equals(""))
            return 0;
        else {
            long t = 0;
            try {
                t = Long.parseLong(res);
            } catch (Exception e) {
                t = 0;
            }
            return t;
        }
    }
    
    public static void setDate(String key, java.util.Date date) {
        // A null date leaves the stored value unchanged.
        if (date != null)
            setLong(key, date.getTime());
    }
    
    public static synchronized void setLong(String key, long val) {
        set(key, String.valueOf(val));
    }
}
