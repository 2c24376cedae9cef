/*
 * Tabbed pane with its tabs along the top, painted by SMTabbedPaneUI.
 */
package com.torvira.gui;

import javax.swing.JTabbedPane;

/**
 * JTabbedPane implementation for Stereomerger.
 */
public class SMTabbedPane extends JTabbedPane {

	public SMTabbedPane() {
		super(JTabbedPane.TOP);
		this.setUI(new SMTabbedPaneUI());
	}
}
