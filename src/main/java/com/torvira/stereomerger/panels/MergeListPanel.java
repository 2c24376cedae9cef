/*
 * Compares every left image file with the right image files in a background thread and lists one
 * StereoPair per left file in a non-modal dialog, then lets the user go on to the editor or drop
 * the results. The single instance lives in a static field and is rebuilt by getInstance when the
 * UI language has changed. findMatches resets the shared StereoPairList, shows the dialog and a
 * progress bar and starts the worker thread. The worker fills the list, and the unit-size combo
 * box redraws it from another thread; both lock on stereoPair while adding or iterating.
 * updateStepInfo moves the step labels from 1 through 3 as matching ends and Continue is pressed.
 */
package com.torvira.stereomerger.panels;

import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVInfoDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVListScrollPane;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVProgressBar;
import com.torvira.gui.SMComboBox;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.ImageComparator;
import com.torvira.stereoimage.filter.ScriptHandler;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.FileNameGenerator;
import com.torvira.stereomerger.util.StereoPair;
import com.torvira.stereomerger.util.StereoPairList;
import com.torvira.util.Logger;
import com.torvira.util.Utility;
import com.torvira.util.ValueContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * The matching pairs panel showing all found stereo-image-pairs.
 * 
 * @see StereoPair
 * @see ImageView
 */
public class MergeListPanel implements ItemListener, ActionListener, IEditorCaller {

	final GVPanel mainPanel = new GVPanel();
	/**
	 * The dialog gets no buttons of its own; Cancel and Continue sit in the button row built by
	 * getImageListPanel.
	 */
	final GVCleanDialog dialog = new GVCleanDialog(mainPanel, "Stereomerger - "+Lang.get("Matchingpairs"), new GVButton[0]); //$NON-NLS-1$ //$NON-NLS-2$
	
	final GVPanel listPanel = new GVPanel();
	final GVPanel filterPanel = new GVPanel();
	final GVPanel stepInfo = new GVPanel();
	final GVPanel fileNamePanel = new GVPanel();
	final GVLabel statusInfo = new GVLabel();
	final ImageView imageView =  new ImageView();
	final GVListScrollPane listScrollPane = new GVListScrollPane(false);
	final GVButton continueButton = new GVButton(Lang.get("Continue")); //$NON-NLS-1$
	final GVButton cancelButton = new GVButton(Lang.get("Cancel")); //$NON-NLS-1$
	final SMComboBox unitSize = new SMComboBox();
	
	/**
	 * Shared by the matching thread, the unit-size redraw thread and actionPerformed; adding and
	 * iteration lock on this object.
	 */
	final StereoPairList stereoPair = new StereoPairList();
	/**
	 * Stored by findMatches and only passed on to the editor when Continue is pressed.
	 */
	private ScriptHandler fsScriptHandler = null;
	
	/**
	 * Built when the class loads; language holds the language that this instance's labels were
	 * made with.
	 */
	private static MergeListPanel THEINSTANCE = new MergeListPanel();
	private static String language = Lang.getLanguage();
	
	static final String HTMLSTART = "<html><font color=\""; //$NON-NLS-1$
	static final String HTMLEND = "</b></font></html>"; //$NON-NLS-1$
	
	/**
	 * @return The only instance of the MergeListPanel, recreated when the language has changed
	 */
	public static MergeListPanel getInstance() {
		// After a language switch a new panel with freshly translated labels replaces the stored
		// one, and language is updated so the next call reuses it.
		if (!Lang.getLanguage().equals(language)) {
			language = Lang.getLanguage();
			THEINSTANCE = new MergeListPanel();
		}
		return THEINSTANCE;
	}
	
	private MergeListPanel() {		
		mainPanel.setGradientBackground(true);
		listPanel.setOpaque(false);
		filterPanel.setOpaque(false);
		stepInfo.setOpaque(false);
		fileNamePanel.setOpaque(false);
		listScrollPane.setBorder(new LineBorder(Color.black));
		listScrollPane.getVerticalScrollBar().setUnitIncrement(40);		
		
		Dimension d = listScrollPane.getToolkit().getScreenSize();
		// The list pane asks for three quarters of the screen, for example 1440 by 810 on a 1920
		// by 1080 screen.
		listScrollPane.setPreferredSize(new Dimension((int) (d.getWidth() * 0.75), (int) (d.getHeight() * 0.75)));

		// Values 1 to 5 are added in order, so a unit size n sits at index n-1, which findMatches
		// relies on.
		unitSize.addItem(new ValueContainer(Integer.valueOf(1),Lang.get("ExtraSmall"))); //$NON-NLS-1$
		unitSize.addItem(new ValueContainer(Integer.valueOf(2),Lang.get("Small"))); //$NON-NLS-1$
		unitSize.addItem(new ValueContainer(Integer.valueOf(3),Lang.get("Medium"))); //$NON-NLS-1$
		unitSize.addItem(new ValueContainer(Integer.valueOf(4),Lang.get("Large"))); //$NON-NLS-1$
		unitSize.addItem(new ValueContainer(Integer.valueOf(5),Lang.get("ExtraLarge"))); //$NON-NLS-1$
		// The listener is registered only after the items are added, so filling the box does not
		// go through itemStateChanged.
		unitSize.addItemListener(this);
		
		continueButton.addActionListener(this);
		cancelButton.addActionListener(this);

		GridBagConstraints gridBagConstraints = new GridBagConstraints(); 
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		// The title image takes one cell; stepInfo then fills the rest of that row.
		mainPanel.add(new GVLabel(Images.get("MERGEPANELTITLE")),gridBagConstraints); //$NON-NLS-1$
		
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.weightx = 1;
		mainPanel.add(stepInfo,gridBagConstraints);

		// Only the list row gets vertical weight, so it takes any extra height.
		gridBagConstraints.weighty = 1;
		mainPanel.add(getImageListPanel(),gridBagConstraints);
		
		dialog.pack();
		// Non-modal, so showDialog in findMatches returns and the worker thread can run while the
		// dialog is shown.
		dialog.setModal(false);		
	}	
	
    /**
     * Finds the matching pairs and shows them one at a time. It can take
     * a lot of time depending on the number of images to match, so all the work
     * is handled in a separate thread. If the matching is canceled, the pairs
     * found so far are kept.
     * 
     * @param leftFiles
     *            an ArrayList holding the files considered as left images. 
     * @param rightFiles
     *            an ArrayList holding the files to compare the left images with. 
     * @param comparator
     *            decides how one image is compared to another
     * @param destination
     *            The directory to write the resulting file to.
     * @param nameTemplate
     *            The creator of the matching image file names             
     * @param fsScriptHandler
     *            The script handler passed on to the editor            
     * @param camSetup
     *            The selected stereo camera setup            
     */
	public void findMatches(final ArrayList leftFiles, final ArrayList rightFiles, final ImageComparator comparator, 
			                final String destination, final FileNameGenerator nameTemplate, ScriptHandler fsScriptHandler, final StereoCameraTypeSelector camSetup) {
		this.fsScriptHandler = fsScriptHandler;
	    long start = (new Date()).getTime();
	    Logger logger = new Logger("MergeListPanel.findMatches"); //$NON-NLS-1$ 

	    // The maximum is left count times right count, for example 4 left and 5 right files give
	    // 20; it is raised once per right file for each left file, skipped comparisons included,
	    // so it reaches 20 at the end.
	    final GVProgressBar progBar = new GVProgressBar(Lang.get("Comparingfiles")+"....", leftFiles.size()*rightFiles.size()); //$NON-NLS-1$ //$NON-NLS-2$
	
		unitSize.setSelectedIndex(StereoPair.getUnitSize()-1);

  	    // Both buttons stay disabled until the worker finishes and enables them again.
  	    continueButton.setEnabled(false);
	    cancelButton.setEnabled(false);
	    listPanel.setVisible(true);
	    updateStepInfo(1);
	    
		Dimension d = listPanel.getToolkit().getScreenSize();
	    // Centres the dialog with the size mainPanel got from pack.
	    dialog.setLocation((int) d.getWidth()/2-mainPanel.getWidth()/2, (int)d.getHeight()/2-mainPanel.getHeight()/2);
	    dialog.showDialog();
	    // Results of an earlier run are dropped before the worker starts adding pairs.
	    stereoPair.clear();
	    progBar.show();

		Thread t = new Thread() {			
			public void run() { // The matching runs in this background thread

				TestedFiles tested = new TestedFiles();
				// index lives outside the loop so the summary can use it after a cancel:
				// cancelling during the third left file with 5 right files reports 2*5 = 10 of the
				// total.
				int index = 0;
				
				listScrollPane.clear();
				boolean userCancel = false;
				
				try {
					for (index = 0; index < leftFiles.size(); index++) {
						final UniFile left = (UniFile)leftFiles.get(index);
						// One pair per left file, holding the left file's position in leftFiles.
						final StereoPair pair = new StereoPair(left, true, destination, nameTemplate, index, camSetup);
						// Without a single camera every pair is listed at once, even if nothing
						// matches; with a single camera the pair is listed only after its
						// comparisons.
						if (!camSetup.isSingleCamera()) {
							synchronized (stereoPair) {
								stereoPair.addItem(pair);
							}
							listScrollPane.addToList(pair);				
						}
						for (final Iterator iter = rightFiles.iterator();iter.hasNext();) {
							final UniFile right = (UniFile)iter.next(); 	
							// The comparison is skipped when the right file is the left file
							// itself or when tested reports the (right, left) combination as
							// already tested.
							if (!right.equals(left) && !tested.hasBeenTested(right, left)) {
								progBar.setInfoText(Lang.get("Comparing")+ " "+left.getName()+" "+Lang.get("with")+ " "+right.getName()); //$NON-NLS-1$ //$NON-NLS-2$
								comparator.compare(pair, right);
							}
							progBar.increase();	
						}
						// With a single camera a pair is discarded if it found no match or
						// stereoPair already holds an identical one.
						if (camSetup.isSingleCamera() && (!pair.hasMatches() || stereoPair.hasIdentical(pair))) {
							stereoPair.remove(pair);
						} else if (camSetup.isSingleCamera()) {
							synchronized (stereoPair) {
								stereoPair.addItem(pair);
							}
							listScrollPane.addToList(pair);
						}
						// Redrawing this pair because it might have had new results
						SwingUtilities.invokeLater(new Runnable() {public void run() {
							// Hiding and showing the pane and the pair on the event thread forces
							// them to be laid out and painted again.
							listScrollPane.setVisible(false);
							listScrollPane.setVisible(true);
							pair.setVisible(false);
							pair.setVisible(true);			
		                }});
					}
				} catch (SMCanceledException e) {
					userCancel = true;
				}
				// Runs after a normal end and after a cancel alike: the progress bar closes, the
				// comparator is cleaned up and step 2 becomes active.
				progBar.dispose();
				comparator.cleanUp();
				updateStepInfo(2);
			    continueButton.setEnabled(true);
			    cancelButton.setEnabled(true);			    
				listScrollPane.setVisible(false); // Redrawing
				listScrollPane.setVisible(true);
				logger.endLog();
				
				// The summary reports comparisons done as index times the right count against left
				// count times the right count.
				int rightLength = rightFiles.size();
				long stop = (new Date()).getTime();
				long duration = stop - start;
				
				new GVInfoDialog (Lang.get("Finishedmatchingimages"), 
					    Lang.get("Finishedprocessing",new String[] {Integer.toString(index*rightLength),Integer.toString(leftFiles.size()*rightLength)})+
					    " "+
					    "Stereomerger "+Lang.get("foundxpairs",new String[] {Integer.toString(stereoPair.countStereoImages())}),                        //$NON-NLS-1$ //$NON-NLS-2$  
						Lang.get("Prosesstook")+" "+Utility.convertTimeUsedToString(duration)+" "+(userCancel?Lang.get("usercanceledprosess"):"")+"\n"+"\n"+ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						Lang.get("Pleasecorrectmistakes"));                 //$NON-NLS-1$
				dialog.repaint();
			}
		};
		// A daemon thread does not keep the JVM running if the application exits during matching.
		t.setDaemon(true);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	/**
	 * The scroll pane takes all spare space, and a button row below it gives Cancel and Continue
	 * equal shares of the width.
	 */
	private GVPanel getImageListPanel() {
		GVPanel buttons = new GVPanel();
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints(); 
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		listPanel.add(listScrollPane,gridBagConstraints);

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weighty = 0;
		listPanel.add(buttons,gridBagConstraints);

		// Lay out the button panel		
		gridBagConstraints = new GridBagConstraints(); 
		gridBagConstraints.insets = new Insets(3,3,3,3);
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		buttons.add(cancelButton,gridBagConstraints);
			
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		buttons.add(continueButton,gridBagConstraints);

		
		return listPanel;
	}

	/**
	 * The label for the given step is drawn in black and the other two in grey, so a step outside
	 * 1 to 3 greys out all three; stepInfo is returned.
	 */
	final GVPanel updateStepInfo(int step) {
		final String ACTIVE = "#000000";
		final String PASSIV = "#AAAAAA";		
		
		// The labels are rebuilt on each call, so old ones must be removed first.
		stepInfo.removeAll();
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints(); 
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		stepInfo.add(new GVLabel(
				"<html><font color=\""+((step==1)?ACTIVE:PASSIV)+"\" ><b>"+Lang.get("Step")+" 1 - "+Lang.get("Automatchingofimagepairs")+"</b></font></html>"),gridBagConstraints);
		
		stepInfo.add(new GVLabel(
				"<html><font color=\""+((step==2)?ACTIVE:PASSIV)+"\" ><b>"+Lang.get("Step")+" 2 - "+Lang.get("Correctmissmatches")+"</b></font></html>"),gridBagConstraints);

		stepInfo.add(new GVLabel(
				"<html><font color=\""+((step==3)?ACTIVE:PASSIV)+"\" ><b>"+Lang.get("Step")+" 3 - "+Lang.get("Applythefiltersyoulikeandsave")+"</b></font></html>"),gridBagConstraints);


		// A fourth label in white text takes a row between the steps and statusInfo.
		stepInfo.add(new GVLabel(
				"<html><font color=\"#ffffff\">WWWWWWWW</font></html>"),gridBagConstraints);
		
		stepInfo.add(statusInfo,gridBagConstraints);
		
		// Hiding and showing after removeAll makes the panel lay out its new labels.
		stepInfo.setVisible(false);
		stepInfo.setVisible(true);
		return stepInfo;
	}

	/**
	 * Applies a newly selected unit size and redraws all listed pairs in a
	 * background thread.
	 */
	public final void itemStateChanged(ItemEvent e) {
		if (e.getSource().equals(unitSize)) {
			ValueContainer vc = (ValueContainer)unitSize.getSelectedItem();
			if (vc != null){
				// The unit size is static, so it applies to every StereoPair at once.
				StereoPair.setUnitSize(((Integer)vc.getValue()).intValue()); 
				(new Thread(){
					public void run(){
						boolean first = true;
						// The lock is held for the whole redraw, so the matching thread waits to
						// add pairs; the loop stops early once listPanel is hidden by Continue.
						synchronized (stereoPair) {
							stereoPair.initIteration();
							while(stereoPair.hasNext() && listPanel.isVisible()) {
								((StereoPair)stereoPair.next()).reDraw();
								// recalcWidth is queued only once, right after the first pair has
								// been redrawn.
								if (first) {
									Runnable doRefresh = new Runnable() {public void run() {
										listScrollPane.recalcWidth();
									}};
									SwingUtilities.invokeLater(doRefresh);
									first= false;
								}
							}
						}
					}
				}).start();
			}
		}
	}

	public final void actionPerformed(ActionEvent e) {
		// Continue makes step 3 active, prepares the list with init, hides the list (which also
		// halts a running redraw) and passes the pairs to the editor with this panel as caller.
		if (e.getSource().equals(continueButton)) {
			updateStepInfo(3);
			stereoPair.init();
			listPanel.setVisible(false);
			EditorPanel.getInstance().edit(stereoPair, fsScriptHandler, this);
		} else if (e.getSource().equals(cancelButton)) {
			stereoPair.clear();
		}	  
		// Both buttons end here: the shown list is emptied and the dialog closed.
		listScrollPane.clear();
		dialog.dispose();
	}

	/**
	 * Nothing happens when the editor returns, whether it was cancelled or not.
	 */
	public void editorEnded(boolean canceled) {
	}
}
