/*
 * Menu item that carries a File and registers the given mouse and action listeners. DirectoryPopUp
 * uses it for folders with no visible subfolders.
 */
package com.torvira.gui;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JMenuItem;

class ChildItem extends JMenuItem {
	public File file;

	public ChildItem(String label, java.io.File aFile, MouseListener mouseListener, ActionListener actionListener) {
		super(label);
		file = aFile;
		addMouseListener(mouseListener);
		addActionListener(actionListener);
	}

	public File getFile() {
		return file;
	}
}
