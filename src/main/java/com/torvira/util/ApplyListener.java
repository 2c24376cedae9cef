/*
 * Callback interface with a single no-argument method, applied, that implementers provide.
 */
package com.torvira.util;

public interface ApplyListener
{
	public void applied();
}
