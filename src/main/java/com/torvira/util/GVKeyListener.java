/*
 * Callback interface with one method, keyTyped, receiving a KeyEvent.
 */
package com.torvira.util;

import java.awt.event.KeyEvent;

public interface GVKeyListener
{
	public void keyTyped(KeyEvent event);
}
