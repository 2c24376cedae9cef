/*
 * Builds and runs the "merge stereo pairs" dialog as one shared instance, which is rebuilt
 * whenever the UI language changes. showDialog lays out camera setup, destination, file-name,
 * script and Auto/Manual tab controls, loading their values from stored properties. Pressing
 * Continue first saves those values, then branches on the selected tab. The Auto tab scans
 * directories and hands the file lists to MergeListPanel for pairing. The Manual tab builds one
 * StereoImage from two chosen files and opens it in EditorPanel, which calls editorEnded to bring
 * this dialog back.
 */
package com.torvira.stereomerger.panels;

import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVFrameDialog;
import com.torvira.gui.GVInfoDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVRoundedBorder;
import com.torvira.gui.GVTitle;
import com.torvira.gui.Line;
import com.torvira.gui.SMCheckBox;
import com.torvira.gui.SMDirectoryComboBox;
import com.torvira.gui.SMTabbedPane;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.ImageComparator;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.filter.ScriptHandler;
import com.torvira.stereomerger.gui.GVBrowseButton;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.main.Security;
import com.torvira.stereomerger.util.Advert;
import com.torvira.stereomerger.util.FileNameGenerator;
import com.torvira.stereomerger.util.SMSizeException;
import com.torvira.util.DateChecker;
import com.torvira.util.DirParser;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class MergePanel 
	extends
		GVPanel
	implements 
		ActionListener,
		ItemListener,
		IEditorCaller
{
	/**
	 * Dialog hosting this panel; it is disposed before an automatic merge and only hidden during a
	 * manual edit, so it can be shown again afterwards.
	 */
	final GVFrameDialog   		dialog = 
		new GVFrameDialog(this,Lang.get("Mergestereopairs"));
	
	GVTitle                     title = 
		new GVTitle(Images.get("MERGEPANELTITLE"),Lang.get("Mergepairs"));
	
	AutoMergePanel				autoPanel 
		= new AutoMergePanel();
	ManualMergePanel			manualPanel
		= new ManualMergePanel();
		
	SMDirectoryComboBox			cbDest =
		new SMDirectoryComboBox();
	
	
	GVBrowseButton		    	bDestBrowse =
		new GVBrowseButton(Lang.get("Choosedestinationdirectory"),
						cbDest,
						true,
						false);
	
	FileNameGenerator           cbStandardName =
	            new FileNameGenerator();
	
	GVButton                    mergeButton = 
		new GVButton("  "+Lang.get("Continue")+"  ");
	
	GVButton                    cancelButton =
		new GVButton("  "+Lang.get("Cancel")+"  ");
	
	SMCheckBox                  cbKeepStructure =
		new SMCheckBox(Lang.get("Keepdirectorystructure"));
	
	SMCheckBox                  cbOverwrite =
		new SMCheckBox(Lang.get("Overwrite existing files"));
	
	ScriptHandler				fsScriptHandler =
		new ScriptHandler(false);
	
	StereoCameraTypeSelector    camSetup =
		new StereoCameraTypeSelector();
	
	/**
	 * Built during class initialisation, before language below is assigned; getInstance replaces
	 * it when the current language no longer matches the remembered one.
	 */
	private static MergePanel                theInstance            = new MergePanel();      // singleton
  	private static String                    language               = Lang.getLanguage();   // so we can determine language change
	
  	/**
  	 * Property key under which the dialog position is restored in showDialog and saved in
  	 * actionPerformed.
  	 */
  	private final static String DIALOGPROPERTY       = "MergeDialogPosition";
  	
  	// Tab : 0 = Auto, 1 = Manual
  	JTabbedPane                 tabPane =
  		              (Security.isOsX()  ? new JTabbedPane() : new SMTabbedPane());
  	
  	/**
  	 * Holds the filter-set chooser, which addScriptSelector inserts into this panel and may insert
  	 * again later.
  	 */
  	private GVPanel  scriptPanel = new GVPanel();
  	
  	private MergePanel() {
  		this.setOpaque(true);
  		scriptPanel.setOpaque(false);
  		
  		if (Security.isOsX()) {
  			tabPane.setOpaque(false);
  			tabPane.setBackground(new Color(0,0,0,0));
  		}
  		
  		// Tab order matters: index 0 is auto and 1 is manual, and these indices are stored in the
  		// "MergeType" property.
  		tabPane.addTab("Auto",autoPanel);
  		tabPane.addTab("Manual",manualPanel);
  		
  		autoPanel.setBorder(new GVRoundedBorder());
  		manualPanel.setBorder(new GVRoundedBorder());
  	}
  	
  	/**
  	 * Returns the cached panel, but first replaces it with a fresh one if the language changed, so
  	 * every label is built again from Lang in the new language.
  	 */
  	public static MergePanel getInstance() { 
	    if ((!Lang.getLanguage().equals(language))) {   // Language change?
	        language = Lang.getLanguage();
	        theInstance = new MergePanel();
	    }
	 
	    return theInstance; 
   }
  	
  	
  	/**
  	 * If the dialog is already visible it is only brought to the front. Otherwise all values are
  	 * reloaded from properties and the whole layout is rebuilt from scratch.
  	 */
  	public void showDialog() {
	    if (dialog.isShowing()) {
	        dialog.toFront();
	        return;
	    }
	    
	    // The layout is added again on every call, so earlier children must be removed first or
	    // they would appear twice.
	    this.removeAll();
	    
	    autoPanel.initPanel(this.dialog);
	    
	    cbDest.setSize("WjWWWWWWWWWWWWWWWWWWWWWWWW");
	    
	    cbStandardName.setSize("WjWWWWWWWWWWWWWWWWWWWWWWWW");
	    
	    this.setBorder(new EmptyBorder(10,16,16,16));
	   	    
	    cbOverwrite.loadProperty("mergeOverwrite");
	    
	    cbKeepStructure.loadProperty("mergeKeepStructure");
	    
	    cbDest.initCombo(this,"destinationhistory",true);
	    cbStandardName.initCombo(this,"mergeFileName");
	    
	    cbDest.setSelectedItem(Property.get("mergeDest"));
	    camSetup.setSelectedIndex(Property.getInt("cameraSetup"));

	    tabPane.setSelectedIndex(Property.getInt("MergeType"));
	    
	    fsScriptHandler.setApplyButtonVisible(false);
	    
	    // Syncs the auto and manual panels with the camera setup just loaded, before the layout is
	    // shown.
	    handleStereoMode();
	    
	    addScriptSelector();
	    
	    GridBagConstraints constraints = new GridBagConstraints();
	    
	    // The advert row appears only without a valid licence; fresh constraints afterwards keep
	    // its CENTER anchor from affecting the rows below.
	    if (!Security.isLicenseOk()) {
	    	constraints.gridwidth = GridBagConstraints.REMAINDER;
	    	constraints.weightx = 1.0;
	    	constraints.weighty = 0.0;
	    	constraints.fill = GridBagConstraints.HORIZONTAL;
	    	constraints.anchor = GridBagConstraints.CENTER;
	    	this.add(Advert.getAdvert(),constraints);
	    	
	    	constraints = new GridBagConstraints();	    	
	    }
	    
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    constraints.weightx = 1.0;
	    constraints.weighty = 0.0;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    this.add(title,constraints);
	    
	    constraints.weighty = 0.0;
	    constraints.insets = new Insets(2,2,2,2);
	    
	    constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.add(new Line(Lang.get("Camerasetup")),constraints);
        	    
	    // GridBag rows are formed by gridwidth: cells of width 1 sit side by side, and REMAINDER
	    // ends the row.
	    constraints.gridwidth = 1;
	    this.add(new GVLabel(Lang.get("Camerasetup")),constraints);
	    	    
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.weightx = 1.0;
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    this.add(camSetup,constraints);
        
	    this.add(new Line(Lang.get("Destination")),constraints);
	    constraints.gridwidth = 1;
        this.add(new GVLabel(Lang.get("Destinationdirectory")),constraints);
        // The destination row is label (1 cell), combo (4 cells), then the browse button taking
        // the rest of the row.
        constraints.gridwidth = 4;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
	    this.add(cbDest,constraints);
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    constraints.weightx = 0.0;
	    this.add(bDestBrowse,constraints);
	    
	    constraints.anchor = GridBagConstraints.WEST;
	    
	    constraints.gridwidth = 1;
	    this.add(new GVLabel(Lang.get("Filename")),constraints);
	    
	    constraints.weightx = 1.0;
	    // The file-name row is label, combo over 3 cells, and the help button, which keeps its
	    // natural size because fill is NONE.
	    constraints.gridwidth = 3;
	    this.add(cbStandardName,constraints);
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    constraints.weightx = 0.0;
	    constraints.fill = GridBagConstraints.NONE;
	    this.add(cbStandardName.getHelpButton(),constraints);
	    
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    this.add(new Line(Lang.get("script")),constraints);
	    constraints.gridwidth=1;
	    constraints.weightx = 0.0;
	    constraints.anchor=GridBagConstraints.WEST;
	    this.add(new GVLabel(Lang.get("Scriptname")),constraints);
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.gridwidth=GridBagConstraints.REMAINDER;
	    constraints.weightx = 1.0;
	    this.add(scriptPanel,constraints); 
	    constraints.weightx = 0.0;
	    this.add(Box.createHorizontalGlue(),constraints);
	    this.add(tabPane,constraints);
	    // The buttons sit in a nested panel, where a weighted glue cell on the left pushes Cancel
	    // and Continue to the right edge.
	    JPanel buttonPanel = new JPanel(new GridBagLayout());
	    buttonPanel.setOpaque(false);
	    constraints.gridwidth = 1;
	    constraints.weightx = 1.0;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(Box.createHorizontalGlue(),constraints);
        constraints.weightx = 0.0;
        constraints.insets = new Insets(0,0,0,12);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        buttonPanel.add(cancelButton,constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
	    // GridBagLayout copies the constraints on add, so changing this Insets object does not
	    // alter the gap already given to cancelButton.
	    constraints.insets.right = 0;
        buttonPanel.add(mergeButton,constraints);
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0,0,0,0);
        this.add(buttonPanel,constraints);
	    
	    // Removing the listener before adding it keeps repeated showDialog calls from firing the
	    // handler more than once per click.
	    cancelButton.removeActionListener(this);
	    cancelButton.addActionListener(this);
	    	    
	    this.mergeButton.removeActionListener(this);
	    this.mergeButton.addActionListener(this);
	    
	    camSetup.removeItemListener(this);
	    camSetup.addItemListener(this);
	    
	    mergeButton.setFocusable(true);
	    cancelButton.setFocusable(true);
	    	    
	    this.dialog.pack();
	
	    this.dialog.setResizable(false);
	    
	    this.dialog.showDialog(DIALOGPROPERTY,true);
	    
	    setGradientBackground(true);
	}
  	
  	private void addScriptSelector() {
  		GridBagConstraints cons =
  			new GridBagConstraints();
  		cons.fill = GridBagConstraints.BOTH;
  		cons.weighty = 1.0; 
  	    cons.weightx = 1.0;
  	    cons.gridwidth = GridBagConstraints.REMAINDER;
  	    cons.anchor    = GridBagConstraints.WEST;
  	    cons.insets    = new Insets(0,0,0,0);
  	    scriptPanel.add(fsScriptHandler.getFilterSetChooser(null,dialog),cons);	
  	}
  	
  	
  	/**
  	 * Saves every dialog setting to properties. The destination is saved both as the current value
  	 * and appended to the history list the combo loads.
  	 */
  	public void storeProperties() {
  		Property.setInt("MergeType",tabPane.getSelectedIndex());
  		
  		autoPanel.storeProperties();
  		  		
        Property.setInt("cameraSetup",camSetup.getSelectedIndex());
  		
        Property.set("mergeDest",(String)cbDest.getSelectedItem());
        
        Property.appendToArray("destinationhistory",(String)cbDest.getSelectedItem());
        
        cbStandardName.storeProperty();
        
        cbOverwrite.storeProperty();
        
        cbKeepStructure.storeProperty();
        
        
  	}
  	
  	
  	/**
  	 * Any button press first saves the dialog position. Continue saves settings and starts an auto
  	 * or a manual merge depending on the selected tab; Cancel closes the dialog.
  	 */
  	public void actionPerformed(ActionEvent e) {
  		dialog.storePosition(DIALOGPROPERTY);
  		
  		if (e.getSource().equals(this.mergeButton)) {
  			                          
  			storeProperties();
  			
  			if (tabPane.getSelectedComponent().equals(autoPanel)) {
  				try {
  		            dialog.dispose();
  		  		  		
  		            System.gc();
  		            
  		  			startMerging();
  				} catch (SMCanceledException ce) {
  					// A cancelled merge ends here; the dialog has already been disposed, so
  					// nothing is shown again.
  					return;
  				}
  					
  			} else if (tabPane.getSelectedComponent().equals(manualPanel)) {
  				System.gc();
  				startManualMerging();
  			}
  		} else if (e.getSource().equals(cancelButton)) {
  			dialog.dispose();
  			System.gc();
  		}
  	}
  	
  	
  	/**
  	 * Hides the dialog and opens the editor on a stereo image built from the two chosen files. The
  	 * dialog comes back via editorEnded, or at once if building the image fails.
  	 */
  	private void startManualMerging() {
  		if (manualPanel.hasFiles()) {
  			fsScriptHandler.setApplyButtonVisible(true);
  			dialog.setVisible(false);
            try {
            	StereoImage stImg = new StereoImage(manualPanel.getLeftFile(),
	        										manualPanel.getRightFile(),
	        										camSetup);
            	
            	// The target path is the destination directory plus a generated name; for example,
            	// directory D and name N give D + separator + N. The index passed is 0 because
            	// only one pair is produced.
            	stImg.setFileName (
						cbDest.getSelectedItem() + 
						File.separator+
						cbStandardName.generateFileName(
								manualPanel.getLeftFile(),
								manualPanel.getRightFile(),
								0
						)
	        	);
            	// The redraw resets the name to the original file: make the result that file.
            	stImg.setOriginalImage(new UniFile(stImg.getFileName()));
            	
            	EditorPanel.getInstance().edit(stImg,fsScriptHandler,this);

            } catch (SMSizeException sme) {
            	new GVInfoDialog(Lang.get("Differentsizes"),
            					Lang.get("differentsizedimages"),
            					Lang.get("pleasefindimageswithsamesize")); 
            	fsScriptHandler.setApplyButtonVisible(false);
            	dialog.setVisible(true);
            	
            } catch (Exception e) {
            	
            	fsScriptHandler.setApplyButtonVisible(false);
            	
            	dialog.setVisible(true);
            }
  		} else {
  			new GVInfoDialog("Stereomerger",
  					Lang.get("selecttwoimages"),
  					Lang.get("pleasefindimageswithsamesize"));
  		}
  	}
  	
  	
  	/**
  	 * Collects JPG files from the chosen directories, filtered by the optional date range, and
  	 * configures an ImageComparator from the auto panel. Matching is then delegated to
  	 * MergeListPanel.
  	 */
  	private void startMerging() 
  		throws 
  			SMCanceledException
  	{
        fsScriptHandler.setApplyButtonVisible(true);

        String sDirLeft = autoPanel.getLeftDirectory();
  		String sDirRight  = autoPanel.getRightDirectory();
  		String sDirDest   = (String)cbDest.getSelectedItem(); 
  			
  		DateChecker dateChecker = new DateChecker();
  	    // Each bound is set only when its checkbox is ticked; otherwise null is passed.
  	    dateChecker.setMinimum((autoPanel.startDateActive.isSelected()) ?
  	    			(autoPanel.startDate.getDate()) : 
  	    			(null));
  	   
  	    dateChecker.setMaximum((autoPanel.endDateActive.isSelected()) ? 
  	    		(autoPanel.endDate.getDate()) : 
  	    			(null)); 
  	    
  	    // Get all file from left and right directory.
  	    
  		ArrayList left  = new DirParser().getAllFiles(
  							new UniFile(sDirLeft),
  							"JPG",
  							autoPanel.isRecursive(),
  							dateChecker
  				 );
  	    
  	    // With a single camera both images of a pair come from one directory, so the right list is
  	    // the very same list object as the left.
  	    ArrayList right = (camSetup.isSingleCamera() ?
  	               (left) : 
  	               (new DirParser().getAllFiles(
  	            		   new UniFile(sDirRight),"JPG",autoPanel.isRecursive(),dateChecker)
  	            	)
  	        );
  	    
  		ImageComparator compare = new ImageComparator();
  		
  		compare.setMaxAllowedImageDifferenceInPercent(autoPanel.getMaxAllowedImageDifference());
  	    
  		compare.setTimeIsImportant(autoPanel.isTimeImportant());
  	    
  		compare.setMaxTimeDiff(autoPanel.getMaxTimeDiff());
  	    
  		compare.setExposureIsImportant(autoPanel.isExposureTimeImportant());
  	    
  		compare.setISOIsImportant(autoPanel.isISOImportant());
  	   
	    compare.setCameraModelImportant(autoPanel.isCameraModelImportant());
	    
	    compare.setMaxExposureTimeDifferenceInPercent(autoPanel.getMaxAllowedExposureDifference());
	    
	    compare.setCameraSetup(camSetup);
  	   	        
        MergeListPanel.getInstance().findMatches(left, right, compare, sDirDest,
        		cbStandardName,fsScriptHandler,camSetup);
        
  	}
  	
  	/**
  	 * Registered only on camSetup, so any change of camera setup triggers this.
  	 */
  	public void itemStateChanged(ItemEvent e) {
  		handleStereoMode();
  	}
  	
  	/**
  	 * Dual-camera mode is on exactly when the setup is not a single camera. The manual panel
  	 * receives the left and right angles of the current setup.
  	 */
  	private void handleStereoMode() {
  	    autoPanel.setDualCameraMode(!camSetup.isSingleCamera());
  	    manualPanel.cameraModeChanged(camSetup.getLeftDeg(),camSetup.getRightDeg());
  	}

	/**
	 * Called back by the editor whether or not it was cancelled: restores the script selector,
	 * hides the apply button again and reshows the hidden dialog.
	 */
	public void editorEnded(boolean cancel) {
		
		addScriptSelector();
		
		this.repaint();
		
		this.fsScriptHandler.setApplyButtonVisible(false);
		
		dialog.setVisible(true);
	}
  	
}
