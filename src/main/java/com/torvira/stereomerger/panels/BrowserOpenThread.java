package com.torvira.stereomerger.panels;

//Thread class to open browser at startup
class BrowserOpenThread extends Thread {

	private final ViewPanel viewPanel;

	BrowserOpenThread (final ViewPanel panel) {
		this.viewPanel = panel;
	}

	/**
	 * This runs once and opens the browser without blocking the constructor.
	 */
	public void run () {
		viewPanel.selector.openBrowser(true);
	}
}
