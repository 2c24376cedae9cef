package com.torvira.stereomerger.script;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A function the script defines: where it starts and ends and its parameters in order, each with
 * the default that fixes its type.
 */
public class ScriptFunction {
	private int functionStart;
	private int functionEnd;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Object> defaults = new ArrayList<Object>();

	public void setFunctionStart(int line) {
		functionStart = line;
	}

	public int getFunctionStart() {
		return functionStart;
	}

	public void setFunctionEnd(int line) {
		functionEnd = line;
	}

	public int getFunctionEnd() {
		return functionEnd;
	}

	public void addParameter(String name, Object defaultValue) {
		names.add(name);
		defaults.add(defaultValue);
	}

	/**
	 * @return true when the arguments do NOT fit the parameters: another count, a null argument or
	 *         an argument of another type than the parameter.
	 */
	public boolean checkParams(ArrayList args) {
		if (args.size() != names.size()) return true;
		for (int i = 0; i < args.size(); i++) {
			if (args.get(i) == null || args.get(i).getClass() != defaults.get(i).getClass()) return true;
		}
		return false;
	}

	/**
	 * A new map of parameter name to argument, the local scope of one call.
	 */
	public HashMap getParameterValues(ArrayList args) {
		HashMap values = new HashMap();
		for (int i = 0; i < names.size(); i++) values.put(names.get(i), args.get(i));
		return values;
	}
}
