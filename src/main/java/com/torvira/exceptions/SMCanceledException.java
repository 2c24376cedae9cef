/*
 * Checked exception with no members of its own, so only the default no-message constructor exists.
 */
package com.torvira.exceptions;

public class SMCanceledException extends Exception {

}
