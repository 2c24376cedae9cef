/*
 * Restores the original image on the selected side or sides and always marks the result as
 * side-by-side. With both sides selected, the original pixel array is copied as a whole. With one
 * side, that half (width>>1) is drawn from the original and the other half is kept from the
 * current image. The file name is reset to the original file's absolute path. If no side is
 * selected, only logging happens.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class ResetFilter extends BaseFilter {

	public ResetFilter() {
		generatePanel();
	}

	public String shortName() {
		return Lang.get("Resetimages");
	}

	public String longName() {
		return Lang.get("Resetimages");
	}

	public void applyFilterTo(StereoImage si) {
		Logger l = new Logger("Reset images");
		if (isRightSide() || isLeftSide() || isBothSides()) {
			GVImage originalImage = si.getOriginalImage();
			si.setFileName(si.getOriginalFile().getAbsolutePath());
			GVImage result = GVImage.getWorkingImage(originalImage.getWidth(), originalImage.getHeight());
			// Both sides is tested first, so it takes precedence over the single-side flags.
			if (isBothSides()) {
				int[] rightData = result.getData();
				// Copies only up to the shorter of the two pixel arrays.
				System.arraycopy(originalImage.getData(), 0, rightData, 0, Math.min(originalImage.getData().length, rightData.length));
			}
			else if (isLeftSide()) {
				// Left side: the original supplies the left half and the current image the right
				// half at the same x offset.
				result.drawImage(	originalImage,
									0,
									0,
									originalImage.getWidth() >> 1,
									originalImage.getHeight(),
									0,
									0);
				result.drawImage(	si.getCurrentImage(),
									originalImage.getWidth() >> 1,
									0,
									originalImage.getWidth() >> 1,
									originalImage.getHeight(),
									originalImage.getWidth() >> 1,
									0);
			}
			else if (isRightSide()) {
				// Right side: the current image supplies the left half and the original the right
				// half.
				result.drawImage(	si.getCurrentImage(),
									0,
									0,
									originalImage.getWidth() >> 1,
									originalImage.getHeight(),
									0,
									0);
				result.drawImage(	originalImage,
									originalImage.getWidth() >> 1,
									0,
									originalImage.getWidth() >> 1,
									originalImage.getHeight(),
									originalImage.getWidth() >> 1,
									0);
			}
			si.setCurrentImage(result);
			si.setStereoType(StereoTypeEnum.SIDEBYSIDE);
		}
		l.endLog();
	}

	public StereoTypeEnum getResultStereoType() {
		return StereoTypeEnum.SIDEBYSIDE;
	}

	boolean dualSided() {
		return true;
	}

	public boolean canHandle(StereoTypeEnum type) {
		return true;
	}

	void storeProperties() {
	}

	void loadProperties() {
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.IMAGE;
	}

	public void controllerChanged(Object compo) {
	}

	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}
}
