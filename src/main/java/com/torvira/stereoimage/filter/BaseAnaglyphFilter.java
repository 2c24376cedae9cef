/*
 * Base for anaglyph filters. applyFilterTo passes the current image to applyViewType, which reads
 * the stereo layout. For that layout it passes getAnaglyph the result size, the full source width
 * and the offset where the right view starts. getAnaglyph allocates a working image and leaves the
 * pixel mixing to the subclass's createAnaglyph. The same path serves callers that use the filter
 * as a ViewHandler.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.util.Logger;

import javax.swing.Icon;

public abstract class BaseAnaglyphFilter extends BaseFilter implements ViewHandler{

	/**
	 * Unlike the no-argument constructor, this one does not call generatePanel.
	 */
	public BaseAnaglyphFilter(boolean hiddenfilter) {
	}

	public BaseAnaglyphFilter() {
		generatePanel();
	}

	public abstract String shortName();
	public abstract String longName();

	public String viewName(){
		return shortName();
	}

	public GVImage applyViewType(GVImage image, StereoImage si){
		GVImage resultImage = image;
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		if(si.getStereoType().isSideBySide()){
			// Side by side: the result is half as wide, and the right view starts half a row in; a
			// 1600 × 600 image gives an 800 × 600 result whose right pixels lie 800 further on.
			resultImage = getAnaglyph(image, imageWidth >> 1, imageHeight, imageWidth, imageWidth >> 1, si);
		} else if(si.getStereoType().isAboveBelow()){
			// This is w * (h >> 1), the start of the lower half on a whole row. An 800x1200 image
			// gives 480000, which is row 600.
			resultImage = getAnaglyph(image, imageWidth, imageHeight >> 1, imageWidth, imageWidth * (imageHeight >> 1), si);
		} else if(si.getStereoType().isDualView()){
			// Dual view: the result is a third of the width, and the right view starts one third
			// into each row.
			resultImage = getAnaglyph(image, imageWidth / 3, imageHeight, imageWidth, imageWidth / 3, si);
		}
		// Layouts other than these three return the input unchanged.
		return resultImage;
	}
	
	protected GVImage getAnaglyph(GVImage image, int resultWidth, int resultHeight, int rightPixelDistance, int rightPixelOffset, StereoImage stereoImage){
		GVImage resultImage = GVImage.getWorkingImage(resultWidth, resultHeight);
		// createAnaglyph reads the whole source array, using rightPixelDistance as the source row
		// width and rightPixelOffset to reach the right view.
		createAnaglyph(image.getData(), resultImage.getData(), resultWidth, resultHeight, rightPixelDistance, rightPixelOffset);
		return resultImage;
	}
	
	protected abstract void createAnaglyph(int[] leftData, int[] resultData, int resultWidth, int resultHeight, int rightPixelDistance, int rightPixelOffset);
	
	public void applyFilterTo(StereoImage image) {
		Logger l = new Logger(getClass().getName());
		GVImage filteredImage = applyViewType(image.getCurrentImage(), image);
		image.setCurrentImage(filteredImage);
		l.endLog();
	}

	public StereoTypeEnum getResultStereoType() {
		return StereoTypeEnum.ANAGLYPH;
	}

	boolean dualSided() {
		return false;
	}

	public boolean canHandle(StereoTypeEnum stereoType) {
		return (stereoType.isSideBySide() || stereoType.isDualView() || stereoType.isAboveBelow());
	}

	
	public void controllerChanged(Object controller) {}

	void storeProperties() {}

	void loadProperties() {}
	
	public FilterTypeEnum getFilterType(){
		return FilterTypeEnum.ANAGLYPH;
	}
	
	public PositionEnum getPosition(){
		return PositionEnum.LAST;
	}

	public boolean showAsViewHandler() {
		return true;
	}

	public Icon getIcon() {
		return Images.get("REDCYAN");
	}
}
