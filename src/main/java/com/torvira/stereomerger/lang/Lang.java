/*
 * Maps lookup keys to text from a tab-separated language file that has one column per language,
 * kept in a static table. The first lookup loads the table. Picking a language in the selector
 * nulls the table, so the next lookup reloads it from the new column. The case of the key's first
 * two characters sets the case of the result, and %1%-style markers are filled from arguments.
 */
package com.torvira.stereomerger.lang;

import com.torvira.gui.GVLabel;
import com.torvira.gui.SMComboBox;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.main.Security;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class Lang
{
	static final String fileName = "StereoMerger.app" + File.separator + "lang.txt";
	static Lang instance = new Lang();
	static HashMap hash = null;
	static final String sep = File.separator;
	static final char cSep = File.separatorChar;
	static String fullPath = null;
	static String language = Property.get("language");
	static private String[] langList;
	static boolean loaded = false;
	Color darkOrange = Color.orange.darker();

	public synchronized static String get(String key, String value)
	{ return get(key, new String[]{value}); }

	public synchronized static String get(String key, int number)
	{ return get(key, new String[]{Integer.toString(number)}); }
	
	public synchronized static String get(String key, int number1, int number2)
	{ return get(key, new String[]{Integer.toString(number1), Integer.toString(number2)}); }
	
	/**
	 * Value i fills the first marker %(i+1)%, so "%1% of %2%" with {"a","b"} gives "a of b";
	 * cutting three characters fits single-digit markers.
	 */
	public synchronized static String get(String key, String[] values)
	{
		String value = get(key);
		for(int i=0; i<values.length; i++)
		{
			int index = value.indexOf("%" + (i + 1) + "%");
			if(index >= 0)
				value = value.substring(0, index) + values[i] + value.substring(index + 3);
		}

		return value.trim();
	}
	
	public synchronized static String get(String key)
	{
		boolean initialUpperCase = false;
		boolean upperCase = false;
		
		if(key == null) return "";
		key = key.trim();

		// "Title" capitalises only the first letter, "TITLE" upper-cases the whole value, and
		// "title" returns it as stored; keys are stored lower-case, so matching ignores case.
		if(!Character.isLowerCase(key.charAt(0)))
		{ 
			initialUpperCase = true;
			if(!Character.isLowerCase(key.charAt(1)))
				upperCase = true;
		}

		key = key.toLowerCase();
		
		// A null table means not yet loaded or the language changed; a failed load leaves an empty
		// table marked loaded, so every key gets the fallback text.
		if(hash == null)
		{
			try
			{  loadLanguage(); }
			catch(Exception e)
			{ hash = new HashMap(); loaded = true; }
		}
		
		// Before the first load completes, an absent key waits here, polling every 10 ms until
		// loaded is set.
		if(!loaded && !hash.containsKey(key))
		{
			while(!loaded)
			{
				try
				{ Thread.sleep(10); }
				catch (InterruptedException e) {}
			}
		}

		String value = (String)hash.get(key);

		// A missing key returns itself in asterisks and is logged, so untranslated text shows in
		// the interface instead of failing.
		if(value == null)
		{
			value = "**** " + key + " ****"; 
			System.out.println("------This key can't be found in language file: " + key);
		}
		
		else if(upperCase)
		{ value = value.toUpperCase(); }
		else if(initialUpperCase)
		{ value = value.trim().substring(0, 1).toUpperCase() + value.trim().substring(1); }
		return value.trim();
	}
	
	/**
	 * A row starting with <Key> is a header: it registers the language names and picks the current
	 * language's column. Every other row maps its lower-cased first column to that column's text.
	 */
	public static void loadLanguage() throws IOException
	{
		hash = new HashMap();
		
		StringTokenizer st = new StringTokenizer(Utility.readUnicodeFile(new File(Security.getAppDirectory() + File.separator + fileName)), "\n");
		
		int languageIndex = 0;
		StringTokenizer tmp;
		
		while(st.hasMoreTokens())
		{
			String s = st.nextToken();

			if(s.substring(0, 5).trim().equalsIgnoreCase("<Key>"))
			{
				registerLanguages(s);		// Registers available languages from the language file, these become available in the language selector

				tmp = new StringTokenizer(s, "\t");
				languageIndex = 0;
				
				// languageIndex ends as the matching column's position: header
				// "<Key>\tEnglish\tNorsk" with language Norsk gives 2.
				while(tmp.hasMoreTokens() && !trim(tmp.nextToken()).equals(language))
				{ languageIndex++; }
				
				continue;
			}
			
			tmp = new StringTokenizer(s, "\t");
			String key = trim(tmp.nextToken());
			String foundValue = trim(tmp.nextToken());
			String value = foundValue;

			// Column 1 is already read as foundValue, so index 2 reads the next cell with nothing
			// skipped; an absent or empty cell falls back to column 1.
			if(languageIndex > 1)
			{
				for(int i=2; i<languageIndex; i++)
				{
					if(tmp.hasMoreTokens())
					{ tmp.nextToken(); }
				}
				
				if(tmp.hasMoreTokens())
				{ value = trim(tmp.nextToken()); }
			}
			hash.put(key.toLowerCase(), value.equals("") ? foundValue : value);
		}
		
		loaded = true;
	}

	/* Registers language encodings found in the language file. */
	private static void registerLanguages(String s)
	{
		// Only the first header is registered; later headers leave the list unchanged.
		if(langList == null)
		{
			StringTokenizer tmp;
			ArrayList list = new ArrayList();
			if(s.substring(0, 5).trim().equalsIgnoreCase("<Key>"))
			{
				tmp = new StringTokenizer(s, "\t");
				tmp.nextToken();
				while(tmp.hasMoreTokens())
				{
					list.add(trim(tmp.nextToken()));
				}
			}
			langList = (String[]) list.toArray(new String[]{});
		}
	}
	
	/* These returns a list of available languages, derived from the language file. */
	private static String[] getLanguages()
	{
		return langList;
	}

	/* Trims quotes too. */
	static String trim(String s)
	{
		s = s.trim();
		if(s.startsWith("\""))
		{
			s = s.substring(1);
		}
		if(s.endsWith("\""))
		{
			 s = s.substring(0, s.length()-1);
		}
		return s.trim();
	}
	
	public static String getToolTip(String key, String shortcutKey)
	{
		String description = "<html>&nbsp;" + get(key);
		if(shortcutKey != null)
		{
			description += "&nbsp;&nbsp;&nbsp;<font color=\"#aa5500\"><b>"
				+ shortcutKey + "</b></font>";
		}
		description += "&nbsp;</html>";
		return description;
	}
	
	/**
	 * Needs the language file already loaded by a lookup, since only loadLanguage fills the list.
	 */
	public static SMComboBox getLanguageSelector()
	{
		final SMComboBox combo = new SMComboBox();
		combo.setFocusable(false);
		
		String[] langs = getLanguages();
		for(int i=0; i<langs.length; i++)
		{
			combo.addItem(langs[i]);
		}
		
		combo.setSelectedItem(language);
		
		combo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
			    {
					language = (String)combo.getSelectedItem();
					Property.set("language", language);
					hash = null;
			    }				
			}
		});
		return combo;
	}
	
	public static String getLanguage()
	{
		return language;
	}
	
	/**
	 * Reloads immediately rather than lazily and returns the previous language so a caller can
	 * restore it; a failed reload is ignored.
	 */
	public static String setLanguage(String name)
	{
		String currentLang = language; 
		if(!language.equals(name))
		{
			language = name;
			try { loadLanguage(); } catch (IOException e) {}
		}
		return currentLang;
	}
	
	public static JComponent getLabel(String key)
	{
		GVLabel label = new GVLabel(get(key));
		return label;
	}
}
