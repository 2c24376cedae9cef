/*
 * Builds a Swing settings panel for automatically pairing left and right images. The settings are
 * the source directories, recursion into subdirectories, an optional date window, and
 * image-comparison criteria: sensitivity, shooting time, exposure, ISO and camera model. The
 * constructor lays out the widgets with one GridBagConstraints object that is changed between add
 * calls, so each add uses whatever constraint values were set before it. initPanel must follow
 * construction: it binds the owning dialog and loads saved values from Property. storeProperties
 * writes the values back under the same keys, and the getters hand the current widget state to the
 * merge code.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVDateField;
import com.torvira.gui.GVFrame;
import com.torvira.gui.GVFrameDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVNumField;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.Line;
import com.torvira.gui.SMCheckBox;
import com.torvira.gui.SMDirectoryComboBox;
import com.torvira.stereomerger.gui.GVBrowseButton;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.EventListener;

import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

class AutoMergePanel extends GVPanel implements EventListener {

	GVLabel				lRightDir		= new GVLabel(Lang.get("Rightdirectory")	);
	GVLabel				lLeftDir		= new GVLabel(Lang.get("Leftdirectory")		);
	SMDirectoryComboBox cbLeft			= new SMDirectoryComboBox();
	GVBrowseButton		bLeftBrowse		= new GVBrowseButton(Lang.get("Chooseleftimagedirectory"),cbLeft,true,false);
	SMDirectoryComboBox cbRight			= new SMDirectoryComboBox();
	GVBrowseButton		bRightBrowse	= new GVBrowseButton(Lang.get("Chooserightimagedirectory"),cbRight,true,false);
	SMCheckBox			cbRecursive		= new SMCheckBox(Lang.get("Recursesubdirectories"));
	GVSlider			jsImageSens		= new GVSlider(0,0,100,0);

	SMCheckBox			cbTimeIsImportant = new SMCheckBox(Lang.get("Compareshootingtimes"));
	SMCheckBox			cbExposureTime	= new SMCheckBox(Lang.get("Compareexposuretimes"));
	SMCheckBox			cbISOIsImportant= new SMCheckBox(Lang.get("CompareISOvalues"));
	SMCheckBox			cbCameraIsImportant= new SMCheckBox(Lang.get("Comparecameramodels"));

	GVDateField         startDate       = new GVDateField(new Date(),Lang.get("Oldestdate"));   
	GVDateField         endDate         = new GVDateField(new Date(),Lang.get("Youngestdate"));
	SMCheckBox          startDateActive = new SMCheckBox(Lang.get("Lim2filesyt"));
	SMCheckBox          endDateActive   = new SMCheckBox(Lang.get("Lim2filesot"));

	/**
	 * Both number fields start empty; initPanel fills them from their stored properties and gives
	 * them a four-character width.
	 */
	GVNumField			nfMaxTimeDiff	= new GVNumField("");
	GVNumField			nfExpTimeDiff	= new GVNumField("");
	
	GVPanel				imageOptionPanel= new GVPanel();
	/**
	 * Stays null until initPanel runs, so the options toggle skips repacking if it is clicked
	 * before then.
	 */
	GVFrame				parent			= null;
	
	 
	public AutoMergePanel() {
		setGradientBackground(true);

		// Each listener keeps a date field enabled only while its limit checkbox is ticked.
		startDateActive.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				startDate.setEnabled(startDateActive.isSelected());
			}
		});
		endDateActive.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				endDate.setEnabled(endDateActive.isSelected());
			}
		});
		
		// Takes the widest rendering of a sample date string across every translated month name,
		// so both date fields fit any month without resizing; the longest month name decides the
		// width.
		int width=0;
		for (int i=0; i<Utility.months.length; i++) {
			String curMonth = Lang.get(Utility.months[i]);
			int w = this.getFontMetrics(startDate.getFont()).stringWidth("WWW0000 "+curMonth+" 00W");
			if (w>width) width = w;
		}
		startDate.setAbsoluteWidth(width);
		endDate.setAbsoluteWidth(width);
		
		// Sets the combo width from a sample string, as initPanel does for the number fields.
		cbLeft.setSize("WjWWWWWWWWWWWWWWWWWWWWWWWW");
		cbRight.setSize("WjWWWWWWWWWWWWWWWWWWWWWWWW");

		GridBagConstraints c = new GridBagConstraints();
		c.insets	= new Insets(2,2,2,2);
		c.anchor	= GridBagConstraints.WEST;
		c.fill		= GridBagConstraints.HORIZONTAL;

		c.gridwidth	= GridBagConstraints.REMAINDER;
		c.weightx	= 1;
		c.weightx	= 0;

		// Left/right directories
		add(new Line(Lang.get("Source")),c);
		c.weightx	= 0;
		c.anchor=GridBagConstraints.WEST;
		// Each directory row has the label in one cell, the combo spanning four cells and taking
		// all spare width (weightx 1), and the browse button closing the row with REMAINDER.
		c.gridwidth = 1;
		add(lLeftDir,c);
		c.weightx = 1;
		c.gridwidth = 4;
		add(cbLeft,c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		add(bLeftBrowse,c);
		c.gridwidth = 1;
		add(lRightDir,c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 4;
		c.weightx = 1; 
		add(cbRight,c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		add(bRightBrowse,c);
		
		// Options for image files
		add(new Line(Lang.get("Fileoptions")),c);
		c.anchor = GridBagConstraints.WEST;
		add(cbRecursive,c);
		
		// With fill NONE, the checkboxes and date fields keep their natural width; each limit
		// checkbox starts a row and its date field ends it.
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		add(startDateActive,c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(startDate,c);
		c.gridwidth = 1;
		add(endDateActive,c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(endDate,c);
		
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// The arrow shows RIGHT while the options are hidden and DOWN while they are shown. A
		// click flips visibility, then repacks the parent so the window grows or shrinks to fit.
		final GVButton plussMinus = new GVButton(Images.get("RIGHT"));
		plussMinus.setBorder( new EmptyBorder(0,0,0,0) );
		plussMinus.setOpaque(false);
		plussMinus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				imageOptionPanel.setVisible(!imageOptionPanel.isVisible());
				plussMinus.setIcon(imageOptionPanel.isVisible() ? Images.get("DOWN") : Images.get("RIGHT") );
				if (parent!=null) parent.pack();
			}
		});

		GVPanel plussMinusLine = new GVPanel();
		plussMinusLine.setOpaque(false);
		// Uses its own constraints so the header row's layout does not alter c, which the outer
		// panel keeps using.
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridwidth	= 1;
		c3.weightx		= 0;
		c3.fill = GridBagConstraints.NONE;
		plussMinusLine.add(plussMinus,c3);
		c3.gridwidth	= GridBagConstraints.REMAINDER;
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.weightx 		= 1;
		plussMinusLine.add(new Line(Lang.get("Imagecomparationoptions")),c3);

		add(plussMinusLine,c);
		
		imageOptionPanel.setOpaque(false);
		// Starts hidden, which matches the RIGHT icon given to the toggle.
		imageOptionPanel.setVisible(false);
		
		c.fill = GridBagConstraints.NONE;
		c.gridwidth=1;
		c.weightx=0;
		// Sensitivity row: label, then Max on the left of the slider and Min on its right, with
		// Min closing the row.
		imageOptionPanel.add(new GVLabel(Lang.get("Imagesensitivity")),c);
		c.anchor=GridBagConstraints.EAST;
		imageOptionPanel.add(new GVLabel(Lang.get("Max")),c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.WEST;
		imageOptionPanel.add(jsImageSens,c);
		c.weightx=1;
		c.gridwidth=GridBagConstraints.REMAINDER;
		imageOptionPanel.add(new GVLabel(Lang.get("Min")),c);
		c.gridwidth=1;
		c.weightx=0;
		
		// The time and exposure rows share one pattern: checkbox, Maxdiff label, number field,
		// then a unit label that takes spare width and ends the row.
		imageOptionPanel.add(cbTimeIsImportant,c);
		imageOptionPanel.add(new GVLabel(Lang.get("Maxdiff")),c);
		c.fill = GridBagConstraints.HORIZONTAL;
		imageOptionPanel.add(nfMaxTimeDiff,c);
		c.weightx=1;
		c.gridwidth=GridBagConstraints.REMAINDER;
		imageOptionPanel.add(new GVLabel(Lang.get("seconds")),c);
		
		c.gridwidth=1;
		c.weightx=0;
		imageOptionPanel.add(cbExposureTime,c);
		imageOptionPanel.add(new GVLabel(Lang.get("Maxdiff")),c);
		imageOptionPanel.add(nfExpTimeDiff,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.weightx=1;
		imageOptionPanel.add(new GVLabel("%"),c);
		c.gridwidth=1;
		c.weightx=0;		
		c.gridwidth=GridBagConstraints.REMAINDER;
		// With REMAINDER still set, the ISO and camera checkboxes each get their own row, as does
		// the options panel in the outer layout.
		imageOptionPanel.add(cbISOIsImportant,c);
		imageOptionPanel.add(cbCameraIsImportant,c);
		add(imageOptionPanel,c);
		
	}
		
	/**
	 * Loads every control from Property. The checkboxes are loaded before the date fields are
	 * enabled at the end, so each field's enabled state matches its checkbox even if loading fires
	 * no item event.
	 */
	public void initPanel(GVFrameDialog frame) {
		
		parent = frame;

		jsImageSens.setFieldVisible(false);
		jsImageSens.setValue(Property.getInt("mergeImageSensitivity"));
		jsImageSens.setOpaque(false);
		jsImageSens.setMajorTickSpacing(20);
		jsImageSens.setMinorTickSpacing(5);
		jsImageSens.setSnapToTicks(true);
		jsImageSens.setPaintTicks(true);
		// The slider background comes from a UIManager entry and is cast to Color.
		jsImageSens.setBackground((Color)UIManager.get("StereoMerger.viewPanel.background"));
		
		// Both combos share one history list, and storeProperties appends both selections to it.
		cbLeft.initCombo(this,"destinationhistory",true);
		cbRight.initCombo(this,"destinationhistory",true);
		
		cbLeft.setSelectedItem(Property.get("mergeLeftSrc"));
		cbRight.setSelectedItem(Property.get("mergeRightSrc"));
		
		nfMaxTimeDiff.setSize("WWWW");
		nfExpTimeDiff.setSize("WWWW");

		startDateActive.loadProperty("mergeStartDateActive");
		endDateActive.loadProperty("mergeEndDateActive");
		startDate.setDate(Property.getDate("mergeStartDate"));
		endDate.setDate(Property.getDate("mergeEndDate"));
		
		cbRecursive.loadProperty("mergeRecursive");
		cbTimeIsImportant.loadProperty("mergeTimeIsImportant");
		cbExposureTime.loadProperty("mergeExpIsImportant");
		cbISOIsImportant.loadProperty("mergeISOIsImportant");
		cbCameraIsImportant.loadProperty("mergeCameraModelIsImportant");

		nfMaxTimeDiff.loadProperty("mergeMaxTime");
		nfExpTimeDiff.loadProperty("mergeExpTime");
		
		startDate.setEnabled(startDateActive.isSelected());
		endDate.setEnabled(endDateActive.isSelected());

	}

	/**
	 * In single-camera mode, the right-side controls are hidden and the left label reads as the
	 * one image directory; getRightDirectory still returns cbRight's selection while it is hidden.
	 */
	public void setDualCameraMode(boolean enable) {
		cbRight.setVisible(enable);
		bRightBrowse.setVisible(enable);
		lRightDir.setVisible(enable);
		lLeftDir.setText( enable ? Lang.get("Leftdirectory") : Lang.get("Imagedirectory" ));
	}

	/**
	 * Mirrors initPanel key for key. Dates are saved even when their limit checkbox is off, so
	 * they reappear on the next load.
	 */
	public void storeProperties() {
		Property.set(         "mergeLeftSrc",(String) cbLeft.getSelectedItem());
		Property.set(         "mergeRightSrc",(String)cbRight.getSelectedItem());
		Property.appendToArray("destinationhistory",(String)cbLeft.getSelectedItem());
		Property.appendToArray("destinationhistory",(String)cbRight.getSelectedItem());
		Property.setInt(      "mergeImageSensitivity",jsImageSens.getValue());
		
		Property.setDate(     "mergeStartDate",startDate.getDate());
		Property.setDate(     "mergeEndDate",endDate.getDate());
		startDateActive.storeProperty();
		endDateActive.storeProperty();
		
		cbRecursive.storeProperty();
		cbTimeIsImportant.storeProperty();
		cbExposureTime.storeProperty();
		cbISOIsImportant.storeProperty();
		cbCameraIsImportant.storeProperty();
		
		nfMaxTimeDiff.storeProperty();
		nfExpTimeDiff.storeProperty();
	}
	
	public String getLeftDirectory() {
		return (String)cbLeft.getSelectedItem();
	}
	
	public String getRightDirectory() {
		return (String)cbRight.getSelectedItem();
	}
	
	public boolean isRecursive() {
		return cbRecursive.isSelected();
	}

	/**
	 * The cast keeps the low eight bits, so 0 to 127 pass unchanged and larger slider values would
	 * come out negative.
	 */
	public byte getMaxAllowedImageDifference() {
		return (byte)(jsImageSens.getValue());
	}

	public boolean isTimeImportant() {
		return cbTimeIsImportant.isSelected();
	}

	/**
	 * Given in seconds, as the label after the field states.
	 */
	public int getMaxTimeDiff() {
		return nfMaxTimeDiff.getValue();
	}

	public boolean isExposureTimeImportant() {
		return cbExposureTime.isSelected();
	}

	public boolean isISOImportant() {
		return cbISOIsImportant.isSelected();
	}

	public boolean isCameraModelImportant() {
		return cbCameraIsImportant.isSelected();
	}

	/**
	 * Treated as a percentage, per the "%" label; the byte cast keeps the low eight bits, so 25
	 * stays 25 but 200 becomes -56.
	 */
	public byte getMaxAllowedExposureDifference() {
		return (byte)nfExpTimeDiff.getValue();
	}

}
