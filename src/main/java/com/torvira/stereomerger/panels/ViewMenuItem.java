/*
 * A menu item that carries the ViewHandler it selects, so that its action handler can read that
 * handler back.
 */
package com.torvira.stereomerger.panels;

import com.torvira.stereoimage.filter.ViewHandler;

import javax.swing.Icon;
import javax.swing.JMenuItem;

class ViewMenuItem extends JMenuItem{
	ViewHandler viewHandler;
	public ViewMenuItem(String text,Icon icon,ViewHandler handler) {
		super(text,icon);
		viewHandler = handler;
	}
}
