/*
 * Shows stereo images one at a time in one shared editing window, where the user picks a filter
 * script and then saves or skips each image. There are two entry points. The list version of edit
 * loads pairs on background daemon threads through showNextPair. The single-image version shows
 * one image directly, hides the batch buttons and relabels the others. actionPerformed saves the
 * current image to its cache and then advances or disposes the window, while saveAll loops on its
 * own thread until the list runs out or saveAllRunning is cleared. Every dispose ends in
 * windowClosed, which clears the list and reports saved to the caller.
 */
package com.torvira.stereomerger.panels;

import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.MetadataException;
import com.torvira.exceptions.MakeDirectoryException;
import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVFrame;
import com.torvira.gui.GVInfoDialog;
import com.torvira.gui.GVPanel;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.filter.BaseViewHandler;
import com.torvira.stereoimage.filter.ScriptHandler;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.SMSizeException;
import com.torvira.stereomerger.util.IStereoImageHolder;
import com.torvira.stereomerger.util.StereoPairList;
import com.torvira.util.Utility;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JFrame;

/*
 * 
 * This is the module that displays images when editing.
 * The GVFrame Stereomerger - Edit.
 * 
 */

public class EditorPanel implements ActionListener, WindowListener {

	/**
	 * The title and every button label are fetched from Lang once, at construction, so getInstance
	 * builds a new instance when the language changes.
	 */
	final GVFrame mainFrame = new GVFrame("Stereomerger - "+Lang.get("Edit"));

	final GVPanel imageViewPanel = new GVPanel();
	final GVPanel filterPanel = new GVPanel();
	final GVPanel fileNamePanel = new GVPanel();

	/**
	 * Every button handler acts on imageView.getImage(), so the image on display is always the one
	 * saved, skipped or cleared.
	 */
	final ImageView imageView = new ImageView();
	final GVButton continueButton = new GVButton(Lang.get("Continue"));
	final GVButton cancelButton = new GVButton(Lang.get("Cancel"));
	final GVButton okAndSaveButton = new GVButton(Lang.get("Okandsave"));
	final GVButton okAndSaveAllButton = new GVButton(Lang.get("Oksaveall"));
	final GVButton skipThisButton = new GVButton(Lang.get("Skipthis"));
	/**
	 * While saveAll runs, this button is relabelled with the "Stop" text and pressing it clears
	 * saveAllRunning instead of cancelling.
	 */
	final GVButton skipAllButton = new GVButton(Lang.get("Cancel"));

	/**
	 * A null value marks single-image mode, and actionPerformed and windowClosed both branch on
	 * that check.
	 */
	StereoPairList stereoPair = new StereoPairList();
	IStereoImageHolder pair;

	private ScriptHandler fsScriptHandler = null;

	private IEditorCaller caller = null;

	/**
	 * Reset at the start of every button press and set true only after a successful save, so the
	 * last press decides what windowClosed reports.
	 */
	boolean saved = false;

	private static EditorPanel THEINSTANCE = new EditorPanel();
	private static String language = Lang.getLanguage();

	private String title;

	/**
	 * amount is the count from countStereoImages, and the summary gives errors as amount -
	 * processed - skipped, e.g. 10 - 7 - 2 = 1.
	 */
	int amount = 0;
	int skipped = 0;
	int processed = 0;
	/**
	 * Volatile because the event thread clears it when Stop is pressed, while the saveAll thread
	 * reads it at the top of each loop pass.
	 */
	volatile boolean saveAllRunning = false;


	 /** 
	   * Creates Edit Panel 
	   */

	private EditorPanel() {

		continueButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okAndSaveButton.addActionListener(this);
		okAndSaveAllButton.addActionListener(this);
		skipAllButton.addActionListener(this);
		skipThisButton.addActionListener(this);

		mainFrame.getContentPane().add(getImageViewPanel());
		mainFrame.addWindowListener(this);
		mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		mainFrame.pack();
		// Places the window at a tenth of the maximum window size from the corner and sizes it to
		// eight tenths, e.g. 1920x1080 gives location (192,108) and size 1536x864.
		Rectangle maxwindowSize = Utility.getMaxwindowSize();
		mainFrame.setLocation((int) (maxwindowSize.getWidth() / 10),
				(int) (maxwindowSize.getHeight() / 10));
		mainFrame.setSize((int) (maxwindowSize.getWidth() * 8 / 10),
				(int) (maxwindowSize.getHeight() * 8 / 10));
	}

	/**
	 * Creates or gets existing edit panel
	 * @return EditorPanel instance
	 */

	public static EditorPanel getInstance() {
		// On a language change the whole panel is rebuilt so every label is fetched again;
		// otherwise the existing instance is reused.
		if (!Lang.getLanguage().equals(language)) {
			language = Lang.getLanguage();
			THEINSTANCE = new EditorPanel();
		}
		return THEINSTANCE;
	}

	/*
	 * Builds the image view with zoom controls, filter chooser, file name and buttons.
	 */

	private GVPanel getImageViewPanel() {

		// Clears any earlier children so that laying the panel out again does not add duplicates.
		imageViewPanel.removeAll();

		GVPanel okCancelPanel = new GVPanel();

		GridBagConstraints g = new GridBagConstraints();
		// With REMAINDER, each add takes a full row; only the image view gets weight in both
		// directions, so it takes all spare space, while the rows below get weighty 0.
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.weightx = 1.0d;
		g.weighty = 1.0d;
		g.fill = GridBagConstraints.BOTH;
		imageViewPanel.add(imageView, g);

		g.fill = GridBagConstraints.HORIZONTAL;
		g.weighty = 0;
		g.insets = new Insets(2, 2, 2, 2);
		imageViewPanel.add(imageView.getZoomControls(), g);

		imageViewPanel.add(filterPanel, g);
		imageViewPanel.add(fileNamePanel, g);
		imageViewPanel.add(okCancelPanel, g);

		g.insets = new Insets(3, 3, 3, 3);
		// Inside okCancelPanel, gridwidth 1 puts the buttons side by side and weightx 1 lets them
		// share the width; the last add uses REMAINDER to end the row.
		g.gridwidth = 1;
		g.weightx = 0;

		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1;
		okCancelPanel.add(skipAllButton, g);
		okCancelPanel.add(skipThisButton, g);
		okCancelPanel.add(okAndSaveAllButton, g);
		g.gridwidth = GridBagConstraints.REMAINDER;
		okCancelPanel.add(okAndSaveButton, g);

		return imageViewPanel;
	}

	/**  
	   * Starts edit with a list of stereo pairs 
	   * @param aPairList StereoPairList - the pairs to edit
	   * @param handler ScriptHandler - the filters accociated with the images
	   * @param caller IEditorCaller - an instance to notify at exit
	   */

	public void edit(StereoPairList aPairList, ScriptHandler handler, IEditorCaller caller) {
		this.caller = caller;
		// The same instance serves single-image edits, which hide and rename these buttons, so
		// list mode must restore them.
		okAndSaveAllButton.setVisible(true);
		skipAllButton.setVisible(true);
		okAndSaveButton.setText(Lang.get("Okandsave"));
		skipThisButton.setText(Lang.get("Skipthis"));
		mainFrame.show();
		// The handler is set before any pair loads because showNextPair attaches fsScriptHandler
		// to each image.
		setScriptHandler(handler);
		stereoPair = aPairList;
		// Counters are reset for each run so the summary counts only this list.
		amount = aPairList.countStereoImages();
		skipped = 0;
		processed = 0;
		// The first pair is loaded off the calling thread; the buttons then drive the following
		// pairs.
		startShowNextPairThread();
	}

	/**  
	   * Starts edit with a single image 
	   * @param aStereoImage StereoImage - the image to edit
	   * @param handler ScriptHandler - the filters accociated with the image
	   * @param caller IEditorCaller - an instance to notify at exit
	   * @throws SMCanceledException
	   */

	public void edit(StereoImage aStereoImage, ScriptHandler handler, IEditorCaller caller) throws SMCanceledException {

		this.caller = caller;

		// Clearing the list and zeroing the counters switches actionPerformed to its single-image
		// branches.
		stereoPair = null;
		skipped = 0;
		processed = 0;
		amount = 0;
		aStereoImage.setViewHandler(new BaseViewHandler());

		okAndSaveAllButton.setVisible(false);
		skipAllButton.setVisible(false);
		okAndSaveButton.setText(Lang.get("Save"));
		skipThisButton.setText(Lang.get("Cancel"));

		imageView.setStereoImage(aStereoImage);

		// Without a handler, a new ScriptHandler(false) is used, so fsScriptHandler is never null
		// here.
		ScriptHandler scriptHandler = handler != null ? handler : new ScriptHandler(false);
		setScriptHandler(scriptHandler);
		aStereoImage.setFilters(scriptHandler);
		fsScriptHandler.setImage(aStereoImage);
		updateFileName(aStereoImage);

		// A window that is already open is only repainted instead of being shown again.
		if (mainFrame.isShowing())
			imageViewPanel.repaint();
		else
			mainFrame.show();

		// Filters are applied last, on the calling thread, after the image and its file name are
		// in place.
		aStereoImage.doRedrawAndApplyFilters(true);
	}

	/** 
	 * Start thread to show next pair
	 */

	private void startShowNextPairThread() {
		// Any exception while loading is printed, copied to the clipboard and shown in a dialog,
		// and the window is then disposed, which triggers windowClosed and the caller's callback.
		Thread t = new Thread() {
			public void run() {
				try {
					showNextPair();
				} catch (Exception e) {
					e.printStackTrace();
					Utility.setClipboard(e.toString());
					new GVInfoDialog(Lang.get("Error"), e.toString(), "");
					mainFrame.dispose();
				}
			}
		};
		// Daemon, so a pending load never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** 
	 * Load next pair in a list of images
	 */

	final void showNextPair() throws SMCanceledException, SMSizeException {
		// Does nothing when the list has no further pair.
		if (stereoPair.hasNextPair()) {

			// The number is getCurrentIndex()+2, read before nextPair is called; e.g. an index of
			// 0 gives "Image 2 of n".
			title = "Stereomerger - " +Lang.get("Image")+" " + (stereoPair.getCurrentIndex() + 2) + " "+Lang.get("of")+" " + stereoPair.getSize() + " ";
			setInfoText(Lang.get("Fetchingstereopair"));
			pair = (IStereoImageHolder) stereoPair.nextPair();
			// The image currently on display is passed in when fetching the next one.
			StereoImage s = pair.getStereoImage(imageView.getImage());
			// A BaseViewHandler is assigned only when the image has none, so an existing view
			// handler is kept.
			if (s.getViewHandler()==null)
				s.setViewHandler(new BaseViewHandler());
			// All pairs share one fsScriptHandler, so the script chosen once applies to every
			// following image.
			s.setFilters(fsScriptHandler);
			imageView.setStereoImage(s);
			fsScriptHandler.setImage(s);
			updateFileName(s);
			imageViewPanel.repaint();
			setInfoText(Lang.get("Applyingfilters"));

			s.doRedrawAndApplyFilters(true);
			// Passing null restores the bare "Image x of n" title.
			setInfoText(null);
		}

	}

	/** 
	 * Shows a status text after the window title
	 */

	final void setInfoText(String aString) {
		// Appends the status to the title set by showNextPair; null shows that title alone.
		if (aString != null) {
			mainFrame.setTitle(title + " - " + aString);
		} else {
			mainFrame.setTitle(title);
		}
	}

	//  Set filenamepanel
	private void updateFileName(StereoImage aStereoImage) {
		// The previous image's file name panel is removed before the new one is added.
		fileNamePanel.removeAll();
		GridBagConstraints g1 = new GridBagConstraints();
		g1.fill = GridBagConstraints.HORIZONTAL;
		g1.weightx = 1;
		g1.gridwidth = GridBagConstraints.REMAINDER;
		g1.insets.top = 2;
		g1.insets.bottom = 2;
		fileNamePanel.add(aStereoImage.getFileNamePanel(), g1);

	}

	/** 
	 * Handles the button presses 	
	 * @param ae ActionEvent = what was pressed?
	 */

	public final void actionPerformed(ActionEvent ae) {
		// Cleared on every press, so skipping or a failed save leaves false.
		saved = false;
		if (ae.getSource().equals(okAndSaveButton)) {
			if (stereoPair != null) {
				setInfoText(Lang.get("Savingimage"));
				try {
					// Saving is saveImageToCache(null) followed by saveCache; processed counts
					// only when both succeed, and on an exception a dialog appears while the same
					// pair stays shown.
					imageView.getImage().saveImageToCache(null);
					imageView.getImage().saveCache();
					processed++;
					saved = true;
					// The current pair is cleaned up before advancing; after the last pair,
					// dispose leads to windowClosed, which reports true.
					stereoPair.cleanUpCurrentPair();
					if (stereoPair.hasNextPair())
						startShowNextPairThread();
					else
						mainFrame.dispose();
				} catch (IOException e) {
					e.printStackTrace();
					Utility.setClipboard(e.toString());
					new GVInfoDialog(Lang.get("Error"), Lang.get("Errorsaving"), "");

				} catch (MetadataException e) {
					e.printStackTrace();
					Utility.setClipboard(e.toString());
					new GVInfoDialog(Lang.get("Error"), Lang.get("Errorprocessmeta"), "");
				} catch (JpegProcessingException e) {
					e.printStackTrace();
					Utility.setClipboard(e.toString());
					new GVInfoDialog(Lang.get("Error"), Lang.get("Errorprocessjpeg"), "");
				} catch (MakeDirectoryException e) {
					e.printStackTrace();
					Utility.setClipboard(e.toString());
					new GVInfoDialog(Lang.get("Error"), Lang.get("Errorcreatingdir"), "");
				}
			} else {
				// In single-image mode a successful save closes the window at once.
				try {
					imageView.getImage().saveImageToCache(null);
					imageView.getImage().saveCache();
					saved = true;
					mainFrame.dispose();
				} catch (IOException e) {
					e.printStackTrace();
					Utility.setClipboard(e.toString());
					new GVInfoDialog(Lang.get("Error"), Lang.get("Errorsaving"), "");

				} catch (MetadataException e) {
					e.printStackTrace();
					Utility.setClipboard(e.toString());
					new GVInfoDialog(Lang.get("Error"), Lang.get("Errorprocessmeta"), "");
				} catch (JpegProcessingException e) {
					e.printStackTrace();
					Utility.setClipboard(e.toString());
					new GVInfoDialog(Lang.get("Error"), Lang.get("Errorprocessjpeg"), "");
				} catch (MakeDirectoryException e) {
					e.printStackTrace();
					Utility.setClipboard(e.toString());
					new GVInfoDialog(Lang.get("Error"), Lang.get("Errorcreatingdir"), "");
				}
			}
		} else if (ae.getSource().equals(skipThisButton)) {
			// Skipping discards the image cache; on the last pair, or in single-image mode, the
			// image is reset and the window closed with saved false.
			imageView.getImage().clearCache();
			skipped++;
			if (stereoPair != null && stereoPair.hasNextPair())
				startShowNextPairThread();
			else {
				imageView.getImage().resetImage();
				mainFrame.dispose();
			}
		} else if (ae.getSource().equals(skipAllButton)) {
			// During saveAll this only requests a stop: the loop ends after the image in progress,
			// and the button stays disabled until the loop re-enables it.
			if (saveAllRunning) {
				saveAllRunning = false;
				skipAllButton.setEnabled(false);
			} else {
				// Outside saveAll this cancels the whole run: the list is cleared and the window
				// disposed without saving.
				imageView.getImage().clearCache();
				if (this.stereoPair != null)
					stereoPair.clear();
				saved = false;
				mainFrame.dispose();

				System.gc();
			}
		} else if (ae.getSource().equals(okAndSaveAllButton))
			saveAll();

	}

	/**
	 * Save all images in this list
	 */

	private void saveAll() {
		Thread t = new Thread() {
			// Runs the whole batch on one daemon thread at maximum priority, disabling the other
			// buttons while it runs.
			public void run() {

				// Set up visual status.
				okAndSaveAllButton.setEnabled(false);
				okAndSaveButton.setEnabled(false);
				skipThisButton.setEnabled(false);
				skipAllButton.setText(Lang.get("Stop"));
				// Control variable for running.
				saveAllRunning = true;
				// Each pass saves the current image, cleans up its pair, pauses 200 ms, then loads
				// the next pair synchronously; a failed save shows a dialog but does not stop the
				// loop, and that image falls under Errors.
				while (saveAllRunning) {
					setInfoText(Lang.get("Savingimage"));
					try {
						imageView.getImage().saveImageToCache(null);
						imageView.getImage().saveCache();
						processed++;
					} catch (IOException e) {
						e.printStackTrace();
						Utility.setClipboard(e.toString());
						new GVInfoDialog(Lang.get("Error"), Lang.get("Errorsaving"), "");

					} catch (MetadataException e) {
						e.printStackTrace();
						Utility.setClipboard(e.toString());
						new GVInfoDialog(Lang.get("Error"), Lang.get("Errorprocessmeta"), "");
					} catch (JpegProcessingException e) {
						e.printStackTrace();
						Utility.setClipboard(e.toString());
						new GVInfoDialog(Lang.get("Error"), Lang.get("Errorprocessjpeg"), "");
					} catch (MakeDirectoryException e) {
						e.printStackTrace();
						Utility.setClipboard(e.toString());
						new GVInfoDialog(Lang.get("Error"), Lang.get("Errorcreatingdir"), "");
					}
					if (stereoPair != null)
						stereoPair.cleanUpCurrentPair();
					System.gc();
					try {
						sleep(200);
					} catch (InterruptedException e) {
					}
					// The loop ends when the list is exhausted (saved is true), or when
					// showNextPair throws, which leaves saved false.
					if (stereoPair != null && stereoPair.hasNextPair())
						try {
							showNextPair();
						} catch (SMCanceledException | SMSizeException e1) {
							break;
						}
					else {
						saved = true;
						break;
					}
				}
				skipAllButton.setText(Lang.get("Cancel"));
				skipThisButton.setEnabled(true);
				okAndSaveAllButton.setEnabled(true);
				okAndSaveButton.setEnabled(true);
				skipAllButton.setEnabled(true);
				// The summary and dispose happen only when the list was exhausted; after Stop or a
				// load failure the window stays open with its buttons restored.
				if (saved) {
					// For example, amount 10, processed 8 and skipped 1 reports Errors: 1.
					new GVInfoDialog(Lang.get("finishedprocessing3"), Lang.get("finishedprocessing2"), Lang.get("Processed") + ": " + processed + " " + Lang.get("images") + ".<br>"
							+ Lang.get("Skipped") + ": " + skipped + " " + Lang.get("images") + ".<br>" + Lang.get("Errors") + ": " + (amount - processed - skipped) + " "
							+ Lang.get("images") + ".");
					mainFrame.dispose();
				}

			}
		};
		t.setDaemon(true);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	/** 
	 * Sets the script handler and shows its filter set chooser
	 */

	private void setScriptHandler(ScriptHandler handler) {
		// Stores the handler that showNextPair attaches to each pair and replaces the chooser in
		// filterPanel, passing mainFrame to the chooser.
		this.fsScriptHandler = handler;
		GridBagConstraints g1 = new GridBagConstraints();
		g1.gridwidth = GridBagConstraints.REMAINDER;
		g1.fill = GridBagConstraints.HORIZONTAL;
		g1.weightx = 1;
		filterPanel.removeAll();
		filterPanel.add(fsScriptHandler.getFilterSetChooser(Lang.get("script"), mainFrame), g1);
	}

	/**
	 * Does nothing, this is a window listener
	 */
	public void windowActivated(WindowEvent e) {
	}

	/**
	 * When Edit window is closed we want to clean up and remove it from memory
	 */

	public void windowClosed(WindowEvent e) {
		// Runs after every dispose: the list is cleared and set to null, the view drops its image,
		// and the caller gets the final saved flag.
		if (this.stereoPair != null) {
			stereoPair.clear();
			stereoPair = null;
		}
		imageView.setStereoImage(null);
		System.gc();
		if (caller != null)
			caller.editorEnded(saved);
	}

	/**
	 * Does nothing, this is a window listener
	 */

	public void windowClosing(WindowEvent e) {
	}

	/**
	 * Does nothing, this is a window listener
	 */

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Does nothing, this is a window listener
	 */

	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * Does nothing, this is a window listener
	 */

	public void windowIconified(WindowEvent e) {
	}

	/**
	 * Does nothing, this is a window listener
	 */

	public void windowOpened(WindowEvent e) {
	}
}
