/*
 * A combo box of nine stereo camera setups: two cameras with various rotations, or one camera.
 * Each entry has an icon and a localized label. The getters turn the selected index into per-side
 * rotation degrees, a single-camera flag and a portrait flag. The focus listeners hand focus back
 * to the parent.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVContainerObject;
import com.torvira.gui.SMComboBox;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class StereoCameraTypeSelector extends SMComboBox implements PopupMenuListener,FocusListener{
	/**
	 * True until the first focus event, which is the only one that is passed on to the parent.
	 */
	boolean first = true;
	/**
	 * The order of these items defines the indexes 0 to 8 that getLeftDeg, getRightDeg,
	 * isSingleCamera and isPortrait test, so reordering them changes those results.
	 */
	public StereoCameraTypeSelector() {
		addItem(new GVContainerObject(Images.get("CAM1"),Lang.get("Twocam")+", "+Lang.get("norotation") ));
		addItem(new GVContainerObject(Images.get("CAM2"),Lang.get("Twocam")+", "+Lang.get("leftturned180") ));
		addItem(new GVContainerObject(Images.get("CAM3"),Lang.get("Twocam")+", "+Lang.get("rightturned180") ));
		addItem(new GVContainerObject(Images.get("CAM5"),Lang.get("Twocam")+", "+Lang.get("turned90CW") ));
		addItem(new GVContainerObject(Images.get("CAM4"),Lang.get("Twocam")+", "+Lang.get("turned90CCW") ));
		addItem(new GVContainerObject(Images.get("CAM6"),Lang.get("Twocam")+", "+Lang.get("right90ccwleft90cw") ));
		addItem(new GVContainerObject(Images.get("CAM7"),Lang.get("Singlecam")+", "+Lang.get("norotation") ));
		addItem(new GVContainerObject(Images.get("CAM9"),Lang.get("Singlecam")+", "+Lang.get("turned90CW") ));
		addItem(new GVContainerObject(Images.get("CAM8"),Lang.get("Singlecam")+", "+Lang.get("turned90CCW") ));
		addPopupMenuListener(this);
		addFocusListener(this);
	}
	/**
	 * Builds the same nine entries in the same order, but uses the four-argument GVContainerObject
	 * constructor with an empty string and true.
	 */
	public StereoCameraTypeSelector(boolean nullicon) {
		addItem(new GVContainerObject(Images.get("CAM1"),"",Lang.get("Twocam")+", "+Lang.get("norotation"),true ));
		addItem(new GVContainerObject(Images.get("CAM2"),"",Lang.get("Twocam")+", "+Lang.get("leftturned180"),true ));
		addItem(new GVContainerObject(Images.get("CAM3"),"",Lang.get("Twocam")+", "+Lang.get("rightturned180"),true ));
		addItem(new GVContainerObject(Images.get("CAM5"),"",Lang.get("Twocam")+", "+Lang.get("turned90CW"),true ));
		addItem(new GVContainerObject(Images.get("CAM4"),"",Lang.get("Twocam")+", "+Lang.get("turned90CCW"),true ));
		addItem(new GVContainerObject(Images.get("CAM6"),"",Lang.get("Twocam")+", "+Lang.get("right90ccwleft90cw"),true ));
		addItem(new GVContainerObject(Images.get("CAM7"),"",Lang.get("Singlecam")+", "+Lang.get("norotation"),true ));
		addItem(new GVContainerObject(Images.get("CAM9"),"",Lang.get("Singlecam")+", "+Lang.get("turned90CW"),true ));
		addItem(new GVContainerObject(Images.get("CAM8"),"",Lang.get("Singlecam")+", "+Lang.get("turned90CCW"),true ));
		addPopupMenuListener(this);
		addFocusListener(this);
	}
	/**
	 * Valid values: -90, 0, 90, 180
	 */
	public int getLeftDeg(){
		// Positive means clockwise. For example, index 5 (right 90 CCW, left 90 CW) gives 90 here
		// and -90 from getRightDeg.
		int choice = getSelectedIndex();
		if(choice == 1) return 180;
		if(choice == 3 || choice ==5 || choice == 7) return 90;
		if(choice == 4 || choice == 8) return -90;
		return 0;
	}
	
	/**
	 * Valid values: -90, 0, 90, 180
	 */
	public int getRightDeg(){
		// Index 2 is the only case in which the right image alone is turned 180 degrees; index 1
		// turns only the left one.
		int choice = getSelectedIndex();
		if(choice == 2) return 180;
		if(choice == 3 || choice == 7) return 90;
		if(choice == 4 || choice == 5 || choice == 8) return -90;
		return 0;
	}
	
	/**
	 * Indexes 6 to 8 are the single-camera entries.
	 */
	public boolean isSingleCamera(){
		int choice = getSelectedIndex();
		return choice == 6 || choice == 7 || choice == 8;
	}

	public void popupMenuCanceled(PopupMenuEvent e) {	}
	
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Moves focus off the combo once its popup closes.
		getParent().requestFocus();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {		
	}

	/**
	 * Only the first focus gain is passed to the parent. Later focus gains keep focus on the
	 * combo.
	 */
	public void focusGained(FocusEvent e) {
		if(first){
			first = false;
			getParent().requestFocus();
		}
	}

	public void focusLost(FocusEvent e) {
	}
	
	/**
	 * Portrait is any entry with a 90-degree turn: indexes 3, 4, 5, 7 and 8.
	 */
	public boolean isPortrait(){
		int choice = getSelectedIndex();
		return (choice == 3 || choice == 5 || choice == 7 || choice == 4 || choice == 8);
	}
}
