package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * <html><b>Create side by side image</b><br>
 * Creates a side by side image by placing the current
 * image twice next to each other.
 * </html>
 */
public class DuplicateFilter extends BaseFilter implements ItemListener {
	
	StereoImage si;
	/**
	 * Constructor
	 */
	public DuplicateFilter() {
		generatePanel();
	}
	
	public void itemStateChanged(ItemEvent ie) {
	}
	
	
	public String shortName() {
		return Lang.get("MakeDouble");
	}

	public String longName() {
		return Lang.get("MakeDouble");
	}


	/**
	 * Builds an image twice the current width at the same height. It draws the current image at x
	 * 0 and again at x equal to the old width, then makes the result the current image.
	 */
	public void applyFilterTo(StereoImage si) {
		this.si = si;
		GVImage s = new GVImage(si.getCurrentWidth()*2, si.getCurrentHeight());
		s.drawImage(si.getCurrentImage(), 0, 0);
		s.drawImage(si.getCurrentImage(), si.getCurrentWidth(), 0);
		s.setAsWorkingImage();
		si.setCurrentImage(s);
		// This is only a request to the JVM, which may ignore it.
		System.gc();
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

			
	boolean dualSided() {
		return false;
	}
	
	/**
	 * Controller changed, update filter
	 */
	public void controllerChanged(Object obj) {
	}

	public boolean canHandle(StereoTypeEnum ste) {
		return ste.isSideBySide();
	}

	/**
	  * Store properties
	  */
	 void storeProperties() {
	 }
	 /**
	  * load properties
	  */
	 void loadProperties() {
	 }


	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.IMAGE;
	}
	
	public PositionEnum getPosition() {
		return PositionEnum.FIRST;
	}


}
