/*
 * Shows a dialog that copies files from a source directory into a destination path built from a
 * base folder plus optional date, extra-name and left/right subfolders. showDialog reloads saved
 * settings, wires the listeners and opens the dialog. Each source change stops the shared
 * DirParser and starts a background scan, and a second thread refreshes the file count and
 * first/last dates once a second until the scan finishes. The destination label is recomputed
 * whenever a related control changes. The copy button passes the scanned list and that label's
 * path to FileCopy. The panel is a singleton that is rebuilt when the language changes.
 */
package com.torvira.stereomerger.panels;

import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVPathLabel;
import com.torvira.gui.GVRadioButton;
import com.torvira.gui.GVTextField;
import com.torvira.gui.GVTitle;
import com.torvira.gui.Line;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SMCheckBox;
import com.torvira.gui.SMDirectoryComboBox;
import com.torvira.io.UniFile;
import com.torvira.stereomerger.gui.GVBrowseButton;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.util.Advert;
import com.torvira.util.DateChecker;
import com.torvira.util.DirParser;
import com.torvira.util.FileCopy;
import com.torvira.util.Utility;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CopyPanel extends GVPanel implements FocusListener, KeyListener, ItemListener, ChangeListener, ActionListener
{
	/**
	 * Wraps this panel. It is made non-modal at the end of the constructor, and its screen
	 * position is saved under DIALOGPROPERTY on every button action.
	 */
	final GVCleanDialog dialog = new GVCleanDialog(this, Lang.get("Copyfiles"), new GVButton[0]);
	
	GVTitle title = new GVTitle(Images.get("COPYPANELTITLE"), Lang.get("Copyfiles"));

	GVButton copy = new GVButton("  " + Lang.get("Copy") + "  ");
	GVButton cancel = new GVButton("  " + Lang.get("Cancel") + "  ");
	
	SMCheckBox keepStructure = new SMCheckBox(Lang.get("Keepdirectorystructure"));
	SMCheckBox overWrite = new SMCheckBox(Lang.get("Overwriteduplicatefilenames"));
	SMCheckBox onlyThese = new SMCheckBox(Lang.get("Copyonlytheseextension"));
	SMCheckBox extFolder = new SMCheckBox(Lang.get("Splitexttofolder"));
	
	// -------- date folder -------------------------------------
	final SMButtonGroup dayGroup = new SMButtonGroup();
	/**
	 * The dayGroup choice sets the date prefix of the first-level subfolder in
	 * updateDestinationPath. noDay gives no date, leaving only the extra name, if one is set.
	 */
	final GVRadioButton today = new GVRadioButton(Lang.get("Subfolderwithcurrentdate"), "today");
	final GVRadioButton lastDay = new GVRadioButton(Lang.get("Subfolderwithdateoflastfile"), "lastday");
	final GVRadioButton firstDay = new GVRadioButton(Lang.get("Subfolderwithdateoffirstfile"), "firstday");
	final GVRadioButton noDay = new GVRadioButton(Lang.get("Nodate"), "noday");
	final SMCheckBox bcDateFolder = new SMCheckBox(Lang.get("Datetitlefolder"));
	/**
	 * These labels show the date each radio choice would produce. They are filled by
	 * updateFileAmountAndDates and updateNumbers, and show NA when the source is not a directory.
	 */
	final GVLabel todayLabel = new GVLabel("");
	final GVLabel lastDayLabel = new GVLabel("");
	final GVLabel firstDayLabel = new GVLabel("");
	 
	 // ---------- L and R folder -------------------------------------------
	 
	 final SMButtonGroup lrnGroup = new SMButtonGroup();
	 /**
	  * The second argument is the localized left/right word. updateDestinationPath lower-cases
	  * lrnGroup.getSelectedItem() to name the stereo subfolder.
	  */
	 final GVRadioButton left = new GVRadioButton(Lang.get("Subfolder") + " " + File.separator + Lang.get("left"), Lang.get("left"));
	 final GVRadioButton right = new GVRadioButton(Lang.get("Subfolder") + " " + File.separator + Lang.get("right"), Lang.get("right"));
	 
	 final SMCheckBox bcStereoSepFolder = new SMCheckBox(Lang.get("Stereosepfolder"));

	GVTextField extraName = new GVTextField("");
	GVPathLabel destPath = new GVPathLabel("");
	GVPathLabel sourcePath = new GVPathLabel("");
	GVTextField extensions = new GVTextField("");
	SMDirectoryComboBox source = new SMDirectoryComboBox();
	SMDirectoryComboBox dest = new SMDirectoryComboBox();
	GVBrowseButton dstBrowse = new GVBrowseButton(Lang.get("Choosedest"), dest, true, true);
	GVBrowseButton srcBrowse = new GVBrowseButton(Lang.get("Choosesource"), source, true, true);
	
	GVLabel questionLabel = new GVLabel("-----------------------");
	
	/**
	 * Records the language in use when the singleton was built. It is declared before theInstance
	 * so it is set first. getInstance compares against it to decide whether to rebuild.
	 */
	static String language = Lang.getLanguage();
	static CopyPanel theInstance = new CopyPanel();
	/**
	 * Shared by the scan thread, the counter thread and the Swing handlers. stop() cancels a
	 * running scan, and reset() clears the previous results.
	 */
	DirParser dirParser = new DirParser();
	
	private final static String DIALOGPROPERTY = "CopyDialogPosition";
	
	GVPanel stereoSepPanel = new GVPanel();
	GVPanel datePanel;
	
	Thread fileThread;
	
	/**
	 * Only builds the layout. Apart from the two folder checkboxes, listeners are attached later
	 * in showDialog.
	 */
	private CopyPanel()
	{
		super();
		
		this.setOpaque(true);
		this.setBorder(new EmptyBorder(14, 20, 20, 20));
		this.setGradientBackground(true);
		
		bcStereoSepFolder.addActionListener(this);
		bcDateFolder.addActionListener(this);
		
		initPathField(destPath);
		initPathField(sourcePath);
		
		extraName.setEditable(true);
		extraName.setMaxNumberOfCharacter(25);
		extensions.setEditable(true);
		source.setSize("WWWWWWWWWWWWWWWWWWWWWWWWW");
		dest.setSize("WWWWWWWWWWWWWWWWWWWWWWWWW");
		
		dayGroup.add(today);
		dayGroup.add(firstDay);
		dayGroup.add(lastDay);
		dayGroup.add(noDay);
		
		lrnGroup.add(left);
		lrnGroup.add(right);
		
		this.removeAll();
		
		GridBagConstraints layout3 = new GridBagConstraints();
		layout3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.insets = new Insets(0, 0, 0, 0);
		layout3.weightx = 1;
		layout3.weighty = 0;
		layout3.fill = GridBagConstraints.HORIZONTAL;
		add(Advert.getAdvert(), layout3);
		
		// One constraints object is reused for every add. GridBagLayout copies the constraints on
		// add, so changing fields between calls only affects later components.
		GridBagConstraints layout = new GridBagConstraints();
		layout.gridwidth = GridBagConstraints.REMAINDER;
		layout.insets = new Insets(0, 0, 4, 0);
		layout.weightx = 1;
		layout.weighty = 1;
		layout.fill = GridBagConstraints.BOTH;
		
		add(title, layout);
		layout.weightx = 0;
		layout.weighty = 0;
		layout.fill = GridBagConstraints.NONE;
		layout.insets = new Insets(2, 2, 2, 2);
		add(questionLabel, layout);
		add(sourcePath, layout);
		add(new GVLabel(Lang.get("to")), layout);
		add(destPath, layout);
		
		JPanel sPanel = new JPanel(new GridBagLayout());
		sPanel.setOpaque(false);
		layout.gridwidth = 1;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		sPanel.add(source, layout);
		layout.gridwidth = GridBagConstraints.REMAINDER;
		layout.weightx = 0;
		sPanel.add(srcBrowse, layout);
		
		add(new Line(Lang.get("Sourcedirectory")), layout);
		add(sPanel, layout);
		layout.fill = GridBagConstraints.NONE;
		layout.anchor = GridBagConstraints.CENTER;
		
		JPanel dPanel = new JPanel(new GridBagLayout());
		dPanel.setOpaque(false);
		layout.anchor = GridBagConstraints.WEST;
		layout.gridwidth = 1;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		dPanel.add(dest, layout);
		layout.gridwidth = GridBagConstraints.REMAINDER;
		layout.weightx = 0;
		dPanel.add(dstBrowse, layout);
		
		add(new Line(Lang.get("Destinationdirectory")), layout);
		add(dPanel, layout);
		
		datePanel = getDatePanel();
	
		add(new Line(Lang.get("Destinationsubdirectorylevel1-Dateandtitle")), layout);
		
		add(bcDateFolder, layout);
		// A width of 1 puts datePanel and extraName on the same row. The REMAINDER set afterwards
		// makes extraName end that row.
		layout.gridwidth = 1;
		
		add(datePanel, layout);
		layout.gridwidth = GridBagConstraints.REMAINDER;
		
		add(extraName, layout);
		
		add(new Line(Lang.get("Destinationsubdirectorylevel2-Stereoimageseparation")), layout);
		add(bcStereoSepFolder, layout);
		
		add(getStereoSepPanel(), layout);
		add(new Line(Lang.get("Destinationsubdirectorylevel3-Filetypeseparation")), layout);
		add(extFolder, layout);
		
		layout.insets = new Insets(2, 2, 2, 2);
		add(new Line(Lang.get("Options")), layout);
		
		add(keepStructure, layout);
		add(overWrite, layout);
		// Puts the filter checkbox and the extensions field on one row.
		layout.gridwidth = 1;
		add(onlyThese, layout);
		layout.gridwidth = GridBagConstraints.REMAINDER;
		add(extensions, layout);
		
		layout.insets = new Insets(10, 0, 0, 0);
		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);
		layout.weightx = 1;
		layout.gridwidth = 1;
		layout.fill = GridBagConstraints.HORIZONTAL;
		// The glue takes all spare width, which pushes cancel and copy to the right edge.
		buttonPanel.add(Box.createHorizontalGlue(), layout);
		layout.weightx = 0;
		layout.insets = new Insets(10, 12, 0, 0);
		buttonPanel.add(cancel, layout);
		layout.gridwidth = GridBagConstraints.REMAINDER;
		buttonPanel.add(copy, layout);
		
		add(buttonPanel, layout);
		
		dialog.setResizable(false);
		
		// Because the dialog is non-modal, showDialog can be called again while it is open. Such a
		// call takes the early-return branch instead of rebuilding.
		dialog.setModal(false);
	}

	/**
	 * Adds the left/right radios with a 20-pixel indent. Visibility is handled in getDatePanel and
	 * updateDialog.
	 */
	private GVPanel getStereoSepPanel()
	{
		GridBagConstraints layout = new GridBagConstraints();
		layout.anchor = GridBagConstraints.WEST;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.gridwidth = GridBagConstraints.REMAINDER;
		layout.weightx = 1;
		layout.insets.left = 20;
		stereoSepPanel.add(left, layout);
		stereoSepPanel.add(right, layout);
		
		stereoSepPanel.setOpaque(false);
		
		return stereoSepPanel;
	}
	
	/**
	 * Building a new CopyPanel re-reads every Lang.get label. For example, switching the UI
	 * language yields a fresh panel on the next call, while the old instance stays unused.
	 */
	public static CopyPanel getInstance()
	{
		if(!Lang.getLanguage().equals(language)){
			language = Lang.getLanguage();
			theInstance = new CopyPanel();
		}

		return theInstance;
	}

	/**
	 * If the dialog is already open, this only switches the source and rescans. Otherwise
	 * listeners are detached while saved settings and combo histories load, so the loading fires
	 * no rescans or path updates. They are re-added afterwards, and removing first keeps repeated
	 * opens from registering them twice.
	 */
	public synchronized void showDialog(String path)
	{
		if(dialog.isShowing()){
			if(path != null){
				source.setSelectedItem(path);
			}
			updateSourcePath();
			dialog.toFront();
			return;
		}
		extraName.removeFocusListener(this);
		extraName.removeKeyListener(this);
		extensions.removeFocusListener(this);
		onlyThese.removeItemListener(this);
		extFolder.removeChangeListener(this);
		dayGroup.addChangeListener(null);
		lrnGroup.addChangeListener(null);
		dest.removeItemListener(this);
		source.removeItemListener(this);
		copy.removeActionListener(this);
		cancel.removeActionListener(this);
		bcStereoSepFolder.loadProperty("copyHaveStereoSerarationFolder");
		bcDateFolder.loadProperty("copyHaveSubFolder");
		extraName.loadProperty("2DayFolderExtraName");
		extensions.loadProperty("Extensions");
		dayGroup.loadProperty("dayFolder");
		lrnGroup.loadProperty("LeftRightFolder");
		onlyThese.loadProperty("FilterByExtension");
		extFolder.loadProperty("ExtentionFolders");
		keepStructure.loadProperty("KeepStructure");
		overWrite.loadProperty("OverWriteDuplicateFiles");
		
		dest.initCombo(this, "destinationhistory", true);
		source.initCombo(this, "copySourceHistory", true);
		
		// A path that does not exist falls back to the first history entry. A null path keeps
		// whatever initCombo selected.
		if(path != null){
			if((new File(path)).exists()){
				source.setSelectedItem(path);
			}
			else{
				source.setSelectedIndex(0);
			}
		}
		
		
		
		extensions.addFocusListener(this);
		extraName.addFocusListener(this);
		extraName.addKeyListener(this);
		onlyThese.addItemListener(this);
		extFolder.addChangeListener(this);
		source.addItemListener(this);
		dest.addItemListener(this);
		dayGroup.addChangeListener(this);
		lrnGroup.addChangeListener(this);
		copy.addActionListener(this);
		cancel.addActionListener(this);
		
		copy.setDefaultCapable(true);
		copy.setFocusable(true);
		cancel.setFocusable(true);
		// Copy stays disabled until updateFileAmountAndDates finishes scanning an existing
		// directory.
		copy.setEnabled(false);
		
		dialog.pack();
		updateDestinationPath();
		updateSourcePath();
		dialog.showDialog(DIALOGPROPERTY , true);
		
		// Runs after the dialog is shown, so visibility reflects the loaded checkbox states rather
		// than the defaults used at construction. It then packs again.
		updateDialog();
	}

	/**
	 * Each dated radio sits on one row with its date label anchored east, and noDay gets a row
	 * alone. Visibility here uses the checkbox states at construction time, before settings load.
	 */
	private GVPanel getDatePanel()
	{
		GVPanel panel = new GVPanel();
		panel.setOpaque(false);
		GridBagConstraints layout = new GridBagConstraints();
		layout.gridwidth = GridBagConstraints.REMAINDER;
		
		layout.anchor = GridBagConstraints.WEST;
		layout.insets = new Insets(0, 20, 0, 0);
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		layout.gridwidth = 1;
		layout.anchor = GridBagConstraints.WEST;
		panel.add(today, layout);
		layout.gridwidth = GridBagConstraints.REMAINDER;
		layout.anchor = GridBagConstraints.EAST;
		panel.add(todayLabel, layout);
		
		layout.gridwidth = 1;
		layout.anchor = GridBagConstraints.WEST;
		panel.add(lastDay, layout);
		layout.gridwidth = GridBagConstraints.REMAINDER;
		layout.anchor = GridBagConstraints.EAST;
		panel.add(lastDayLabel, layout);
		
		layout.gridwidth = 1;
		layout.anchor = GridBagConstraints.WEST;
		
		panel.add(firstDay, layout);
		layout.gridwidth = GridBagConstraints.REMAINDER;
		layout.anchor = GridBagConstraints.EAST;
		panel.add(firstDayLabel, layout);
		layout.anchor = GridBagConstraints.WEST;
		panel.add(noDay, layout);
		
		stereoSepPanel.setVisible(bcStereoSepFolder.isSelected());
		panel.setVisible(bcDateFolder.isSelected());
		extraName.setVisible(bcDateFolder.isSelected());
		
		return panel;
	}
	
	private void initPathField(GVPathLabel pl)
	{
		pl.setFont(new Font(pl.getFont().getName(), Font.BOLD, pl.getFont().getSize()));
		pl.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Called only from the copy action, so settings and histories are saved only when a copy
	 * actually starts.
	 */
	private void storeProperties()
	{
		Property.insertIntoArray("copySourceHistory", (String) source.getSelectedItem());
		Property.insertIntoArray("destinationhistory", (String) dest.getSelectedItem());
		extensions.storeProperty();
		extraName.storeProperty();
		lrnGroup.storeProperty();
		overWrite.storeProperty();
		keepStructure.storeProperty();
		dayGroup.storeProperty();
		onlyThese.storeProperty();
		extFolder.storeProperty();
		bcStereoSepFolder.storeProperty();
		bcDateFolder.storeProperty();
		
	}

	/**
	 * Copies the file list from the last scan into the path shown in destPath. This runs on the
	 * calling thread, which is the event thread when triggered by the button.
	 */
	public void startCopying()
	{
		FileCopy fileCopy = new FileCopy(keepStructure.isSelected(), overWrite.isSelected(), extFolder.isSelected());
		fileCopy.copyFiles(dirParser.getList(), destPath.getPath());
	}

	/**
	 * A combo change fires a DESELECTED and then a SELECTED event. Reacting only to SELECTED
	 * avoids doing the work twice. The filter checkbox rescans on both check and uncheck.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if(e.getSource().equals(source)){
			if(e.getStateChange() == ItemEvent.SELECTED){
				updateSourcePath();
			}
		}
		if(e.getSource().equals(dest)){
			if(e.getStateChange() == ItemEvent.SELECTED){
				updateDestinationPath();
			}
		}
		// The extension filter changes which files are counted, so this rescans in the background.
		if(e.getSource().equals(onlyThese)){
			updateSourcePath();
		}
	}
	
	public void stateChanged(ChangeEvent e)
	{
		if(e.getSource().equals(lrnGroup) || e.getSource().equals(dayGroup) || e.getSource().equals(extFolder)){
			updateDestinationPath();
		}
	}

	/**
	 * Shows the editor's text, which may be typed and not yet committed. It stops any running scan
	 * and disables copy. It then rescans on a low-priority daemon thread, so the thread cannot
	 * keep the JVM alive. SMCanceledException from a stopped scan is swallowed.
	 */
	private void updateSourcePath()
	{
		sourcePath.setPath((String) source.getEditor().getItem());
		sourcePath.repaint();
		dirParser.stop();
		copy.setEnabled(false);
		Thread updateThread = new Thread(){
			
			public void run()
			{
				try{
					updateFileAmountAndDates();
				}
				catch(SMCanceledException e){
					
				}
			}
		};
		updateThread.setPriority(Thread.MIN_PRIORITY + 1);
		updateThread.setDaemon(true);
		updateThread.start();
	}
	
	/**
	 * Example: base /photos, today selected as D, and extra name "my trip" gives
	 * /photos/D_my_trip/. Adding the stereo option with left gives /photos/D_my_trip/left/. noDay
	 * with the same name gives /photos/my_trip/. With the date checkbox off the result is
	 * /photos/, because a separator always follows the base.
	 */
	private void updateDestinationPath()
	{
		// ------- day subfolder ------------------
		String daySubfolder = null;
		// If no date option is selected, or the date folder is off, daySubfolder stays null and no
		// date part is added.
		if((dayGroup.getSelectedItem() != null) && (bcDateFolder.isSelected())){
			if(dayGroup.getSelectedButton().equals(today)){
				daySubfolder = Utility.getCurrentYYYYMMDD();
			}
			if(dayGroup.getSelectedButton().equals(lastDay)){
				daySubfolder = Utility.getYYYYMMDD(dirParser.getLastModified());
			}
			if(dayGroup.getSelectedButton().equals(firstDay)){
				daySubfolder = Utility.getYYYYMMDD(dirParser.getFirstModified());
			}
		}
		
		String day2ndFolder = "";
		if(bcDateFolder.isSelected()){
			// Spaces become underscores, so "my trip" becomes my_trip in the folder name.
			day2ndFolder = extraName.getText().trim().replace(' ', '_');
		}
		
		String destBase = (String) dest.getEditor().getItem();
		String lr = ((String) lrnGroup.getSelectedItem()).toLowerCase();
		
		destPath.setPath(destBase + File.separator
				// ---------- day folder ----------------
				+ ((daySubfolder != null) ? (daySubfolder +
												(day2ndFolder.trim().equals("") ? File.separator
																			   : "_" + day2ndFolder + File.separator)
												)
										  : (day2ndFolder.trim().equals("") ? "" : (day2ndFolder + File.separator)))
				
				// ---------- stereoSep folder ---------------
				+ ((!bcStereoSepFolder.isSelected()) ? "" : (lr + File.separator)));
		
		destPath.repaint();
	}
	
	// put actual dates into days
	final void updateFileAmountAndDates() throws SMCanceledException
	{
		// Runs on the background thread started by updateSourcePath. It uses the committed
		// selection, not the editor text. If the selection is null, only the question label
		// changes.
		questionLabel.setText(Lang.get("Wouldyouliketocopyfilesfrom"));
		String path = (String) source.getSelectedItem();
		if(path != null){
			UniFile file = new UniFile(path);
			todayLabel.setText(File.separator + Utility.getCurrentYYYYMMDD());
			if(file.exists() && file.isDirectory()){
				// Clears the counts and dates from any earlier scan before the new one starts.
				dirParser.reset();
				// refreshes the counters once a second while the files are collected
				Thread updateNumbersThread = new Thread(){
					public void run()
					{
						do{
							try{
								this.sleep(1000);
							}
							catch(InterruptedException e){
								
							}
							updateNumbers();
						} while(!dirParser.finished());
						updateNumbers();
					}
				};
				updateNumbersThread.setDaemon(true);
				updateNumbersThread.setPriority(Thread.MIN_PRIORITY + 1);
				updateNumbersThread.start();

				// Blocks this thread until the scan ends. An empty extension string is passed when
				// the filter is off. If the scan is cancelled and throws, the lines below are
				// skipped and copy stays disabled.
				dirParser.getAllFiles(file, (onlyThese.isSelected() ? extensions.getText() : ""), true, DateChecker.standard);
				updateNumbers();

				copy.setEnabled(true);
			}
			else{
				// Reached when the source does not exist or is a file. The dates show NA, and the
				// destination is recomputed without the scanned dates.
				dirParser.reset();
				questionLabel.setText(Lang.get("Nofilestocopy"));
				firstDayLabel.setText(File.separator + "NA");
				lastDayLabel.setText(File.separator + "NA");
				
				questionLabel.repaint();
				firstDay.repaint();
				lastDay.repaint();
				copy.setEnabled(false);
				updateDestinationPath();
			}
		}
	}

	/**
	 * Called from both the counter thread and the scan thread. It recomputes the destination
	 * because the first- and last-file dates feed the date subfolder.
	 */
	final void updateNumbers()
	{
		questionLabel.setText(Lang.get("Wouldyouliketocopy") + " " + dirParser.count() + " " + Lang.get("filesfrom"));
		
		firstDayLabel.setText(File.separator + Utility.getYYYYMMDD(dirParser.getFirstModified()));
		lastDayLabel.setText(File.separator + Utility.getYYYYMMDD(dirParser.getLastModified()));
		
		questionLabel.repaint();
		firstDay.repaint();;
		lastDay.repaint();
		
		updateDestinationPath();
	}

	public void focusGained(FocusEvent e)
	{
		
	}

	/**
	 * The extension list takes effect when its field loses focus, which starts a rescan. The extra
	 * name only changes the destination path.
	 */
	public void focusLost(FocusEvent e)
	{
		if(e.getSource().equals(extensions)){
			updateSourcePath();
		}
		if(e.getSource().equals(extraName)){
			updateDestinationPath();
		}
	}

	/**
	 * Registered only on extraName, so the destination path follows each keystroke.
	 */
	public void keyReleased(KeyEvent e)
	{
		updateDestinationPath();
	}

	public void keyPressed(KeyEvent e)
	{
		
	}

	public void keyTyped(KeyEvent e)
	{
		
	}

	/**
	 * Copy stops any scan, saves the settings, copies, and closes the dialog. Cancel only stops
	 * the scan and closes.
	 */
	public void actionPerformed(ActionEvent e)
	{
		dialog.storePosition(DIALOGPROPERTY);
		if(e.getSource().equals(bcDateFolder)){
			updateDialog();
		}
		else if(e.getSource().equals(bcStereoSepFolder)){
			updateDialog();
		}
		else if(e.getSource().equals(copy)){
			dirParser.stop();
			storeProperties();
			startCopying();
			dialog.dispose();
		}
		else if(e.getSource().equals(cancel)){
			dirParser.stop();
			dialog.dispose();
		}
	}
	/**
	 * Shows or hides the date and stereo sections to match their checkboxes. It repacks so the
	 * dialog resizes, since setResizable(false) prevents the user from doing it.
	 */
	private void updateDialog()
	{
		datePanel.setVisible(bcDateFolder.isSelected());
		extraName.setVisible(bcDateFolder.isSelected());
		stereoSepPanel.setVisible(bcStereoSepFolder.isSelected());
		
		updateDestinationPath();
		
		dialog.pack();
	}

}
