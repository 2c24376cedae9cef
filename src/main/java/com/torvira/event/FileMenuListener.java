/*
 * Listener interface whose single callback receives a BrowserActionEvent.
 */
package com.torvira.event;

import java.util.EventListener;

public interface FileMenuListener extends EventListener {
	public void fileMenuClicked(BrowserActionEvent evt);
}
