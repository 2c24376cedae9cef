/*
 * Shows the files of a local directory, or the .jpg, .jps and .mpo images linked from a web page,
 * as a scrollable thumbnail list with a right-click menu, keyboard shortcuts, inline rename,
 * sorting and thumbnail sizing. updateDirectory rebuilds the whole list and starts a low-priority
 * thread that loads thumbnails, while a polling thread calls refreshBrowser every 2 seconds to add
 * new or changed images and drop vanished ones. Both paths share the sync lock, the
 * thumbNailThread field and the stopThread flag that asks a running loader to quit. List selection
 * flows through valueChanged into setSelectedItems, which fires ItemEvents and schedules a delayed
 * preview; menu and key actions become BrowserActionEvents for the registered FileMenuListeners.
 * root holds the current directory or URL, and storeDirectory writes it into the stored history
 * when a file is opened or fetched.
 */
package com.torvira.gui;

import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;
import com.torvira.event.FileMenuListener;
import com.torvira.io.FileCacher;
import com.torvira.io.UniFile;
import com.torvira.io.Wget;
import com.torvira.stereomerger.gui.GVBrowseButton;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.main.Security;
import com.torvira.stereomerger.panels.GVPreviewPanel;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;
import com.torvira.util.GVKeyListener;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileSystemView;

public class ImageFileBrowser extends JScrollPane implements ItemSelectable, ListSelectionListener,
		MouseListener, MouseMotionListener, PopupMenuListener, ActionListener,KeyListener, 
		DelayedEventListener,ItemListener,GVKeyListener {

	// Data containers
	String root = "";
	/**
	 * Receivers of the SELECTED and DESELECTED ItemEvents built in sendItemEvent; null entries are
	 * skipped when dispatching.
	 */
	private Vector itemListeners = new Vector();
	/**
	 * Receivers of every BrowserActionEvent sent by sendFileMenuEvent, sendDoubleEvent and the
	 * multi-selection Enter path in keyReleased.
	 */
	private Vector fileMenuListeners = new Vector();
	/**
	 * Last array passed to setSelectedItems; null until the first selection or after
	 * setSelectedItems(null), and getSelectedItem returns its first element.
	 */
	FileItem[] selectedFileItems = null;
	
	/**
	 * Only assigned by getPanelWithCombo, which builds a new panel on each call.
	 */
	GVPanel comboPanel = null; 

	// Parts of GUI
	private FocusList list = new FocusList();

	// Right click menu items
	JPopupMenu rightClickMenu = new JPopupMenu();
	SMMenuItem openImage = new SMMenuItem(Lang.get("Open"),"Enter");
	SMMenuItem editImage = new SMMenuItem(Lang.get("Edit"),"E");
	SMMenuItem redoImage = new SMMenuItem(Lang.get("Redo"),"R");
	SMMenuItem delete = new SMMenuItem(Lang.get("Delete"),"Del");
	SMMenuItem rename = new SMMenuItem(Lang.get("Rename"),"F2");
	SMMenuItem renameJPGJPS = new SMMenuItem(Lang.get("RenameJPGJPS"),"F3");
	SMMenuItem splitToggle = new SMMenuItem(Lang.get("Togglesplitmode"),"T");
	SMMenuItem newFolder = new SMMenuItem(Lang.get("Newfolder"));
	public SMMenuItem loadLeftImage = new SMMenuItem(Lang.get("Loadleft"));
	public SMMenuItem loadRightImage = new SMMenuItem(Lang.get("Loadright"));
	SMMenuItem refreshMenuItem = new SMMenuItem(Lang.get("Refresh"));
	JMenu sortMenu = new JMenu(Lang.get("Sortby"));
	JRadioButtonMenuItem sortByName = new JRadioButtonMenuItem(Lang.get("Name"));
	JRadioButtonMenuItem sortByDate = new JRadioButtonMenuItem(Lang.get("Date"));
	JRadioButtonMenuItem sortBySize = new JRadioButtonMenuItem(Lang.get("Size"));
	JRadioButtonMenuItem sortByExt = new JRadioButtonMenuItem(Lang.get("Ext"));
	JCheckBoxMenuItem ascending = new JCheckBoxMenuItem(Lang.get("Ascending"));
	JMenu thumbnailMenu = new JMenu(Lang.get("Thumbnailsize"));
	JRadioButtonMenuItem thumbnailSmall = new JRadioButtonMenuItem(Lang.get("Small"));
	JRadioButtonMenuItem thumbnailMedium = new JRadioButtonMenuItem(Lang.get("Medium"));
	JRadioButtonMenuItem thumbnailLarge = new JRadioButtonMenuItem(Lang.get("Large"));
	
	
	// Some helper classes
	DelayedInvokation listRepaint = new DelayedInvokation(this, 100);
	/**
	 * Sort key and direction used by both updateDirectory and refreshBrowser; the constructor
	 * reads its stored state to preset the sort radio items and the ascending box.
	 */
	private FileSorter comparator = new FileSorter();

	// Rename mode active
	boolean disabled = false;

	/**
	 * When true, setSelectedItems skips items whose file is not a regular file, so directories are
	 * neither marked selected nor announced to item listeners.
	 */
	private boolean filesOnly = true;

	/**
	 * Editable combo backed by the stored history; its SELECTED events navigate through
	 * itemStateChanged.
	 */
	public final SMDirectoryComboBox directoryCombo = new SMDirectoryComboBox();
	public final GVBrowseButton browserButton =new GVBrowseButton(Lang.get("Choosedir"),directoryCombo,true,true);
	
	/**
	 * When set, storeDirectory saves root under this key and getMainStoredPath reads it back.
	 */
	String propertyKey = null;
	
	final static FileSystemView fsv = FileSystemView.getFileSystemView();

	/**
	 * The current background loader, replaced by updateDirectory and refreshBrowser; polling skips
	 * a round while it is alive.
	 */
	Thread thumbNailThread = null;
	/**
	 * Item being renamed, set by rename and read when the edit is committed by Enter or by focus
	 * loss.
	 */
	private FileItem renameFile;
	/**
	 * Cached copy of the stored history; storeDirectory compares its first entry with root to
	 * avoid re-inserting the same path.
	 */
	String[] history = new String[0];
	/**
	 * Accepted extensions, upper-cased, as keys with null values; when the map itself is null,
	 * hasCorrectExt accepts every file.
	 */
	HashMap fileTypes = null;		
	/**
	 * Target of the delayed previews; while null, showPreview and clearPreview do nothing.
	 */
	private GVPreviewPanel previewPanel=null;
	/**
	 * Gates the popup menu and the Del and F2 keys; set through setMenuEnabled.
	 */
	private boolean menuIsEnabled = true;
	/**
	 * File to select after the next reload; cleared by updateDirectory once it is found, matched
	 * but kept by setDirectory when root does not change.
	 */
	private UniFile fileToBeSelected;

	/**
	 * getComboIndexForThumbnailSize searches these entries by value and falls back to index 0, so
	 * their order decides the fallback size.
	 */
	SMComboBox sizeCombo = new SMComboBox(new GVContainerObject[]{
			new GVContainerObject("Small",IconSizeEnum.SMALL),
			new GVContainerObject("Medium",IconSizeEnum.MEDIUM),
			new GVContainerObject("Large",IconSizeEnum.LARGE),
			new GVContainerObject("XLarge",IconSizeEnum.XLARGE)});
	
	/**
	 * Polls every 2 seconds from construction until removeNotify, and again after addNotify.
	 * refreshBrowser itself skips a round
	 * while a thumbnail thread is alive, while the component is not displayable, or when root is
	 * not local.
	 */
	private volatile Thread updateBrowserThread = createUpdateBrowserThread();

	/**
	 * The loop exits as soon as updateBrowserThread no longer refers to this thread, so
	 * removeNotify stops it by clearing the field, at the latest after the current 2-second sleep.
	 * The check after the sleep keeps a removed thread from doing one more refresh. setDaemon
	 * keeps the poller from holding the JVM open, and the minimum priority keeps it behind the UI.
	 */
	private Thread createUpdateBrowserThread() {
		Thread t = new Thread() {
			public void run() {
				while (updateBrowserThread == this) {
					try {
						// The static sleep applies to the running poller; an interrupt only ends
						// the wait early.
						this.sleep(2000);
					} catch (InterruptedException ex) {}
					if (updateBrowserThread == this) {
						refreshBrowser();
					}
				}
			}
		};
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		return t;
	}

	/**
	 * The constructor already starts the first poller, so the field is non-null on the first
	 * attach and nothing happens; a new poller starts only after removeNotify has cleared the
	 * field.
	 */
	public void addNotify() {
		super.addNotify();
		if (updateBrowserThread == null) {
			Thread t = createUpdateBrowserThread();
			updateBrowserThread = t;
			t.start();
		}
	}

	public void removeNotify() {
		updateBrowserThread = null;
		super.removeNotify();
	}
	/**
	 * In container mode refreshBrowser leaves the list alone and setThumbnailSize rescales the
	 * items already present instead of re-reading the directory, which suits lists filled through
	 * addToList.
	 */
	private boolean isContainer=false;
	/**
	 * Fixed width in pixels that overrides the layout width in setBounds, getPreferredSize,
	 * getMinimumSize and the combo panel; -1 keeps the layout width.
	 */
	public int width=-1;
	/**
	 * Set to true to ask the running loader to stop; each new loader clears it when it starts.
	 */
	boolean stopThread = false;
	IconSizeEnum thumbnailSize=IconSizeEnum.MEDIUM;
	/**
	 * Lets addToList install the list as the viewport view and register the selection listener on
	 * its first call only.
	 */
	boolean first=true;

	
	public ImageFileBrowser(boolean multiSelect, String fileTypes) {
		this(multiSelect,fileTypes,false);
	}

	/**
	 * Inline editor laid over the name of the item being renamed; paint positions it while
	 * disabled is true.
	 */
	final GVTextField renameField = new GVTextField("WWWWW") {
		public void processKeyEvent(KeyEvent e) {
			int keycode = e.getKeyCode();
			if (disabled && keycode == KeyEvent.VK_UP || keycode == KeyEvent.VK_DOWN) {
				e.consume();
			} else {
				super.processKeyEvent(e);
			}
		}
	};
	
	public ImageFileBrowser(boolean multiSelect, String fileTypes,boolean isContainer) {
		this.isContainer = isContainer;
		// Extensions are upper-cased before storing, so "jpg,Mpo" gives the keys JPG and MPO,
		// matching the upper-cased extension that hasCorrectExt extracts.
		if (fileTypes != null) {
			this.fileTypes = new HashMap();
			StringTokenizer st = new StringTokenizer(fileTypes.toUpperCase(), ",");
			while(st.hasMoreTokens()) {
				String fileType = st.nextToken();
				this.fileTypes.put(fileType, null);
			}
		}
		// Restore sortby: 0 = date, 1 = size, 2 = name, 3 = extension
		ascending.setSelected( comparator.ascending() );
		int type = comparator.getSortBy();
		sortByDate.setSelected(type==0);
		sortByName.setSelected(type==2);
		sortBySize.setSelected(type==1);
		sortByExt.setSelected(type==3);
		
		// GUI

		setBorder(new GVRoundedBorder());

		list.setCellRenderer(new FileItem());
		// multiSelect chooses between free multi-range selection and a single item.
		list.setSelectionMode(multiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :  ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(this);
		list.addMouseMotionListener(this);
		list.addKeyListener(this);
		list.requestFocus();

		sortMenu.getPopupMenu().setBackground(Color.white);
		
		rightClickMenu.add(openImage);
		rightClickMenu.add(editImage);
		rightClickMenu.add(loadLeftImage);
		rightClickMenu.add(loadRightImage);
		rightClickMenu.add(redoImage);
		rightClickMenu.add(new JSeparator());
		rightClickMenu.add(splitToggle);
		rightClickMenu.add(new JSeparator());
		rightClickMenu.add(delete);
		rightClickMenu.add(new JSeparator());
		rightClickMenu.add(rename);
		rightClickMenu.add(renameJPGJPS);
		rightClickMenu.add(new JSeparator());
		rightClickMenu.add(newFolder);

		rightClickMenu.add(new JSeparator());
		rightClickMenu.add(sortMenu);
		rightClickMenu.add(refreshMenuItem);

		sortMenu.add(sortByName);
		sortMenu.add(sortByDate);
		sortMenu.add(sortBySize);
		sortMenu.add(sortByExt);
		sortMenu.add(new JSeparator());
		sortMenu.add(ascending);

		thumbnailMenu.add(thumbnailSmall);
		thumbnailMenu.add(thumbnailMedium);
		thumbnailMenu.add(thumbnailLarge);

		// The groups keep at most one sort key and one thumbnail size selected, so
		// itemStateChanged can test the items one after another.
		ButtonGroup sortGroup = new ButtonGroup();
		sortGroup.add(sortByName);
		sortGroup.add(sortByDate);
		sortGroup.add(sortBySize);
		sortGroup.add(sortByExt);

		ButtonGroup thumbGroup = new ButtonGroup();
		thumbGroup.add(thumbnailSmall);
		thumbGroup.add(thumbnailMedium);
		thumbGroup.add(thumbnailLarge);

		rightClickMenu.addPopupMenuListener(this);
		openImage.addActionListener(this);
		editImage.addActionListener(this);
		loadLeftImage.addActionListener(this);
		loadRightImage.addActionListener(this);
		redoImage.addActionListener(this);
		delete.addActionListener(this);
		rename.addActionListener(this);
		renameJPGJPS.addActionListener(this);
		newFolder.addActionListener(this);
		splitToggle.addActionListener(this);
		refreshMenuItem.addActionListener(this);
		// Sort and thumbnail radios react to item events and only their SELECTED state is handled;
		// the ascending check box toggles through actionPerformed.
		sortByName.addItemListener(this);
		sortByDate.addItemListener(this);
		sortBySize.addItemListener(this);
		sortByExt.addItemListener(this);
		ascending.addActionListener(this);

		thumbnailSmall.addItemListener(this);
		thumbnailMedium.addItemListener(this);
		thumbnailLarge.addItemListener(this);

		// The stored history becomes the combo model, most recent entries as Property keeps them.
		this.history = Property.getArray("ImageFilebrowserHistory");
		directoryCombo.setModel(new DefaultComboBoxModel(this.history));
		directoryCombo.setEditable(true);
		directoryCombo.addItemListener(this);
		directoryCombo.setFocusable(true);
		// Removing before adding keeps the browser registered once on the combo; storeDirectory
		// and getThumbnailSizeCombo repeat the same pattern.
		directoryCombo.removeMouseListener(this);
		directoryCombo.addMouseListener(this);
		

		// Index 0 puts the field first in the scroll pane's z-order, so it paints above the
		// viewport while visible.
		add(renameField, 0);

		final ImageFileBrowser browser = this;
		// Enter commits the rename to a sibling path built from the parent folder and the typed
		// text, then reloads the directory; Escape drops the edit. Both re-enable the list and
		// return focus to it.
		renameField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// disabled is cleared before the field is hidden so the focus loss that hiding
					// causes does not run the commit in focusLost a second time.
					disabled = false;
					renameField.setVisible(false);
					// If renameTo fails, the reload simply shows the old name again.
					renameFile.file.renameTo(new UniFile(renameFile.file.getParentFile().getPath() + File.separator + renameField.getText()));
					list.setEnabled(true);
					browser.updateDirectory(true);
					list.requestFocus();
				}
				else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					disabled = false;
					renameField.setVisible(false);
					list.setEnabled(true);
					list.requestFocus();
				}
			}
		});
		renameField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			// Clicking elsewhere during rename mode also commits the typed name, the same way as
			// Enter.
			public void focusLost(FocusEvent e) {
				if (disabled) {
					renameFile.file.renameTo(new UniFile(renameFile.file.getParentFile().getPath() + File.separator + renameField.getText()));
					list.setEnabled(true);
					renameField.setVisible(false);
					disabled = false;
					browser.updateDirectory(true);
					list.requestFocus();
				}
			}
		});
		// The editor stays hidden until rename; the JPG/JPS swap and load left/right entries start
		// hidden and can be shown through showMenuItem, since the last two are public.
		renameField.setVisible(false);
		renameJPGJPS.setVisible(false);
		loadLeftImage.setVisible(false);
		loadRightImage.setVisible(false);
		
		// Starts polling; addNotify only creates a new poller after removeNotify has stopped this
		// one.
		updateBrowserThread.start();
	}

	/**
	 * A fixed width replaces the width offered by the layout; the height is kept.
	 */
	public void setBounds(int x,int y, int w, int h) {
		super.setBounds(x, y, width!=-1?width:w, h);
	}
	
	public Dimension getPreferredSize() {
		Dimension tmp = super.getPreferredSize();
		tmp.setSize(width!=-1?width:tmp.getWidth(),tmp.getHeight());
		return tmp;
	}
	public Dimension getMinimumSize() {
		Dimension tmp = super.getMinimumSize();
		tmp.setSize(width!=-1?width:tmp.getWidth(),tmp.getHeight());
		return tmp;
	}
	
	public void setFilesOnly(boolean filesOnly) {
		this.filesOnly =filesOnly;
	}
	

	/**
	 * Removing before adding means repeated calls leave the browser registered once on the size
	 * combo.
	 */
	public SMComboBox getThumbnailSizeCombo() {
		sizeCombo.removeItemListener(this);
		sizeCombo.addItemListener(this);
		return sizeCombo;
	}
	
	/**
	 * Lays out a grid row of the stretching directory combo followed by the browse button at the
	 * end of the row, then places this browser below it filling the remaining rows in both
	 * directions. Adding the browser moves it into the new panel.
	 */
	public GVPanel getPanelWithCombo() {
		
		comboPanel = new GVPanel() {
			public void setBounds(int x,int y,int w,int h) {
				super.setBounds(x, y, width!=-1?width:w, h);
			}
		};
		comboPanel.setOpaque(false);
		
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0.0;
		gbc.weightx = 1.0;		
		// A 2-pixel gap under the combo row and 4 pixels left of the button; both insets are reset
		// before the browser is added.
		gbc.insets.bottom=2;
		comboPanel.add(directoryCombo,gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weighty = 0.0;
		gbc.weightx = 0.0;
		gbc.insets.left=4;
		comboPanel.add(browserButton,gbc);
		
		gbc.insets.left=0;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets.bottom=0;
		comboPanel.add(this,gbc);
		
		return comboPanel;
	}
	
	public void showMenuItem(SMMenuItem item, boolean visible) {
		item.setVisible(visible);
	}
	
	public void showEditMenuItem(boolean visible) {
		editImage.setVisible(visible);
	}
	
	public void showRedoMenuItem(boolean visible) {
		redoImage.setVisible(visible);
	}
	
	public void showSplitMenuItem(boolean visible) {
		splitToggle.setVisible(visible);
	}
	
	public void showNewFolderMenuItem(boolean visible) {
		newFolder.setVisible(visible);
	}
	
	/**
	 * Text starting with "http" in any case is kept as a URL; other text that is empty or not a
	 * directory falls back to Security.getDefaultDirectory. A reload runs only when update is true
	 * and the path differs from root, deferred with invokeLater after root is already set so
	 * updateDirectory reads the new value. Otherwise a pending fileToBeSelected is looked up in
	 * the current list; for example setDirectory("C:\\img", true) while root is already "C:\\img"
	 * only selects the pending file.
	 */
	public void setDirectory(String candidate, boolean update) {
		if (!Utility.isNullOrEmpty(candidate) && candidate.toLowerCase().startsWith("http")) {
			if (update && !this.root.equals(candidate)) {
				root = candidate;
				
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateDirectory(true);
					}
				});
			}
			// root is also set when update is false, so the next updateDirectory or polling round
			// uses the new path without an immediate reload.
			root = candidate;
		} else {
			if (Utility.isNullOrEmpty(candidate) || Utility.isNoDirectory(candidate)) {
				candidate = Security.getDefaultDirectory();
			}
	
			if (update && !this.root.equals(candidate)) {
				root = candidate;
				
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateDirectory(true);
					}
				});
			} else {
				// Select the pending file in browser
				if (fileToBeSelected!=null) {
					ListModel model = list.getModel();
					for (int i=0;i<model.getSize();i++) {
						FileItem item = (FileItem)model.getElementAt(i);
						if (item.getFile().equals(fileToBeSelected)) {
							list.setSelectedItem(item);
							break;
						}
					}
				}
			}
			root = candidate;
		}
	}

	final Object sync = new Object();
	
	
	
	
	
	 /**
	  * Rebuilds the list from scratch: reads local files or scraped URLs, sorts them, lists the
	  * back entry and subdirectories first, then accepted files, selects the pending file or the
	  * first row, and optionally starts the thumbnail loader. Holding both this and sync keeps
	  * refreshBrowser, which takes the same locks, from running during the rebuild.
	  */
	 public synchronized void updateDirectory(boolean loadThumbnails) {
			
	 	synchronized(sync) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Asks any running loader to stop before the list is replaced, and detaches the
			// selection listener so setListData does not fire valueChanged for intermediate
			// states.
			stopThread = true;
			list.removeListSelectionListener(this);
			
			UniFile[] files = null;
			// A root that is not local is treated as a web page whose linked images become the
			// list.
			if(!(new UniFile(root)).isLocal()) {
				files = getImagesFromWebPage();
			} else {
				// Truncate until legal path
				root = getLegalPath(root);

				// Just in case ..
				UniFile tmp = new UniFile(root);
				// If truncation left no existing path, the platform default directory becomes
				// root.
				if (!tmp.exists()) {
					tmp= new UniFile(fsv.getDefaultDirectory());
					root = tmp.getAbsolutePath();
				}
				// itemStateChanged ignores this selection because the combo now equals root, so no
				// second reload starts.
				directoryCombo.setSelectedItem(root);

				// Passing true hides files the platform marks as hidden.
				File[] files2 = fsv.getFiles(tmp.getFile(),true);

				files = new UniFile[files2.length];
				for (int i=0;i<files.length;i++) {
					files[i] = new UniFile(files2[i]);
				}
			}

			
			// Sort and separate
			Arrays.sort( files, comparator );
			// fileList holds every row shown; imageList holds only the rows whose thumbnails the
			// loader fetches.
			ArrayList fileList = new ArrayList();
			ArrayList imageList = new ArrayList();

			UniFile trueFile = new UniFile(root);
			
			UniFile back = trueFile.getParentFile();
			
			// Fill with drives
			if (root.equals("\\")) {
				// The root "\\" lists the drives instead of folder contents, with no back entry.
				File[] roots = File.listRoots();
				for (int i=0;i<roots.length;i++) {
					File dir = roots[i];
					if (dir!=null && dir.exists()) {
						fileList.add(new FileItem(new UniFile(dir),false,getThumbnailSize()));
					}
				}
			} else if (trueFile.isLocal()) {
				// The first row is the back entry, pointing at the parent, or at //ROOT when there
				// is no parent; directories then follow in comparator order.
				fileList.add(new FileItem(back == null ? new UniFile("//ROOT") : back, true, getThumbnailSize()));
				for (int i=0;i<files.length;i++) {
					UniFile file = files[i];
					if (file.isDirectory()) {
						fileList.add(new FileItem(file,false,getThumbnailSize()));
					}
				}
			}
			
			FileItem selectItem=null;
			for (int i=0;i<files.length;i++) {
				UniFile file = files[i];
				// Only existing regular files with an accepted extension are listed after the
				// directories.
				if (isFile(file) && hasCorrectExt(file)) {
					FileItem tmp = new FileItem(file,false,getThumbnailSize());
					if (tmp.isImage()) {
						imageList.add(tmp);
					} 
					
					fileList.add(tmp);
					// The pending file is marked selected and cleared so later reloads do not
					// select it again.
					if (fileToBeSelected!=null && tmp.getFile().equals(fileToBeSelected)) {
						selectItem = tmp;
						tmp.setSelected(true, true);
						fileToBeSelected=null;
					}
				}
			}

			// Add to list
			list.setListData(fileList);
			
			// Re-attached after the data is in place, so the selection below reaches
			// setSelectedItems.
			list.addListSelectionListener(this);

			getViewport().setView(list);
			
			// Select the pending file, or the first entry
			if(selectItem!=null) {
				list.setSelectedItem(selectItem);
			} else {
				// Without a pending file the first row, usually the back entry, is selected.
				list.setSelectedIndex(0);
			}

			// Load thumbnails in thread
			if (loadThumbnails) {
				// Waits up to 10 rounds of 100 ms, about one second, for the old loader to see
				// stopThread, then interrupts it in any case.
				if (thumbNailThread!=null) {
					int count=0;
					while (thumbNailThread.isAlive() && count<10) {
						stopThread =true;
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
						}	
						count++;
					}	
					thumbNailThread.interrupt();
				}
				// Loads thumbnails in sort order until stopThread is set; repaints go through
				// listRepaint, a 100 ms DelayedInvokation that ends in delayedEvent.
				thumbNailThread = new Thread() {
					public void run() {
						Iterator it = imageList.iterator();
						stopThread=false;
						FileItem item;
						int count = 0;
						while (it.hasNext() && !stopThread) {
							item= (FileItem)it.next();
							
							
							item.loadImage();
							// count++ % 10 == 9 holds after the 10th, 20th, 30th item, so the list
							// repaints every ten thumbnails and once more after the loop.
							if (count++%10 == 9) {
								listRepaint.invokeLater();
							}
						}
						listRepaint.invokeLater();
					}
				};
				
				thumbNailThread.setDaemon(true);
				thumbNailThread.setPriority(Thread.MIN_PRIORITY);
				thumbNailThread.start();
			} else {
				// Without thumbnails only a repaint happens; createNewFolder uses this to refresh
				// quickly before renaming.
				list.repaint();
			}
			
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			list.requestFocus();
	 	}	
	 }
	
	
	private UniFile[] getImagesFromWebPage() {
		UniFile file = new UniFile(root);
		directoryCombo.setSelectedItem(root);
		
		ArrayList imageList = new ArrayList();
		
		try {
			final String html = Wget.read(file.getURL());
			int index = -1;
			int index2 = -1;
			int index3 = -1;
			String tmp = html;
			while (true) {
				index = tmp.toLowerCase().indexOf("src");
				if (index==-1) break;
				
				index2 = tmp.indexOf("\"",index);
				if (index2==-1) break;
				
				index3 = tmp.indexOf("\"",index2+1);
				if (index3==-1) break;
				
				String url = tmp.substring(index2+1,index3);
				if (!url.toLowerCase().startsWith("http")) {
					// This local root holds host plus path and shadows the field; cutting at the
					// last slash leaves the page's folder.
					String root = file.getURL().getHost() + file.getURL().getPath();
					int index4 = root.lastIndexOf('/');
					
					if (index4!=-1) {
						root = root.substring(0,index4);
					}
					
					url = url.startsWith("/") ? "http://" + file.getURL().getHost() + url : "http://" + root + "/" +  url;
				}
				
				if (url.toLowerCase().endsWith(".jpg") || 
						url.toLowerCase().endsWith(".jps") || 
						url.toLowerCase().endsWith(".mpo")) {
					
					UniFile f = new UniFile(url);
					if (!imageList.contains(f))
						imageList.add(f);
				}

				// Continuing from the closing quote always moves forward, since it lies past the
				// "src" just found, so the scan ends.
				tmp = tmp.substring(index3);
			}
			
		} catch (IOException ex) {
			return new UniFile[0];
		}
		
		UniFile[] result = new UniFile[imageList.size()];
		for (int i=0;i<imageList.size();i++) {
			result[i] = (UniFile)imageList.get(i);
		}
		
		return result;
	}

	public IconSizeEnum getThumbnailSize() {
		return thumbnailSize;
	}

	
	/**
	 * Used to fill the list item by item, as in container mode; items already present are ignored.
	 */
	public void addToList(FileItem item) {
		if (first) {
			getViewport().setView(list);
			list.addListSelectionListener(this);
			first=false;
		}
		if (!list.contains(item))
			list.addToList(item);
	}
	
	public FocusList getList() {
		return list;
	}

	public boolean isFile(UniFile file) {
		return file != null && file.exists() && file.isFile();
	}

	public boolean isDirectory(File file) {
		return file != null && file.exists() && file.isDirectory();
	}

	/**
	 * The extension is the upper-cased text after the last dot, so "photo.Jpg" gives JPG; a name
	 * without a dot is compared as a whole, so "README" is tested as README.
	 */
	public boolean hasCorrectExt(UniFile file) {
		String ext = file.getName().toUpperCase();
		int index = ext.lastIndexOf(".");
		if (index != -1 && index < ext.length()) {
			ext = ext.substring(index + 1);
		}
		
		return fileTypes == null || fileTypes.containsKey(ext);
	}

	/**
	 * Drops the last separator-delimited segment until the path exists: with only C:\\a present,
	 * C:\\a\\b\\c becomes C:\\a\\b and then C:\\a. When no separator is left the remainder is
	 * returned even if missing, and callers fall back to a default directory.
	 */
	public String getLegalPath(String candidate) {
		while (!new File(candidate).exists()) {
			int index = candidate.lastIndexOf(File.separator);
			if(index == -1) break;
			candidate = candidate.substring(0, index);
		}
		return candidate;
	}

	
	
	

	/* Select new file */
	public void setSelectedItems(FileItem[] f) {
		//Check
		if (f==null) {
			// Clearing this way sends no DESELECTED events for the old items.
			selectedFileItems = null;
			return;
		}
		// Deselect old
		if (this.selectedFileItems!=null) {
			// Every old item gets DESELECTED before any new item gets SELECTED, including items
			// that stay selected.
			for (int i=0;i<selectedFileItems.length;i++) {
				sendItemEvent(ItemEvent.DESELECTED,selectedFileItems[i]);
			}
		}
		// Select new
		selectedFileItems=f;

		for (int i=0;i<selectedFileItems.length;i++) {
			FileItem currentFileItem=f[i];
			if (currentFileItem==null||				// if a file has been deleted
				currentFileItem.getFile()==null||	// if a file has been deleted
				!(currentFileItem.getFile().isFile()||!filesOnly))	// only files allowed and file= directory
				continue;

			currentFileItem.setSelected(true, false);
			currentFileItem.setVisible(false);
			currentFileItem.setVisible(true);
			
			sendItemEvent(ItemEvent.SELECTED,f[i]);
		}
		
		// The preview goes to the last array element, which for a range is the lowest row in the
		// list, even if the filter above skipped it.
		if (selectedFileItems.length>0) {
			showPreview(f[f.length-1]);
		}
	}
	
	
	
	
	/**
	 * With no selection the index is -1 and the first row is returned; past the last row the
	 * lookup throws and null is returned.
	 */
	public UniFile getNextFile() {
		try {
			return ((FileItem)list.getModel().getElementAt(list.getSelectedIndex()+1)).getFile();
		} catch (Exception ex) {
			return null;
		}
	}
	


	public FileItem getSelectedItem() {
		if (selectedFileItems==null) {
			return null;
		} else if (selectedFileItems.length==0) {
			return null;
		} else {
			return selectedFileItems[0];
		}
	}

	public FileItem[] getSelectedItems() {
		return selectedFileItems;
	}
	

	
	
	
	/**
	 * Records the directory in the history first; a selection is required, since getSelectedItem
	 * returns null without one.
	 */
	public UniFile getSelectedFile() {
		storeDirectory();		
		return getSelectedItem().getFile();
	}

	public Object[] getSelectedObjects() {
		return selectedFileItems;
	}

	
	
	
	
	
	
	/**
	 * Picks the first free name among root plus "newfolder", "newfolder(2)", "newfolder(3)" and so
	 * on, creates it, reloads without thumbnails, then on a later event-thread turn finds the new
	 * folder's row and starts inline rename. With newfolder and newfolder(2) present, newfolder(3)
	 * is created.
	 */
	public void createNewFolder() {

 		String newName =File.separator+ "newfolder";
 		String suffix = "";
 		int i = 2;
		while((new File(root+newName+suffix)).exists()) {
 			suffix = "("+Integer.toString(i++)+")";
 		}
 		
 		String tot = newName + suffix;
 		

		final File dir = new File(root +tot);
		dir.mkdir();
		// Update the folder list without loading thumbnails.
		updateDirectory(false);
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ListModel model=list.getModel();
				for (int i=0;i<model.getSize();i++) {
					FileItem tmp = (FileItem)model.getElementAt(i);
					if (tmp.file.getAbsolutePath().equals(dir.getAbsolutePath())) {
						rename(tmp);
						break;
					}
					
				}
			}
		});
		
 	}

	/**
	 * Enters rename mode: disabled blocks hover, previews, popup and drag selection, the list and
	 * scroll bars are disabled, and the editor gets the current name. The repaint lets paint place
	 * the editor over the selected row.
	 */
	public void rename(FileItem item) {
		disabled = true;
		renameField.setVisible(true);
		this.renameFile = item;

		list.setSelectedValue(item, true);
		
		renameField.setOpaque(true);
		renameField.setBackground(Color.white);
		list.setEnabled(false);
		getVerticalScrollBar().setEnabled(false);
		getHorizontalScrollBar().setEnabled(false);
		renameField.requestFocus();
		renameField.requestFocusInWindow();
		renameField.setText(item.file.getName());
		repaint();

	}

	/**
	 * While renaming, the editor sits at the selected cell's origin plus the name rectangle's x
	 * and the list offset, 4 pixels lower, with the name rectangle's width and 12 extra pixels of
	 * height; it relies on rename having selected the item.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (disabled) {
			FileItem item = (FileItem) list.getSelectedValue();
			Rectangle r = item.getNameRect();
			Point p = list.indexToLocation(list.getSelectedIndex());
			Rectangle r2 = list.getBounds();
			renameField.setLocation(p.x + r.x + r2.x, p.y + r2.y + 4);
			renameField.setSize(r.width, r.height + 12);
		}
	}
	
	/**
	 * Waits until a selection gesture ends, then passes all selected rows to setSelectedItems.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		Object[] o = list.getSelectedValues();
		FileItem[] tmp = new FileItem[o.length];
		for (int i=0;i<o.length;i++) {
			tmp[i] = (FileItem)o[i];
		}
		setSelectedItems(tmp);
	}
	
	
	public void mouseClicked(MouseEvent e) { 
	}
	/**
	 * Hover highlight and preview follow the pointer unless the popup is open or a rename is in
	 * progress.
	 */
	public void mouseEntered(MouseEvent e) {
		if (!rightClickMenu.isShowing()&&!disabled) {
			int hoverIndex = list.locationToIndex(e.getPoint());
			list.setHoverIndex(hoverIndex);
			showPreview(list.getModel().getElementAt(hoverIndex));
		}
	}
	public void mouseExited(MouseEvent e){
		// Leaving the list clears the hover row and the preview under the same conditions.
		if (e.getClickCount()==0&&!rightClickMenu.isShowing() && !disabled) {
			list.setHoverIndex(-1);
			clearPreview();
		}
	}
		
	public void mousePressed(MouseEvent e) { 
		if (rightClickMenu.isShowing() && !disabled) {
			rightClickMenu.setVisible(false);
		}
		// Both press and release check for the popup trigger, since platforms report it on
		// different events.
		checkPopUp(e); 
	}
		
	public void mouseReleased(MouseEvent e) {
		checkPopUp(e);
		// A double left click opens a directory, or the //ROOT entry, by reloading with it as
		// root; on a file it opens the hover row, which mouseMoved keeps at the item under the
		// pointer.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1 && !rightClickMenu.isShowing() && !disabled) {
			int index = list.locationToIndex(e.getPoint());
			FileItem item = (FileItem) list.getModel().getElementAt(index);

			if (item != null && item.getFile() != null && (item.getFile().isDirectory() || item.getFile().getAbsolutePath().equals("\\\\ROOT"))) {
				root = item.getFile().getAbsolutePath();
				list.clearSelection();
				updateDirectory(true);
			} else if (item != null && item.getFile() != null && item.getFile().isFile() ) {
				openItem(list.getHoverIndex(),BrowserActionEventType.OPEN_IMEDIATELY);
			}
		}
	}
	
	
	/**
	 * The hover index is moved to the clicked row so popupMenuWillBecomeVisible and the menu
	 * actions work on it.
	 */
	private void checkPopUp(MouseEvent e) {
		if( e.isPopupTrigger() && !disabled && menuIsEnabled) {
				int index = list.locationToIndex(e.getPoint());
				list.setHoverIndex(index);
			rightClickMenu.show(list, e.getX(), e.getY());
		}
	}
	
	
	
	/**
	 * Adds the row under the pointer to the selection unless it is already selected. With rows 2
	 * and 3 selected, dragging over 5 gives 2, 3, 5, and dragging back over 3 changes nothing;
	 * rows skipped between two drag events are not added.
	 */
	public void mouseDragged(MouseEvent e) {
		if (!rightClickMenu.isShowing()&&!disabled) {
			int hoverIndex = list.locationToIndex(e.getPoint());
			int[] indices = list.getSelectedIndices();
			int[] newIndices = new int[indices.length+1];
			for(int i=0;i<indices.length;i++){
				newIndices[i] = indices[i];
				if(indices[i]==hoverIndex) return;
			}
			newIndices[indices.length]=hoverIndex;
			list.setSelectedIndices(newIndices);
		}
	}
	public void mouseMoved(MouseEvent e) {
		if (!rightClickMenu.isShowing()&&!disabled) {
			int hoverIndex = list.locationToIndex(e.getPoint());
			list.setHoverIndex(hoverIndex);
			showPreview(list.getModel().getElementAt(hoverIndex));
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	/**
	 * Open is enabled for images and directories, edit and load left/right only for images, redo
	 * when Utility.canRedo accepts the file.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		FileItem temp = (FileItem) list.getModel().getElementAt(list.getHoverIndex());
		boolean hasFile = temp != null && temp.isImage();
		boolean file = temp != null && temp.getFile().isDirectory();
		boolean frameWasClosed = temp != null && Utility.canRedo(temp.getFile());
		openImage.setEnabled( file || hasFile);
		editImage.setEnabled( hasFile);
		loadLeftImage.setEnabled( hasFile);
		loadRightImage.setEnabled( hasFile);
		redoImage.setEnabled( frameWasClosed );
	}
	
	/**
	 * Selects the row, sends an OPEN event for it, then records the directory in the history.
	 */
	public void openItem(int nr,BrowserActionEventType type) {
		list.setSelectedIndex(nr);
		sendFileMenuEvent(BrowserActionEventType.OPEN);
		storeDirectory();
	}
	
	/**
	 * Load left and right send the hover row's file directly; the other entries first select the
	 * hover row so the event carries the selected file.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(openImage)) {	
			openItem(list.getHoverIndex(),BrowserActionEventType.OPEN_IMEDIATELY);
		} else if (e.getSource().equals(editImage)) {
			list.setSelectedIndex(list.getHoverIndex());
			sendFileMenuEvent(BrowserActionEventType.EDIT);
		} else if (e.getSource().equals(redoImage)) {
			list.setSelectedIndex(list.getHoverIndex());
			sendFileMenuEvent(BrowserActionEventType.REDOIMAGE);
		} else if (e.getSource().equals(loadLeftImage)) {
			sendFileMenuEvent(BrowserActionEventType.LOADLEFT,list.getHoverIndex());
		} else if (e.getSource().equals(loadRightImage)) {
			sendFileMenuEvent(BrowserActionEventType.LOADRIGHT,list.getHoverIndex());
		}  else if (e.getSource().equals(splitToggle)) { 
			sendFileMenuEvent(BrowserActionEventType.SPLIT);
		}  else if (e.getSource().equals(ascending)) {
			comparator.setOrder(ascending.isSelected());
			updateDirectory(true);
		}  else if (e.getSource().equals(newFolder)) {
			createNewFolder();
		}   else if (e.getSource().equals(refreshMenuItem)) {
			
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Runs on the event thread, so refreshBrowser applies its list changes at once rather
			// than queueing them.
			refreshBrowser();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
        } else if ( e.getSource().equals(delete)) { 
            deleteSelectedFiles();
        } else if ( e.getSource().equals(rename)) {
			list.setSelectedIndex(list.getHoverIndex());
			rename( (FileItem) list.getSelectedValue());
		} else if ( e.getSource().equals(renameJPGJPS)) {
			swapJPGJPS(list.getItemAt(list.getHoverIndex()));
		}
	}
	
	
	
	
	// Adds new and changed images of the current directory and drops vanished ones
	final synchronized void refreshBrowser() {
		if ((thumbNailThread==null || !thumbNailThread.isAlive()) && isDisplayable()) {
			
			if(!(new UniFile(root)).isLocal()) {
				return;
			}

			synchronized (sync) {

				// Same fallback as updateDirectory, but the combo is left untouched.
				root = getLegalPath(root);
			
				File tmp = new File(root);
				if (!tmp.exists()) {
					tmp= (File)fsv.getDefaultDirectory();
					root = tmp.getAbsolutePath();
				}
	
				File[] files = fsv.getFiles(tmp,true);
				
				// Sort and separate
				Arrays.sort( files, comparator );
				// Both names refer to the list returned by getList().
				ArrayList updatedList = this.list.getList();
				
				ArrayList filesAlreadyLoaded = updatedList;
				ArrayList newArrayList = new ArrayList();
				final ArrayList removedItems = new ArrayList();

				// For the drive listing and in container mode nothing is added or removed, though
				// an empty loader still starts below.
				if (root.equals("\\")|| isContainer)  {
					
				} else {
					for (int i=0;i<filesAlreadyLoaded.size();i++) {
						FileItem item = (FileItem)filesAlreadyLoaded.get(i);
						// Vanished items are queued for removal; images whose file changed lose
						// their cached thumbnail and are queued for reloading.
						if (!item.exists()) {
							removedItems.add(item);
						}else if (item.hasChanged() && item.isImage()) {
							FileCacher.removeOld(item.getFile());
							newArrayList.add(item);
						}
					}
		
					// Only images missing from the list are added, tested with Utility.isImage
					// rather than hasCorrectExt.
					for (int i=0;i<files.length;i++) {
						UniFile file = new UniFile(files[i]);
						
						boolean contains=false;
						for (int j=0;j<updatedList.size();j++) {
							if (((FileItem)updatedList.get(j)).getFile().equals(file)) {
								contains=true;
								break;
							}
						}
						
						if (!contains && Utility.isImage(file)) {
							newArrayList.add(new FileItem(file,false,getThumbnailSize()));
						}
					}
				}
				
				// List changes happen on the event thread: directly for the Refresh menu path,
				// queued when called by the poller.
				Runnable listUpdate = new Runnable() {
					public void run() {
						for (int i=0;i<removedItems.size();i++) {
							list.removeFromList((FileItem)removedItems.get(i));
						}
						for (int i=0;i<newArrayList.size();i++) {
							FileItem newItem = (FileItem)newArrayList.get(i);
							if (!list.contains(newItem)) {
								list.addToList(newItem);
							}
						}
					}
				};
				if (SwingUtilities.isEventDispatchThread()) {
					listUpdate.run();
				} else {
					SwingUtilities.invokeLater(listUpdate);
				}
					
				
				list.repaint();
		
				// Waits, without a limit, until the previous loader ends so the new one does not
				// overlap it.
				if (thumbNailThread!=null) {
					while (thumbNailThread.isAlive()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
						}
					}
				}
				
				final ArrayList newList = newArrayList;
				// Reloads each changed or new item except the back entry, repainting after each
				// one.
				thumbNailThread = new Thread() {
					public void run() {
						stopThread=false;
						for (int i=0;i<newList.size() && !stopThread;i++) {
							FileItem item = (FileItem)newList.get(i);
							if (!item.isBack()) {
								item.refresh();
								listRepaint.invokeLater();
							}
						}
					}
				};
				thumbNailThread.setDaemon(true);
				thumbNailThread.setPriority(Thread.MIN_PRIORITY);
				thumbNailThread.start();
			}
		}
	}
	
	
	/**
	 * Swaps the last three characters between "jps" and "jpg": C:\\p\\a.jps becomes C:\\p\\a.jpg.
	 * The test is case-sensitive, so a.JPG keeps its path. On success the item takes the new file
	 * and reloads its thumbnail; on failure a message is printed.
	 */
	public void swapJPGJPS(FileItem item) {
		if (item == null)
			return;
		
		UniFile o = item.getFile();
		UniFile n = null;
		String nn = o.getAbsolutePath();

		if (nn != null && nn.trim().endsWith(".jps"))
			nn = nn.substring(0, nn.length() - 3) + "jpg";
		else if (nn != null && nn.trim().endsWith(".jpg"))
			nn = nn.substring(0, nn.length() - 3) + "jps";

		n = new UniFile(nn);

		if (o.renameTo(n)) {
			item.setFile(n);
			item.updateUI();
			item.loadImage();
			list.repaint();
		} else {
			System.out.println("Failed.....");
		}

	}	
	
        /**
         * The combo index is set only when it differs, because setting it fires itemStateChanged,
         * which calls back in here; on that nested call the index already matches.
         */
        public void setThumbnailSize(IconSizeEnum size) { 
        	ListModel model = list.getModel();
            thumbnailSize=size;
            int index = getComboIndexForThumbnailSize(size);
            if (index!=sizeCombo.getSelectedIndex()) {
            	sizeCombo.setSelectedIndex(index);
            }
            // Normal mode reloads from disk at the new size; container mode rescales and reloads
            // the existing items on the calling thread, then resets the list data.
            if (!isContainer) {
            	updateDirectory(true);
			} else{
				ArrayList list = new ArrayList();
				for (int i=0,l=model.getSize();i<l;i++) {
					Object o = model.getElementAt(i);
					if (o instanceof FileItem) {
						((FileItem)o).setZoom(size);
						((FileItem)o).loadImage();
						list.add(o);
					}
				}
				this.list.setListData(list);
				this.list.repaint();
			}
        }

        /**
         * A size missing from the combo maps to index 0, the small entry.
         */
        private int getComboIndexForThumbnailSize(IconSizeEnum ise) {
        	int count = sizeCombo.getItemCount();
        	for(int i=0;i<count;i++) {
        		if(((GVContainerObject)sizeCombo.getItemAt(i)).getValue().equals(ise)) {
        			return i;
        		}
        	}
			return 0;
		}

		/**
		 * Saves root under propertyKey, then inserts it into the stored history unless it is
		 * already the first entry. The combo model is rebuilt with the browser's item listener
		 * detached so setting the model and selection does not trigger navigation.
		 */
		private void storeDirectory() {
			if (propertyKey != null) {
				Property.set(propertyKey, root);
			}

			// If stored path equals previous stored path leave this arena
			if (history != null && history.length > 0 && history[0].equals(root)) {
				return;
			} else {
				Property.insertIntoArray("ImageFilebrowserHistory", root);
				this.history = Property.getArray("ImageFilebrowserHistory");
				directoryCombo.removeItemListener(this);
				directoryCombo.setModel(new DefaultComboBoxModel(this.history));
				directoryCombo.setSelectedItem(root);
				directoryCombo.addItemListener(this);
				directoryCombo.removeMouseListener(this);
				directoryCombo.addMouseListener(this);

			}
		}
		
		
		
		public void keyPressed(KeyEvent e) {
		}
		/**
		 * Del clicks the delete menu item, reaching deleteSelectedFiles through actionPerformed;
		 * F2 renames the hover row, or the selection when nothing is hovered. Enter sends an OPEN
		 * event per file when several rows are selected; with one row it enters a directory or
		 * opens the file.
		 */
		public void keyReleased(KeyEvent e) {

        	if ( e.getKeyCode() == KeyEvent.VK_DELETE && 
                	 menuIsEnabled) 
 			{
            	delete.doClick();
        	} 
        	else if ( e.getKeyCode() == KeyEvent.VK_F2 && 
              	 	  menuIsEnabled ) 
        	{
          		int hover = list.getHoverIndex();
          		FileItem item = (FileItem)(hover != -1 ? list.getModel().getElementAt(hover) : list.getSelectedValue());
          		if (item != null) {
          			rename(item);
          		}
        	}
			else if (e.getKeyCode()==KeyEvent.VK_ENTER) {
				
				Object[] objs = list.getSelectedValues();
				if (objs.length>1) {//Jos useampi kuin yksi valittuna
					for (int i=0;i<objs.length;i++) { //niin opetaan kaikki samalla kertaa
						BrowserActionEvent event = new BrowserActionEvent(this,BrowserActionEventType.OPEN,null);
						if (list.getSelectedValue()!=null) {
							event.setFile(((FileItem)objs[i]).file);
						}
						Iterator it = fileMenuListeners.iterator();
						while (it.hasNext()) {
							FileMenuListener ls = (FileMenuListener)it.next();
							if (ls!=null) {
								ls.fileMenuClicked(event);
							}
						}
					}
				} else {
					FileItem item = (FileItem) list.getModel().getElementAt(list.getSelectedIndex());
					if (item!=null) {
						UniFile file = item.file;
						if (file!=null && file.isDirectory()) {
							// Reloads through invokeLater, since the path differs from root.
							setDirectory(file.getAbsolutePath(),true);
						} else if (file!=null)
							openItem(list.getSelectedIndex(),BrowserActionEventType.OPEN_IMEDIATELY);
					}
				}
			}
		}
		public void keyTyped(KeyEvent e) {}
		
	
		/**
		 * The event carries the selected file, or no file when nothing is selected.
		 */
		protected void sendFileMenuEvent(BrowserActionEventType type) {

			BrowserActionEvent event = new BrowserActionEvent(this,type,null);
			if (list.getSelectedValue()!=null) {
				event.setFile(((FileItem)list.getSelectedValue()).file);
			}
			
			Iterator it = fileMenuListeners.iterator();
			while (it.hasNext()) {
				FileMenuListener ls = (FileMenuListener)it.next();
				if (ls!=null) {
					ls.fileMenuClicked(event);
				}
			}
		}
		
		/**
		 * Uses the file of the given row instead of the selection; the index must name an existing
		 * row.
		 */
		protected void sendFileMenuEvent(BrowserActionEventType type, int i) {

			BrowserActionEvent event = new BrowserActionEvent(this,type,null);
			event.setFile( list.getItemAt( i ).file );
			Iterator it = fileMenuListeners.iterator();
			while (it.hasNext()) {
				FileMenuListener ls = (FileMenuListener)it.next();
				if (ls!=null) {
					ls.fileMenuClicked(event);
				}
			}
		}
		
		public void addFileMenuListener(FileMenuListener ls) {
			fileMenuListeners.add(ls);
		}
		
		public void removeFileMenuListener(FileMenuListener ls) {
			fileMenuListeners.remove(ls);
		}
		
		
		
		
		
		
		
		
		
		/**
		 * The parameter named SELECTED carries the state change, SELECTED or DESELECTED, and the
		 * event id is 0.
		 */
		private void sendItemEvent(int SELECTED,FileItem item) {
			ItemEvent event = new ItemEvent(this,0,item,SELECTED);
			Iterator it = itemListeners.iterator();
			while (it.hasNext()) {
				ItemListener ls = (ItemListener)it.next();
				if (ls!=null) {
					ls.itemStateChanged(event);
				}
			}
		}
		
		public void addItemListener(ItemListener ls) {
			itemListeners.add(ls);
		}
		
		public void removeItemListener(ItemListener ls) {
			itemListeners.remove(ls);
		}
		
		
		/**
		 * listRepaint callbacks repaint the list; previewInvokation callbacks show the file they
		 * carry, or clear the preview when the data is null.
		 */
		public void delayedEvent(DelayedEvent e) {
			if (e.getSource().equals(listRepaint)) {
				list.repaint();
			} else if (e.getSource().equals(previewInvokation)) {
				if (previewPanel!=null) {
					if (e.getData() == null) {
						previewPanel.clearPreview();
					} else {
						previewPanel.showPreview((UniFile)e.getData());
					}
				}
			}
		}
		
		
		public void itemStateChanged(ItemEvent e) {
			// The combo navigates only to an existing directory different from root, which ignores
			// the selection updateDirectory makes itself.
			if (e.getSource().equals(directoryCombo) && e.getStateChange()==ItemEvent.SELECTED) {
				
				String selection = (String)directoryCombo.getSelectedItem();
				if (selection!=null) {
        		    UniFile f = new UniFile(selection);
					if (f.exists() && f.isDirectory() && !f.equals(new UniFile(root))) 
						setDirectory(selection, true);
				}
			} else if (e.getStateChange()==ItemEvent.SELECTED) {
				
				Object item = e.getSource();
				// A group fires DESELECTED for the old radio and SELECTED for the new one; only
				// SELECTED is handled, so each change reloads once. Codes 0 date, 1 size, 2 name,
				// 3 extension match the constructor.
				if (item.equals(sortByDate) || item.equals(sortByName) || item.equals(sortBySize) || item.equals(sortByExt)) {
					
					comparator.setOrder(ascending.isSelected());
					
					if (sortByDate.isSelected()) {
						comparator.sortBy(0);
					} else if (sortByName.isSelected()) {
						comparator.sortBy(2);
					} else if (sortBySize.isSelected()) {
						comparator.sortBy(1);
					} else if (sortByExt.isSelected()) {
						comparator.sortBy(3);
					}
					updateDirectory(true);
				} else if (item.equals(thumbnailSmall) || item.equals(thumbnailMedium) || item.equals(thumbnailLarge)) {
					if (thumbnailSmall.isSelected()) {
						setThumbnailSize(IconSizeEnum.SMALL);
					} else if (thumbnailMedium.isSelected()) {
						setThumbnailSize(IconSizeEnum.MEDIUM);
					} else if (thumbnailLarge.isSelected()) {
						setThumbnailSize(IconSizeEnum.LARGE);
					}
				} else if (item.equals(sizeCombo)) {
					setThumbnailSize((IconSizeEnum)(((GVContainerObject)sizeCombo.getSelectedItem()).getValue()));
				}
			}
		}
		public boolean keysDisabled() {
			return disabled;
		}
		
		public String getDirectory() {
			return root;
		}
		
		/**
		 * One selected row: asks with the file name and icon, deletes, reloads and reselects the
		 * same index so the next row takes its place. Several rows: asks with a general question,
		 * deletes each, reloads, then selects the hover row.
		 */
		public void deleteSelectedFiles() {
			Object[] files = list.getSelectedValues();
			if (files.length == 1){
				 
				int index = list.getSelectedIndex();

				final UniFile file = ((( (FileItem) list.getModel().getElementAt(index))).file);

				String filename = file.getName();
				
				GVOkCancelDialog d = new GVOkCancelDialog(
						Lang.get("Deletefiletitle"), 
						Lang.get("Deletefilequestion",filename),
						Lang.get("Cantbeundone"), 
						Lang.get("Yes"), 
						Lang.get("No"));
				
				d.setIcon( ( (FileItem) list.getModel().getElementAt(index)).getIcon());
				
				int opt = d.showDialog();
				if (opt == JOptionPane.OK_OPTION) {
					file.delete();
					updateDirectory(true);
					list.setSelectedIndex(index);
				}
			} else if (files.length > 1) {
				GVOkCancelDialog d = new GVOkCancelDialog(
						Lang.get("Deletefiletitle"), 
						Lang.get("Deletefilesquestion"),
						Lang.get("Cantbeundone"), 
						Lang.get("Yes"), 
						Lang.get("No"));
				
				int index = list.getHoverIndex();
								
				int opt = d.showDialog();
				if (opt == JOptionPane.OK_OPTION) {
					for(int i=0;i<files.length;i++){
						((FileItem)files[i]).file.delete();	
					}
					updateDirectory(true);
				}
				list.setSelectedIndex(index);
			}
			
		}
		
		/**
		 * Hides or shows the directory combo together with the browser, wherever it was placed.
		 */
		public void setVisible(boolean value) {
			super.setVisible(value);
			directoryCombo.setVisible(value);
		}
		
		/**
		 * Removes rows from the list only; no file is touched.
		 */
		public void removeSelectedItems() {
			FileItem[] items = getSelectedItems();
			for (int i=0;i<items.length;i++) {
				list.removeFromList(items[i]);
			}
			list.clearSelection();
		}
		public FileItem[] getItems() {
			return list.getItems();
		}
		
		

		public void setPreviewPanel(GVPreviewPanel p) {
			previewPanel=p;
		}
		
		/**
		 * Last item queued for preview; showPreview skips it so moving within one row does not
		 * queue it again.
		 */
		FileItem previous = null;
		
		private void showPreview(Object item) {
			if (  previewPanel != null && 
				  item != null && item instanceof FileItem && !item.equals(previous)) {
				previous=(FileItem)item;
				previewInvokation.invokeLater(((FileItem)item).file);
			}
		}
		
		/**
		 * Previews wait 1000 ms so quick pointer movement does not load every hovered image.
		 */
		DelayedInvokation previewInvokation = new DelayedInvokation(this,1000);
		private void clearPreview() {												
			if (previewPanel != null) 
				previewInvokation.invokeLater(null);
		}

		public void setMenuEnabled(boolean menuIsEnabled) {
			this.menuIsEnabled = menuIsEnabled;
		}

		public String getRoot() {
			return root;
		}

		/**
		 * Selection takes effect at the next updateDirectory, or at setDirectory when root stays
		 * the same.
		 */
		public void setSelectedFile(UniFile file) {
			fileToBeSelected = file;
		}

		/**
		 * Selects the image whose last-modified time is closest to toFind's, skipping toFind
		 * itself; a difference must be below 999999999 ms to count and ties keep the earlier row.
		 * With toFind at 1000 and images at 400 and 1500, the differences are 600 and 500, so the
		 * second wins.
		 */
		public void findBestMatch(UniFile toFind) {
			int size = list.getModel().getSize();
			long diff = 999999999;
			int bestMatch = -1;
			for (int i=0;i<size;i++) {
				UniFile file = ((FileItem)list.getModel().getElementAt(i)).getFile();
				if (file.equals(toFind)) continue;
			
				if (Utility.isImage(file)) {
					if (Math.abs(file.lastModified() - toFind.lastModified()) < diff) {
						diff = Math.abs(file.lastModified() - toFind.lastModified());
						bestMatch = i;
					}
				}
			}
			if (bestMatch!=-1) {
				list.setSelectedIndex(bestMatch);
				repaint();
			}
		}

		/**
		 * Sends one MERGEPAIR event carrying both files, left as the first file and right as the
		 * second.
		 */
		public void sendDoubleEvent(UniFile imageL, UniFile imageR) {
			BrowserActionEvent event = new BrowserActionEvent(this,BrowserActionEventType.MERGEPAIR,null);
			event.setFile(imageL);
			event.setSecondFile(imageR);
			
			Iterator it = fileMenuListeners.iterator();
			while (it.hasNext()) {
				FileMenuListener ls = (FileMenuListener)it.next();
				if (ls!=null) {
					ls.fileMenuClicked(event);
				}
			}
		}

		public void setPropertyKey(String key) {
			this.propertyKey=key;
		}
		
		/**
		 * Prefers the path stored under propertyKey and otherwise returns the first history entry
		 * in the combo.
		 */
		public String getMainStoredPath() {
			String path = Property.get(propertyKey);
			return path == null ? (String)directoryCombo.getItemAt(0) : (String)path;
		}


		public int getFileCount() {
			return list.getModel().getSize();
		}

		public int getSelectedIndex() {
			return list.getSelectedIndex();
		}

		public int getFirstImageIndex() {
			return list.getFirstImageIndex();
		}
		public int getNextImageIndex() {
			return list.getNextImageIndex();
		}

		public FileItem getSelectedValue() {
			return (FileItem)list.getSelectedValue();
		}

		/**
		 * Unlike getSelectedFile, leaves the history untouched; a selection is required.
		 */
		public UniFile getSelectedFile2() {
			return ((FileItem)list.getSelectedValue()).getFile();
		}

}
