/*
 * Lets the user type a comment in a text area and, when applied, writes that text as the EXIF
 * comment of the stereo image passed in. The same text is saved under the filter property
 * "comment" and read back from it, so the typed value survives a properties round trip. It accepts
 * every stereo type and does nothing in tasteImage or controllerChanged.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVTextArea;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.Utility;

import java.awt.Dimension;

public class ExifCommentFilter extends BaseFilter {
	GVTextArea textArea = new GVTextArea();
	public ExifCommentFilter() {
		textArea.setPreferredSize(new Dimension(80,80));
		addJComponent(textArea);
		addJComponent(new GVLabel("<Html><small>" + Utility.format(Lang.get("Commenthelp"), 80) + "</small></Html>"));
		generatePanel();
	}

	@Override
	public void tasteImage(StereoImage stereoImage) {

	}

	@Override
	public String shortName() {
		return Lang.get("Comment");
	}

	@Override
	public String longName() {
		return Lang.get("Comment");
	}

	@Override
	public void applyFilterTo(StereoImage stereoImage) {
		Logger logger = new Logger("ExifCommentFilter");
		stereoImage.setExifComment(textArea.getText());
		logger.endLog();
	}

	@Override
	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	@Override
	boolean dualSided() {
		return false;
	}

	@Override
	public boolean canHandle(StereoTypeEnum stereoType) {
		return true;
	}

	@Override
	public void controllerChanged(Object o) {
	}

	@Override
	void storeProperties() {
		// Stores the raw text, even an empty string when nothing was typed, and loadProperties
		// reads the same key back into the text area.
		this.setProperty("comment", textArea.getText());
	}

	@Override
	void loadProperties() {
		textArea.setText(this.getPropertyString("comment"));
	}

	@Override
	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.SPECIAL;
	}

	@Override
	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}
}
