/*
 * Reuses the CrossViewHandler behaviour under an above-below label and icon, and reports
 * DISPLAY_ABOVEBELOW as the stereo type it produces.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import javax.swing.Icon;

public class AboveBelowViewHandler extends CrossViewHandler {

	Logger log = new Logger("AboveBelow");
	
	public AboveBelowViewHandler() {
		super();
	}
	
	@Override
	public String viewName() {
		return Lang.get("Abovebelow");
		
	}

	public StereoTypeEnum getResultStereoType() {
		return StereoTypeEnum.DISPLAY_ABOVEBELOW;
	}

	public Icon getIcon() {
		return Images.get("ABOVEBELOW");
	}

}
