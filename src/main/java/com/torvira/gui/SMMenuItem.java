package com.torvira.gui;

import javax.swing.JMenuItem;

/**
 * Represents a menu item in the menu system.
 */
public class SMMenuItem extends JMenuItem {

	public SMMenuItem(String label) {
		super(label);
		// Each item paints through its own SMMenuItemUI.
		this.setUI(new SMMenuItemUI());
	}

	/**
	 * The shortcut is only stored here; it stays null when the one-argument constructor is used.
	 */
	public SMMenuItem(String label, String shortCutKey) {
		super(label);
		this.shortCut = shortCutKey;
		this.setUI(new SMMenuItemUI());
	}

	/**
	 * Gets the shortcut key
	 */
	public String getShortCutKey() {
		return shortCut;
	}

	// //////////////////////////////////////////////////////////////////
	// The class variables
	// //////////////////////////////////////////////////////////////////

	String shortCut = null;

} // End of class
