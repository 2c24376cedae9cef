package com.torvira.stereomerger.script;

/**
 * An error in a script; the parser puts the line and its neighbours into the message.
 */
public class ScriptException extends Exception {

	/**
	 * Thrown when a script assigns to a variable that does not exist.
	 */
	public ScriptException() {
		super("Unknown variable");
	}

	public ScriptException(String message) {
		super(message);
	}
}
