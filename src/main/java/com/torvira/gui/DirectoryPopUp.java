/*
 * Popup menu that lists the visible subdirectories of a path. Folders with visible subfolders
 * become ParentItem submenus, and their contents are built only when the mouse enters them. Other
 * folders become ChildItem entries. currentParent holds the path being shown. Hiding the menu
 * resets it to a time string, so that show ignores repeat calls only while the same menu is still
 * open.
 */
package com.torvira.gui;

import com.torvira.stereomerger.main.Security;
import com.torvira.util.Utility;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

class DirectoryPopUp extends MouseAdapter {
	JPopupMenu menu = new JPopupMenu() {
		// On hide, currentParent becomes a time string, so the next show for the same parent
		// rebuilds the menu.
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (!visible) {
				currentParent = new Date().toString();
			}
		}
	};
	String currentParent = new Date().toString();

	ActionListener listener;

	public DirectoryPopUp() {
	}

	public void show(String parent, Component invoker, int x, int y, ActionListener listener1) {
		// A repeat call for the parent already on display does nothing; the listener is replaced
		// only when a rebuild happens.
		if (!currentParent.equals(parent)) {
			listener = listener1;
			menu.setVisible(false);
			currentParent = parent;

			// On Windows a bare drive such as "D:" gets a separator so it names the root, and an
			// empty parent falls back to the C: root. On macOS an empty parent becomes the
			// file-system root.
			if (Security.isWindows()) {
				if (parent.endsWith(":")) {
					parent = parent + File.separator;
				}
				if (Utility.isNullOrEmpty(parent)) {
					parent = ("C:" + File.separator);
				}
			} else if (Security.isOsX() && Utility.isNullOrEmpty(parent)) {
				parent = File.separator;
			}

			File file = new File(parent);
			menu.removeAll();
			createDirectoryMenu(menu, file);
			menu.show(invoker, x, y);
		}
	}

	FileFilter directoryFilter = new FileFilter() {
		public boolean accept(File file) {
			// Hidden directories and plain files are left out of every level of the menu.
			return file.isDirectory() && !file.isHidden();
		}
	};

	private void createDirectoryMenu(final JComponent comp, File file) {
		File[] files = file.listFiles(directoryFilter);

		comp.removeAll();
		// Missing or unreadable directory: leave the menu empty
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			// Each entry's own subfolders are listed one level deep, only to choose between a
			// submenu and a plain item.
			File[] dirs = files[i].listFiles(directoryFilter);
			if (dirs != null && dirs.length > 0) {
				comp.add(new ParentItem(files[i].getName(), files[i], this, listener));
			} else {
				comp.add(new ChildItem(files[i].getName(), files[i], this, listener));
			}
		}
	}

	public void mouseEntered(final MouseEvent e) {
		if (e.getSource() instanceof JMenu) {
			// Submenu contents are built lazily on hover and deferred to the event queue. The cast
			// assumes every JMenu source here is a ParentItem.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					createDirectoryMenu((JMenu) e.getSource(), ((ParentItem) e.getSource()).getFile());
				}
			});
		}
	}

	public void mouseExited(MouseEvent e) {
	}

	public boolean isShowing() {
		return menu.isShowing();
	}

	public void hide() {
		menu.setVisible(false);
	}
}
