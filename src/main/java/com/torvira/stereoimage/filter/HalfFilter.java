/*
 * Cuts a side-by-side image down to its left half in place and reports the result as mono. Each
 * row's first half is packed into a narrower row layout within the same array.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * @class HalfFilter
 * Keeps only the left half of a side-by-side image, giving a mono image
 */
public class HalfFilter extends BaseFilter implements ItemListener {
	StereoImage stereoImage;
	public HalfFilter() {
		super();
		generatePanel();
	}
	public String shortName() {
		return Lang.get("MakeHalf");
	}
	public String longName() {
		return Lang.get("MakeHalf");
	}
	public void applyFilterTo(StereoImage stereoImage) {
		this.stereoImage=stereoImage;
		GVImage gvImage = stereoImage.getCurrentImage();
		int[] data=gvImage.getData();
		int stride = stereoImage.getCurrentWidth();
		// For example, a stride of 1000 keeps width 500. With an odd stride the last column is
		// dropped.
		int width=stride/2;
		int height = stereoImage.getCurrentHeight();
		gvImage.forceNewSize(width,height);
        // Row 0 already sits at offset 0, so copying starts at row 1. Each row is copied from
        // y*stride to the smaller y*width, so later rows that have not yet been read are never
        // overwritten.
        for (int y=1; y<height; y++){
        	System.arraycopy(data, y*stride, data, y*width, width);
        }
	}
	public StereoTypeEnum getResultStereoType() {
		return StereoTypeEnum.MONO;
	}
	boolean dualSided() {
		return false;
	}
	public boolean canHandle(StereoTypeEnum stereoType) {
		return (stereoType.isSideBySide());
	}
	public void controllerChanged(Object source) {}
	void storeProperties() {}
	void loadProperties() {}
	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.IMAGE;
	}
	public PositionEnum getPosition() {
		return PositionEnum.FIRST;
	}
	public void itemStateChanged(ItemEvent e) {}
}
