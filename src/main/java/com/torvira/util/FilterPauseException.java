/*
 * Checked exception carrying no message or data of its own.
 */
package com.torvira.util;

public class FilterPauseException extends Exception
{
}
