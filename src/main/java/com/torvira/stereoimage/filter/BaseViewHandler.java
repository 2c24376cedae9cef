/*
 * Default view handler that shows the image as it is: applyViewType returns the GVImage it
 * receives, reports MONO as its result type and is labelled with the localised "Original" between
 * dashes.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

public class BaseViewHandler implements ViewHandler {

	public String viewName() {
		return "-" + Lang.get("Original") + "-";
	}

	public StereoTypeEnum getResultStereoType() {
		return StereoTypeEnum.MONO;
	}

	public GVImage applyViewType(GVImage image, StereoImage si) {
		return image;
	}

	public boolean showAsViewHandler() {
		return true;
	}

	public Icon getIcon() {
		return Images.get("ORIGINAL");
	}

}
