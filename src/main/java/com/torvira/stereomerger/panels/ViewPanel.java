/*
 * Builds and runs the stereo image viewing window: a frame with a split pane that holds a
 * toolbar-and-image panel and a file browser. Picks in the browser reach loadImage after a 300 ms
 * DelayedInvokation, while browser menu events can load at once, replace one side or merge a pair
 * of files. Every toolbar button, also reached by the letter keys mapped in the constructor, is
 * handled in actionPerformed, which applies filters, swaps sides, reloads, prints, toggles full
 * screen and saves. Full screen moves the image view into a separate frame by swapping mainFrame
 * with oldFrame, and while the fullScreen flag is set several actions do nothing. Closing the
 * window stores its position and split state, saves the properties and then nulls the main fields,
 * which isClosed reports.
 */
package com.torvira.stereomerger.panels;

import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.MetadataException;
import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;
import com.torvira.event.FileMenuListener;
import com.torvira.exceptions.MakeDirectoryException;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVFileBrowser;
import com.torvira.gui.GVFrame;
import com.torvira.gui.GVInfoDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVMultiLabel;
import com.torvira.gui.GVOkCancelDialog;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVVerticalSplitPane;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.filter.AdjustmentFilter;
import com.torvira.stereoimage.filter.AutoAdjustFilter;
import com.torvira.stereoimage.filter.ColorAutoAdjustFilter;
import com.torvira.stereomerger.gui.GVBrowseButton;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.util.SMSizeException;
import com.torvira.util.ApplyListener;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;
import com.torvira.util.GVDropListener;
import com.torvira.util.GVKeyListener;
import com.torvira.util.PrinterUtility;
import com.torvira.util.SMKeyEventPostProsessor;
import com.torvira.util.SMKeyMapContainer;
import com.torvira.util.Utility;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * the viewing window holding the image view, the tool buttons and the file browser
 * 
 */

public class ViewPanel implements ItemListener, FileMenuListener,
		DelayedEventListener, WindowListener, GVKeyListener, ActionListener,
		ApplyListener, GVDropListener {

	/**
	 * The window in use; while full screen is on it holds the full-screen frame instead, and after
	 * closing it is null, which is what isClosed tests.
	 */
	GVFrame mainFrame = new GVFrame("Stereomerger");

	Container contentFrame = mainFrame.getContentPane();

	/**
	 * File browser whose item selections and file menu events drive image loading; the constructor
	 * opens it on a background thread.
	 */
	GVFileBrowser selector = new GVFileBrowser(0, false);

	GVPanel mainPanel = new GVPanel();

	/**
	 * The divider location and open state of this pane are saved to and read from properties, so
	 * they survive a restart.
	 */
	GVVerticalSplitPane splitPane = new GVVerticalSplitPane(mainPanel, selector);

	/**
	 * Every button reports to actionPerformed on this panel, and the letter in each tooltip
	 * matches the key mapped to that button in the constructor.
	 */
	GVButton browserButton = new GVButton(Images.get("BROWSE"), Lang.getToolTip("Showhidebrowser","B"));
	GVButton saveAsButton = new GVButton(Images.get("SAVEAS"), Lang.getToolTip("Saveas","A"));
	GVButton saveButton = new GVButton(Images.get("SAVE"), Lang.getToolTip("Save","S"));
	GVButton redoButton = new GVButton(Images.get("REDO"), Lang.getToolTip("Redo","R"));
	GVButton swapButton = new GVButton(Images.get("SWAP"), Lang.getToolTip("Swapside","X"));
	GVButton autoColorButton = new GVButton(Images.get("AUTOCOL"), Lang.getToolTip("Autocol","H"));
	GVButton autoAdjustButton = new GVButton(Images.get("AUTOADJ"), Lang.getToolTip("Autoadjust","G"));
	GVButton manuAdjustButton = new GVButton(Images.get("SWAP"), Lang.getToolTip("Manuadjust","J"));
	GVButton printButton = new GVButton(Images.get("PRINT"), Lang.getToolTip("Print","P"));
	GVButton fullScreenButton = new GVButton(Images.get("FULLSCREEN"), Lang.getToolTip("FullScreen","Ctrl+F"));

	/**
	 * Created once in generatePanel; on every load its script is pointed at stereoImage again and
	 * previewed.
	 */
	ScriptSelectorPanel scriptSelector;

	/**
	 * Image object shared by the view, the view mode combo, the script selector and the filters;
	 * it starts with the example image, and later loads refill it instead of replacing it.
	 */
	StereoImage stereoImage;

	SMKeyMapContainer keyMap;

	/**
	 * Rebuilt, together with imagePane, each time generatePanel runs.
	 */
	ViewModeCombo viewModes = null;

	ImageView imagePane = null;

	/**
	 * Normal home of imagePane; full screen makes imagePane the content pane of another frame, and
	 * putImagePaneInContainer puts it back here.
	 */
	GVPanel imageContainer = new GVPanel();

	/**
	 * Set while full screen is on; browsing, printing, saving and file menu events check it and
	 * return early.
	 */
	boolean fullScreen = false;

	Thread browserThread = new BrowserOpenThread(this);

	/**
	 * Delays image loading by 300 ms; the delayed event comes back through delayedEvent carrying
	 * the UniFile as its data.
	 */
	DelayedInvokation loadImage = new DelayedInvokation(this, 300L);

	/**
	 * Compared by reference in loadImage, so passing the same UniFile object again does not reload
	 * it.
	 */
	UniFile currentFile = null;

	/**
	 * Not null exactly while full screen is on, which is how actionPerformed chooses between
	 * entering and leaving it.
	 */
	private GVFrame oldFrame = null;

	/**
	 * Split pane state saved on entering full screen and restored on leaving it.
	 */
	boolean splitWasOpen;

	/**
	 * Window location saved before the frame is moved aside for full screen, and set back on
	 * return.
	 */
	Point oldPos;

	/**
	   * creates a new ViewPanel
	   */

	public ViewPanel () {

		// frame handling
		mainFrame.addDropListener(this);
		// Daemon so this thread alone cannot keep the JVM running, and lowest priority so opening
		// the browser yields to building the window.
		browserThread.setDaemon(true);
		browserThread.setPriority(Thread.MIN_PRIORITY);
		browserThread.start();
		// Uses the same key that windowClosing stores under, so the window reopens where it was
		// closed.
		mainFrame.restorePosition("viewPanelFrame", false);
		mainFrame.addWindowListener(this);
		contentFrame.add(splitPane);
		mainPanel.setGradientBackground(true);
		browserButton.addActionListener(this);
		saveAsButton.addActionListener(this);
		saveButton.addActionListener(this);
		redoButton.addActionListener(this);
		swapButton.addActionListener(this);
		autoColorButton.addActionListener(this);
		autoAdjustButton.addActionListener(this);
		manuAdjustButton.addActionListener(this);
		printButton.addActionListener(this);
		fullScreenButton.addActionListener(this);

		// The image must exist before generatePanel, which hands it to ImageView, ViewModeCombo
		// and ScriptSelectorPanel.
		stereoImage = new StereoImage(Images.getExampleImage());
		generatePanel();
		// Listeners are added only once the panel is built, since their handlers use viewModes,
		// scriptSelector and the buttons.
		selector.addItemListener(this);
		selector.addFileMenuListener(this);
		selector.showEditMenuItem(false);
		selector.showAdvancedMenu(true);

		mainFrame.show();
		// Split settings come from the values windowClosing saved.
		splitPane.setDefaultDividerLocation(Property.getInt("ViewPanelSplitLocation"));
		splitPane.setOpen(Property.getBoolean("ViewPanelSplitOpen"));
		// one touch expandable has some strange behaviour with divider
		// location, hide...
		splitPane.setOneTouchExpandable(false);

		// prepare keys for demands
		keyMap = SMKeyEventPostProsessor.getInstance().getKeyMapContainer(mainFrame);
		// Letter keys press the matching toolbar button, both in lower case and in upper case.
		keyMap.mapKeyTo(browserButton, 'b', 'B');
		keyMap.mapKeyTo(saveButton, 's', 'S');
		keyMap.mapKeyTo(saveAsButton, 'a', 'A');
		keyMap.mapKeyTo(redoButton, 'r', 'R');
		keyMap.mapKeyTo(swapButton, 'x', 'X');
		keyMap.mapKeyTo(autoColorButton, 'h', 'H');
		keyMap.mapKeyTo(autoAdjustButton, 'g', 'G');
		keyMap.mapKeyTo(manuAdjustButton, 'j', 'J');
		keyMap.mapKeyTo(printButton, 'p', 'P');
		// Two key codes, the second being VK_F, are mapped to the full-screen button with Ctrl
		// held.
		keyMap.mapKeyTo(fullScreenButton, 102, InputEvent.CTRL_DOWN_MASK);
		keyMap.mapKeyTo(fullScreenButton, KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		// Ctrl plus an arrow goes to keyTyped on this panel; the Shift+Ctrl mappings below reach
		// the same code with the larger step.
		keyMap.mapKeyTo(this, KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
		keyMap.mapKeyTo(this, KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
		keyMap.mapKeyTo(this, KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK);
		keyMap.mapKeyTo(this, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
		keyMap.mapKeyTo(this, KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
		keyMap.mapKeyTo(this, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
		keyMap.mapKeyTo(this, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
		keyMap.mapKeyTo(this, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
		// Home with no modifier resets the movements in keyTyped.
		keyMap.mapKeyTo(this, KeyEvent.VK_HOME);
	} // constructor

	public void showViewPanel () {
		mainFrame.show();
	}

	// create a panel divider => |
	private GVLabel createDivider () {
		// A fresh label is made for every use because a Swing component can have only one parent.
		GVLabel test = new GVLabel(Images.get("DIVIDER"));
		test.setOpaque(false);
		return test;
	}

	// creates the panel...
	private void generatePanel () {
		// One constraints object is reused for every add, so each change stays in force for all
		// later components until it is changed again.
		GridBagConstraints constraints = new GridBagConstraints();

		// Built only on the first call, so its state survives a rebuild of the panel.
		if (scriptSelector == null)
			scriptSelector = new ScriptSelectorPanel(stereoImage, mainFrame);
		scriptSelector.script.addApplyListener(this);

		// first row
		// add image pane

		constraints.gridheight = 1;
		// The image container takes the whole first row and all spare space; the controls that
		// follow share a second row, which saveButton closes with REMAINDER.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;

		imagePane = new ImageView(stereoImage);
		viewModes = new ViewModeCombo(stereoImage);

		// Clears old children so that calling this again does not add a second set of controls.
		mainPanel.removeAll();

		mainPanel.add(imageContainer, constraints);
		putImagePaneInContainer();

		// add fullscreen button
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		// Five pixels of left inset only before the full-screen button; later components get two
		// until it is changed again.
		constraints.insets.left = 5;
		mainPanel.add(fullScreenButton, constraints);
		constraints.insets.left = 2;

		// add zoom controls
		mainPanel.add(imagePane.getZoomControls(), constraints);
		mainPanel.add(createDivider(), constraints);
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0;

		// add view mode selector
		constraints.insets.left = 5;
		mainPanel.add(viewModes, constraints);

		// add divider
		constraints.weightx = 0.0;
		mainPanel.add(createDivider(), constraints);

		// add background settings
		mainPanel.add(stereoImage.getZoomWindow().background, constraints);
		mainPanel.add(createDivider(), constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		// Only the script selector has horizontal weight, so it takes up any extra width in the
		// control row.
		constraints.weightx = 1.0;
		constraints.gridwidth = 1;
		constraints.insets.right = 0;

		mainPanel.add(scriptSelector, constraints);

		constraints.weightx = 0.0;
		constraints.insets.left = 0;
		constraints.insets.right = 4;

		mainPanel.add(createDivider(), constraints);
		mainPanel.add(swapButton, constraints);
		mainPanel.add(autoColorButton, constraints);
		mainPanel.add(autoAdjustButton, constraints);
		mainPanel.add(createDivider(), constraints);
		mainPanel.add(redoButton, constraints);
		mainPanel.add(createDivider(), constraints);
		mainPanel.add(printButton, constraints);
		mainPanel.add(createDivider(), constraints);
		mainPanel.add(browserButton, constraints);
		mainPanel.add(saveAsButton, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(saveButton, constraints);
		// Save waits for a change to the image and redo for a file that Utility.canRedo accepts,
		// so both start disabled.
		saveButton.setEnabled(false);
		redoButton.setEnabled(false);

		stereoImage.getZoomWindow().background.setToolTipText(Lang.get("Backgroundcolor"));
	} // generatePanel

	private void putImagePaneInContainer () {
		// Removing first leaves imagePane as the only child, also when it returns from full
		// screen.
		imageContainer.removeAll();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = GridBagConstraints.REMAINDER;
		imageContainer.add(imagePane, constraints);
	}

	@Override
	public void itemStateChanged (ItemEvent event) {

		// Only selections made in the browser are handled; deselection events are ignored.
		if (event.getSource().equals(selector) && event.getStateChange() == ItemEvent.SELECTED) {
			loadImage.invokeLater(selector.getSelectedFile());
		}
	} // itemStateChanged

	@Override
	public void delayedEvent (DelayedEvent event) {
		// The data is the file that itemStateChanged or fileMenuClicked passed to invokeLater.
		if (event.getSource().equals(loadImage)) {
			loadImage((UniFile) event.getData());
		}
	}

	/**
	 * loades a new stereoimage
	 * 
	 * @param file
	 */
	public void loadImage (UniFile file) {
		// Does nothing for the UniFile object already shown; the title shows the steps Loading,
		// Preparing and Showing with the file name, so the file must not be null.
		if (file != currentFile) {
			saveButton.setEnabled(false);
			mainFrame.setCursor(Cursor.WAIT_CURSOR);
			mainFrame.setTitle("Stereomerger - " + Lang.get("Loading") + " "
					+ file.getName());
			stereoImage.loadNewStereoImage(file);
			mainFrame.setTitle("Stereomerger - " + Lang.get("Preparing") + " "
					+ file.getName());
			// Script errors are only printed, so the loaded image is still shown and the cursor is
			// reset.
			try {
				scriptSelector.script.setImage(stereoImage);
				scriptSelector.script.previewScript(true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (viewModes != null)
				viewModes.updateSelection();
			mainFrame.setTitle("Stereomerger - " + Lang.get("Showing") + " "
					+ file.getName());
			mainFrame.repaint();
			// Set only after the image and script are ready, so the reference check above compares
			// against a completed load.
			currentFile = file;
			mainFrame.setCursor(Cursor.DEFAULT_CURSOR);
			// Redo is allowed only if Utility.canRedo accepts the new file.
			redoButton.setEnabled(Utility.canRedo(file));
		}
	}

	@Override
	public void fileMenuClicked (BrowserActionEvent event) {

		// No browser action runs while full screen is on, since the browser is hidden then.
		if (fullScreen)
			return;

		// OPEN goes through the 300 ms delay, while OPEN_IMEDIATELY loads the file at once on this
		// call.
		if (event.getEventType().equals(BrowserActionEventType.OPEN) &&
				Utility.isImage(event.getFile())) {

			loadImage.invokeLater(event.getFile());

		}
		else if (event.getEventType().equals(BrowserActionEventType.OPEN_IMEDIATELY) &&
				Utility.isImage(event.getFile())) {

			loadImage(event.getFile());

		}
		else if (event.getEventType().equals(BrowserActionEventType.REDOIMAGE)) {
			// Clicking the button runs the same redo code in actionPerformed that the toolbar
			// uses.
			redoButton.doClick();
		}
		else if (event.getEventType().equals(BrowserActionEventType.LOADLEFT) &&
				Utility.isImage(event.getFile())) {
			// Replaces only one side of the current pair; currentFile and the buttons keep their
			// state.
			stereoImage.loadLeftImage(event.getFile());
			stereoImage.forceRedraw();
		}
		else if (event.getEventType().equals(BrowserActionEventType.LOADRIGHT) &&
				Utility.isImage(event.getFile())) {
			stereoImage.loadRightImage(event.getFile());
			stereoImage.forceRedraw();
		}
		else if (event.getEventType().equals(BrowserActionEventType.MERGEPAIR) &&
				Utility.isImage(event.getFile()) &&
				Utility.isImage(event.getSecondFile())) {
			// Same order of steps as loadImage, but for two files plus the browser's camSetup.
			saveButton.setEnabled(false);
			mainFrame.setCursor(Cursor.WAIT_CURSOR);
			mainFrame.setTitle("Stereomerger - " + Lang.get("Loading") + " "
					+ event.getFile().getName() + " & "
					+ event.getSecondFile().getName());
			try {
				stereoImage.loadImages(event.getFile(), event.getSecondFile(), selector.camSetup);
				// An empty file name keeps Save disabled after later changes, because applied and
				// the filters check for an empty name, and makes saveAs suggest the lastSavedAs
				// path.
				stereoImage.setFileName("");
			}
			catch (SMSizeException e) {
				// After a size mismatch only a dialog is shown; the steps below still run on
				// whatever the image holds.
				new GVInfoDialog(Lang.get("Differentsizes"), Lang.get(
						"differentsizedimages"), Lang.get("pleasefindimageswithsamesize"));
			}
			mainFrame.setTitle("Stereomerger - " + Lang.get("Preparing") + " "
					+ event.getFile().getName() + " & "
					+ event.getSecondFile().getName());
			try {
				scriptSelector.script.setImage(stereoImage);
				scriptSelector.script.previewScript(true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (viewModes != null)
				viewModes.updateSelection();
			mainFrame.setTitle("Stereomerger - " + Lang.get("Showing") + " "
					+ event.getFile().getName() + " & "
					+ event.getSecondFile().getName());
			mainFrame.repaint();
			// The first file of the pair becomes currentFile, so a plain load of that same object
			// is skipped.
			currentFile = event.getFile();
			mainFrame.setCursor(Cursor.DEFAULT_CURSOR);
			// A merged pair cannot be redone, so redo is disabled whatever its previous state.
			redoButton.setEnabled(false);
		}
	} // fileMenuClicked

	public void toggleBrowser () {

		if (fullScreen)
			return;

		// Reopening the pane also opens the browser again.
		splitPane.setOpen(!splitPane.isOpen());
		if (splitPane.isOpen())
			selector.openBrowser(true);
	}

	@Override
	public void windowActivated (WindowEvent arg0) {

	}

	@Override
	public void windowClosed (WindowEvent arg0) {

	}

	@Override
	public void windowClosing (WindowEvent arg0) {

		// Stores the frame position under the key that the constructor restores.
		if (mainFrame != null)
			mainFrame.storePosition("viewPanelFrame");
		if (keyMap != null)
			keyMap.clear();
		Property.setInt("ViewPanelSplitLocation", splitPane.getDefaultDividerLocation());

		Property.setBoolean("ViewPanelSplitOpen", splitPane.isOpen());
		Property.saveProperties();

		if (mainFrame != null)
			mainFrame.dispose();
		// Clearing these fields makes isClosed report true from now on.
		selector = null;
		stereoImage = null;
		mainPanel = null;
		splitPane = null;
		keyMap = null;

		mainFrame = null;

		System.gc();

	}

	@Override
	public void windowDeactivated (WindowEvent arg0) {

	}

	@Override
	public void windowDeiconified (WindowEvent arg0) {

	}

	@Override
	public void windowIconified (WindowEvent arg0) {

	}

	@Override
	public void windowOpened (WindowEvent arg0) {

	}

	@Override
	public void keyTyped (KeyEvent event) {

		// With no modifier only Home acts, resetting the right side's movements.
		if (event.getModifiersEx() == 0) {
			if (event.getKeyCode() == KeyEvent.VK_HOME) {
				stereoImage.resetMovements();
			}
		}
		else if ((event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
			// Shift together with Ctrl sets byTenPixels; for example Ctrl+Shift+Left calls
			// moveRightSideLeft(true), while Ctrl+Left calls it with false.
			boolean byTenPixels = (event.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
			if (event.getKeyCode() == KeyEvent.VK_UP)
				stereoImage.moveRightSideUp(byTenPixels);
			if (event.getKeyCode() == KeyEvent.VK_DOWN)
				stereoImage.moveRightSideDown(byTenPixels);
			if (event.getKeyCode() == KeyEvent.VK_LEFT)
				stereoImage.moveRightSideLeft(byTenPixels);
			if (event.getKeyCode() == KeyEvent.VK_RIGHT)
				stereoImage.moveRightSideRight(byTenPixels);
		}

	} // keyTyped

	@Override
	public void actionPerformed (ActionEvent event) {
		// Each branch compares the event source with one button; the first match wins.
		if (event.getSource().equals(browserButton) && !fullScreen) {
			toggleBrowser();
		}
		else if (event.getSource().equals(fullScreenButton) && GVFrame.isFullScreenSupported()) {

			// Enter full screen when no old frame is kept, leave it otherwise.
			if (oldFrame == null) {
				oldPos = mainFrame.getLocation();

				Dimension screenSize = mainFrame.getToolkit().getScreenSize();
				// Placing the top-left corner at the screen size moves the normal window off the
				// visible screen.
				mainFrame.setLocation(screenSize.width, screenSize.height);
				fullScreen = true;
				GVMultiLabel.pause = true;
				oldFrame = mainFrame;
				// From here on mainFrame means the full-screen frame, and imagePane leaves
				// imageContainer to become its content pane.
				mainFrame = GVFrame.getFullscreen();
				mainFrame.setContentPane(imagePane);
				Dimension size = mainFrame.getSize();
				imagePane.setSize(size);
				imagePane.setScrollbarsVisible(false);
				// The split state is saved before closing the pane, so leaving full screen can
				// restore it.
				splitWasOpen = splitPane.isOpen();
				splitPane.setOpen(false);
				mainPanel.setSupressPaint(true);

			}
			else {
				fullScreen = false;
				// mainFrame must point to the normal window again before the image pane goes back
				// into its container and the location is reset.
				mainFrame = oldFrame;
				oldFrame = null;
				GVFrame.resetFullScreenWindow();
				putImagePaneInContainer();
				imagePane.setScrollbarsVisible(true);
				GVMultiLabel.pause = false;
				splitPane.setOpen(splitWasOpen);
				mainPanel.setSupressPaint(false);
				mainFrame.setLocation(oldPos);
			}

			// Validation runs later on the event thread against whichever frame mainFrame holds
			// then.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run () {
					mainFrame.validate();
				}
			});

		}
		else if (event.getSource().equals(printButton) && !fullScreen) {
			PrinterUtility printer = new PrinterUtility(stereoImage);
			printer.print();
		}
		else if (event.getSource().equals(autoColorButton)) {
			// Wait cursor while the filter runs on this thread.
			mainFrame.setCursor(Cursor.WAIT_CURSOR);
			ColorAutoAdjustFilter filter = new ColorAutoAdjustFilter();
			filter.setActive();
			filter.setMatchBest();
			filter.applyFilterTo(stereoImage);
			stereoImage.forceRedraw();
			mainFrame.setCursor(Cursor.DEFAULT_CURSOR);
			// Save is enabled only when the image has a file name; after a merged pair, whose name
			// is empty, it stays off.
			saveButton.setEnabled(!Utility.isNullOrEmpty(stereoImage.getFileName()));

		}
		else if (event.getSource().equals(autoAdjustButton)) {
			mainFrame.setCursor(Cursor.WAIT_CURSOR);
			AutoAdjustFilter filter = new AutoAdjustFilter();
			filter.setActive();
			filter.applyFilterTo(stereoImage);
			stereoImage.forceRedraw();
			mainFrame.setCursor(Cursor.DEFAULT_CURSOR);
			saveButton.setEnabled(!Utility.isNullOrEmpty(stereoImage.getFileName()));
		}
		else if (event.getSource().equals(manuAdjustButton)) {
			AdjustmentFilter filter = new AdjustmentFilter();
			filter.setActive();
			filter.startManualAdjustment();
		}
		else if (event.getSource().equals(swapButton)) {
			// The icon shows the swapped state, and the script preview runs again on the swapped
			// image.
			stereoImage.swapSides();
			swapButton.setIcon(stereoImage.isSideWapped() ? Images.get("SWAP_SELECTED")
					: Images.get("SWAP"));
			scriptSelector.script.previewScript(true);
		}
		else if (event.getSource().equals(redoButton)) {
			try {
				// A size mismatch here only shows a dialog; the panel is still repainted.
				stereoImage.reloadImages();
			}
			catch (SMSizeException e) {
				new GVInfoDialog(
						"Size missmatch", "The two images are of different size. This should not happen at this stage, so there must be an error somewhere.", "Please send an e-mail to support@imaging.example and inform me! Thank you!");
			}
			mainPanel.repaint();
			// Save is enabled after a reload whether or not it succeeded.
			saveButton.setEnabled(true);
		}
		else if (event.getSource().equals(saveButton) && !fullScreen) {
			// The JPEG settings dialog opens before every Save, whatever the extension of the
			// current file name.
			new JpegSettingDialog(stereoImage);
			saveImages(new UniFile(stereoImage.getFileName()));
			saveButton.setEnabled(false);

		}
		else if (event.getSource().equals(saveAsButton) && !fullScreen) {
			saveAs();
		}

	} // actionPerformed

	private void saveAs () {
		if (fullScreen)
			return;

		UniFile suggestion;
		// Suggests the last save-as path when the image has no file name, otherwise the image's
		// own name.
		if (Utility.isNullOrEmpty(stereoImage.getFileName())) {
			suggestion = new UniFile(Property.get("lastSavedAs"));
		}
		else {
			suggestion = new UniFile(stereoImage.getFileName());
		}
		UniFile newFile = GVBrowseButton.showFileDialog(mainFrame, 
				Lang.get("SaveAs"), suggestion, true, 
				Utility.saveAsFilter);
		if (newFile != null) {
			// Extensions are compared in lower case, so ".JPG" also gets the JPEG dialog; other
			// types get no settings dialog.
			if (newFile.getName().toLowerCase().endsWith(".gif")) {
				new GifSettingDialog(stereoImage);
			}
			else if (newFile.getName().toLowerCase().endsWith(".jpg") ||
					newFile.getName().toLowerCase().endsWith(".jps") ||
					newFile.getName().toLowerCase().endsWith(".jpeg")) {
				new JpegSettingDialog(stereoImage);
			}
			saveImages(newFile);
			// Remembered as the suggestion for the next save of an unnamed image.
			Property.set("lastSavedAs", newFile.getAbsolutePath());
			saveButton.setEnabled(false);
		}
	}

	// saves the stereo image to the given file, asking before overwriting
	private void saveImages (UniFile file) {
		if (fullScreen)
			return;

		// Starts as OK, so a file that does not yet exist is saved without asking.
		int result = JOptionPane.OK_OPTION;
		if (file.exists()) {
			result = new GVOkCancelDialog(Lang.get("Overwritefile"), Lang.get("Overwritedialog", file.getName()), "").showDialog();
		}
		if (result == JOptionPane.OK_OPTION) {
			try {
				// The image goes to the cache first and the cache is then written out.
				stereoImage.saveImageToCache(file);
				stereoImage.saveCache();
			}
			catch (IOException e) {
				// For each failure the stack trace is printed, its text is copied to the clipboard
				// and a dialog names the kind of error.
				e.printStackTrace();
				Utility.setClipboard(e.toString());
				new GVInfoDialog(Lang.get("Error"), Lang.get("Errorsaving"), "");
			}
			catch (MetadataException e) {
				e.printStackTrace();
				Utility.setClipboard(e.toString());
				new GVInfoDialog(Lang.get("Error"), Lang.get("Errorprocessmeta"), "");
			}
			catch (JpegProcessingException e) {
				e.printStackTrace();
				Utility.setClipboard(e.toString());
				new GVInfoDialog(Lang.get("Error"), Lang.get("Errorprocessjpeg"), "");
			}
			catch (MakeDirectoryException e) {
				e.printStackTrace();
				Utility.setClipboard(e.toString());
				new GVInfoDialog(Lang.get("Error"), Lang.get("Errorcreatingdir"), "");
			}
			// Save is disabled after any attempt, including a failed one.
			saveButton.setEnabled(false);
		}
	}

	@Override
	public void applied () {
		// Called when a script is applied; Save is enabled only when the image has a file name.
		saveButton.setEnabled(!Utility.isNullOrEmpty(stereoImage.getFileName()));
	}

	@Override
	public void dropped (List list) {
		if (list != null) {
			// Only the first dropped item is used, and only when it is a File that Utility.isImage
			// accepts.
			Object obj = list.get(0);
			if (obj != null && (obj instanceof File)) {
				if (Utility.isImage(new UniFile((File) obj))) {
					File folder = ((File) obj).getParentFile();
					// The browser selects the dropped file and opens its parent folder.
					selector.setSelectedFile(new UniFile((File) obj));
					selector.openDirectory(folder);
				}
			}
		}
	}

	public boolean isClosed () {
		// True once windowClosing has run.
		return mainFrame == null;
	}
} // class ViewPanel
