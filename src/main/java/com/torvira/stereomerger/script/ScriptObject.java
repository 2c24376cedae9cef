package com.torvira.stereomerger.script;

/**
 * The value of an object variable, or null.
 */
public class ScriptObject {
	private Object object;

	public ScriptObject() {
		this(null);
	}

	public ScriptObject(Object o) {
		object = o;
	}

	public Object getObject() {
		return object;
	}

	public String toString() {
		return String.valueOf(object);
	}
}
