/*
 * Checked exception offering the four standard Exception constructors, each passing its message
 * and/or cause straight to the superclass.
 */
package com.torvira.exceptions;

public class MakeDirectoryException extends Exception {

	public MakeDirectoryException() {
		super();
	}

	public MakeDirectoryException(String message) {
		super(message);
	}

	public MakeDirectoryException(Throwable cause) {
		super(cause);
	}

	public MakeDirectoryException(String message, Throwable cause) {
		super(message, cause);
	}

}
