/*
 * Builds a three-panel strip from a side-by-side or above-below stereo pair: the first view goes
 * in both outer panels and the second view in the middle. applyFilterTo takes the current image
 * from the StereoImage, sends it through applyViewType, and stores the result back. applyViewType
 * picks where the second view starts from the stereo format, and doFilter draws the three panels.
 * The result is reported as a dual-view image.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import javax.swing.Icon;

public class LrlFilter extends BaseFilter implements ViewHandler {
	
	public LrlFilter() {
		super();
		generatePanel();
	}
	
	public String shortName() {
		return Lang.get("LeftRightLeft");
	}
	
	public String longName() {
		return Lang.get("LeftRightLeftLong");
	}
	
	public String viewName() {
		return shortName();
	}
	
	/**
	 * For side-by-side, w2 = w>>1, so a 1000 px wide pair gives 500 px panels with the second view
	 * at x=500; for above-below, the second view starts at y=h/2. If a type answers true to both
	 * checks, the second pass works on the strip the first pass made.
	 */
	public GVImage applyViewType(GVImage origImage, StereoImage sti) {
		int w = origImage.getWidth();
		int h = origImage.getHeight();
		if (sti.getStereoType().isSideBySide()) {
			int w2 = w>>1;
			origImage = doFilter(origImage, w2, 0, w2, h);
		}
		if (sti.getStereoType().isAboveBelow()) {
			int h2 = h>>1;
			origImage = doFilter(origImage, 0, h2, w, h2);
		}
		return origImage;
	}
	
	public boolean showAsViewHandler() {
		return true;
	}
	
	public void applyFilterTo(StereoImage sti) {
		Logger l = new Logger("LrlFilter");
		GVImage i = sti.getCurrentImage();
		i = applyViewType(i, sti);
		sti.setCurrentImage(i);
		l.endLog();
	}
	
	/**
	 * The result is 3*w wide, so w=500, h=400 gives 1500x400 with panels at x=0, 500 and 1000; the
	 * region at (nx,ny) fills only the middle panel.
	 */
	public GVImage doFilter(GVImage origImage, int nx, int ny, int w, int h) {
		GVImage result = GVImage.getWorkingImage(3*w, h);
		
		result.drawImage(origImage, 0, 0, w, h, 0, 0);
		result.drawImage(origImage, nx, ny, w, h, w, 0);
		result.drawImage(origImage, 0, 0, w, h, 2*w, 0);
		
		return result;
	}
	
	public StereoTypeEnum getResultStereoType() {
		return StereoTypeEnum.DUAL_VIEW;
	}
	
	boolean dualSided() {
		return false;
	}
	
	public boolean canHandle(StereoTypeEnum st) {
		return (st.isSideBySide() || st.isAboveBelow());
	}
	
	public void controllerChanged(Object source) {
	}
	
	void storeProperties() {
	}
	
	void loadProperties() {
	}
	
	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.SPECIAL;
	}
	
	public PositionEnum getPosition() {
		return PositionEnum.LAST;
	}
	
	public Icon getIcon() {
		return Images.get("LEFTRIGHTLEFT");
	}
	
}
