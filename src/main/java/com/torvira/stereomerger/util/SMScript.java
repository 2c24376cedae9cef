/*
 * Connects a ScriptParser and its CodeContainer to one StereoImage. load reads the script code,
 * and run parses from the first line to the last. getVar, setVar and callFunction are the hooks
 * documented for the parser. Apart from println, function names are resolved to Callable filters
 * found through an ObjectLocator, and the filter runs on this script's image with the argument
 * list. In this class the variable hooks only throw ScriptException.
 */
package com.torvira.stereomerger.util;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.filter.Callable;
import com.torvira.stereomerger.script.CodeContainer;
import com.torvira.stereomerger.script.ScriptException;
import com.torvira.stereomerger.script.ScriptParser;
import com.torvira.util.ObjectLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SMScript {

  StereoImage stereoImage;
  private ScriptParser parser;
  private CodeContainer code;
  /**
   * Locates classes of type Callable. The Class object is loaded by name on first use and cached
   * in cCallableClass.
   */
  static final ObjectLocator COMP =
         new ObjectLocator() {
    public Class getType() {
      return (cCallableClass == null) ? cCallableClass =
                                  SMScript.loadClass(
             "com.torvira.stereoimage.filter.Callable") : cCallableClass;
    }
  };
  /**
   * Shared by every SMScript and built once, on the first function lookup; the keys are trimmed
   * call names.
   */
  static HashMap filters = null;
  static Class cCallableClass = null;

  public SMScript(StereoImage stereoImage) {
    this.stereoImage = stereoImage;
    parser = new ScriptParser(this);
    code = new CodeContainer();
    parser.setCode(code);
  }

  public void load(String name) {
    code.load(name);
  }

  public Object run() throws IOException, ScriptException {
    parser.reset();
    return parser.parse(0, code.getCodeLineCount() - 1);
  }

  public void reset() {
    code.init();
    parser.reset();
  }

  /**********************************************************************
   * Anropas när parsern kommer till en variabel som inte är inbyggd.
   * @param name String
   **********************************************************************/
  public Object getVar(String name) throws ScriptException {
    throw new ScriptException("Unknown variable: " + name);
  }

  /**********************************************************************
   * Anropas när parsern kommer till ett element array
   * @param name String
   * @param index Object
   **********************************************************************/
  public Object getVar(String name, Object index) throws ScriptException {
    throw new ScriptException("Unknown variable: " + name);
  }

  /**
   * A null index means a plain variable and anything else an array element, so a[i] reaches the
   * two-argument getVar with name "a" and the index object.
   */
  public Object getVarEntry(String name, Object index) throws ScriptException {
    if (index == null) {
      return getVar(name);
    }
    return getVar(name, index);
  }

  /**********************************************************************
   * Anropas när parsern kommer till ett element array
   * @param name String
   * @param index Object
   * @param value Object
   **********************************************************************/
  public void setVar(String name, Object index, Object value) throws ScriptException {
    throw new ScriptException();
  }

  /**********************************************************************
   * Anropas när parsern kommer till en funktion
   * @param funcName String
   * @param args ArrayList
   **********************************************************************/
  public Object callFunction(String funcName, ArrayList args) throws
         ScriptException {
    // println prints each argument on its own line and returns null. It is checked before the
    // filters, so a filter with that call name is never reached.
    if (funcName.equals("println")) {
      for (int i = 0; i < args.size(); i++) {
        System.out.println(args.get(i));
      }
      return null;
    }
    return callCallableFilter(funcName, args);
  }

  private Object callCallableFilter(String funcName, ArrayList args) throws ScriptException {
    // Leading and trailing spaces in the name do not matter, because both the lookup key and the
    // stored call names are trimmed.
    Callable filter = (Callable) getCallableFilters().get(funcName.trim());
    if (filter != null) {
      return filter.call(this.stereoImage, args); // Filter har egna funktioner
    }

    throw new ScriptException("Unknown function: " +
           funcName);

  }

  /**
   * The first call asks COMP for all located objects and keeps those that implement Callable,
   * keyed by call name. When two share a name, the later one wins. After that, the same map is
   * returned on every call.
   */
  private HashMap getCallableFilters() {
    if (filters == null) {
      Object[] o = COMP.getAllClasses();
      filters = new HashMap();
      for (int i = 0; i < o.length; i++) {
        if (o[i] instanceof Callable) {
          filters.put(((Callable) o[i]).getCallName().trim(), o[i]);
        }
      }
    }
    return filters;
  }

  /**
   * Turns a missing class into NoClassDefFoundError, so callers need not handle a checked
   * exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
