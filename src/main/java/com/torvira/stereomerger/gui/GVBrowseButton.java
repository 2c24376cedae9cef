/*
 * A square button that opens either a Swing folder chooser or an AWT file dialog. It starts from
 * the path shown in a linked combo box, text component or label, and writes the chosen absolute
 * path back into that component. The constructor installs the directory filter, and the set...Mode
 * methods replace the FilenameFilter that the file dialog receives. The two static dialog helpers
 * also work on their own and return null when the user cancels.
 */
package com.torvira.stereomerger.gui;

import com.torvira.gui.GVButton;
import com.torvira.io.UniFile;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Security;
import com.torvira.util.Utility;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

@SuppressWarnings("serial")
public class GVBrowseButton extends GVButton implements java.awt.event.ActionListener {

	String title = "Open";

	/**
	 * Supplies the starting path and receives the result; only JComboBox, JTextComponent and
	 * JLabel are read or written.
	 */
	javax.swing.JComponent component = null;

	private java.io.FilenameFilter fileNameFilter = null;

	/**
	 * folder picks the directory chooser over the file dialog, and save puts the file dialog into
	 * save mode.
	 */
	boolean folder = false, save = false;

	public GVBrowseButton(final String title,
			final javax.swing.JComponent component, final boolean folder,
			final boolean save) {
		this.title = title;
		this.component = component;
		this.folder = folder;
		this.save = save;

		setIcon(Images.get("BROWSE"));

		// The filter only matters when folder is false, because showDirectoryDialog takes no
		// filter.
		setDirectoryMode();

		addActionListener(this);

	}

	public void setLisenceFileMode() {
		fileNameFilter = new java.io.FilenameFilter() {
			public boolean accept(File dir, String name) {
				// The name is lower-cased first, so "KEY.LICENSE" is accepted as well.
				return name.toLowerCase().endsWith(".license");
			}
		};
	}

	public void setImageFileMode() {
		fileNameFilter = new java.io.FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".jpg")
						|| name.toLowerCase().endsWith(".jps")
						|| name.toLowerCase().endsWith(".jpeg")
						|| name.toLowerCase().endsWith(".mpo");
			}
		};
	}

	public void setDirectoryMode() {
		fileNameFilter = new java.io.FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Tests dir, the folder being listed, rather than the named entry, so any name
				// inside an existing directory passes.
				return dir.isDirectory();
			}
		};
	}

	@Override
	public int getWidth() {
		// Reports the height as the width, so anything that asks for the size sees a square.
		return getHeight();
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent a) {
		if (a.getSource().equals(this)) {

			String path = null;

			if (component instanceof javax.swing.JComboBox) {
				path = ((javax.swing.JComboBox) component).getSelectedItem() != null ? ((javax.swing.JComboBox) component)
						.getSelectedItem().toString()
						: null;
			} else if (component instanceof javax.swing.text.JTextComponent) {
				path = ((javax.swing.text.JTextComponent) component).getText();
			} else if (component instanceof javax.swing.JLabel) {
				path = ((javax.swing.JLabel) component).getText();
			}

			// A combo box with no selection gives null and falls back to the default directory. An
			// empty text field gives "" and is passed on unchanged.
			if (path == null)
				path = Security.getDefaultDirectory();

			// In file mode the filter chosen by the last set...Mode call is applied, and this
			// button is the container from which the parent frame is found.
			UniFile file = folder ? showDirectoryDialog(title, new UniFile(
					path)) : showFileDialog(this, title, new UniFile(path),
					save, fileNameFilter);

			if (file != null) {
				final String path2 = file.getAbsolutePath();
				if (component instanceof javax.swing.JComboBox) {
					((javax.swing.JComboBox) component).setSelectedItem(path2);
				} else if (component instanceof javax.swing.text.JTextComponent) {
					((javax.swing.text.JTextComponent) component)
							.setText(path2);
				} else if (component instanceof javax.swing.JLabel) {
					((javax.swing.JLabel) component).setText(path2);
				}
				// Hiding and showing the component again makes it redraw with the new text.
				component.setVisible(false);
				component.setVisible(true);
			}
		}
	}

	public static UniFile showDirectoryDialog(String title, UniFile startFolder) {
		UniFile open;

		// A start folder that UniFile does not report as local is replaced, because JFileChooser
		// needs a java.io.File.
		if (!startFolder.isLocal())
			startFolder = new UniFile(Security.getDefaultDirectory());

		javax.swing.JFileChooser fc = new javax.swing.JFileChooser(startFolder
				.getFile());
		fc.setApproveButtonText(Lang.get("Choose"));
		fc.setDialogTitle("Stereomerger - " + title);

		fc.setDragEnabled(true);
		fc.setMultiSelectionEnabled(false);

		fc.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

		fc.setAcceptAllFileFilterUsed(true);

		fc.setFileHidingEnabled(true);

		// A null parent leaves the modal chooser unattached to any window. Cancelling or closing
		// it returns null.
		open = fc.showOpenDialog(null) == javax.swing.JFileChooser.APPROVE_OPTION ? new UniFile(
				fc.getSelectedFile())
				: null;

		return open;
	}

	/**
	 * Returns null when the dialog is cancelled. The start folder's name is preselected as the
	 * file. For an existing local file its parent folder is given as the directory, otherwise its
	 * absolute path.
	 */
	public static UniFile showFileDialog(final Container container,
			final String title, final UniFile startFolder, final boolean save,
			java.io.FilenameFilter filter) {

		// get the parent frame
		final Frame parent = Utility.getFrame(container);

		final FileDialog fileDialog;
		UniFile file;

		fileDialog = new FileDialog(parent, "Stereomerger - " + title,
				save ? FileDialog.SAVE : FileDialog.LOAD);

		if (filter != null) {
			fileDialog.setFilenameFilter(filter);
		}
		// The start folder's own name is put in the name box; for "/photos/a.jpg" that is "a.jpg".
		fileDialog.setFile(startFolder.getName());
		fileDialog.setDirectory(startFolder.isLocal() && startFolder.getFile().isFile() ? startFolder
				.getFile().getParent() : startFolder.getAbsolutePath());

		// Show the file dialog

		fileDialog.show();

		// FileDialog is modal, so this line runs after the dialog closes, and getFile is null on
		// cancel. The result joins the chosen directory and name with the platform separator.
		file = fileDialog.getFile() == null ? null : new UniFile(fileDialog
				.getDirectory()
				+ File.separator + fileDialog.getFile());

		return file;

	}

}
