/*
 * Provides a preferences dialog for the fonts and colours of titles, main text, buttons, tool tips
 * and progress text, kept as one shared instance that is rebuilt on a language change. The
 * constructor copies the current static font and colour fields of StereoMerger into the choosers
 * and builds the layout once. Save writes the choices back into those fields and calls
 * StereoMerger.setupLookAndFeel, while Cancel disposes the dialog.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVFontChooser;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.GVTitle;
import com.torvira.gui.Line;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.StereoMerger;
import com.torvira.util.DirParser;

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

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreferencePanel 
	extends
		GVPanel
	implements 
		FocusListener,
		KeyListener,
		ItemListener,
		ChangeListener,
		ActionListener
{

	final GVCleanDialog       dialog = 
		new GVCleanDialog(this,Lang.get("Preferences"));
	
	GVTitle                   title = 
		new GVTitle(Images.get("COPYPANELTITLE"),Lang.get("Preferences"));
	
	GVButton                  saveButton = 
		new GVButton("  "+Lang.get("Save")+"  ");
	GVButton                  cancelButton =
		new GVButton("  "+Lang.get("Cancel")+"  ");
		
	GVFontChooser             mainFontChooser =
		new GVFontChooser();
	
	GVFontChooser             buttonFontChooser =
		new GVFontChooser();
	
	GVFontChooser             toolTipFontChooser =
		new GVFontChooser();
	
	GVFontChooser             progressFontChooser =
		new GVFontChooser();
	
	GVFontChooser             titleFontChooser =
		new GVFontChooser();
	
	// orientation 0 = horizontal
	GVSlider                  titleSize = new GVSlider(0,1,100,10);
	GVSlider                  mainFontSize = new GVSlider(0,1,100,10);
	
	/**
	 * Assigned before theInstance, which is built from the language current at class
	 * initialisation.
	 */
	static String                language               = Lang.getLanguage();
	static PreferencePanel       theInstance            = new PreferencePanel();
	
	DirParser                 dirParser = new DirParser();
	
	private final static String DIALOGPROPERTY       = "PreferenceDialogPosition";
		
	/**
	 * The layout is built here, once per instance, unlike showDialog, which only wires listeners
	 * and shows the dialog.
	 */
	private PreferencePanel() {
		super();
		this.setOpaque(true);
		
		
		
		this.setBorder(new EmptyBorder(14,20,20,20));
		
		this.setGradientBackground(true);
		
		this.titleFontChooser.setFont(StereoMerger.titleFont);
		this.titleFontChooser.setColor(StereoMerger.titleColor);
		// The sliders start at the current point sizes, so pressing Save without changes keeps
		// those sizes.
		this.titleSize.setValue(StereoMerger.titleFont.getSize());
		
		this.mainFontChooser.setFont(StereoMerger.textFont);
		this.mainFontChooser.setColor(StereoMerger.textColor);
		this.mainFontSize.setValue(StereoMerger.textFont.getSize());
		
		this.buttonFontChooser.setFont(StereoMerger.buttonFont);
		this.buttonFontChooser.setColor(StereoMerger.buttonTextColor);
		
		this.toolTipFontChooser.setFont(StereoMerger.toolTipFont);
		this.toolTipFontChooser.setColor(StereoMerger.toolTipTextColor);
		
		this.progressFontChooser.setFont(StereoMerger.progressFont);
		this.progressFontChooser.setColor(StereoMerger.progressTextColor);
		
		
		this.removeAll();
		
		GridBagConstraints constraints = new GridBagConstraints();
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(0,0,0,0);
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		// The title is the only row with vertical weight, so any extra height goes to it.
		this.add(this.title,constraints);
		
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(2,2,2,2);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		// TITLES
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(new Line(Lang.get("Titles")),constraints);
		
		// The font rows use fill NONE, so the choosers keep their preferred size instead of
		// stretching.
		constraints.fill = GridBagConstraints.NONE;
		addFontChooser(constraints,"TitleFont",this.titleFontChooser,this.titleSize);
		
		// MAIN TEXT
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(new Line(Lang.get("MainText")),constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		addFontChooser(constraints,"MainFont",this.mainFontChooser,this.mainFontSize);
		
		// BUTTONS
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(new Line(Lang.get("Buttons")),constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		addFontChooser(constraints,"ButtonFont",this.buttonFontChooser);
		
		// TOOL TIP
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(new Line(Lang.get("Tooltips")),constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		addFontChooser(constraints,"ToolTipFont",this.toolTipFontChooser);
		
		// No separate heading is added, so the progress font row appears under the tool-tip
		// section.
		addFontChooser(constraints,"ProgressFont",this.progressFontChooser);
				
		constraints.fill = GridBagConstraints.NONE;
		
		constraints.anchor = GridBagConstraints.CENTER;
		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);
		
		constraints.anchor = GridBagConstraints.WEST;
		
		constraints.gridwidth = 1;
	    constraints.fill      = GridBagConstraints.HORIZONTAL;
		
		constraints.weightx = 1;
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		
		constraints.weightx = 0.0;
		
		this.add(new Line(Lang.get("Destinationdirectory")), constraints);
		this.add(buttonPanel,constraints);
		
		this.add(new Line(Lang.get("Destinationsubdirectorylevel1-Dateandtitle")), constraints);
		constraints.gridwidth = 1;
		
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(new Line(Lang.get("Destinationsubdirectorylevel2-Stereoimageseparation")), constraints);
	    
		
		constraints.insets = new Insets(0,0,0,0);
		
		constraints.insets = new Insets(2,2,2,2);
		this.add(new Line(Lang.get("Options")),constraints);
		constraints.insets = new Insets(0,0,0,0);
		constraints.gridwidth = 1;
		
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		
		constraints.insets = new Insets(10,0,0,0);
		
		JPanel bPanel = new JPanel(new GridBagLayout());
		bPanel.setOpaque(false);
		
		constraints.weightx = 1;
		constraints.gridwidth = 1;
		constraints.fill      = GridBagConstraints.HORIZONTAL;
		bPanel.add(Box.createHorizontalGlue(),constraints);
		// With the glue cell taking all extra width, Cancel and Save are pushed right; each gets a
		// 12-pixel left inset.
		constraints.weightx = 0;
		constraints.insets = new Insets(10,12,0,0);
		bPanel.add(cancelButton,constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		bPanel.add(saveButton,constraints);
				
		this.add(bPanel,constraints);
		
		dialog.setResizable(false);
		// Non-modal, so the main window stays usable while preferences are open.
		dialog.setModal(false);
		
	}
	
	
	/**
	 * Adds a row with the label in one cell and the chooser spanning the rest of the row. It
	 * leaves gridwidth at REMAINDER and weightx at 1.0, which callers reset before their next row.
	 */
	private void addFontChooser(GridBagConstraints constraints, String blabel,
			GVFontChooser fontChooser) {
		
		constraints.gridwidth = 1;
		constraints.weightx = 0.0;
		this.add(new GVLabel(Lang.get(blabel)),constraints);
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		this.add(fontChooser,constraints);
	}
	
	
	/**
	 * Adds a row of label, chooser and size slider. Only the slider ends the row and takes the
	 * extra width.
	 */
	private void addFontChooser(GridBagConstraints constraints, String blabel,
			JComponent fontChooser,
			JComponent slider) {
		
		constraints.gridwidth = 1;
		constraints.weightx = 0.0;
		
		this.add(new GVLabel(Lang.get(blabel)),constraints);
		this.add(fontChooser,constraints);
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		this.add(slider,constraints);
		
	}
	
	
	/**
	 * Returns the cached panel, replacing it first if the language changed, so all texts come from
	 * Lang in the current language.
	 */
	public static PreferencePanel getInstance() { 
		if ((!Lang.getLanguage().equals(language))) {   // Language change?
	        language = Lang.getLanguage();
	        theInstance = new PreferencePanel();
	    }
		
	    return theInstance; 
	}

	public synchronized void showDialog() {
		if (dialog.isShowing()) {
	        dialog.toFront();
	        return;
	    }
		
		// Listeners are removed before being added, so that repeated openings do not register them
		// twice.
		this.saveButton.removeActionListener(this);
		this.cancelButton.removeActionListener(this);
		
	    this.saveButton.addActionListener(this);
	    this.cancelButton.addActionListener(this);
	    
	    // Allows Save to act as the dialog's default button.
	    this.saveButton.setDefaultCapable(true);
	   
	    this.saveButton.setFocusable(true);
	    this.cancelButton.setFocusable(true);
	    
	    this.dialog.pack();
	    
	    this.dialog.showDialog(DIALOGPROPERTY,true);
	     
	}
	
	
	
	private void storeProperties() {
		
	}

	public void itemStateChanged(ItemEvent event) {
				
	}

	public void stateChanged(ChangeEvent event) {
		
		
	}

	public void focusGained(FocusEvent event) {
		
		
	}

	public void focusLost(FocusEvent event) {
		
	}

	public void keyReleased(KeyEvent event) {
		
	}

	public void keyPressed(KeyEvent event) {
		
	}

	public void keyTyped(KeyEvent event) {
		
	}
	
	
	
	/**
	 * Every button press saves the dialog position first. Save applies the settings but leaves the
	 * dialog open, and only Cancel closes it.
	 */
	public void actionPerformed(ActionEvent actionEvent ) {
		dialog.storePosition(DIALOGPROPERTY);

		if (actionEvent.getSource().equals(this.saveButton)) {
			
		    // The title and main fonts take their size from the sliders; for example, a slider at
		    // 14 yields a 14-point text font.
		    StereoMerger.textFont = this.mainFontChooser.getFont(mainFontSize.getValue());
		    StereoMerger.textColor = this.mainFontChooser.getColor();

		    StereoMerger.titleFont = this.titleFontChooser.getFont(titleSize.getValue());
		    StereoMerger.titleColor = this.titleFontChooser.getColor();

		    // These fonts are rebuilt at their existing size, because they have no size slider.
		    StereoMerger.buttonFont = this.buttonFontChooser.getFont(StereoMerger.buttonFont.getSize());
		    StereoMerger.buttonTextColor = this.buttonFontChooser.getColor();

		    StereoMerger.toolTipFont = this.toolTipFontChooser.getFont(StereoMerger.toolTipFont.getSize());
		    StereoMerger.toolTipTextColor = this.toolTipFontChooser.getColor();

		    StereoMerger.progressFont = this.progressFontChooser.getFont(StereoMerger.progressFont.getSize());
		    StereoMerger.progressTextColor = this.progressFontChooser.getColor();
			
			// Applies the new static fonts and colours; the dialog is then repainted so it shows
			// them too.
			StereoMerger.setupLookAndFeel();
			dialog.repaint();
		}  else if (actionEvent.getSource().equals(this.cancelButton)) {
			dialog.dispose();
		}
	}


}
