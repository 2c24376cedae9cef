package com.torvira.stereoimage;

import com.torvira.encryption.SimpleEncrypt;
import com.torvira.gui.GVInfoDialog;
import com.torvira.gui.GVOkCancelDialog;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.BaseFilter;
import com.torvira.stereoimage.filter.FilterActivationListener;
import com.torvira.stereomerger.gui.GVBrowseButton;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.panels.ScriptImportDialog;
import com.torvira.util.Utility;

import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

/**
 * The <code>Script</code> class contains a filter definition script.
 *
 */

public final class Script implements Comparable, FilterActivationListener
{
  String definition;
  String name;
  boolean newSet = false;
  ArrayList list = new ArrayList();
  public static final String PROPERTYKEY = "filtersets";
  public static final char CURRENCY = (char)172;
  public static final char PILCROW = (char)182;
  public static final String SPILCROW = String.valueOf(PILCROW);
  public static final String SCURRENCY = String.valueOf(CURRENCY);

  /**
   * Creates new instance from a name and a definition
   *
   * @param name Name of script
   * @param definition Definition string of script
   * @param newSet Is this a new set ?
   */
  public Script(String name, String definition, boolean newSet)
  {
    this.definition = cleanUpDefinition(definition);
    this.name = name;
    this.newSet = newSet;
  }

  /**
   * String representing a script is it's name
   *
   * @return Name of script
   */
  public String toString()
  {
    return name;
  }

  /**
   * Returns <code>true</code> if this is a new set and
   * definition!=null
   *
   * @return <code>true</code> if this is a new set and
   * definition!=null
   */
  public boolean isNew()
  {
    if(newSet && definition != null)
      return true;
    return false;
  }

  public boolean isNoFilter()
  {
    if(definition == null && !newSet)
      return true;
    return false;
  }

  public boolean isImport()
  {
    if(definition == null && newSet)
      return true;
    return false;
  }

  /**
   * Creates a sorted array of saved filter sets (PROPERTYKEY).
   *
   * @return array of script objects
   */
  public final static Script[] getAvailableSets(boolean withNew)
  {
    HashMap hash = Property.getHash(PROPERTYKEY);
    Iterator keys = hash.keySet().iterator();
    Iterator values = hash.values().iterator();
    Script[] scripts = new Script[hash.size()+(withNew?3:1)];
    int i = 0;
    scripts[i++] = new Script("-"+Lang.get("Noscript")+"-", null, false);
    if(withNew)
    {
      scripts[i++] = new Script("-"+Lang.get("Addnewscript")+"-", "", true);
      scripts[i++] = new Script("-"+Lang.get("Import")+"-", null, true);
    }
    while(keys.hasNext())
      scripts[i++] = new Script((String)keys.next(), (String)values.next(), false);
    Arrays.sort(scripts);
    return scripts;
  }

  /**
   * Converts between different brakcing characters used by encoding/decoding
   *
   * @param def Definition string of script
   * @return Cleaned definition string
   */
  public String cleanUpDefinition(String def)
  {
    if(def == null)
      return null;
    String ret = "";
    for(int i=0; i<def.length(); i++)
    {
      char c = def.charAt(i);
      if(c==(char)239)
        ret += CURRENCY;
      else if(c==(char)189 && i+1<def.length() && def.charAt(i+1)=='c')
        ret += PILCROW;
      else if(c!=(char)191 && c!=(char)189) // these are inserted by wrong coding
        ret += c;
    }
    return ret;
  }

  /**
   * Returns a list of BaseFilters
   *
   * @return Returned list of filters
   */
  public final ArrayList getFilters()
  {
    list.clear();
    StringTokenizer stk = new StringTokenizer(definition, SPILCROW);
    while(stk.hasMoreTokens())
    {
      String token = stk.nextToken();
      int index = token.indexOf(SCURRENCY); // posiition of def string
      Object obj = null;
      if(index != -1)
      {
        String className = token.substring(0, index);
        try
        {
          Class filterClass = Class.forName(className, false, Script.class.getClassLoader());
          if(BaseFilter.class.isAssignableFrom(filterClass))
            obj = filterClass.newInstance();
          if(obj instanceof BaseFilter)
          {
            addLast((BaseFilter)obj); // add to list
            ((BaseFilter)obj).setDefinitionString(token.substring(index+1));
          }
        }
        catch (Exception whatever )
        { /* do nothing */
        }
      }
    }
    return list;
  }

  /**
   * Exports the filterscript in different formats
   *
   * @param name Name of script
   * @param cont Container for modal dialog
   */
  public final void exportFilterSet(String name, Container cont)
  {
    String tosave = SimpleEncrypt.encryptString(getDefinition());
    tosave = "StereoMerger "+Property.getBuildNumber() + '\n' + name + '\n' +
        tosave.length() + '\n' + tosave;
        String text = Property.get("definitionpath");
        if(text == null || text.trim().equals(""))
          text = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
        text += File.separator+getSafeName(name)+".script";
    UniFile uf = GVBrowseButton.showFileDialog(cont, Lang.get("Exportfilterset"), new UniFile(text), true, Utility.scriptFilter);
    if(uf != null && uf.isLocal())
    {
      Property.set("definitionpath", uf.getParentFile().getAbsolutePath());
      if(uf.exists())
      {
        if(new GVOkCancelDialog(Lang.get("Overwritefile")+"?", Lang.get("Overwritedialog", uf.getName()), Lang.get("Cantbeundone")).showDialog() == 1)
          return;
      }
      FileOutputStream fos = null;
      PrintStream ps = null;
      try
      {
        fos = new FileOutputStream(uf.getFile());
        ps = new PrintStream(fos, false, "ISO-8859-1");
        ps.print(tosave);
      }
      catch (IOException whatever)
      {
        new GVInfoDialog(Lang.get("Error")+"!", Lang.get("Errorsaveing"), Lang.get("Filenotsaved"));
      }
      try
      {
        if(ps!=null)
          ps.close();
        if(fos!=null)
          fos.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  private String getSafeName(String name)
  {
      name = name.replaceAll("[^\\p{ASCII}]", "");
      name = name.replaceAll("[\\p{Punct}]", "");
      return name;
  }

  /**
   * Imports a set of scripts from a file or from a WEB address
   *
   * @param cont Container for modal dialog
   */
  public static String importFilterSet(Container cont)
  {
    ScriptImportDialog s = new ScriptImportDialog();
    int ret = s.show();
    if(ret == 1)
      return importScript(new NetReader("http://www.filterscripts.example/Scripts/"+s.getSelectedFileName()+".script"));
    else if(ret == 0)
    {
      String text = Property.get("definitionpathload");
      if(text == null || text.trim().equals(""))
        text = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
      UniFile uf = GVBrowseButton.showFileDialog(cont, Lang.get("Importscript"), new UniFile(text), false, Utility.scriptFilter);
      if(uf != null && uf.isLocal())
      {
        Property.set("definitionpathload", uf.getParentFile().getAbsolutePath());
        return importScript(new FileReader(uf));
      }
    }
    return null;
  }

  private static final String importScript(Reader r)
  {
    String script = "";
    String fileHead = r.readLine();
    if(fileHead != null && fileHead.startsWith("StereoMerger"))
    {
      script = r.readLine();
      String cand = script;
      int i = 2;
      while(Property.hashContains(PROPERTYKEY, cand))
        cand = script+" #"+i++;
      script = cand;
      try
      {
        int cnt = Integer.parseInt(r.readLine());
        char buffer[] = new char[cnt];
        r.read(buffer, 0, cnt);
        String tosave = new String(buffer);
        //Decrypt
        tosave = SimpleEncrypt.decryptString(tosave);
        Property.addToHash(PROPERTYKEY, cand, tosave);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        script = null;
      }
    }
    r.close();
    return script;
  }

  /**
   * Add script to local propery file
   *
   * @param name Name of added script
   */
  public final void saveProperty(String name)
  {
    if(name == null || name.trim().equals(""))
      name = Lang.get("Newscript");
    if(this.name != null)
      Property.replaceInHash(PROPERTYKEY, this.name, name, getDefinition());
    else
      Property.addToHash(PROPERTYKEY, name, getDefinition());
  }

  /**
   * Number of filters in script
   *
   * @return Number of filters
   */
  public final int count()
  {
    return list.size();
  }

  /**
   * Gets i'th filter
   *
   * @param i Filter index
   * @return <code>i</code>'th filter
   */
  public final BaseFilter get(int i)
  {
    return (BaseFilter) list.get(i);
  }

  /**
   * Returns an iterator on filters
   *
   * @return Iterator on filters
   */
  public final Iterator iterator()
  {
    return list.iterator();
  }

  /**
   * Returns definition string for BaseFilterr
   *
   * @return Definition string for BaseFilter
   */
  public final String getDefinition()
  {
    String s = "";
    for(int i=0; i<count(); i++)
      s += (i==0?"":SPILCROW)+get(i).getDefinitionString();
    return s;
  }

  /**
   * Removes a BaseFilter from script
   *
   * @param bf BaseFilter to be removed
   */
  public final void remove(BaseFilter bf)
  {
    list.remove(bf);
    checkScript();
  }

  /**
   * Moves a filter up
   *
   * @param bf BaseFilter to be moved
   */
  public final boolean moveUp(BaseFilter bf)
  {
    int index = list.indexOf(bf);
    if(index == 0)
      return false;
    bf.flash();
    list.remove(bf);
    list.add(index-1, bf);
    checkScript();
    return true;
  }

  /**
   * Moves a filter down
   *
   * @param bf BaseFilter to be moved down
   */
  public final boolean moveDown(BaseFilter bf)
  {
    int index = list.indexOf(bf);
    if(index == list.size()-1)
      return false;
    bf.flash();
    list.remove(bf);
    list.add(index+1, bf);
    checkScript();
    return true;
  }

  /**
   * Compares script to a definition string
   *
   * @param script definition string to be compared to
   * @return <code>true</code> if strings are identical
   */
  public final boolean equals(String script)
  {
    return getDefinition().equals(script);
  }

  /**
   * Adds specified BaseFilter last in list
   *
   * @param bf BaseFilter to be added
   */
  public final void addLast(BaseFilter bf)
  {
    list.add(bf);
    bf.setActivationListener(this);
    checkScript();
  }


  /**
   * Returns <code>true</code> if the last filter of the script is a DO_LAST filter
   *
   * @return <code>true</code> if the last filter of the script is a DO_LAST filter
   */
  public final boolean hasDoLastFilter()
  {
    return (count()>0 && get(count()-1).isDoLast());
  }

  /**
   * Compares to Scripts
   *
   * @return compare result
   */
  public final int compareTo(Object o)
  {
    if(definition == null && !newSet)
      return -1;
    // The no-script entry is first from either side, so the choosers start on it.
    if(((Script)o).isNoFilter())
      return 1;
    return toString().compareTo(o.toString());
  }

  /**
   * Returns name of script
   *
   * @return script name
   */
  public final String getName()
  {
    return name;
  }

  /**
   * Checks if the script has changed compared to the stored one
   *
   * @param name Name to compare with
   */
  public final boolean hasChanged(String name)
  {
    return !equals(definition) || !this.name.equals(name);
  }

/**
 * Goes through scrpt and activate/deactivate trouble marks
 *
 */

  private void checkScript()
  {
    StereoTypeEnum current = StereoTypeEnum.SIDEBYSIDE;
    for(int i=0; i<count(); i++)
    {
      BaseFilter filt = get(i);
      if(filt.canHandle(current) || !filt.isActive())
      {
        filt.setProblemMark(false, current);
        if(filt.isActive())
        {
          StereoTypeEnum ste = filt.getResultStereoType();
          if(ste != null)
            current = ste;
        }
      }
      else
        if(filt.isActive())
          filt.setProblemMark(true, current);
    }
  }

 /**
 * Filter has been activated/deactivated
 *
 * @param filter Affected filter
 */

  public void filterActivated(BaseFilter filter)
  {
    checkScript();
  }
}
