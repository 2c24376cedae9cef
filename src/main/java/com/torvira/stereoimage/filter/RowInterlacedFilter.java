/*
 * Converts a side-by-side image into a row-interlaced image of half the width. Even output rows
 * come from the left half and odd rows from the right half. Each pixel is the per-channel average
 * of the source pixel and the pixel directly below it. applyFilterTo routes the current image
 * through applyViewType, which changes only side-by-side images and returns any other image as it
 * is.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class RowInterlacedFilter extends BaseFilter {

	public RowInterlacedFilter() {
		generatePanel();
	}

	public String shortName() {
		return Lang.get("Interlaced") + " - " + Lang.get("Row");
	}

	public String longName() {
		return Lang.get("Interlaced") + " - " + Lang.get("Row");
	}

	public GVImage applyViewType(GVImage image, StereoImage si) {
		GVImage result = image;
		int w = image.getWidth();
		int h = image.getHeight();

		if (si.getStereoType().isSideBySide()) {
			// Output width is half, the source row stride is the full width, and the right half
			// starts at w>>1; e.g. width 1600 gives 800 columns, with odd rows read from columns
			// 800 to 1599.
			result = getInterlaced(image, w >> 1, h, w, w >> 1);
		}
		return result;
	}

	protected GVImage getInterlaced(GVImage image, int finalWidth, int finalHeight, int sourceWidth, int right) {
		GVImage result = GVImage.getWorkingImage(finalWidth, finalHeight);

		int[] lData = image.getData();
		int[] dData = result.getData();

		int xOff;
		int xStride = 1;
		int scrX, scrY;

		// Even rows take the left half, odd rows the right half, each averaged with the row below
		for (int y = 0; y < finalHeight; y += 1) {
			// Row parity selects the half: even rows use offset 0 and odd rows use offset right.
			xOff = ((y & 1) == 0) ? 0 : right;
			scrX = 0;
			for (int x = 0; x < finalWidth; x += xStride) {
				scrY = y;

				int s = lData[x + scrY * sourceWidth + xOff];
				// Clamping makes the last row average with itself.
				int t = lData[x + Math.min(scrY + 1, finalHeight - 1) * sourceWidth + xOff];
				int u = ((s >> 16) & 0xFF) + ((t >> 16) & 0xFF);
				int v = ((s >> 8) & 0xFF) + ((t >> 8) & 0xFF);
				int w = (s & 0xFF) + (t & 0xFF);
				// Channel sums are at most 510, so halving keeps each within 0..255 with no carry
				// into the next channel; the top byte stays zero.
				dData[scrX + y * finalWidth] = ((u / 2) << 16) + ((v / 2) << 8) + (w / 2);
				scrX++;
			}
		}
		return result;
	}

	public void applyFilterTo(StereoImage si) {
		Logger l = new Logger(getClass().getName());
		si.setCurrentImage(applyViewType(si.getCurrentImage(), si));
		l.endLog();
	}

	public StereoTypeEnum getResultStereoType() {
		return StereoTypeEnum.VERTICAL_INTERLACED;
	}

	boolean dualSided() {
		return false;
	}

	public boolean canHandle(StereoTypeEnum type) {
		return type.isSideBySide();
	}

	public void controllerChanged(Object compo) {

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

	public boolean showAsViewHandler() {
		return true;
	}
}
